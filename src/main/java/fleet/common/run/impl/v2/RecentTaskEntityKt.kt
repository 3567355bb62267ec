/*
 * Trims the combined history of recent run configurations and recent tasks to a fixed size,
 * ranking both kinds by their order value.
 */
@file:JvmName("RecentTaskEntityKt")

package fleet.common.run.impl.v2

import fleet.common.run.impl.RecentRunConfigEntity
import fleet.kernel.SharedChangeScope

/**
 * For example, with 3 configs, 4 tasks and maxEntries 5, the 2 lowest-ordered entities are
 * deleted. A value of 0 deletes everything, and a negative value makes drop throw.
 */
fun SharedChangeScope.trimRecentConfigs(maxEntries: Int) {
  val recentRunConfigEntities = RecentRunConfigEntity.all()
  val recentTaskEntities = RecentTaskEntity.all()
  // Keep the maxEntries entries with the highest order and delete the rest
  (recentRunConfigEntities + recentTaskEntities).sortedByDescending { runLaunchContextEntity ->
    when (runLaunchContextEntity) {
      is RecentRunConfigEntity -> runLaunchContextEntity.order
      is RecentTaskEntity -> runLaunchContextEntity.order
      else -> error("unreachable")
    }
  }
    .drop(maxEntries)
    .forEach(::delete)
}
