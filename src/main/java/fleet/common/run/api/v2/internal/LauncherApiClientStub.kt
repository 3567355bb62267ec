/*
 * Implements LauncherApi on the client side by forwarding each call to one invocation handler as a
 * method name plus a positional argument array. The names and argument order must match those
 * LauncherApiRemoteApiDescriptorImpl uses in getSignature and call, because the other side
 * dispatches on them.
 */
package fleet.common.run.api.v2.internal

import fleet.api.UserId
import fleet.common.run.api.v2.LaunchUID

import kotlinx.coroutines.Deferred

class LauncherApiClientStub @OptIn(ExperimentalStdlibApi::class) constructor(
  @OptIn(ExperimentalStdlibApi::class)
  val invocationHandler: suspend (String, Array<Any?>) -> (Any?),
) : LauncherApi {
  override suspend fun launchTasks(uid: LaunchUID, strategy: SerializableLaunchStrategy, context: SerializableLaunchContext, initiator: UserId?) {
    invocationHandler("launchTasks", arrayOf(uid, strategy, context, initiator))
  }

  override suspend fun abortLaunch(uid: LaunchUID, gracefulShutdownSeconds: Int): Deferred<Unit> {
    // The handler's untyped result is cast unchecked to the Deferred<Unit> that the interface
    // declares.
    return invocationHandler("abortLaunch", arrayOf(uid, gracefulShutdownSeconds)) as Deferred<Unit>
  }

  override suspend fun abortAndCleanupLaunch(uid: LaunchUID, gracefulShutdownSeconds: Int): Deferred<Unit> {
    return invocationHandler("abortAndCleanupLaunch", arrayOf(uid, gracefulShutdownSeconds)) as Deferred<Unit>
  }
}
