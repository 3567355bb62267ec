/*
 * Exercises the deprecated run configuration API against a database, with deprecation warnings
 * suppressed for the whole file. It covers how run task configurations are created, presented,
 * located and deleted, and how run node trees are traversed, combined into one status and stopped.
 * It also covers how tasks resolve their location and toolchain, how requests and progress outputs
 * change over time, and how recent entries are trimmed. The helpers build gradle-typed RunTasks
 * rooted at /ws and configurations whose nodes carry the given statuses.
 */
@file:Suppress("DEPRECATION")

package fleet.common.run

import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.get
import fleet.api.ExitStatus
import fleet.api.ProjectRootId
import fleet.api.RpcResult
import fleet.api.codeinsight.ProtocolIcon
import fleet.bundles.PluginName
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentFileEntity
import fleet.common.run.api.*
import fleet.common.run.api.output.ProgressOutputEntity
import fleet.common.run.api.output.progressOutputEntity
import fleet.common.run.api.output.updateFromChannel
import fleet.common.run.impl.ConfigurationComposition
import fleet.common.run.impl.DocumentBasedRunConfigGroupEntity
import fleet.common.run.impl.ProvidedRunConfigGroupEntity
import fleet.common.run.impl.RecentRunConfigEntity
import fleet.common.run.impl.RecentRunConfigLinkEntity
import fleet.common.run.impl.RunConfigDocumentEntity
import fleet.common.run.impl.RunConfigSnapshot
import fleet.common.run.impl.TaskTypePluginRelation
import fleet.common.run.impl.getBackendDependentRunningConfigs
import fleet.common.run.impl.v2.RecentTaskEntity
import fleet.common.run.impl.v2.trimRecentConfigs
import fleet.common.topology.LOCAL_HOST_ID
import fleet.common.user.UserEntity
import fleet.kernel.Durable
import fleet.kernel.change
import fleet.kernel.shared
import fleet.kernel.waitFor
import fleet.protocol.run.RunTask
import fleet.protocol.run.TaskType
import fleet.toolchain.common.api.DetectedToolchains
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.ToolchainKey
import fleet.api.Location
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class LegacyRunConfigTest {
  private val type = TaskType("gradle")
  private fun runTask(title: String, task: JsonObject = JsonObject(emptyMap())) = RunTask(type, title, task, local("/ws"))
  private fun finished(code: Int) = RunNodeStatus.Finished(ExitStatus.ExitCode(code))

  /**
   * Every call makes a fresh owner, so each configuration is distinct; its nodes are named n0, n1
   * and so on, in argument order.
   */
  private suspend fun configWith(vararg statuses: RunNodeStatus): RunTaskConfigEntity {
    val owner = change { shared { new(UserEntity) } }
    val config = getOrCreateRunTaskConfiguration(runTask("cfg"), null, owner)!!
    change { shared { config[RunConfigEntity.NodesAttr] = statuses.mapIndexed { i, s -> RunNodeEntity("n$i", s) }.toSet() } }
    return config
  }

  @Test
  fun `a run task config is made once per owner and title, updated in place, and deleted with its owner`() = dbTest {
    val owner = change { shared { new(UserEntity) } }
    val first = getOrCreateRunTaskConfiguration(runTask("build"), null, owner)!!
    val changed = runTask("build", JsonObject(mapOf("x" to JsonPrimitive(1))))
    val second = getOrCreateRunTaskConfiguration(changed, null, owner, navigationKey = "nav")!!
    // For the same owner and title, the call returns the existing entity, replaces its runTask and
    // sets the navigation key.
    assertEquals(first, second)
    assertEquals(changed, second.runTask)
    assertEquals("nav", second.navigationKey)
    assertEquals(setOf(second), entities(ConfigurationComposition.OwnerAttr, owner).map { it.runConfiguration }.toSet())
    // The default key is the JSON form of (type, title, null project root).
    assertEquals(Json.encodeToString<Triple<TaskType, String, ProjectRootId?>>(Triple(type, "build", null)), second.defaultNavigationKey)
    assertNotEquals(second, getOrCreateRunTaskConfiguration(runTask("test"), null, owner))
    // Deleting the owner removes both the composition and the configuration.
    change { delete(owner) }
    assertTrue(ConfigurationComposition.all().isEmpty())
    assertTrue(RunTaskConfigEntity.all().isEmpty())
  }

  @Test
  fun `presentation prefers a stored one, then the latest task-based run, then the name`() = dbTest {
    val config = configWith()
    // With no stored presentation and no recent entry, the title falls back to the configuration's
    // name.
    assertEquals("cfg", config.presentation().title)
    change {
      val recent = new(RecentRunConfigEntity) {
        it[RecentRunConfigEntity.OrderAttr] = 1
        it[RecentRunConfigEntity.SnapshotAttr] = RunConfigSnapshot.Other(runTask("cfg with args"), null, null)
      }
      new(RecentRunConfigLinkEntity) { it[RecentRunConfigLinkEntity.RunConfigAttr] = config; it[RecentRunConfigLinkEntity.RecentAttr] = recent }
    }
    // Once a recent entry holding an Other snapshot is linked to the configuration, the title
    // comes from that snapshot's task title.
    assertEquals("cfg with args", config.presentation().title)
    val root = projectRoot("/ws")
    val provided = change {
      new(ProvidedRunConfigEntity) {
        it[RunConfigEntity.NameAttr] = "provided"
        it[RunConfigEntity.TypeAttr] = type
        it[ProvidedRunConfigEntity.SharedProjectRootEntityAttr] = root
        it[ProvidedRunConfigEntity.LocationAttr] = Location(directory = local("/ws"))
        it[ProvidedRunConfigEntity.GroupEntityAttr] = new(ProvidedRunConfigGroupEntity)
      }
    }
    assertEquals("provided", provided.presentation().title)
    // The key of a provided configuration is the JSON triple of its directory, its type and its
    // name.
    assertEquals(Json.encodeToString(Triple(local("/ws"), type, "provided")), provided.defaultNavigationKey)
    change { provided[ProvidedRunConfigEntity.PresentationAttr] = RunConfigPresentation("stored") }
    assertEquals("stored", provided.presentation().title)
    // Deleting the group removes the provided configuration along with it.
    change { delete(provided.groupEntity!!) }
    assertTrue(ProvidedRunConfigEntity.all().isEmpty())
  }

  @Test
  fun `a document-based config finds its project two levels above its run document`() = dbTest {
    val config = change {
      val document = new(DocumentEntity)
      new(DocumentFileEntity) { it[DocumentFileEntity.DocumentAttr] = document; it[DocumentFileEntity.FileAddressAttr] = local("/ws/app/.fleet/run.json") }
      val runDocument = new(RunConfigDocumentEntity) { it[RunConfigDocumentEntity.DocumentAttr] = document }
      new(DocumentBasedRunConfigEntity) {
        it[RunConfigEntity.NameAttr] = "doc"
        it[RunConfigEntity.TypeAttr] = type
        it[DocumentBasedRunConfigEntity.GroupEntityAttr] = new(DocumentBasedRunConfigGroupEntity) { g -> g[DocumentBasedRunConfigGroupEntity.RunDocumentAttr] = runDocument }
      }
    }
    // The run document's file is /ws/app/.fleet/run.json, and two levels up from it gives the
    // project directory /ws/app.
    assertEquals(local("/ws/app"), config.findProjectDirectory())
    val runDocumentUid = config.groupEntity.runDocument[Durable.Id]
    // The key pairs the run document's durable id with the configuration's name, the same shape
    // that configId encodes.
    assertEquals(Json.encodeToString(Pair(runDocumentUid, "doc")), config.defaultNavigationKey)
  }

  @Test
  fun `traversal is post-order, children sorted by order then title, with parent and root`() = dbTest {
    val (top, nodes) = change {
      shared {
        val (a, b, c, d) = listOf("a", "b", "c", "d").map { RunNodeEntity(it) }
        a[RunNodeEntity.OrderAttr] = 2
        b[RunNodeEntity.OrderAttr] = 1
        c[RunNodeEntity.OrderAttr] = 1
        val inner = new(SequentialRunNodeEntity) {
          it[RunNodeEntity.TitleAttr] = "inner"; it[RunNodeEntity.StatusAttr] = RunNodeStatus.Running; it[RunNodeEntity.OrderAttr] = 3
          it[SequentialRunNodeEntity.NodesAttr] = setOf(d)
        }
        val top = new(SequentialRunNodeEntity) {
          it[RunNodeEntity.TitleAttr] = "top"; it[RunNodeEntity.StatusAttr] = RunNodeStatus.Running
          it[SequentialRunNodeEntity.NodesAttr] = setOf(inner, a, c, b)
        }
        top to listOf(a, b, c, d, inner)
      }
    }
    // Traced: top's children have orders inner 3, a 2, c 1 and b 1, and b and c tie on order, so
    // the title puts b first. d is a child of inner and comes out before it, and top comes last.
    assertEquals(listOf("b", "c", "a", "d", "inner", "top"), top.traverse().map { it.title }.toList())
    val (a, _, _, d, inner) = nodes
    assertEquals(inner, d.parent)
    assertEquals(top, d.root)
    assertNull(top.parent)
    assertEquals(top, a.root)
    change { delete(top) }
    // Deleting the top node deletes the whole tree.
    assertTrue(fleet.common.run.api.RunNodeEntityImpl.all().isEmpty())
  }

  @Test
  fun `config status aggregates its nodes and stop leaves finished nodes alone`() = dbTest {
    assertEquals(RunNodeStatus.NotStarted, configWith().status())
    assertEquals(RunNodeStatus.succeed, configWith(finished(0), RunNodeStatus.Finishing(null)).status())
    // Traced: no nodes gives NotStarted, and finished(0) with a Finishing(null) node gives
    // succeed. finished(0) with finished(3) gives finished(3), and any Running node makes the
    // whole configuration Running.
    assertEquals(finished(3), configWith(finished(0), finished(3)).status())
    val running = configWith(finished(3), RunNodeStatus.Running, RunNodeStatus.Finishing(ExitStatus.ExitCode(0)))
    assertEquals(RunNodeStatus.Running, running.status())
    assertEquals(listOf(running), getBackendDependentRunningConfigs().filter { it == running })
    change { shared { with(running) { stop() } } }
    // stop aborts the Running and Finishing nodes but leaves finished(3) alone, and the aggregate
    // status then reports finished(3).
    assertEquals(listOf(finished(3), RunNodeStatus.aborted, RunNodeStatus.aborted), running.nodes.sortedBy { it.title }.map { it.status })
    assertEquals(finished(3), running.status())
    assertFalse(running in getBackendDependentRunningConfigs())
  }

  @Test
  fun `status predicates treat Finishing and signals as written`() {
    val signal = RunNodeStatus.Finished(ExitStatus.Signal(9))
    // A signal exit counts as both failed and terminal.
    assertTrue(signal.isFailed() && !signal.isSucceed() && signal.isTerminal())
    val pending = RunNodeStatus.Finishing(null)
    // Finishing without an exit status is neither failed, nor succeeded, nor terminal, while
    // Finishing with exit code 0 counts as succeeded.
    assertFalse(pending.isFailed() || pending.isSucceed() || pending.isTerminal())
    assertTrue(RunNodeStatus.Finishing(ExitStatus.ExitCode(0)).isSucceed())
    assertTrue(RunNodeStatus.aborted.isAborted() && !RunNodeStatus.aborted.isFailed() && !RunNodeStatus.aborted.isSucceed())
    // An aborted node is neither failed nor succeeded, and a Finished status with an Other exit is
    // not counted as failed.
    assertFalse(RunNodeStatus.Finished(ExitStatus.Other).isFailed())
    assertTrue(RunNodeStatus.Suspended.isSuspended() && RunNodeStatus.NotStarted.isNotStarted() && RunNodeStatus.Running.isRunning())
  }

  @Test
  fun `setStatusToStopped aborts a Finishing node but not a Finished one`() = dbTest {
    val (finishing, done) = change { shared { RunNodeEntity("a", RunNodeStatus.Finishing(null)) to RunNodeEntity("b", finished(1)) } }
    finishing.setStatusToStopped()
    done.setStatusToStopped()
    assertEquals(RunNodeStatus.aborted, finishing.status)
    // Only the Finishing node is aborted; the Finished node keeps its exit code.
    assertEquals(finished(1), done.status)
  }

  @Serializable
  data class GradleTask(val tasks: List<String>)

  @Test
  fun `a task keeps its location, prefers the root's toolchain and decodes its JSON`() = dbTest {
    val root = projectRoot("/ws/located")
    val task = runTask("t", JsonObject(mapOf("tasks" to Json.parseToJsonElement("[\"build\"]"), "unknown" to JsonPrimitive(1)))).withLocation(root)
    assertEquals(root, task.location())
    assertEquals(local("/ws/located"), task.projectDir())
    /**
     * withLocation(null) returns a task equal to the one it was called on.
     */
    assertEquals(task, task.withLocation(null))
    /**
     * The key "unknown" has no GradleTask field, and decoding is expected to ignore it.
     */
    assertEquals(GradleTask(listOf("build")), task.configuration<GradleTask>())
    val key = ToolchainKey("jdk-${root.eid}")
    assertNull(task.getToolchainDescription(key))
    DetectedToolchains.byHost[key to LOCAL_HOST_ID] = ToolchainDescription(key, "host jdk")
    assertEquals("host jdk", task.getToolchainDescription(key)?.name)
    DetectedToolchains.byProjectRoot[key to root.id] = ToolchainDescription(key, "root jdk")
    /**
     * Traced: with no toolchain detected the lookup gives null, and a host entry is used next. A
     * project-root entry is then preferred over that host entry.
     */
    assertEquals("root jdk", task.getToolchainDescription(key)?.name)
  }

  @Test
  fun `guessLocation tries the plugin match, then debug capability, then the exact root`() = dbTest {
    val dir = local("/ws/app")
    assertNull(type.guessLocation(dir))
    val exact = projectRoot("/ws/app")
    val parent = projectRoot("/ws", "ws", "other plugin")
    val child = projectRoot("/ws/app/module", "module", "gradle plugin")
    projectRoot("/elsewhere", "elsewhere", "gradle plugin")
    // With no capability or plugin match, the root whose directory is exactly /ws/app is chosen.
    assertEquals(exact, type.guessLocation(dir))
    change {
      new(SharedProjectRootDebugCapabilities) {
        it[SharedProjectRootDebugCapabilities.SharedProjectRootAttr] = parent
        it[SharedProjectRootDebugCapabilities.DebugAvailabilityAttr] = DebugAvailability.Available
        it[SharedProjectRootDebugCapabilities.SupportedRunTaskTypesAttr] = setOf(type)
      }
    }
    // A parent root that declares debug support for the type is then preferred over the exact
    // match.
    assertEquals(parent, type.guessLocation(dir))
    change { new(TaskTypePluginRelation) { it[TaskTypePluginRelation.TaskTypeAttr] = type; it[TaskTypePluginRelation.PluginNameAttr] = PluginName("gradle plugin") } }
    // A plugin relation for the type then picks the root under /ws/app; /elsewhere shares the
    // plugin but lies outside the directory.
    assertEquals(child, type.guessLocation(dir))
  }

  @Test
  fun `await suspends until a run node is set on the request`() = dbTest {
    val request = change {
      shared { new(RunTaskRequestEntity) { it[RunTaskRequestEntity.RunTaskAttr] = runTask("r"); it[RunTaskRequestEntity.IsHiddenAttr] = false } }
    }
    val result = async { request.await() }
    yield()
    // After yield, await is still suspended because no run node has been set yet.
    assertFalse(result.isCompleted)
    val node = change { shared { RunNodeEntity("served").also { request[RunTaskRequestEntity.RunNodeEntityAttr] = it } } }
    // Setting the run node on the request resumes await with RpcResult.Success holding that node.
    assertEquals(RpcResult.Success(node), result.await())
    change { delete(node) }
    // Deleting the node also deletes the request that refers to it.
    assertTrue(RunTaskRequestEntity.all().isEmpty())
  }

  @Test
  fun `legacy progress only rises and null deletes it`() = dbTest {
    val subscriber = change { shared { RunNodeEntity("n") } }
    assertNull(subscriber.progressOutputEntity)
    val progress = change {
      new(ProgressOutputEntity) { it[ProgressOutputEntity.RatioAttr] = 0.1f; it[ProgressOutputEntity.PtyOutputSubscriberEntityAttr] = subscriber }
    }
    assertEquals(progress, subscriber.progressOutputEntity)
    val updates = Channel<Float?>()
    val job = launch { progress.updateFromChannel(updates) }
    updates.send(0.5f)
    waitFor { progress.ratio == 0.5f }
    updates.send(0.3f)
    updates.close()
    job.join()
    // 0.5 is applied, 0.3 is lower and is ignored, and the job ends once the channel is closed.
    assertEquals(0.5f, progress.ratio)
    val clear = Channel<Float?>(1).apply { send(null); close() }
    progress.updateFromChannel(clear)
    // A null from the channel deletes the progress entity, so the subscriber no longer finds one.
    assertNull(subscriber.progressOutputEntity)
  }

  @Test
  fun `trimRecentConfigs keeps the highest orders across configs and tasks`() = dbTest {
    change {
      for (order in listOf(1L, 4L)) new(RecentRunConfigEntity) {
        it[RecentRunConfigEntity.OrderAttr] = order
        it[RecentRunConfigEntity.SnapshotAttr] = RunConfigSnapshot.Other(runTask("c$order"), null, null)
      }
      for (order in listOf(2L, 3L, 5L)) new(RecentTaskEntity) {
        val taskId = taskId("t$order")
        it[RecentTaskEntity.TaskIdentifierAttr] = taskId
        it[RecentTaskEntity.OrderAttr] = order
        it[RecentTaskEntity.LaunchUidAttr] = newLaunchUid()
        it[fleet.common.run.api.v2.RunLaunchContextEntity.contextAttr] = launchContext(taskId)
      }
    }
    change { shared { trimRecentConfigs(3) } }
    assertEquals(setOf(4L), RecentRunConfigEntity.all().map { it.order }.toSet())
    // Traced: configurations have orders 1 and 4, and tasks have orders 2, 3 and 5. Keeping the
    // three highest across both kinds leaves 5, 4 and 3, which is 4 among the configurations and 3
    // and 5 among the tasks.
    assertEquals(setOf(3L, 5L), RecentTaskEntity.all().map { it.order }.toSet())
  }
}
