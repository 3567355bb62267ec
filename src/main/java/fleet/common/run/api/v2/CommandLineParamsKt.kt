/*
 * Registers the "command" launcher id, bound to the CommandLineParams serializer.
 */
@file:JvmName("CommandLineParamsKt")

package fleet.common.run.api.v2

val CommandLineLauncherID: TaskLauncherId<CommandLineParams> = TaskLauncherId("command", CommandLineParams.serializer())
