// The caller's part: start a fresh database from the project's entity type providers, with the
// local machine as the host, then run a few of the library's jobs on input made here.
@file:Suppress("DEPRECATION")

import com.jetbrains.rhizomedb.get
import fleet.api.ExitStatus
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.common.run.api.RunConfigEntity
import fleet.common.run.api.RunNodeEntity
import fleet.common.run.api.RunNodeStatus
import fleet.common.run.api.getOrCreateRunTaskConfiguration
import fleet.common.run.api.v2.CliTaskLauncherModifier
import fleet.common.run.api.v2.CliTaskLauncherParams
import fleet.common.run.api.v2.CommandLineLauncherID
import fleet.common.run.api.v2.CommandLineParams
import fleet.common.run.api.v2.LaunchStepEntity
import fleet.common.run.api.v2.LaunchUID
import fleet.common.run.api.v2.TaskIdentifier
import fleet.common.run.api.v2.TaskPresentation
import fleet.common.run.api.v2.internal.SerializableLaunchContext
import fleet.common.run.api.v2.internal.SerializableTaskLaunchDescription
import fleet.common.run.api.v2.internal.SerializableTaskLauncherModifier
import fleet.common.run.impl.config.readFleetJsonRunConfiguration
import fleet.common.run.impl.config.taskEnvironment
import fleet.common.run.impl.config.taskWorkingDir
import fleet.common.run.impl.v2.LaunchEntity
import fleet.common.run.impl.v2.LaunchStepEntity
import fleet.common.topology.LOCAL_HOST_ID
import fleet.common.user.UserEntity
import fleet.kernel.change
import fleet.kernel.shared
import fleet.kernel.startKernel
import fleet.protocol.run.RunTask
import fleet.protocol.run.TaskType
import fleet.protocol.run.v2.TaskDescriptor
import fleet.protocol.run.v2.TaskProviderId
import fleet.util.CancellationToken
import fleet.util.UID
import fleet.util.openmap.SerializedValue
import fleet.util.serialization.defaultJson
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * runBlocking holds main until every step below has finished, and startKernel comes first because
 * each later change call and entity read needs the kernel it starts.
 */
fun main(): Unit = runBlocking {
  startKernel()
  // The project directory is the JVM's current working directory, tagged with the local host's
  // operating system; the !! throws if no filesystem is found for the local host.
  val projectDir = FileAddress(LOCAL_HOST_ID, ProtocolPath.of(System.getProperty("user.dir"), fleet.common.topology.Filesystem.lookup(LOCAL_HOST_ID)!!.os))

  // A legacy run configuration with two nodes, and its status.
  val owner = change { shared { new(UserEntity) } }
  // Calling this again with the same owner and title returns the same entity rather than a second
  // one; the !! turns a null result into an exception here.
  val config = getOrCreateRunTaskConfiguration(RunTask(TaskType("shell"), "build", JsonObject(emptyMap()), projectDir), null, owner)!!
  change {
    shared {
      // The node statuses are exit codes 0 and 1, and the configuration's status printed below is
      // derived from them.
      config[RunConfigEntity.NodesAttr] = setOf(RunNodeEntity("compile", RunNodeStatus.Finished(ExitStatus.ExitCode(0))),
                                                RunNodeEntity("test", RunNodeStatus.Finished(ExitStatus.ExitCode(1))))
    }
  }
  println("config '${config.presentation().title}': ${config.nodes.map { "${it.title}=${it.status}" }} -> ${config.status()}")

  // A launch with one step, and its launcher params decoded back.
  val cli = CliTaskLauncherParams(projectDir, mapOf("GREETING" to "hello"))
  // The same task identifier goes into both the step's description and the launch context, so the
  // step and the launch name the same task.
  val taskId = TaskIdentifier(TaskProviderId("example"), TaskDescriptor("greet"))
  // The launcher params and each modifier are stored as JSON elements encoded with defaultJson.
  // The launcher params are keyed by the command-line launcher ID and the modifier by the CLI
  // modifier kind, and taskParams decodes them back from these keys.
  val description = SerializableTaskLaunchDescription(
    taskId, CommandLineLauncherID.id, defaultJson.encodeToJsonElement(CommandLineParams.serializer(), CommandLineParams("echo", listOf("hello"))),
    TaskPresentation("Greet"), listOf(SerializableTaskLauncherModifier(CliTaskLauncherModifier.kind, defaultJson.encodeToJsonElement(CliTaskLauncherParams.serializer(), cli))))
  val launch = change {
    val context = SerializableLaunchContext(taskId, emptyMap(), emptyMap(), "example", SerializedValue.fromSerializedValue(JsonNull), false)
    // The step is created in the same change as its launch, so the launch already has exactly one
    // step when single() reads it.
    LaunchEntity(LaunchUID(UID.random()), null, context).also { LaunchStepEntity(it, description, RunNodeStatus.Running) }
  }
  // Steps do not carry their launcher-params type, so this cast is unchecked; it matches because
  // the description was encoded with CommandLineParams.serializer().
  @Suppress("UNCHECKED_CAST")
  val step = launch.steps.single() as LaunchStepEntity<CommandLineParams>
  val params = step.taskParams(CommandLineParams.serializer())
  println("launch step '${step.taskPresentation.title}': ${params.launcherParams}, cli modifier ${params[CliTaskLauncherModifier]}")

  // A run.json text, parsed, and its working directory and environment read.
  val runJson = """{"configurations": [{"type": "command", "name": "list", "workingDir": "src", "environment": {"DEBUG": true, "LEVEL": 3}}]}"""
  // The cancellation token always answers false, so parsing never stops early. The result and its
  // "configurations" entry are both forced non-null, the entry must be a JSON array, and taking
  // index 0 throws if that array is empty.
  val task = readFleetJsonRunConfiguration(runJson, CancellationToken { false })!!["configurations"]!!.let { (it as kotlinx.serialization.json.JsonArray)[0].jsonObject }
  // The relative workingDir "src" is resolved against projectDir, and the environment is read from
  // the task's JSON object, which here holds a boolean and a number rather than strings.
  println("run.json task '${task["name"]}': workingDir ${taskWorkingDir(task, projectDir).path}, environment ${taskEnvironment(task)}")
}
