/*
 * Supplies InterceptedTaskEntity as the only entity type this provider registers.
 */
package fleet.common.run.impl.v2

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object InterceptedTaskEntityEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>> get() = listOf(InterceptedTaskEntity)
}
