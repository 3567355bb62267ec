/*
 * Tests v2 launch records inside a database: launcher params and their serialized modifiers,
 * environment building and env file parsing, launch and step entities, PTY output state, terminal
 * detection, task errors, shared view requests and run context keys. The Pane view location and
 * the state helper create PTY output states tied to a launch UID, so a test can attach output to a
 * launch before or after that launch exists. The shared description fixture encodes
 * CommandLineParams("make") with one CLI modifier, and the tests decode it back to those same
 * values.
 */
package fleet.common.run

import fleet.api.FileAddress
import fleet.common.run.api.RunNodeStatus
import fleet.common.run.api.v2.*
import fleet.common.run.api.v2.internal.*
import fleet.common.run.impl.v2.*
import fleet.common.run.impl.terminal.isTerminalTask
import fleet.common.run.impl.terminal.terminalPtyStateEntity
import fleet.common.topology.Host
import fleet.common.topology.LOCAL_HOST_ID
import fleet.kernel.change
import fleet.kernel.rete.Query
import fleet.kernel.rete.first
import fleet.kernel.shared
import fleet.navigation.common.api.PtyOutput
import fleet.navigation.common.api.PtyOutputFlavor
import fleet.navigation.common.api.PtyOutputViewLocation
import fleet.navigation.common.api.ViewLocation
import fleet.navigation.common.api.ViewTypeId
import fleet.navigation.common.api.terminalViewTypeId
import fleet.protocol.run.v2.AllowParallelRunParams
import fleet.util.Either
import fleet.util.openmap.SerializedValue
import fleet.util.serialization.defaultJson
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File

class LaunchTest {
  /**
   * The flavor is part of the location, so two panes with the same output but different flavors
   * key separate PTY output states.
   */
  @Serializable
  data class Pane(val name: String, override val flavor: PtyOutputFlavor?) : PtyOutputViewLocation

  /**
   * The shared view request test expects this id string to come back as the request's id.
   */
  private val paneType = ViewTypeId<Pane>("pane")
  private val run = PtyOutputFlavor("run")
  private val cli = CliTaskLauncherParams(local("/ws"), mapOf("A" to "1"))
  private val description = SerializableTaskLaunchDescription(
    taskId("build"), CommandLineLauncherID.id, defaultJson.encodeToJsonElement(CommandLineParams.serializer(), CommandLineParams("make")),
    TaskPresentation("Build"), listOf(SerializableTaskLauncherModifier(CliTaskLauncherModifier.kind, defaultJson.encodeToJsonElement(CliTaskLauncherParams.serializer(), cli))))

  /**
   * Creates a PtyOutputStateEntity in its own shared change; the type defaults to paneType, and
   * the terminal test passes the terminal view type instead.
   */
  private suspend fun state(uid: LaunchUID, output: String, pane: Pane, type: ViewTypeId<Pane> = paneType) =
    change { shared { PtyOutputStateEntity(PtyOutput(output), uid, taskId("build"), ViewLocation(type, pane), Pane.serializer()) } }

