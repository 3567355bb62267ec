/*
 * Hands the entity database this package's run entity types, including RunNodeEntityImpl as the
 * concrete node type, through the EntityTypeProvider interface.
 */
package fleet.common.run.api

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object RunNodeEntityEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>> get() = listOf(
    RunNodeEntityImpl,
    SequentialRunNodeEntity,
    RunTaskConfigEntity,
    DocumentBasedRunConfigEntity,
    ProvidedRunConfigEntity,
    RunTaskRequestEntity,
    SharedProjectRootDebugCapabilities,
    SharedRunNodeIdentity,
  )
}
