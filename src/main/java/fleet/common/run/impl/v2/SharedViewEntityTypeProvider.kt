/*
 * Exposes SharedViewRequest as this provider's only entity type, returning a new list on each
 * read.
 */
package fleet.common.run.impl.v2

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object SharedViewEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>> get() {
    return listOf(SharedViewRequest)
  }
}
