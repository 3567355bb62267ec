/*
 * Registers PtyOwnerEntity as the only entity type this provider supplies to the database.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object TerminalModelEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>>
    get() = listOf(PtyOwnerEntity)
}
