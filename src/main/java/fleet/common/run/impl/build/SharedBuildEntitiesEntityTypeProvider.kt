/*
 * Supplies BuildProgressEntity as this provider's only entity type, building a new list on each
 * read.
 */
package fleet.common.run.impl.build

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object SharedBuildEntitiesEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>> get() {
    return listOf(BuildProgressEntity)
  }
}
