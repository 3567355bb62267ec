/*
 * Holds a task's launcher settings: the typed launcher id and its params, plus modifier values
 * read through typed modifier keys. Instances come from new and are changed through the
 * with-methods.
 */
package fleet.common.run.api.v2

import kotlinx.collections.immutable.persistentMapOf

sealed interface TaskLauncherParams<L> {
  val launcherId: TaskLauncherId<L>
  val launcherParams: L

  /**
   * The result takes the new launcher's type, so changing launcher also changes the params type.
   */
  fun <LL> withLauncherParams(launcherId: TaskLauncherId<LL>, newParams: LL): TaskLauncherParams<LL>

  val launcherModifiers: Set<TaskLauncherModifierKind>

  operator fun <LM> get(modifier: TaskLauncherModifier<LM>): LM?

  fun <LM> withLauncherModifier(modifier: TaskLauncherModifier<LM>, lm: LM): TaskLauncherParams<L>

  companion object {
    // Starts with an empty persistent map of modifiers.
    fun <L> new(launcherId: TaskLauncherId<L>, launcherParams: L): TaskLauncherParams<L> =
      TaskLauncherParamsImpl(launcherId, launcherParams, persistentMapOf(), null)
  }
}
