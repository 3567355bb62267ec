/*
 * Registers PtyProgressEntity as the only entity type this provider supplies.
 */
package fleet.common.run.impl.v2

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object PtyOutputEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>>
    get() = listOf(PtyProgressEntity)
}
