/*
 * Exposes attributes of test node and test tree entities as read-only extension properties, each
 * delegated to an attribute object on the matching entity type. TestTreeEntityType declares one
 * required reference, to the run node that produced the tree.
 */
package fleet.common.run.impl.test

import fleet.common.run.api.RunNodeEntity
import fleet.common.run.api.test.TestNodeEntity
import fleet.common.run.api.test.TestTreeEntity
import fleet.kernel.DurableEntityType

public val TestNodeEntity.order: Long by TestNodeEntityType.order

public val TestNodeEntity.visible: Boolean by TestNodeEntityType.visible

public val TestNodeEntity.detachedNodes: Set<TestNodeEntity> by TestNodeEntityType.detachedNodes

public val TestNodeEntity.producedBy: RunNodeEntity by TestNodeEntityType.producedBy

public val TestTreeEntity.producedBy: RunNodeEntity by TestTreeEntityType.producedBy

object TestTreeEntityType : DurableEntityType<TestTreeEntity>(TestTreeEntity::class, ::TestTreeEntity) {
  val producedBy = requiredRef<RunNodeEntity>("producedBy")
}
