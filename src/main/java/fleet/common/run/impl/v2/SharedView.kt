/*
 * Creates an inactive SharedViewRequest entity from a typed view id and location.
 */
package fleet.common.run.impl.v2

import fleet.kernel.SharedChangeScope
import fleet.navigation.common.api.ViewTypeId

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

@Suppress("UNCHECKED_CAST")
fun <T> SharedChangeScope.SharedViewRequest(id: ViewTypeId<T>, location: T, serializer: KSerializer<T>): SharedViewRequest {
  return SharedViewRequest.new {
    // The cast erases T to match the stored ViewTypeId<Nothing> attribute, and the location below
    // is kept as untyped JSON.
    it[SharedViewRequest.idAttr] = id as ViewTypeId<Nothing>
    it[SharedViewRequest.locationAttr] = Json.encodeToJsonElement(serializer, location)
    it[SharedViewRequest.activeAttr] = false
  }
}
