package fleet.common.run.impl.terminal

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

/**
 * Registers TerminalMetaEntity with the database's known entity types.
 */
object TerminalMetaEntityEntityTypeProvider : EntityTypeProvider {
  override fun getEntityTypes(): List<EntityType<*>> = listOf(TerminalMetaEntity)
}
