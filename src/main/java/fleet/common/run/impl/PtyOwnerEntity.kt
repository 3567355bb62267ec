package fleet.common.run.impl

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import fleet.common.user.UserEntity
import fleet.kernel.DurableEntityType

/**
 * Records that a user owns a terminal's PTY; findPtyOwnerEntity looks it up.
 */
data class PtyOwnerEntity(override val eid: EID) : Entity {
  val owner: UserEntity by ownerAttr

  companion object : DurableEntityType<PtyOwnerEntity>(PtyOwnerEntity::class, ::PtyOwnerEntity) {
    val ptyAttr = requiredRef<Entity>("pty")
    val ownerAttr = requiredRef<UserEntity>("owner")
  }
}
