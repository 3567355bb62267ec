/*
 * Decodes a run task's JSON payload into a typed configuration with one lazily built lenient Json
 * instance, and derives a default navigation key for each kind of run configuration entity.
 */
package fleet.common.run.api

import fleet.api.FileAddress
import fleet.api.ProjectRootId
import fleet.common.run.impl.configId
import fleet.common.util.fileOrDirectory
import fleet.protocol.run.RunTask
import fleet.protocol.run.TaskType

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

@Deprecated("Do not use this. Only public to allow RunTask.configuration() to be public.")
val jsonIgnoreUnknownKeys: Lazy<Json> = lazy {
  Json {
    allowStructuredMapKeys = true
    ignoreUnknownKeys = true
    encodeDefaults = true
  }
}

/**
 * Decoding ignores JSON keys that T does not declare, so extra fields in the task payload do not
 * make it fail.
 */
inline fun <reified T> RunTask.configuration(): T =
  jsonIgnoreUnknownKeys
    .value
    .decodeFromJsonElement<T>(task)

/**
 * Document-based configs reuse configId(), provided configs encode a JSON triple of location, type
 * and name, run-task configs encode type, name and project root id, and any other subtype falls
 * back to its plain name.
 */
val RunConfigEntity.defaultNavigationKey: String
  get() = when (this) {
    is DocumentBasedRunConfigEntity -> configId()
    is ProvidedRunConfigEntity ->
      Json.encodeToString<Triple<FileAddress?, TaskType, String>>(Triple(location.fileOrDirectory, type, name))
    is RunTaskConfigEntity ->
      Json.encodeToString<Triple<TaskType, String, ProjectRootId?>>(Triple(runTask.type, name, sharedProjectRootEntity?.id))
    else -> name
  }
