/*
 * Stores a launch in the entity database, keyed by a unique launch id and optionally linked to the
 * user who started it. Its steps are found through the reference that each step holds back to it.
 */
package fleet.common.run.api.v2

import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import fleet.common.user.UserEntity
import fleet.kernel.DurableEntityType

class LaunchEntity(override val eid: Int) : RunLaunchContextEntity {
  companion object : DurableEntityType<LaunchEntity>(LaunchEntity::class, ::LaunchEntity, RunLaunchContextEntity) {
    /**
     * UNIQUE indexing means byUID finds at most one launch.
     */
    internal val launchUidAttr = requiredValue("launchUid", LaunchUID.serializer(), Indexing.UNIQUE)
    internal val initiatorAttr = optionalRef<UserEntity>("initiator")
    fun byUID(uid: LaunchUID): LaunchEntity? {
      return entity(launchUidAttr, uid)
    }
  }

  override val launchUid: LaunchUID by launchUidAttr
  val initiator: UserEntity? by initiatorAttr

  /**
   * Computed on each read from the steps' launch references; nothing is stored here.
   */
  val steps: Set<LaunchStepEntity<*>> get() = entities(LaunchStepEntity.launchEntityAttr, this)
}
