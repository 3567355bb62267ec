/*
 * Implements AttachApiV2 on the calling side. Each method passes its own name, its arguments
 * packed into an array, and its raw continuation to the invocation handler, and that handler
 * produces the result.
 */
package fleet.common.run.api.v2.internal

import fleet.common.run.api.PtyCommand
import fleet.common.run.api.StdinCommand
import fleet.common.user.UserEntity
import fleet.kernel.DurableRef
import fleet.navigation.common.api.PtyOutput
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow

class AttachApiV2ClientStub(val invocationHandler: Function3<String, Array<Any?>, Continuation<Any?>, Any?>) : AttachApiV2 {
  override suspend fun attach(ptyOutput: PtyOutput, stdin: Flow<StdinCommand>, lastTimestamp: Long): Flow<List<PtyCommand>> {
    // suspendCoroutineUninterceptedOrReturn lets the handler either return the result at once or
    // return COROUTINE_SUSPENDED and resume the continuation later. The cast widens the
    // continuation so that one handler type serves every return type.
    return suspendCoroutineUninterceptedOrReturn { continuation ->
      invocationHandler("attach", arrayOf(ptyOutput, stdin, lastTimestamp), continuation as Continuation<Any?>)
    }
  }

  override suspend fun resize(ptyOutput: PtyOutput, requester: DurableRef<UserEntity>?, columns: Int, rows: Int) {
    // The array order must match the order in which the descriptor's call unpacks args: ptyOutput,
    // requester, columns, rows.
    return suspendCoroutineUninterceptedOrReturn { continuation ->
      invocationHandler("resize", arrayOf(ptyOutput, requester, columns, rows), continuation as Continuation<Any?>)
    }
  }

  override suspend fun clear(ptyOutput: PtyOutput) {
    return suspendCoroutineUninterceptedOrReturn { continuation ->
      invocationHandler("clear", arrayOf(ptyOutput), continuation as Continuation<Any?>)
    }
  }
}
