/*
 * Defines a durable entity that ties a launch step to an optional outcome: replace the other run,
 * or cancel.
 */
package fleet.common.run.impl.v2

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity

import fleet.common.run.api.v2.LaunchStepEntity
import fleet.kernel.DurableEntityType

import kotlinx.serialization.Serializable

data class NoParallelRunEntity(override val eid: EID) : Entity {

  @Serializable
  enum class Result {
    REPLACE_OTHER,

    CANCEL,
  }

  companion object : DurableEntityType<NoParallelRunEntity>(
    NoParallelRunEntity::class,
    ::NoParallelRunEntity,
  ) {
    val launchStepEntityAttr = requiredRef<LaunchStepEntity<*>>("launchStepEntity")
    /**
     * Stays null until a result is written; the value is stored through the enum's serializer.
     */
    val resultAttr = optionalValue("result", Result.serializer())
  }

  val launchStepEntity: LaunchStepEntity<*> by launchStepEntityAttr
  val result: Result? by resultAttr
}
