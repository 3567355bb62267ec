// Stand-in for the platform's user entity.
package fleet.common.user

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import fleet.kernel.DurableEntityType

data class UserEntity(override val eid: EID) : Entity {
  companion object : DurableEntityType<UserEntity>(UserEntity::class, ::UserEntity)
}