  @Test
  fun `launcher params keep modifiers serialized, chain observers and follow the host's cache path`() = dbTest {
    val params = TaskLauncherParams.new(CommandLineLauncherID, CommandLineParams("ls"))
      .withLauncherModifier(AllowParallelRunLauncherModifier, AllowParallelRunParams(true))
    // launcherModifiers holds only modifier kinds, not their values.
    assertEquals(setOf(TaskLauncherModifierKind("allowParallelRun")), params.launcherModifiers)
    assertEquals(AllowParallelRunParams(true), params[AllowParallelRunLauncherModifier])
    // A modifier that was never added reads as null rather than throwing.
    assertNull(params[CliTaskLauncherModifier])
    // The stored form of a modifier is the JSON object of its params, returned as a
    // SerializedValue.
    assertEquals(SerializedValue(JsonObject(mapOf("allowParallelRun" to JsonPrimitive(true)))), params.serializedModifier(AllowParallelRunLauncherModifier.kind))
    // withLauncherParams swaps the launcher params but keeps every modifier.
    val other = params.withLauncherParams(CommandLineParams("pwd"))
    assertEquals(CommandLineParams("pwd"), other.launcherParams)
    assertEquals(params.launcherModifiers, other.launcherModifiers)

    val calls = mutableListOf<String>()
    // Observers run in the order they were added. The original params are left without an
    // observer, so their onLaunch stays null.
    val observed = params.withLaunchObserverImpl { calls += "first" }.withLaunchObserverImpl { calls += "second" }
    assertNull(params.onLaunch)
    observed.onLaunch!!()
    assertEquals(listOf("first", "second"), calls)

    val archive = DownloadArtifacts.Entry("tool", "1.0", "https://downloads.test/tool.tar.gz", unzip = true)
    val plain = archive.copy(name = "plain", uri = "https://downloads.test/plain.bin", unzip = false)
    // Each withDownloadArtifacts call appends an entry, so the list keeps the order archive, then
    // plain.
    val withArtifacts = params.withDownloadArtifacts(archive).withDownloadArtifacts(plain)
    assertEquals(listOf(archive, plain), withArtifacts[DownloadArtifactsLauncherModifier]!!.artifacts)
    val host = first(Host.query(LOCAL_HOST_ID))
    val cached = host.download.fetchCacheInfo(archive.uri).path
    // For an entry with unzip set, the expected path sits in the cached download's directory under
    // the name tool.tar. For an entry without unzip, the expected path is the cached file itself.
    assertEquals(FileAddress(LOCAL_HOST_ID, cached.parent()!!.child("tool.tar")), archive.expectedPath(host))
    assertEquals(FileAddress(LOCAL_HOST_ID, host.download.fetchCacheInfo(plain.uri).path), plain.expectedPath(host))
  }

  @Test
  fun `effective environment is host, then env file, then explicit`() = dbTest {
    // Any one host variable is taken so that the env file can override it.
    val (hostKey, _) = System.getenv().entries.first()
    val envFile = File.createTempFile("run", ".env").apply { deleteOnExit(); writeText("$hostKey=from file\nB=file\nC=file\n") }
    val params = CliTaskLauncherParams(local("/"), mapOf("C" to "explicit"), local(envFile.path))
    val env = params.effectiveEnvironment(includeHostEnv = true)
    // With the host environment included, the keys are every host key plus B and C from the file.
    assertEquals(System.getenv().keys + setOf("B", "C"), env.keys)
    // Precedence runs host, then file, then explicit: the file's value replaces the host value for
    // hostKey, and the explicit "explicit" replaces the file's value for C.
    assertEquals(listOf("from file", "file", "explicit"), listOf(env[hostKey], env["B"], env["C"]))
    assertEquals(mapOf(hostKey to "from file", "B" to "file", "C" to "explicit"), params.effectiveEnvironment(includeHostEnv = false))
    val missing = params.copy(environmentFile = local(envFile.path + ".missing"))
    // An env file that does not exist adds nothing and raises no error, so only the explicit
    // values remain.
    assertEquals(mapOf("C" to "explicit"), missing.effectiveEnvironment(includeHostEnv = false))
  }

  @Test
  fun `parseEnvFile handles export, equals in values, quotes and comments`() {
    val text = "export A=1\nB=b=c\nC=\"multi\nline\" # comment\nD=\"x#y\" # trailing\nE='single' # note\n# comment line\nA=2\nF=\"unterminated\n"
    // Traced: the export prefix is dropped, and the later A=2 overrides A=1. B splits only at its
    // first '=', giving "b=c". C's quoted value spans a line break that is removed, and its
    // trailing comment is dropped. The '#' inside D's quotes is kept, E loses its single quotes,
    // the comment line is skipped, and F with its unterminated quote does not appear at all.
    assertEquals(mapOf("A" to "2", "B" to "b=c", "C" to "multiline", "D" to "x#y", "E" to "single"), parseEnvFile(text))
  }

