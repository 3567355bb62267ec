/*
 * Records recently run configurations as entities that each hold an order number and a serialized
 * snapshot. A separate link entity ties a configuration to its recent entry, and recentLink finds
 * that link from the configuration side.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.entity
import fleet.common.run.api.RunConfigEntity
import fleet.kernel.DurableEntityType
import kotlinx.serialization.builtins.serializer

/**
 * A recently run configuration, recorded as a snapshot; trimRecentConfigs keeps those with the
 * highest order.
 */
data class RecentRunConfigEntity(override val eid: EID) : Entity {
  val order: Long by OrderAttr
  internal val snapshot: RunConfigSnapshot by SnapshotAttr

  companion object : DurableEntityType<RecentRunConfigEntity>(RecentRunConfigEntity::class, ::RecentRunConfigEntity) {
    val OrderAttr = requiredValue("order", Long.serializer())
    internal val SnapshotAttr = requiredValue("snapshot", RunConfigSnapshot.serializer())
  }
}

/**
 * Links a configuration to its recent entry; deleted along with the configuration.
 */
data class RecentRunConfigLinkEntity(override val eid: EID) : Entity {
  val recent: RecentRunConfigEntity? by RecentAttr

  companion object : DurableEntityType<RecentRunConfigLinkEntity>(RecentRunConfigLinkEntity::class, ::RecentRunConfigLinkEntity) {
    /**
     * UNIQUE allows at most one link per configuration, so recentLink yields a single entity or
     * null; CASCADE_DELETE_BY removes the link when its configuration is deleted.
     */
    val RunConfigAttr = requiredRef<RunConfigEntity>("runConfig", RefFlags.UNIQUE, RefFlags.CASCADE_DELETE_BY)
    val RecentAttr = optionalRef<RecentRunConfigEntity>("recent")
  }
}

val RunConfigEntity.recentLink: RecentRunConfigLinkEntity?
  get() = RecentRunConfigLinkEntity.RunConfigAttr.entity(this)
