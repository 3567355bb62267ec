/*
 * Defines a durable entity that links one task type to a plugin name; the companion declares both
 * required attributes and the properties read them by delegation.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import fleet.bundles.PluginName
import fleet.kernel.DurableEntityType
import fleet.protocol.run.TaskType

@Deprecated("To be removed with `TaskType.guessLocation(projectDirectory: FileAddress): SharedProjectRootEntity?`")
data class TaskTypePluginRelation(override val eid: EID) : Entity {
  companion object : DurableEntityType<TaskTypePluginRelation>(TaskTypePluginRelation::class, ::TaskTypePluginRelation) {
    /**
     * The unique index means each task type can sit in at most one relation, so it maps to a
     * single plugin.
     */
    val TaskTypeAttr = requiredValue("taskType", TaskType.serializer(), Indexing.UNIQUE)
    val PluginNameAttr = requiredValue("pluginName", PluginName.serializer())
  }

  val taskType by TaskTypeAttr
  val pluginName by PluginNameAttr
}
