/*
 * Links a run configuration entity to an owning entity in the durable rhizomedb store, and uses
 * reference flags to tie their lifetimes together. Deleting the owner removes the composition. The
 * composition and its run configuration delete each other, so neither outlives the other.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.run.api.RunConfigEntity
import fleet.kernel.DurableEntityType

data class ConfigurationComposition(override val eid: EID) : Entity {
  val owner: Entity by OwnerAttr
  val runConfiguration: RunConfigEntity by RunConfigurationAttr

  companion object : DurableEntityType<ConfigurationComposition>(ConfigurationComposition::class, ::ConfigurationComposition) {
    val OwnerAttr: Attributes<ConfigurationComposition>.Required<Entity> = requiredRef(name = "owner", RefFlags.CASCADE_DELETE_BY)

    val RunConfigurationAttr: Attributes<ConfigurationComposition>.Required<RunConfigEntity> = requiredRef(name = "runConfiguration", RefFlags.CASCADE_DELETE, RefFlags.CASCADE_DELETE_BY)
  }
}
