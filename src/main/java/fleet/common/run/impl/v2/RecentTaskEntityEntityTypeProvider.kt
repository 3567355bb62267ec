/*
 * Registers RecentTaskEntity, its only listed type, with the database through EntityTypeProvider.
 */
package fleet.common.run.impl.v2

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

internal object RecentTaskEntityEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>> = listOf(
    RecentTaskEntity
  )
}
