/*
 * Durable database entity for one task parsed from a run configuration document. Each task belongs
 * to a RunJsonConfigurationsEntity and is deleted along with it. Name, type and dependencies are
 * stored as Either values, so a field that fails to parse keeps its TaskError while the task
 * itself survives. The text range ties the task to its place in the document.
 */
package fleet.common.run.impl.v2

import andel.text.TextRange

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.RefFlags

import fleet.common.run.api.v2.TaskError
import fleet.kernel.DurableEntityType
import fleet.protocol.run.v2.TaskDescriptor
import fleet.protocol.run.v2.TaskTypeId
import fleet.util.Either

import kotlinx.serialization.json.JsonObject

class RunJsonTaskEntity(override val eid: EID) : Entity {
  companion object : DurableEntityType<RunJsonTaskEntity>(
    RunJsonTaskEntity::class,
    ::RunJsonTaskEntity,
  ) {
    val ownerAttr: Required<RunJsonConfigurationsEntity> = requiredRef<RunJsonConfigurationsEntity>("owner", RefFlags.CASCADE_DELETE_BY)
    /**
     * Indexed so that tasks can be looked up by descriptor, as the factory's per-owner uniqueness
     * check does; the index alone does not make ids unique.
     */
    val taskDescriptorAttr: Required<TaskDescriptor> = requiredValue<TaskDescriptor>("id", indexing = Indexing.INDEXED)

    val nameAttr: Required<Either<String, TaskError>> = requiredValue<Either<String, TaskError>>("name")
    val textRangeAttr: Required<TextRange> = requiredValue<TextRange>("textRange")

    val typeAttr: Required<Either<TaskTypeId, TaskError>> = requiredValue<Either<TaskTypeId, TaskError>>("type")
    val taskAttr: Required<JsonObject> = requiredValue<JsonObject>("task")
    val dependenciesAttr: Required<Either<List<TaskDescriptor>, TaskError>> = requiredValue<Either<List<TaskDescriptor>, TaskError>>("dependencies")
  }

  val owner: RunJsonConfigurationsEntity by ownerAttr
  val id: TaskDescriptor by taskDescriptorAttr

  var name: Either<String, TaskError> by nameAttr
  var textRange: TextRange by textRangeAttr

  var task: JsonObject by taskAttr
  var type: Either<TaskTypeId, TaskError> by typeAttr
  val dependencies: Either<List<TaskDescriptor>, TaskError> by dependenciesAttr
}
