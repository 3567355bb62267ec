/*
 * Pairs a task provider id with a task descriptor in one serializable key that names a task.
 */
package fleet.common.run.api.v2

import fleet.protocol.run.v2.TaskDescriptor
import fleet.protocol.run.v2.TaskProviderId

import kotlinx.serialization.Serializable

@Serializable
data class TaskIdentifier(val providerId: TaskProviderId, val descriptor: TaskDescriptor)
