/*
 * Registers TerminalMetaEntity as the only entity type this provider supplies.
 */
package fleet.common.run.impl.terminal

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object TerminalMetaEntityEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>> get() = listOf(TerminalMetaEntity)
}
