/*
 * Lists the run-task entity types for registration. The getter builds a new list on each read, and
 * any type left out is not registered through this provider.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object RunTasksEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<out Entity>>
      get() = listOf(
        TaskTypePluginRelation,
        ConfigurationComposition,
        RunAnythingConfigurationEntity,
        RunConfigDocumentEntity,
        ProvidedRunConfigGroupEntity,
        DocumentBasedRunConfigGroupEntity,
        RecentRunConfigEntity,
        RecentRunConfigLinkEntity,
      )
}
