/*
 * Tests reading of run JSON. The parser accepts exactly one JSON object and gives null for
 * anything else. Task helpers resolve the working dir, environment and env file against a root
 * address. Run-json task entities are unique per owner and identifier, and are deleted along with
 * the document of their owner.
 */
package fleet.common.run

import andel.text.TextRange
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.common.document.DocumentEntity
import fleet.common.run.api.v2.TaskError
import fleet.common.run.impl.config.readFleetJsonRunConfiguration
import fleet.common.run.impl.config.taskEnvFile
import fleet.common.run.impl.config.taskEnvironment
import fleet.common.run.impl.config.taskWorkingDir
import fleet.common.run.impl.v2.RunJsonConfigurationsEntity
import fleet.common.run.impl.v2.RunJsonTaskEntity
import fleet.kernel.change
import fleet.protocol.run.v2.TaskDescriptor
import fleet.protocol.run.v2.TaskTypeId
import fleet.util.CancellationToken
import fleet.util.Either
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class RunJsonTest {
  /**
   * The token always reports not cancelled, so parsing runs to the end.
   */
  private fun parse(text: String) = readFleetJsonRunConfiguration(text, CancellationToken { false })

  @Test
  fun `a single JSON object parses, anything else gives null`() {
    assertEquals(JsonObject(mapOf("a" to JsonPrimitive(1))), parse(""" { "a": 1 } """))
    // Blank text, two objects in a row, a truncated object and a top-level array all give null
    // rather than throwing.
    for (text in listOf("", "  \n", """{"a": 1} {"b": 2}""", """{"a": """, "[1]")) {
      assertNull(parse(text), text)
    }
  }

  @Test
  fun `working dir, environment and env file are read from a task`() = dbTest {
    val root = local("/ws/app")
    // The relative path "sub/../tools" is expected to normalize to "tools" under the root, giving
    // /ws/app/tools.
    val task = parse("""{"workingDir": "sub/../tools", "environmentFile": ".env",
                        "environment": {"S": "x", "N": 1, "B": true, "Z": null, "O": {}, "L": []}}""")!!
    val workingDir = taskWorkingDir(task, root)
    assertEquals(local("/ws/app/tools"), workingDir)
    // Strings, numbers and booleans become strings ("1", "true"). The null, object and array
    // values are dropped from the map.
    assertEquals(mapOf("S" to "x", "N" to "1", "B" to "true"), taskEnvironment(task))
    // The env file resolves against the already resolved working dir, /ws/app/tools, not against
    // the root /ws/app.
    assertEquals(local("/ws/app/tools/.env"), taskEnvFile(task, workingDir))
    assertEquals(local("/abs"), taskWorkingDir(parse("""{"workingDir": "/abs"}""")!!, root))
    assertEquals(root, taskWorkingDir(parse("""{"workingDir": null}""")!!, root))
    val remote = FileAddress("remote", ProtocolPath("/r"))
    // With a remote root, a relative workingDir gives back the root unchanged. An env file under a
    // remote dir gives null.
    assertEquals(remote, taskWorkingDir(parse("""{"workingDir": "sub"}""")!!, remote))
    assertNull(taskEnvFile(task, remote))
    assertEquals(emptyMap<String, String>(), taskEnvironment(JsonObject(emptyMap())))
  }

  @Test
  fun `run json tasks are unique per owner and go with their document`() = dbTest {
    val id = TaskDescriptor("build")
    val owners = change {
      listOf("a", "b").map { RunJsonConfigurationsEntity(documentEntity = new(DocumentEntity), parsedDocumentTimestamp = 1, name = it) }
    }
    suspend fun task(owner: RunJsonConfigurationsEntity) = change {
      // Every call uses the same identifier, so a second task for the same owner collides.
      RunJsonTaskEntity(owner, id, Either.value("Build"), TextRange(0, 10), Either.value(TaskTypeId("command")),
                        parse("""{"type": "command"}""")!!, Either.error(TaskError.Message("no deps")))
    }
    val first = task(owners[0])
    assertEquals(setOf(first), owners[0].tasks)
    assertEquals(Either.value("Build"), first.name)
    // A second task with the same owner and identifier is rejected with IllegalArgumentException.
    // The same identifier under the other owner is accepted next.
    assertTrue(runCatching { task(owners[0]) }.exceptionOrNull() is IllegalArgumentException)
    task(owners[1])
    change { owners[0].parsedDocumentTimestamp = 2 }
    assertEquals(2, owners[0].parsedDocumentTimestamp)
    // Deleting the document removes its owner entity and that owner's task. Only the other owner
    // and its single task remain.
    change { delete(owners[0].document) }
    assertEquals(setOf(owners[1]), RunJsonConfigurationsEntity.all())
    assertEquals(1, RunJsonTaskEntity.all().size)
  }
}
