/*
 * Defines a rhizomedb mixin for entities that store a launch UID and, optionally, a reference to
 * the LaunchEntity with that UID. new() records the UID and links the LaunchEntity already indexed
 * under it. linkRef can attach the LaunchEntity later, after checking that its UID matches.
 * byLaunchId looks entities up through the indexed UID attribute.
 */
package fleet.common.run.api.v2.internal

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityBuilder
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.Mixin
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.getOptional
import com.jetbrains.rhizomedb.getRequired

import fleet.common.run.api.v2.LaunchEntity
import fleet.common.run.api.v2.LaunchUID
import fleet.kernel.SharedChangeScope

interface EntityWithLazyLaunchEntityRef : Entity {
  val launchId: LaunchUID
    get() = getRequired(launchIdAttr)

  val launchEntity: LaunchEntity?
    get() = getOptional(launchEntityAttr)

  fun ChangeScope.linkRef(entity: LaunchEntity) {
    // Rejects a LaunchEntity whose UID differs, so a ref set here always agrees with launchId.
    require(entity.launchUid == launchId) { "Invalid LaunchEntity ref: expected '${launchId}', actual: '${entity.launchUid}'" }
    this@EntityWithLazyLaunchEntityRef[launchEntityAttr] = entity
  }

  companion object : Mixin<EntityWithLazyLaunchEntityRef>(EntityWithLazyLaunchEntityRef::class) {
    fun byLaunchId(id: LaunchUID): Set<EntityWithLazyLaunchEntityRef> {
      return entities(launchIdAttr, id)
    }

    // @formatter:off
    internal fun <T : EntityWithLazyLaunchEntityRef, ET : EntityType<T>> ET.new(
      changeScope: SharedChangeScope, launchId: LaunchUID, builder: EntityBuilder<T> = EntityBuilder {}
    ): T = with(changeScope) {
      new {
        it[launchIdAttr] = launchId
        // When the lookup finds no LaunchEntity with this UID, the ref stays empty until linkRef
        // sets it.
        it[launchEntityAttr] = entity(LaunchEntity.launchUidAttr, launchId)
        // The caller's builder runs after the mixin attributes are set, so it sees both of them.
        builder.build(it)
      }
    }
    // @formatter:on

    private val launchIdAttr = requiredValue("launchId", LaunchUID.serializer(), Indexing.INDEXED)
    /**
     * CASCADE_DELETE_BY makes deleting the referenced LaunchEntity also delete this entity.
     */
    private val launchEntityAttr = optionalRef<LaunchEntity>("launchEntity", RefFlags.CASCADE_DELETE_BY)
  }
}