  @Test
  fun `launch records link earlier entities, hold their steps and decode params`() = dbTest {
    val uid = newLaunchUid()
    val early = state(uid, "out", Pane("a", run))
    // The state is created before any launch with its UID exists, so its launch reference is still
    // empty.
    assertNull(early.launchEntity)
    val launch = change { LaunchEntity(uid, null, launchContext(taskId("build"))) }
    // Creating a launch with the same UID afterwards links the earlier entity to it without any
    // explicit call.
    assertEquals(launch, early.launchEntity)
    assertEquals(setOf<EntityWithLazyLaunchEntityRef>(early), EntityWithLazyLaunchEntityRef.byLaunchId(uid))
    assertEquals(launch, LaunchEntity.byUID(uid))
    assertEquals(taskId("build"), launch.context.selectedTaskId)

    val step = change { LaunchStepEntity(launch, description, RunNodeStatus.Running) }
    assertEquals(setOf(step), launch.steps)
    assertEquals(step, LaunchStepEntity.entity(taskId("build"), uid))
    // A step is found by task id together with launch UID, so an unknown UID gives null.
    assertNull(LaunchStepEntity.entity(taskId("build"), newLaunchUid()))
    assertEquals(step, first(Query { listOf(launch) }.steps()))
    assertEquals(TaskPresentation("Build"), step.taskPresentation)
    step.updateStatus(RunNodeStatus.succeed)
    assertEquals(RunNodeStatus.succeed, step.status)
    @Suppress("UNCHECKED_CAST")
    val params = (step as LaunchStepEntity<CommandLineParams>).taskParams(CommandLineParams.serializer())
    assertEquals(CommandLineParams("make"), params.launcherParams)
    assertEquals(cli, params[CliTaskLauncherModifier])

    val other = change { LaunchEntity(newLaunchUid(), null, launchContext(taskId("build"))) }
    // Linking an entity that is already linked to another launch throws IllegalArgumentException,
    // and the original link stays in place.
    val refused = runCatching { change { with(early) { linkRef(other) } } }.exceptionOrNull()
    assertTrue(refused is IllegalArgumentException)
    assertEquals(launch, early.launchEntity)
    // Deleting the launch removes its steps and the entities that refer to it by UID.
    change { delete(launch) }
    assertEquals(emptySet<LaunchStepEntity<*>>(), LaunchStepEntity.entities(taskId("build")))
    assertEquals(emptySet<EntityWithLazyLaunchEntityRef>(), EntityWithLazyLaunchEntityRef.byLaunchId(uid))
  }

  @Test
  fun `pty output state is one per output and flavor, keeps its view type and its progress rises`() = dbTest {
    val uid = newLaunchUid()
    val state = state(uid, "out", Pane("a", run))
    assertEquals(state, PtyOutputStateEntity.byPtyOutput(PtyOutput("out"), run))
    assertEquals(state, PtyOutputStateEntity.byViewLocation(ViewLocation(paneType, Pane("a", run)), Pane.serializer()))
    // A second state for the same output and flavor is refused, while the same output with a null
    // flavor is allowed.
    assertTrue(runCatching { state(uid, "out", Pane("b", run)) }.isFailure)
    assertNotNull(state(uid, "out", Pane("c", null)))

    val debug = PtyOutputFlavor("debug")
    // Moving the location to the debug flavor re-keys the byPtyOutput lookup under that flavor.
    change { shared { state.updateViewLocation(this, ViewLocation(paneType, Pane("moved", debug)), Pane.serializer()) } }
    assertEquals(state, PtyOutputStateEntity.byPtyOutput(PtyOutput("out"), debug))
    assertEquals(debug, state.ptyOutputFlavor)
    // A location update that changes the view type is refused.
    assertTrue(runCatching { change { shared { state.updateViewLocation(this, ViewLocation(ViewTypeId("other"), Pane("x", debug)), Pane.serializer()) } } }.isFailure)
    change { shared { state.updateActiveTask(this, taskId("test")) } }
    assertEquals(taskId("test"), state.activeTaskId)

    val progress = mutableListOf<Float?>()
    for (ratio in listOf(0.5f, 0.3f, 0.7f, null, 0.2f)) {
      change { shared { state.setProgress(this, ratio) } }
      progress += state.progress
    }
    // Traced: 0.5 is taken, 0.3 is lower and is ignored so the value stays 0.5, and 0.7 rises.
    // null then clears the progress, and after that 0.2 is taken as it is.
    assertEquals(listOf(0.5f, 0.5f, 0.7f, null, 0.2f), progress)
  }

