/*
 * Wraps the string id of a launcher modifier kind so it is serializable and inlined on the JVM.
 */
package fleet.common.run.api.v2

import kotlin.jvm.JvmInline

import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class TaskLauncherModifierKind(val id: String)
