/*
 * Shared fixtures for the run tests: a runner that starts the kernel before the test body, and
 * builders for local file addresses, project roots, task identifiers, launch ids and launch
 * contexts. The entity helpers need a started database, so they are called from inside dbTest.
 */
package fleet.common.run

import fleet.api.FileAddress
import fleet.api.ProjectRootId
import fleet.api.ProtocolPath
import fleet.common.fs.ProjectRootTag
import fleet.common.fs.SharedConfiguratorEntity
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.topology.LOCAL_HOST_ID
import fleet.kernel.change
import fleet.kernel.shared
import fleet.kernel.startKernel
import fleet.common.run.api.v2.LaunchUID
import fleet.common.run.api.v2.TaskIdentifier
import fleet.common.run.api.v2.internal.SerializableLaunchContext
import fleet.protocol.run.v2.TaskDescriptor
import fleet.protocol.run.v2.TaskProviderId
import fleet.util.UID
import fleet.util.openmap.SerializedValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.coroutines.runBlocking

/** Runs [body] on a fresh database started from the project's providers, as the example does. */
fun dbTest(body: suspend CoroutineScope.() -> Unit) = runBlocking {
  // The kernel is started before the body runs, so the entity creation and change calls in the
  // body have a database to work against.
  startKernel()
  body()
}

/**
 * Every address built here is on the local host. The tests build remote addresses directly with
 * FileAddress.
 */
fun local(path: String) = FileAddress(LOCAL_HOST_ID, ProtocolPath(path))

suspend fun projectRoot(path: String, label: String = path, configuratorPlugin: String? = null): SharedProjectRootEntity = change {
  shared {
    new(SharedProjectRootEntity) {
      it[SharedProjectRootEntity.idAttr] = ProjectRootId(path)
      it[SharedProjectRootEntity.FileAddressAttr] = local(path)
      it[SharedProjectRootEntity.TagAttr] = ProjectRootTag(label)
      // Without a plugin name, the root gets no configurators attribute at all, not an empty set.
      if (configuratorPlugin != null) {
        it[SharedProjectRootEntity.ConfiguratorsAttr] = setOf(new(SharedConfiguratorEntity) { c ->
          c[SharedConfiguratorEntity.LabelAttr] = label
          c[SharedConfiguratorEntity.PluginNameAttr] = fleet.bundles.PluginName(configuratorPlugin)
        })
      }
    }
  }
}

fun taskId(name: String) = TaskIdentifier(TaskProviderId("tests"), TaskDescriptor(name))

/**
 * Each call draws a random UID, so separate calls do not reuse a launch id.
 */
fun newLaunchUid() = LaunchUID(UID.random())

fun launchContext(taskId: TaskIdentifier) =
  SerializableLaunchContext(taskId, emptyMap(), emptyMap(), "tests", SerializedValue.fromSerializedValue(JsonNull), false)
