/*
 * Keeps a task's project root inside the RunTask itself, as a JSON-encoded UID under a fixed key
 * of its meta map. withLocation writes that entry and location resolves it back to an entity.
 * projectDir and getToolchainDescription build on location, so each sees only what withLocation
 * stored.
 */
package fleet.common.run.api

import com.jetbrains.rhizomedb.get
import fleet.api.FileAddress
import fleet.common.fs.SharedProjectRootEntity
import fleet.kernel.Durable
import fleet.kernel.byUidOrNull
import fleet.protocol.run.RunTask
import fleet.toolchain.common.api.get
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.ToolchainKey
import fleet.util.UID
import fleet.util.serialization.defaultJson
import kotlinx.serialization.encodeToString

/**
 * Meta key under which withLocation stores the root's durable id.
 */
private const val ORIGINAL_LOCATION = "originalLocation"

/**
 * Returns null when the key is absent or no entity has that UID; an entity of another type makes
 * the cast throw.
 */
@Deprecated("Use with care. This property is broken by design and might yield an incorrect project root. Prefer to use projectDir()")
fun RunTask.location(): SharedProjectRootEntity? =
  meta[ORIGINAL_LOCATION]?.let { byUidOrNull(defaultJson.decodeFromString(UID.serializer(), it)) as SharedProjectRootEntity? }

@Deprecated("Old run api. In new run api, you might want to replace this usage with a custom launch params property.")
fun RunTask.withLocation(sharedProjectRootEntity: SharedProjectRootEntity?): RunTask =
  if (sharedProjectRootEntity != null) {
    // Map plus pair overwrites any earlier entry with the same key.
    this.copy(meta = meta + (ORIGINAL_LOCATION to defaultJson.encodeToString(sharedProjectRootEntity[Durable.Id])))
  }
  else {
    this
  }

/**
 * Return project directory of this run task.
 */
@Deprecated("Old run api. Similar in new run api: fleet.frontend.run.api.v2.RunContextKeys")
fun RunTask.projectDir(): FileAddress? {
  return location()?.fileAddress
}

@Deprecated("Old run api. Equivalent in new run api: ToolchainKey.get(...) with a suitable parameter.")
fun RunTask.getToolchainDescription(key: ToolchainKey): ToolchainDescription? {
  // prefer the toolchain of the task's project root, fall back to the working directory's host
  return location()?.let { key[it] } ?: key[workingDir.hostId]
}
