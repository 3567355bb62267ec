/*
 * Declares an internal unchecked exception that carries no message or cause.
 */
package fleet.common.run.api.v2.internal

internal class TaskAlreadyCleanupException : RuntimeException()
