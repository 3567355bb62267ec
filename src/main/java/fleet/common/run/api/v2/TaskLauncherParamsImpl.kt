/*
 * Holds a launcher id and its parameters, plus modifiers stored serialized and keyed by kind;
 * modifier reads deserialize on demand, and both with-methods return new instances.
 */
package fleet.common.run.api.v2

import fleet.util.openmap.SerializedValue
import kotlinx.collections.immutable.PersistentMap

/**
 * Launcher parameters that keep launcher modifiers in serialized form, keyed by their kind,
 * together with an optional [onLaunch] handler.
 */
internal data class TaskLauncherParamsImpl<L>(
  override val launcherId: TaskLauncherId<L>,
  override val launcherParams: L,
  internal val modifiers: PersistentMap<TaskLauncherModifierKind, SerializedValue>,
  internal val onLaunch: (suspend () -> Unit)?,
) : TaskLauncherParams<L> {

  override val launcherModifiers: Set<TaskLauncherModifierKind> get() = modifiers.keys

  /**
   * Switching launcher type carries over the stored modifiers and onLaunch handler unchanged.
   */
  override fun <LL> withLauncherParams(launcherId: TaskLauncherId<LL>, newParams: LL): TaskLauncherParams<LL> = TaskLauncherParamsImpl(
    launcherId,
    newParams,
    modifiers,
    onLaunch,
  )

  /**
   * Yields null when no value of this kind is stored.
   */
  override fun <LM> get(modifier: TaskLauncherModifier<LM>): LM? = modifiers[modifier.kind]?.get(modifier.serializer)

  /**
   * Putting into the persistent map replaces an earlier value of the same kind and leaves this
   * instance unchanged.
   */
  override fun <LM> withLauncherModifier(modifier: TaskLauncherModifier<LM>, lm: LM): TaskLauncherParams<L> = copy(
    modifiers = modifiers.put(
      modifier.kind,
      SerializedValue.fromDeserializedValue(lm, modifier.serializer),
    )
  )
}
