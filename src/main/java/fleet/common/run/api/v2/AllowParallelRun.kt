package fleet.common.run.api.v2

import fleet.protocol.run.v2.AllowParallelRunParams

/**
 * Launcher modifier that allows a task to be run in parallel.
 */
public val AllowParallelRunLauncherModifier: TaskLauncherModifier<AllowParallelRunParams> = TaskLauncherModifier(
  TaskLauncherModifierKind("allowParallelRun"),
  AllowParallelRunParams.serializer(),
)
