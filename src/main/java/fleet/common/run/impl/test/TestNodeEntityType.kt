/*
 * Declares the stored attributes of test tree nodes: their order, their visibility, their detached
 * child nodes and the run node that produced each node.
 */
package fleet.common.run.impl.test

import fleet.common.run.api.RunNodeEntity
import fleet.common.run.api.test.TestNodeEntity
import fleet.kernel.DurableEntityType
import kotlinx.serialization.builtins.serializer

object TestNodeEntityType : DurableEntityType<TestNodeEntity>(TestNodeEntity::class, ::TestNodeEntity) {
  val order = requiredValue("order", Long.serializer())
  val visible = requiredValue("visible", Boolean.serializer())
  val detachedNodes = manyRef<TestNodeEntity>("detachedNodes")
  val producedBy = requiredRef<RunNodeEntity>("producedBy")
}
