/*
 * Registers a launcher modifier that carries a list of artifacts to download. It lets callers
 * append entries to task launch params and works out where a downloaded entry should end up on a
 * host, using the path from that host's download cache info.
 */
package fleet.common.run.api.v2.internal

import fleet.api.FileAddress
import fleet.common.run.api.v2.TaskLauncherModifier
import fleet.common.run.api.v2.TaskLauncherModifierKind
import fleet.common.run.api.v2.TaskLauncherParams
import fleet.common.topology.Host

val DownloadArtifactsLauncherModifier: TaskLauncherModifier<DownloadArtifacts> =
  TaskLauncherModifier(TaskLauncherModifierKind("download-artifacts"), DownloadArtifacts.serializer())

/**
 * Appends to any entries already set rather than replacing them, so calling it with a and then
 * with b yields [a, b].
 */
fun <L> TaskLauncherParams<L>.withDownloadArtifacts(vararg entries: DownloadArtifacts.Entry): TaskLauncherParams<L> {
  return withLauncherModifier(
    DownloadArtifactsLauncherModifier,
    DownloadArtifacts((get(DownloadArtifactsLauncherModifier)?.artifacts ?: emptyList()) + entries)
  )
}

suspend fun DownloadArtifacts.Entry.expectedPath(host: Host): FileAddress {
  val cacheInfo = host.download.fetchCacheInfo(uri)
  // an unzipped archive ends up next to the cached file, named without its extension
  val expectedPath = if (unzip) {
    // For a cached "tool.tar.gz", substringBeforeLast removes only ".gz", giving "tool.tar"; a
    // name with no dot is kept whole.
    cacheInfo.path.parent()!!.child(cacheInfo.path.name.substringBeforeLast("."))
  }
  else {
    cacheInfo.path
  }
  return FileAddress(host.hostId, expectedPath)
}
