/*
 * Provides the launch and launch-step entity types, building a new list on each read.
 */
package fleet.common.run.api.v2

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object RunEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>> get() {
    return listOf(LaunchEntity, LaunchStepEntity)
  }
}
