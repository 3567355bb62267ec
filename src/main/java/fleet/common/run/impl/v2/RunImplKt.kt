/*
 * Helpers for the sealed TaskLauncherParams. They reach its single implementation through unbox
 * and return modified copies through wrap.
 */
@file:JvmName("RunImplKt")

package fleet.common.run.impl.v2

import fleet.common.run.api.v2.TaskLauncherModifierKind
import fleet.common.run.api.v2.TaskLauncherParams
import fleet.common.run.api.v2.TaskLauncherParamsImpl
import fleet.util.openmap.SerializedValue

/**
 * The existing callback runs first and the new one runs after it returns, so a throwing old
 * callback skips the new one. With no existing callback, the new one is stored alone.
 */
internal fun <L> TaskLauncherParams<L>.withLaunchObserverImpl(onLaunch: suspend () -> Unit): TaskLauncherParams<L> =
  this.unbox().let { self ->
    this.wrap(
      self.copy(
        onLaunch =
        self.onLaunch?.let { old ->
          { old(); onLaunch() }
        } ?: onLaunch
      )
    )
  }

internal inline val TaskLauncherParams<*>.onLaunch: (suspend () -> Unit)?
  get() = this.unbox().onLaunch

internal inline fun TaskLauncherParams<*>.serializedModifier(modifier: TaskLauncherModifierKind): SerializedValue? =
  this.unbox().modifiers[modifier]

/**
 * TaskLauncherParamsImpl is the only implementation of the sealed TaskLauncherParams.
 */
internal fun <L> TaskLauncherParams<L>.unbox(): TaskLauncherParamsImpl<L> = when (this) {
  is TaskLauncherParamsImpl -> this
}

/**
 * The receiver is unused, and the given params are returned unchanged.
 */
@Suppress("UnusedReceiverParameter")
internal fun <L> TaskLauncherParams<L>.wrap(params: TaskLauncherParamsImpl<L>): TaskLauncherParams<L> = params