  @Test
  fun `a launch is a terminal task when a terminal view shows its output`() = dbTest {
    val uid = newLaunchUid()
    val launch = change { LaunchEntity(uid, null, launchContext(taskId("build"))) }
    state(uid, "pane", Pane("a", run))
    // A state shown in a non-terminal view does not make the launch a terminal task.
    assertFalse(launch.isTerminalTask())
    val terminal = state(uid, "terminal", Pane("t", run), ViewTypeId(terminalViewTypeId.id))
    assertEquals(terminal, launch.terminalPtyStateEntity)
    val step = change { LaunchStepEntity(launch, description, RunNodeStatus.Running) }
    // The step resolves its terminal state through its launch.
    assertEquals(terminal, step.terminalPtyStateEntity)
  }

  @Test
  fun `task errors wrap and unwrap as written`() {
    assertEquals(Either.error(TaskError.Message("m")), Either.taskError<Int>("m"))
    assertEquals(Either.error(TaskError.SmartModeRequired), Either.smartModeRequired<Int>())
    assertEquals(Either.error(TaskError.BackendNotReady("r")), Either.backendNotReady<Int>("r"))
    assertEquals(Either.error(TaskError.InactiveProjectRoot(fleet.api.ProjectRootId("p"))), Either.inactiveProjectRoot<Int>(fleet.api.ProjectRootId("p")))
    val internal = InternalTaskError.UnknownTaskName("x")
    // asError and asInternal round-trip the internal error unchanged.
    assertEquals(internal, internal.asError().asInternal())
    assertEquals(Either.error(InternalTaskErrorWrapper(internal)), internal.asEither<Int>())
    assertNull(TaskError.SmartModeRequired.asInternalOrNull())
    // A non-internal error gives null from asInternalOrNull and makes asInternal throw.
    assertThrows<IllegalArgumentException> { TaskError.SmartModeRequired.asInternal() }
    // The internal error is nested under "reason", and each level carries its own "type"
    // discriminator.
    assertEquals("""{"type":"InternalTaskError","reason":{"type":"UnknownTaskName","name":"x"}}""",
                 Json.encodeToString(TaskError.serializer(), internal.asError()))
  }

  @Test
  fun `a shared view request stores its location as JSON, inactive`() = dbTest {
    val request = change { shared { SharedViewRequest(paneType, Pane("p", run), Pane.serializer()) } }
    // The location is stored as a JSON element, the id comes from the view type, and the request
    // starts out inactive.
    assertEquals(Json.encodeToJsonElement(Pane.serializer(), Pane("p", run)), request.location)
    assertEquals("pane", request.id.id)
    assertFalse(request.active)
  }

  @Test
  fun `run context keys store a project root as its id and resolve it back`() = dbTest {
    val root = projectRoot("/ws/root")
    val serializer = CommonRunContextKeys.ProjectRootKey.serializer
    val json = defaultJson.encodeToString(serializer, root)
    // The project root is serialized as just its id.
    assertEquals("""{"id":"/ws/root"}""", json)
    assertEquals(root, defaultJson.decodeFromString(serializer, json))
    // Decoding an id that has no matching project root throws IllegalArgumentException.
    assertThrows<IllegalArgumentException> { defaultJson.decodeFromString(serializer, """{"id":"/unknown"}""") }
    assertEquals(local("/ws"), defaultJson.decodeFromString(CommonRunContextKeys.TaskRootKey.serializer,
                                                            defaultJson.encodeToString(CommonRunContextKeys.TaskRootKey.serializer, local("/ws"))))
  }
}
