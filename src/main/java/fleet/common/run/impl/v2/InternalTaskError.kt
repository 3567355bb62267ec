package fleet.common.run.impl.v2

import fleet.common.run.api.v2.InternalTaskErrorWrapper
import fleet.common.run.api.v2.TaskError
import fleet.util.Either

/**
 * Throws IllegalArgumentException for any other TaskError. Use asInternalOrNull to test instead.
 */
internal fun TaskError.asInternal(): InternalTaskError {
  return requireNotNull(this.asInternalOrNull()) { "Expected: InternalTaskErrorWrapper, actual: $this" }
}

internal fun TaskError.asInternalOrNull(): InternalTaskError? {
  return (this as? InternalTaskErrorWrapper)?.reason
}

internal fun InternalTaskError.asError(): TaskError {
  return InternalTaskErrorWrapper(this)
}

/**
 * This always yields the error branch.
 */
internal fun <T> InternalTaskError.asEither(): Either<T, TaskError> {
  return Either.error(this.asError())
}
