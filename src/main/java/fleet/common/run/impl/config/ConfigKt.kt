/*
 * Parses run configuration text in Fleet's JSON format into a JsonObject and reads task settings
 * from such objects. When the text is not a single JSON node or fails to decode, the parser
 * returns null instead of throwing. The task functions turn the workingDir and environmentFile
 * strings into file addresses on the host of a base address. They also collect the environment
 * entries that are primitive values.
 */
@file:JvmName("ConfigKt")

package fleet.common.run.impl.config

import andel.text.Text
import fleet.api.FileAddress
import fleet.common.topology.Filesystem
import fleet.common.topology.parseToFileAddress
import fleet.lang.intellij.common.IntellijMarkersAST
import fleet.language.json.parser.SyntaxNodeDecoder
import fleet.language.json.parser.jsonParser
import fleet.language.json.parser.singleOrNull
import fleet.util.CancellationToken
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** The generic function to read the content of the config file in Fleet's JSON format.
 */
fun readFleetJsonRunConfiguration(content: CharSequence, cancellationToken: CancellationToken): JsonObject? = try {
  val symbolicAST = jsonParser.parse(Text.fromString(content.toString()), cancellationToken = cancellationToken)
  val astAdapter = symbolicAST as IntellijMarkersAST
  // A null result here means the content did not form a single node, and the function then returns
  // null after logging.
  val config = astAdapter.root().firstChild()?.singleOrNull()
  if (config == null) {
    Config.logger.info { "Couldn't parse run configuration content as it consists of more than one node" }
  }
  // graceful decoding
  val decoder = config?.let { SyntaxNodeDecoder(it, true) }
  decoder?.let { JsonObject.serializer().nullable.deserialize(it) }
} catch (_: IllegalArgumentException) {
  if (content.isNotBlank())
    Config.logger.info { "Couldn't parse run configuration content" }
  null
}

fun taskWorkingDir(taskConfig: JsonObject, projectRoot: FileAddress): FileAddress {
  val workingDirString = (taskConfig["workingDir"] as? JsonPrimitive)?.contentOrNull
  return workingDirString?.let {
    val hostBasedFs = Filesystem.lookup(projectRoot.hostId)
    // If the host has no filesystem or the path fails to parse, the elvis returns projectRoot. It
    // does the same when workingDir is absent or not a primitive.
    hostBasedFs?.let { fs -> parseToFileAddress(fs, it, projectRoot).getOrNull() }
  } ?: projectRoot
}

fun taskEnvironment(taskConfig: JsonObject): Map<String, String> {
  // Nested objects, arrays and JSON null are dropped, so {"A":"1","B":{}} gives {A=1}.
  return (taskConfig["environment"] as? JsonObject)?.mapNotNull { (key, value) -> (value as? JsonPrimitive)?.contentOrNull?.let { key to it } }?.toMap()
         ?: emptyMap()
}

fun taskEnvFile(taskConfig: JsonObject, workingDir: FileAddress): FileAddress? {
  val envFileString = (taskConfig["environmentFile"] as? JsonPrimitive)?.contentOrNull
  return envFileString?.let {
    val hostBasedFs = Filesystem.lookup(workingDir.hostId)
    // Parsed with workingDir as the base. There is no fallback, so a missing or unparsable entry
    // returns null.
    hostBasedFs?.let { fs -> parseToFileAddress(fs, it, workingDir).getOrNull() }
  }
}
