/*
 * Stores a durable database entity that describes a request to run a RunTask, together with its
 * requestor, run configuration, visibility, tab, output and recent-list settings. The companion
 * declares each attribute once, and the properties read those attributes through delegation. The
 * run node reference starts empty; await suspends until it is set and then returns it.
 */
package fleet.common.run.api

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags
import fleet.api.IOError
import fleet.api.RpcResult
import fleet.common.user.UserEntity
import fleet.kernel.DurableEntityType
import fleet.kernel.waitFor
import fleet.navigation.common.api.PtyOutputFlavor
import fleet.protocol.run.RunTask
import kotlinx.serialization.builtins.serializer

/**
 * [RunTaskRequestEntity] represents a request to run a [RunTask].
 * Once the request has been served, [runNodeEntity] points to the created [RunNodeEntity].
 */
@Deprecated("Legacy run api. In new run api, use fleet.frontend.run.api.v2.internal.launchState for launching tasks. For tracking launched tasks, use LaunchEntity.")
data class RunTaskRequestEntity(override val eid: EID) : Entity {
  /**
   * The entity type is built from the constructor reference, so the database can turn an EID back
   * into a RunTaskRequestEntity.
   */
  companion object : DurableEntityType<RunTaskRequestEntity>(RunTaskRequestEntity::class, ::RunTaskRequestEntity) {
    /**
     * Only runTask and isHidden are required; every other attribute is optional.
     */
    val RunTaskAttr = requiredValue("runTask", RunTask.serializer())
    val RequestorAttr = optionalRef<UserEntity>("requestor", RefFlags.CASCADE_DELETE_BY)
    val RunConfigEntityAttr = optionalRef<RunConfigEntity>("runConfigEntity")
    val IsHiddenAttr = requiredValue("isHidden", Boolean.serializer())
    val ActivateRunTabAttr = optionalValue("activateRunTab", Boolean.serializer())
    val OutputKindAttr = optionalValue("outputKind", PtyOutputFlavor.serializer())
    val AddToRecentAttr = optionalValue("addToRecent", Boolean.serializer())
    val RunNodeEntityAttr = optionalRef<RunNodeEntity>("runNodeEntity", RefFlags.UNIQUE, RefFlags.CASCADE_DELETE_BY)
    val SharedRunNodeIdentityAttr = optionalRef<SharedRunNodeIdentity>("sharedRunNodeIdentity", RefFlags.CASCADE_DELETE_BY)
  }

  val runTask by RunTaskAttr
  val requestor by RequestorAttr
  val runConfigEntity by RunConfigEntityAttr
  val isHidden by IsHiddenAttr
  val activateRunTab by ActivateRunTabAttr
  val outputKind by OutputKindAttr
  val addToRecent by AddToRecentAttr
  val runNodeEntity by RunNodeEntityAttr
  val sharedRunNodeIdentity by SharedRunNodeIdentityAttr

  // Suspends until the request has been matched with a run node.
  suspend fun await(): RpcResult<RunNodeEntity, IOError> {
    // waitFor returns only after runNodeEntity is non-null, which is why the next line can assert
    // it; this method only ever returns a success result.
    waitFor { runNodeEntity != null }
    return RpcResult.success(runNodeEntity!!)
  }
}
