/*
 * Stores a legacy run configuration as a durable entity. It is tied to a shared project root and a
 * location, and can optionally link to a group, an owner and a stored presentation.
 */
package fleet.common.run.api

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags
import fleet.api.Location
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.run.impl.ProvidedRunConfigGroupEntity
import fleet.kernel.DurableEntityType

@Deprecated("Legacy run api.")
data class ProvidedRunConfigEntity(override val eid: EID) : RunConfigEntity {
  val groupEntity: ProvidedRunConfigGroupEntity? by GroupEntityAttr // cascade deletion
  val sharedProjectRootEntity: SharedProjectRootEntity by SharedProjectRootEntityAttr
  val location: Location by LocationAttr
  val owner: Entity? by OwnerAttr // cascade deletion
  val presentation: RunConfigPresentation? by PresentationAttr

  /**
   * A stored presentation takes precedence. When it is absent, the RunConfigEntity default is
   * used, which prefers the recent task-based run title over the name.
   */
  override fun presentation(): RunConfigPresentation {
    return presentation ?: super.presentation()
  }

  /**
   * Passing RunConfigEntity as a mixin also gives this entity the nodes, name, navigation key and
   * indexed task type attributes.
   */
  companion object : DurableEntityType<ProvidedRunConfigEntity>(ProvidedRunConfigEntity::class, ::ProvidedRunConfigEntity, RunConfigEntity) {
    val GroupEntityAttr = optionalRef<ProvidedRunConfigGroupEntity>("groupEntity", RefFlags.CASCADE_DELETE_BY)
    val SharedProjectRootEntityAttr = requiredRef<SharedProjectRootEntity>("sharedProjectRootEntity")
    val LocationAttr = requiredValue("location", Location.serializer())
    val OwnerAttr = optionalRef<Entity>("owner", RefFlags.CASCADE_DELETE_BY)
    val PresentationAttr = optionalValue("presentation", RunConfigPresentation.serializer())
  }
}
