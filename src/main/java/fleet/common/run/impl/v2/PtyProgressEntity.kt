/*
 * Durable database entity that stores a progress ratio for a PTY output state. Only the ratio gets
 * a delegated property, and the reference to the output state is declared with RefFlags.UNIQUE.
 */
package fleet.common.run.impl.v2

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.run.api.v2.internal.PtyOutputStateEntity
import fleet.kernel.DurableEntityType
import kotlinx.serialization.builtins.serializer

data class PtyProgressEntity(override val eid: EID) : Entity {

  companion object : DurableEntityType<PtyProgressEntity>(PtyProgressEntity::class, ::PtyProgressEntity) {
    val RatioAttr = requiredValue("ratio", Float.serializer())

    /**
     * No property on the entity reads this reference, so it is reached only through this
     * attribute.
     */
    val PtyOutputStateEntityAttr = requiredRef<PtyOutputStateEntity<*>>("ptyOutputStateEntity", RefFlags.UNIQUE)
  }

  val ratio: Float by RatioAttr
}
