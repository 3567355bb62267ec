/*
 * Picks the shared project root that a task type most likely belongs to, from roots at, above and
 * strictly below a project directory, using configurator and debug-capability entities in the
 * database.
 */
package fleet.common.run.api

import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity

import fleet.api.FileAddress
import fleet.api.parents
import fleet.api.startsWith
import fleet.bundles.PluginName
import fleet.common.fs.SharedConfiguratorEntity
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.run.impl.TaskTypePluginRelation
import fleet.protocol.run.TaskType

/**
 * Only roots with configurators are candidates, and the first match in list order wins: first a
 * root whose configurator plugin equals the task type's plugin, then a root that lists this task
 * type with debugging available, then the first root at the directory itself even without
 * configurators, and otherwise null.
 */
@Deprecated("Workaround proposed by Sam Example to use instead `RunTask.providedLocation(projectDirectory: FileAddress): SharedProjectRootEntity?` as this function is not available from `fleet.run.common` at that moment.")
fun TaskType.guessLocation(projectDirectory: FileAddress): SharedProjectRootEntity? {
    val projectRoots = SharedProjectRootEntity.FileAddressAttr.entities(projectDirectory)
    val parentProjectRoots = projectDirectory.parents.flatMap { SharedProjectRootEntity.FileAddressAttr.entities(it) }.toList()
    // The inequality keeps the directory's own root out, since projectRoots already holds it.
    val childProjectRoots = SharedProjectRootEntity.all().filter { it.fileAddress != projectDirectory && it.fileAddress.startsWith(projectDirectory) }

    val projectRootsWithConfigurators = (projectRoots + parentProjectRoots + childProjectRoots).filter { it.configurators.isNotEmpty() }
    val taskPluginLayerName = pluginLayerName()
    return projectRootsWithConfigurators.find { root ->
        root.tag.label.let { SharedConfiguratorEntity.LabelAttr.entities(it) }
            .mapNotNull { it.pluginName }
            .any { it == taskPluginLayerName }
    } ?: projectRootsWithConfigurators.find { root ->
        SharedProjectRootDebugCapabilities.SharedProjectRootAttr.entities(root).any {
            it.supportedRunTaskTypes.contains(this) && it.debugAvailability == DebugAvailability.Available
        }

    } ?: projectRoots.firstOrNull()
}

private fun TaskType.pluginLayerName(): PluginName? = TaskTypePluginRelation.TaskTypeAttr.entity(this)?.pluginName
