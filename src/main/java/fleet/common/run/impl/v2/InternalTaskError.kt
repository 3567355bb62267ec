/*
 * Defines the serializable errors raised inside task handling and converts them to and from the
 * public TaskError type, which carries them in an InternalTaskErrorWrapper. Errors go out through
 * asError or asEither and come back through asInternal or asInternalOrNull.
 */
package fleet.common.run.impl.v2

import fleet.common.run.api.v2.InternalTaskErrorWrapper
import fleet.common.run.api.v2.TaskError
import fleet.util.Either
import fleet.protocol.run.v2.TaskModifierKind
import fleet.protocol.run.v2.TaskTypeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

internal fun TaskError.asInternal(): InternalTaskError {
  // Throws IllegalArgumentException, naming the actual error in its message, when the error is not
  // a wrapper.
  return requireNotNull(this.asInternalOrNull()) { "Expected: InternalTaskErrorWrapper, actual: $this" }
}

internal fun TaskError.asInternalOrNull(): InternalTaskError? {
  // Returns null for any TaskError other than InternalTaskErrorWrapper.
  return (this as? InternalTaskErrorWrapper)?.reason
}

internal fun InternalTaskError.asError(): TaskError {
  return InternalTaskErrorWrapper(this)
}

internal fun <T> InternalTaskError.asEither(): Either<T, TaskError> {
  // Puts the wrapped error on the error side, so the result never holds a T.
  return Either.error(this.asError())
}

/**
 * Each subtype's SerialName is the discriminator written into its serialized form, so renaming one
 * changes the format.
 */
@Serializable
sealed interface InternalTaskError {
  @Serializable
  @SerialName("UnknownTaskId")
  data object UnknownTaskId : InternalTaskError

  @Serializable
  @SerialName("CycleDetected")
  data object CycleDetected : InternalTaskError

  @Serializable
  @SerialName("UnknownTaskType")
  data class UnknownTaskType(val type: TaskTypeId?) : InternalTaskError

  @Serializable
  @SerialName("FailedToDeserializeTask")
  data class FailedToDeserializeTask(
    val source: JsonElement,
    val message: String
  ) : InternalTaskError

  @Serializable
  @SerialName("FailedToDeserializeTaskModifier")
  data class FailedToDeserializeTaskModifier(
    val source: JsonElement,
    val kind: TaskModifierKind,
    val message: String
  ) : InternalTaskError

  @Serializable
  @SerialName("UnknownModifier")
  data class UnknownModifier(
    val kind: TaskModifierKind
  ) : InternalTaskError

  @Serializable
  @SerialName("NotYetComputed")
  data object NotYetComputed : InternalTaskError

  @Serializable
  @SerialName("AmbiguousTaskName")
  data class AmbiguousTaskName(val name: String) : InternalTaskError

  @Serializable
  @SerialName("UnknownTaskName")
  data class UnknownTaskName(val name: String) : InternalTaskError
}
