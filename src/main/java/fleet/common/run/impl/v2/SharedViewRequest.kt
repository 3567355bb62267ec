/*
 * Defines a durable entity holding a view type id, a JSON location and an active flag, with each
 * property read through a required attribute declared in the companion.
 */
package fleet.common.run.impl.v2

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity

import fleet.kernel.DurableEntityType
import fleet.navigation.common.api.ViewTypeId

import kotlinx.serialization.builtins.NothingSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement

class SharedViewRequest(override val eid: EID) : Entity {
  val id: ViewTypeId<Nothing> by idAttr
  val location: JsonElement by locationAttr
  val active: Boolean by activeAttr

  companion object : DurableEntityType<SharedViewRequest>(SharedViewRequest::class, ::SharedViewRequest) {
    /**
     * The serializer uses NothingSerializer because the id's type parameter is erased to Nothing.
     */
    internal val idAttr: Required<ViewTypeId<Nothing>> = requiredValue("id", ViewTypeId.serializer(NothingSerializer()))

    internal val locationAttr: Required<JsonElement> = requiredValue("location", JsonElement.serializer())

    internal val activeAttr: Required<Boolean> = requiredValue("active", Boolean.serializer())
  }
}
