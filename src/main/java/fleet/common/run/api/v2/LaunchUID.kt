/*
 * Wraps a UID as a serializable inline id for launches.
 */
package fleet.common.run.api.v2

import fleet.util.UID
import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class LaunchUID(val id: UID)
