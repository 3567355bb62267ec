// Stand-in for the platform's plugin names.
package fleet.bundles

import kotlinx.serialization.Serializable

@Serializable
data class PluginName(val name: String)
