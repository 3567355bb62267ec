package fleet.common.run.api

import kotlinx.serialization.Serializable

/**
 * Whether a project root can debug the task types it lists; stored by SharedProjectRootDebugCapabilities.
 */
@Serializable
enum class DebugAvailability {
  Available,
  Unavailable,
}
