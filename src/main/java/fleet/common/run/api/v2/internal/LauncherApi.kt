/*
 * Declares the RPC interface for starting task launches and aborting them by LaunchUID. The abort
 * calls return a Deferred the caller can await, and the companion object serves as the API's key.
 */
package fleet.common.run.api.v2.internal

import fleet.api.UserId
import fleet.api.topology.ApiKey
import fleet.common.run.api.v2.LaunchUID
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc

import kotlinx.coroutines.Deferred

@Rpc
interface LauncherApi : RemoteApi<Unit> {
  suspend fun launchTasks(
    uid: LaunchUID,
    strategy: SerializableLaunchStrategy,
    context: SerializableLaunchContext,
    initiator: UserId?,
  )

  suspend fun abortLaunch(uid: LaunchUID, gracefulShutdownSeconds: Int): Deferred<Unit>

  suspend fun abortAndCleanupLaunch(uid: LaunchUID, gracefulShutdownSeconds: Int): Deferred<Unit>

  companion object : ApiKey<LauncherApi> by ApiKey()
}
