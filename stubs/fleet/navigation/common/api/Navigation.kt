// Stand-in for the platform's navigation types: PTY outputs, views and their locations.
package fleet.navigation.common.api

import kotlinx.serialization.Serializable

@Serializable
data class PtyOutput(val id: String)

@Serializable
data class PtyOutputFlavor(val name: String)

interface PtyOutputViewLocation {
  val flavor: PtyOutputFlavor?
}

@Suppress("unused")
@Serializable
data class ViewTypeId<T>(val id: String)

data class ViewLocation<T>(val id: ViewTypeId<T>, val location: T)

val terminalViewTypeId: ViewTypeId<PtyOutputViewLocation> = ViewTypeId("terminal")

@Serializable
data class Profile(val name: String)
