package fleet.common.run.impl

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.get
import fleet.common.run.api.DocumentBasedRunConfigEntity
import fleet.kernel.Durable
import fleet.kernel.DurableEntityType
import fleet.util.UID
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The group that ProvidedRunConfigEntity.GroupEntityAttr points at.
 */
data class ProvidedRunConfigGroupEntity(override val eid: EID) : Entity {
  companion object : DurableEntityType<ProvidedRunConfigGroupEntity>(ProvidedRunConfigGroupEntity::class, ::ProvidedRunConfigGroupEntity)
}

/**
 * The group of a document-based configuration; it is deleted along with its run document.
 */
data class DocumentBasedRunConfigGroupEntity(override val eid: EID) : Entity {
  val runDocument: RunConfigDocumentEntity by RunDocumentAttr

  companion object : DurableEntityType<DocumentBasedRunConfigGroupEntity>(DocumentBasedRunConfigGroupEntity::class, ::DocumentBasedRunConfigGroupEntity) {
    val RunDocumentAttr = requiredRef<RunConfigDocumentEntity>("runDocument", RefFlags.CASCADE_DELETE_BY)
  }
}

/**
 * Identifies a document-based configuration by its run document and its name, encoded as JSON.
 */
fun DocumentBasedRunConfigEntity.configId(): String =
  Json.encodeToString<Pair<UID, String>>(Pair(groupEntity.runDocument[Durable.Id], name))
