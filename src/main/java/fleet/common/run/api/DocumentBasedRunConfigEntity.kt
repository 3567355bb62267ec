package fleet.common.run.api

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.run.impl.DocumentBasedRunConfigGroupEntity
import fleet.kernel.DurableEntityType

/**
 * A configuration read from a run document; its group leads to that document.
 */
@Deprecated("Legacy run api.")
data class DocumentBasedRunConfigEntity(override val eid: EID) : RunConfigEntity {
  val groupEntity: DocumentBasedRunConfigGroupEntity by GroupEntityAttr // cascade deletion

  companion object : DurableEntityType<DocumentBasedRunConfigEntity>(DocumentBasedRunConfigEntity::class, ::DocumentBasedRunConfigEntity, RunConfigEntity) {
    val GroupEntityAttr = requiredRef<DocumentBasedRunConfigGroupEntity>("groupEntity", RefFlags.CASCADE_DELETE_BY)
  }
}
