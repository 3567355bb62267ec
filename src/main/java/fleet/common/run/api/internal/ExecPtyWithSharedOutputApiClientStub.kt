/*
 * Implements the API on the client side by turning every call into a named invocation of the
 * supplied handler. Each method packs its arguments into an array in declaration order and passes
 * its raw continuation. The handler can then either return a result at once or suspend and resume
 * that continuation later.
 */
package fleet.common.run.api.internal

import fleet.common.run.api.v2.CliTaskLauncherParams
import fleet.common.run.api.v2.CommandLineParams
import fleet.common.user.UserEntity
import fleet.kernel.DurableRef
import fleet.navigation.common.api.PtyOutput

import kotlinx.coroutines.Deferred

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ExecPtyWithSharedOutputApiClientStub(
        val invocationHandler: (method: String, args: Array<Any?>, continuation: Continuation<Any?>) -> Any?
) : ExecPtyWithSharedOutputApi {
    override suspend fun exec(ptyOutput: PtyOutput, initiator: DurableRef<UserEntity>?, args: CommandLineParams, cliParams: CliTaskLauncherParams) {
        // The handler's result is discarded, because exec returns Unit and only needs the handler
        // to finish or resume the continuation.
        suspendCoroutineUninterceptedOrReturn<Any?> { cont ->
        invocationHandler("exec", arrayOf(ptyOutput, initiator, args, cliParams), cont)
    }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun abort(ptyOutput: PtyOutput, gracefulShutdownSeconds: Int): Deferred<Unit> {
        // The cast lets a continuation typed for Deferred<Unit> go to a handler that expects
        // Continuation<Any?>, and whatever the handler returns or resumes with is taken to be that
        // Deferred.
        return suspendCoroutineUninterceptedOrReturn<Deferred<Unit>> { cont ->
        invocationHandler("abort", arrayOf(ptyOutput, gracefulShutdownSeconds), cont as Continuation<Any?>)
    }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun abortAndCleanup(ptyOutput: PtyOutput, gracefulShutdownSeconds: Int): Deferred<Unit> {
        return suspendCoroutineUninterceptedOrReturn<Deferred<Unit>> { cont ->
        invocationHandler("abortAndCleanup", arrayOf(ptyOutput, gracefulShutdownSeconds), cont as Continuation<Any?>)
    }
    }

}
