/*
 * Binds a launcher's string id to the serializer for its parameters, type L.
 */
package fleet.common.run.api.v2

import kotlinx.serialization.KSerializer

data class TaskLauncherId<L>(val id: String, val serializer: KSerializer<L>)
