/*
 * Wraps an InternalTaskError so it can be serialized as a TaskError.
 */
package fleet.common.run.api.v2

import fleet.common.run.impl.v2.InternalTaskError
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("InternalTaskError")
data class InternalTaskErrorWrapper(val reason: InternalTaskError) : TaskError
