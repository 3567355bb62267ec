/*
 * Models a launch plan as a serializable tree whose nodes carry task descriptions and nested child
 * strategies.
 */
package fleet.common.run.api.v2.internal

import kotlinx.serialization.Serializable

/**
 * Being sealed, kotlinx.serialization records which subtype each node is, so decoding restores it.
 */
@Serializable
sealed interface SerializableLaunchStrategy {
  val tasks: List<SerializableTaskLaunchDescription>
  val childStrategies: List<SerializableLaunchStrategy>

  @Serializable
  data class Sequentially(
    override val tasks: List<SerializableTaskLaunchDescription>,
    override val childStrategies: List<SerializableLaunchStrategy>,
  ) : SerializableLaunchStrategy

  @Serializable
  data class InParallel(
    override val tasks: List<SerializableTaskLaunchDescription>,
    override val childStrategies: List<SerializableLaunchStrategy>,
  ) : SerializableLaunchStrategy
}
