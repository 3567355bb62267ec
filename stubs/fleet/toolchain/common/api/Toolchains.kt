// Stand-in for the platform's toolchain detection: a registry of the toolchains detected per
// project root and per host.
package fleet.toolchain.common.api

import fleet.api.ProjectRootId
import fleet.common.fs.SharedProjectRootEntity
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.ToolchainKey
import java.util.concurrent.ConcurrentHashMap

object DetectedToolchains {
  val byProjectRoot = ConcurrentHashMap<Pair<ToolchainKey, ProjectRootId>, ToolchainDescription>()
  val byHost = ConcurrentHashMap<Pair<ToolchainKey, String>, ToolchainDescription>()
}

operator fun ToolchainKey.get(projectRoot: SharedProjectRootEntity): ToolchainDescription? = DetectedToolchains.byProjectRoot[this to projectRoot.id]

operator fun ToolchainKey.get(hostId: String): ToolchainDescription? = DetectedToolchains.byHost[this to hostId]
