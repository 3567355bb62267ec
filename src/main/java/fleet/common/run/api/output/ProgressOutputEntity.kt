/*
 * Keeps a progress ratio in the entity database, tied by a required reference to the pty output
 * subscriber it belongs to. The companion declares both attributes for a durable entity type, and
 * the properties read their values through those attributes.
 */
package fleet.common.run.api.output

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags

import fleet.kernel.DurableEntityType

import kotlinx.serialization.builtins.serializer

@Deprecated("Legacy run api. In run v2, use PtyOutputScope.reportProgress.")
data class ProgressOutputEntity(override val eid: EID) : Entity {
  val ratio: Float by RatioAttr

  val ptyOutputSubscriber: PtyOutputSubscriberEntity by PtyOutputSubscriberEntityAttr

  companion object : DurableEntityType<ProgressOutputEntity>(ProgressOutputEntity::class, ::ProgressOutputEntity) {
    /**
     * Required, so a progress entity cannot exist without a ratio.
     */
    val RatioAttr = requiredValue("ratio", Float.serializer())

    // The progress entity is removed together with its subscriber
    val PtyOutputSubscriberEntityAttr = requiredRef<PtyOutputSubscriberEntity>("ptyOutputSubscriber", RefFlags.CASCADE_DELETE_BY)
  }
}
