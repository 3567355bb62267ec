/*
 * Holds the title shown for a legacy run configuration.
 */
package fleet.common.run.api

import kotlinx.serialization.Serializable

@Serializable
@Deprecated("Legacy run api.")
data class RunConfigPresentation(
  val title: String
)
