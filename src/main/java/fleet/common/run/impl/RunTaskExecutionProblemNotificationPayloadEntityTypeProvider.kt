/*
 * Registers the run task execution problem notification payload as this provider's only entity
 * type.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object RunTaskExecutionProblemNotificationPayloadEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<out Entity>>
    get() = listOf(RunTaskExecutionProblemNotificationPayload)
}
