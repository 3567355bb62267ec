/*
 * Typed keys for run-context entries that hold a task's root file address and the shared project
 * root.
 */
package fleet.common.run.api.v2

import fleet.api.FileAddress
import fleet.common.fs.SharedProjectRootEntity
import fleet.util.openmap.SerializableKey

object CommonRunContextKeys {
  val TaskRootKey: SerializableKey<FileAddress, RunContextDomain> = SerializableKey("fleet.run/taskRoot", FileAddress.serializer())
  /**
   * Encoded through projectRootSerializer, which is defined separately.
   */
  val ProjectRootKey: SerializableKey<SharedProjectRootEntity, RunContextDomain> = SerializableKey("fleet.run/projectRoot", projectRootSerializer)
}
