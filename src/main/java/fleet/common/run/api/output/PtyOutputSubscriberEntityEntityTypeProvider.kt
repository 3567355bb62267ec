/*
 * Lists ProgressOutputEntity as the one entity type this provider supplies to the entity database.
 */
package fleet.common.run.api.output

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object PtyOutputSubscriberEntityEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>> get() =
    listOf(
      ProgressOutputEntity,
    )
}
