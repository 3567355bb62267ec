// Stand-in for the platform's documents: a document entity, the file it is backed by, and the
// choice of partition for changes made on a document's behalf.
package fleet.common.document

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.entity
import fleet.api.FileAddress
import fleet.kernel.DurableEntityType
import fleet.kernel.shared

data class DocumentEntity(override val eid: EID) : Entity {
  companion object : DurableEntityType<DocumentEntity>(DocumentEntity::class, ::DocumentEntity)
}

data class DocumentFileEntity(override val eid: EID) : Entity {
  val fileAddress: FileAddress by FileAddressAttr

  companion object : DurableEntityType<DocumentFileEntity>(DocumentFileEntity::class, ::DocumentFileEntity) {
    val DocumentAttr = requiredRef<DocumentEntity>("document", RefFlags.UNIQUE, RefFlags.CASCADE_DELETE_BY)
    val FileAddressAttr = requiredValue("fileAddress", FileAddress.serializer())
  }
}

val DocumentEntity.documentFileEntity: DocumentFileEntity?
  get() = DocumentFileEntity.DocumentAttr.entity(this)

/** Runs [body] in the shared partition when [entity] lives there, else in the local one. */
fun <T> ChangeScope.maybeShared(entity: Entity, body: ChangeScope.() -> T): T =
  if (isShared(entity)) shared { body() } else body()
