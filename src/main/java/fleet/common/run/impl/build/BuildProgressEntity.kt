/*
 * Defines a durable database entity that tracks one build's progress and is identified by its EID.
 * Each property delegates to an attribute declared in the companion object, so reading it looks up
 * that attribute's value for this eid. Required attributes back the non-null properties and
 * optional attributes back the nullable ones. The entity also implements
 * PtyOutputSubscriberEntity.
 */
package fleet.common.run.impl.build

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Indexing
import fleet.api.BuildProgressId
import fleet.api.BuildResult
import fleet.api.FileAddress
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.kernel.DurableEntityType
import kotlinx.serialization.builtins.serializer

internal data class BuildProgressEntity(override val eid: EID) : PtyOutputSubscriberEntity {

  val id: BuildProgressId by idAttr
  val configFileAddress: FileAddress by configFileAddressAttr
  val buildResult: BuildResult? by buildResultAttr
  val title: String by titleAttr
  val type : String? by typeAttr
  val lastReceivedEventId: Long? by lastReceivedEventIdAttr

  companion object : DurableEntityType<BuildProgressEntity>(BuildProgressEntity::class, ::BuildProgressEntity) {
    /**
     * UNIQUE indexing allows at most one entity per build progress id, so the id can be used to
     * find its entity.
     */
    val idAttr = requiredValue("id", BuildProgressId.serializer(), Indexing.UNIQUE)
    /**
     * Indexed so that builds can be queried by config file address, and several builds may share
     * one address.
     */
    val configFileAddressAttr = requiredValue("configFileAddress", FileAddress.serializer(), Indexing.INDEXED)
    val buildResultAttr = optionalValue("buildResult", BuildResult.serializer())
    val titleAttr = requiredValue("title", String.serializer())
    val typeAttr = optionalValue("type", String.serializer())
    val lastReceivedEventIdAttr = optionalValue("lastReceivedEventId", Long.serializer())
  }

}
