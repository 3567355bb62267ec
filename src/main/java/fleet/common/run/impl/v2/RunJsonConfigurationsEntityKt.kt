/*
 * Constructor-style factories that create configuration and task entities inside a ChangeScope
 * transaction, setting every attribute at creation.
 */
package fleet.common.run.impl.v2

import andel.text.TextRange

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entities

import fleet.common.document.DocumentEntity
import fleet.common.run.api.v2.TaskError
import fleet.protocol.run.v2.TaskDescriptor
import fleet.protocol.run.v2.TaskTypeId
import fleet.util.Either

import kotlinx.serialization.json.JsonObject

fun ChangeScope.RunJsonConfigurationsEntity(
  documentEntity: DocumentEntity,
  parsedDocumentTimestamp: Long,
  name: String?,
): RunJsonConfigurationsEntity = new(RunJsonConfigurationsEntity) {
  it[RunJsonConfigurationsEntity.documentAttr] = documentEntity
  it[RunJsonConfigurationsEntity.parsedDocumentTimestampAttr] = parsedDocumentTimestamp
  it[RunJsonConfigurationsEntity.configNameAttr] = name
}

/**
 * Named like the entity class so that call sites read as constructors; the suppression silences
 * the naming warning.
 */
@Suppress("FunctionName")
fun ChangeScope.RunJsonTaskEntity(
  owner: RunJsonConfigurationsEntity,
  id: TaskDescriptor,
  name: Either<String, TaskError>,
  textRange: TextRange,
  type: Either<TaskTypeId, TaskError>,
  task: JsonObject,
  dependencies: Either<List<TaskDescriptor>, TaskError>
): RunJsonTaskEntity {
  // Ids only need to be unique within one owner. The indexed lookup may return tasks of other
  // configurations, which are allowed. A duplicate under the same owner throws
  // IllegalArgumentException before anything is created.
  require(entities(RunJsonTaskEntity.taskDescriptorAttr, id).none { it.owner == owner }) { "Id $id not unique for owner $owner" }
  return new(RunJsonTaskEntity) {
    it[RunJsonTaskEntity.ownerAttr] = owner
    it[RunJsonTaskEntity.taskDescriptorAttr] = id
    it[RunJsonTaskEntity.nameAttr] = name
    it[RunJsonTaskEntity.textRangeAttr] = textRange
    it[RunJsonTaskEntity.typeAttr] = type
    it[RunJsonTaskEntity.taskAttr] = task
    it[RunJsonTaskEntity.dependenciesAttr] = dependencies
  }
}
