/*
 * Identifies terminal launches and their options, and tells whether a launch or launch step has a
 * terminal-viewed PTY output state. Both terminalPtyStateEntity properties pass the launch UID to
 * one private lookup, and isTerminalTask only checks that lookup for non-null.
 */
package fleet.common.run.impl.terminal

import fleet.common.run.api.v2.CommandLineParams
import fleet.common.run.api.v2.LaunchEntity
import fleet.common.run.api.v2.LaunchStepEntity
import fleet.common.run.api.v2.TaskLauncherId
import fleet.common.run.api.v2.TaskLauncherModifier
import fleet.common.run.api.v2.TaskLauncherModifierKind
import fleet.common.run.api.v2.internal.EntityWithLazyLaunchEntityRef
import fleet.common.run.api.v2.internal.PtyOutputStateEntity
import fleet.common.run.impl.v2.viewLocation
import fleet.navigation.common.api.terminalViewTypeId
import fleet.common.run.api.v2.LaunchUID
import fleet.util.singleOrNullOrThrow

val TerminalLauncherId: TaskLauncherId<CommandLineParams> = TaskLauncherId("terminal", CommandLineParams.serializer())

val TerminalLauncherModifier: TaskLauncherModifier<TerminalLauncherParams> =
  TaskLauncherModifier(TaskLauncherModifierKind("terminal"), TerminalLauncherParams.serializer())

fun LaunchEntity.isTerminalTask(): Boolean = terminalPtyStateEntity != null

val LaunchEntity.terminalPtyStateEntity: PtyOutputStateEntity<*>?
  get() = findTerminalPtyStateEntity(launchUid)

val LaunchStepEntity<*>.terminalPtyStateEntity: PtyOutputStateEntity<*>?
  get() = findTerminalPtyStateEntity(launchUid)

/**
 * Scans every entity referencing the launch, keeps the PTY output states whose view location type
 * is the terminal view, and reduces them to a single result, or null when none match.
 */
private fun findTerminalPtyStateEntity(launchUid: LaunchUID): PtyOutputStateEntity<*>? {
  // find all entities which reference given launch (LaunchEntity or LaunchStepEntity)
  return EntityWithLazyLaunchEntityRef.byLaunchId(launchUid)
    .filterIsInstance<PtyOutputStateEntity<*>>()
    // keep only the ones shown in terminal views
    .filter { it.viewLocation.first == terminalViewTypeId }
    .singleOrNullOrThrow()
}
