/*
 * Registers the configuration and task entity types so the database can discover both.
 */
package fleet.common.run.impl.v2

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object RunJsonConfigurationsEntityEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>> = listOf(RunJsonConfigurationsEntity, RunJsonTaskEntity)
}
