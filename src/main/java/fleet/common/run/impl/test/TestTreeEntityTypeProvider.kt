/*
 * Lists the test node and test tree entity types so they can be registered through
 * EntityTypeProvider.
 */
package fleet.common.run.impl.test

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object TestTreeEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>>
    get() = listOf(TestNodeEntityType, TestTreeEntityType)
}
