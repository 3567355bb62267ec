/*
 * Builds the launcher parameters for a launch step from its stored task description. It pairs the
 * launcher id with the given serializer, decodes the JSON params through that serializer and keys
 * the launcher modifiers by kind. Because it is a data class, two queries are equal when their
 * step entity and serializer are equal.
 */
package fleet.common.run.api.v2.internal

import com.jetbrains.rhizomedb.CachedQuery
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.Q
import fleet.common.run.api.v2.LaunchStepEntity
import fleet.common.run.api.v2.TaskLauncherId
import fleet.common.run.api.v2.TaskLauncherParams
import fleet.common.run.api.v2.TaskLauncherParamsImpl
import fleet.util.openmap.SerializedValue
import fleet.util.serialization.defaultJson
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.serialization.KSerializer

data class DeserializedParamsCachedQuery<T>(val stepEntity: LaunchStepEntity<T>, val serializer: KSerializer<T>) : CachedQuery<TaskLauncherParams<T>> {
    override fun DbContext<Q>.query(): TaskLauncherParams<T> {
        val taskDescription = stepEntity.taskDescription
        val launcherId = TaskLauncherId(taskDescription.launcherId, serializer)
        val params = defaultJson.decodeFromJsonElement(serializer, taskDescription.params)
        // When two modifiers share a kind, associate keeps the last one.
        val modifiers = taskDescription.launcherModifiers.associate {
            it.modifierKind to SerializedValue.fromSerializedValue(it.modifierParams)
        }.toPersistentMap()
        return TaskLauncherParamsImpl(launcherId, params, modifiers, null)
    }
}
