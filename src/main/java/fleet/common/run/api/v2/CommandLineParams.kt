/*
 * Serializable parameters naming a program to run and its arguments, which default to empty.
 */
package fleet.common.run.api.v2

import kotlinx.serialization.Serializable

@Serializable
data class CommandLineParams(val program: String, val args: List<String> = emptyList()) : PtyTaskLauncherParams
