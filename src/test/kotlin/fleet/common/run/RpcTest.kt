/*
 * Exercises the run subsystem's RPC interfaces through in-process clients. Each test
 * implementation records the arguments it receives in one shared list, and the test compares that
 * list with what was sent through the client. One already-completed deferred is returned by the
 * abort methods, so the test can check them by identity. Further tests check that each interface
 * descriptor rejects an unknown method name, and that PTY and stdin commands survive a JSON
 * encode/decode round trip.
 */
package fleet.common.run

import fleet.api.UserId
import fleet.api.exec.Line
import fleet.api.topology.inProcessClient
import fleet.common.run.api.PtyCommand
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.internal.ExecPtyWithSharedOutputApi
import fleet.common.run.api.v2.CliTaskLauncherParams
import fleet.common.run.api.v2.CommandLineParams
import fleet.common.run.api.v2.LaunchUID
import fleet.common.run.api.v2.internal.AttachApiV2
import fleet.common.run.api.v2.internal.LauncherApi
import fleet.common.run.api.v2.internal.SerializableLaunchContext
import fleet.common.run.api.v2.internal.SerializableLaunchStrategy
import fleet.common.user.UserEntity
import fleet.kernel.DurableRef
import fleet.navigation.common.api.PtyOutput
import fleet.rpc.core.Blob
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class RpcTest {
  /**
   * Arguments are appended in call order. JUnit creates a new test instance per method by default,
   * so the list starts empty in each test. The main test clears it before each later group of
   * calls, so every assertion sees only the latest call.
   */
  private val received = mutableListOf<Any?>()
  /**
   * Already completed with Unit. The abort methods hand back this exact object, so assertSame
   * shows the client returned the implementation's own instance rather than a copy.
   */
  private val aborted = CompletableDeferred(Unit)

  private val launcher = object : LauncherApi {
    override suspend fun launchTasks(uid: LaunchUID, strategy: SerializableLaunchStrategy, context: SerializableLaunchContext, initiator: UserId?) {
      received.addAll(listOf(uid, strategy, context, initiator))
    }
    // Also records the grace period, but nothing reads received between this call and the next
    // clear, so that value is never asserted.
    override suspend fun abortLaunch(uid: LaunchUID, gracefulShutdownSeconds: Int): Deferred<Unit> = aborted.also { received += gracefulShutdownSeconds }
    override suspend fun abortAndCleanupLaunch(uid: LaunchUID, gracefulShutdownSeconds: Int): Deferred<Unit> = aborted
  }

  private val attach = object : AttachApiV2 {
    override suspend fun attach(ptyOutput: PtyOutput, stdin: Flow<StdinCommand>, lastTimestamp: Long): Flow<List<PtyCommand>> =
      stdin.map { listOf(PtyCommand.AppendHistory(Line(it.data.bytes.decodeToString()), 0, lastTimestamp, it.meta)) }
    override suspend fun resize(ptyOutput: PtyOutput, requester: DurableRef<UserEntity>?, columns: Int, rows: Int) {
      received.addAll(listOf(ptyOutput, requester, columns, rows))
    }
    override suspend fun clear(ptyOutput: PtyOutput) {}
  }

  private val exec = object : ExecPtyWithSharedOutputApi {
    override suspend fun exec(ptyOutput: PtyOutput, initiator: DurableRef<UserEntity>?, args: CommandLineParams, cliParams: CliTaskLauncherParams) {
      received.addAll(listOf(ptyOutput, initiator, args, cliParams))
    }
    override suspend fun abort(ptyOutput: PtyOutput, gracefulShutdownSeconds: Int): Deferred<Unit> = aborted
    override suspend fun abortAndCleanup(ptyOutput: PtyOutput, gracefulShutdownSeconds: Int): Deferred<Unit> = aborted
  }

  @Test
  fun `calls on the client stubs reach the implementations through the signatures`() = runBlocking {
    val uid = newLaunchUid()
    val context = launchContext(taskId("t"))
    val strategy = SerializableLaunchStrategy.Sequentially(emptyList(), emptyList())
    LauncherApi.inProcessClient(launcher).launchTasks(uid, strategy, context, UserId("me"))
    assertEquals(listOf(uid, strategy, context, UserId("me")), received)
    // The context arrives equal to the one sent but as a different instance, so it did not reach
    // the implementation by reference.
    assertNotSame(context, received[2])
    assertSame(aborted, LauncherApi.inProcessClient(launcher).abortLaunch(uid, 5))

    val client = AttachApiV2.inProcessClient(attach)
    // One stdin command goes out through the client with timestamp 7, and the returned flow is
    // collected. One command in must give exactly one list of commands out.
    val commands = client.attach(PtyOutput("o"), flowOf(StdinCommand(Blob("ls".toByteArray()), mapOf("k" to "v"))), 7).toList()
    assertEquals(listOf(listOf(PtyCommand.AppendHistory(Line("ls"), 0, 7, mapOf("k" to "v")))), commands)
    received.clear()
    client.resize(PtyOutput("o"), null, 80, 24)
    assertEquals(listOf(PtyOutput("o"), null, 80, 24), received)

    received.clear()
    val cli = CliTaskLauncherParams(local("/ws"), mapOf("A" to "1"))
    ExecPtyWithSharedOutputApi.inProcessClient(exec).exec(PtyOutput("o"), null, CommandLineParams("ls", listOf("-l")), cli)
    assertEquals(listOf(PtyOutput("o"), null, CommandLineParams("ls", listOf("-l")), cli), received)
    assertSame(aborted, ExecPtyWithSharedOutputApi.inProcessClient(exec).abortAndCleanup(PtyOutput("o"), 1))
  }

  @Test
  fun `an unknown method fails on every descriptor`() = runBlocking {
    // Each call is wrapped in runCatching so one failure does not stop the loop. Whether the
    // failure comes through call or through getSignature, all three must be IllegalStateException.
    for (failure in listOf(
      runCatching { LauncherApi.descriptor.call(launcher, "unknown", arrayOf()) },
      runCatching { AttachApiV2.descriptor.getSignature("unknown") },
      runCatching { ExecPtyWithSharedOutputApi.descriptor.call(exec, "unknown", arrayOf()) },
    )) {
      // The Result's toString serves as the message, showing either the unexpected value or the
      // wrong exception.
      assertTrue(failure.exceptionOrNull() is IllegalStateException, failure.toString())
    }
  }

  @Test
  fun `pty and stdin commands round-trip through their serializers`() {
    // The list mixes two command subtypes, so decoding must restore each element's own subtype for
    // the lists to compare equal.
    val commands = listOf(PtyCommand.ProcessLaunched("ls", 42, 1), PtyCommand.ExecutionUnitComplete(listOf(Line("out")), emptyList(), 0, 5, null, 2, mapOf("m" to "1")))
    assertEquals(commands, Json.decodeFromString(ListSerializer(PtyCommand.serializer()), Json.encodeToString(ListSerializer(PtyCommand.serializer()), commands)))
    // The decoded command is a new instance, so this assertion passes only if StdinCommand
    // equality compares the blob's bytes by content.
    val stdin = StdinCommand(Blob(byteArrayOf(1, 2, 3)))
    assertEquals(stdin, Json.decodeFromString(StdinCommand.serializer(), Json.encodeToString(StdinCommand.serializer(), stdin)))
  }
}
