/*
 * Registers PtyOutputStateEntity as the only entity type this rhizomedb provider supplies.
 */
package fleet.common.run.api.v2.internal

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object PtyOutputEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>>
    get() = listOf(PtyOutputStateEntity)
}
