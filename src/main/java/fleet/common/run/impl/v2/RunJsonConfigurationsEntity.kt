/*
 * Stores one parsed run configuration document as a durable database entity. It points to its
 * DocumentEntity, records the document timestamp it was parsed at and holds an optional name. Its
 * tasks are not stored on it; they are found by querying RunJsonTaskEntity records whose owner
 * refers back here.
 */
package fleet.common.run.impl.v2

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.entities

import fleet.common.document.DocumentEntity
import fleet.kernel.DurableEntityType

class RunJsonConfigurationsEntity(override val eid: EID) : Entity {
  companion object : DurableEntityType<RunJsonConfigurationsEntity>(
    RunJsonConfigurationsEntity::class,
    ::RunJsonConfigurationsEntity,
  ) {
    /**
     * Unique, so a document has at most one such entity, and deleting the document cascades to
     * delete this entity.
     */
    val documentAttr: Required<DocumentEntity> = requiredRef<DocumentEntity>("document",
                                                                             RefFlags.CASCADE_DELETE_BY,
                                                                             RefFlags.UNIQUE)
    val parsedDocumentTimestampAttr: Required<Long> = requiredValue<Long>("parsedDocumentTimestamp")

    // name is not unique
    val configNameAttr: Optional<String> = optionalValue<String>("configName")
  }

  val document: DocumentEntity by documentAttr
  var parsedDocumentTimestamp: Long by parsedDocumentTimestampAttr
  var configName: String? by configNameAttr

  val tasks: Set<RunJsonTaskEntity>
    get() = entities(RunJsonTaskEntity.ownerAttr, this)
}
