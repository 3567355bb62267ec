/*
 * Wraps a single required reference from a run configuration document entity to a DocumentEntity.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.document.DocumentEntity
import fleet.kernel.DurableEntityType

data class RunConfigDocumentEntity(override val eid: EID) : Entity {
  val document: DocumentEntity by DocumentAttr

  companion object : DurableEntityType<RunConfigDocumentEntity>(RunConfigDocumentEntity::class, ::RunConfigDocumentEntity) {
    /**
     * UNIQUE allows at most one such entity per document, and CASCADE_DELETE_BY removes this
     * entity when the referenced document is deleted.
     */
    val DocumentAttr = requiredRef<DocumentEntity>("document", RefFlags.UNIQUE, RefFlags.CASCADE_DELETE_BY)
  }
}
