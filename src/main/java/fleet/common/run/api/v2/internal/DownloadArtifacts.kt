/*
 * Serializable list of artifact entries, each with name, version, URI, unzip flag and executable
 * paths.
 */
package fleet.common.run.api.v2.internal

import kotlinx.serialization.Serializable

@Serializable
data class DownloadArtifacts(
  val artifacts: List<Entry>,
) {
  /**
   * executablePaths defaults to empty, so decoded input may omit that field.
   */
  @Serializable
  data class Entry(
    val name: String,
    val version: String,
    val uri: String,
    val unzip: Boolean,
    val executablePaths: List<String> = emptyList(),
  )
}
