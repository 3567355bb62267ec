// Stand-in for the platform's icon reference.
package fleet.api.codeinsight

import kotlinx.serialization.Serializable

@Serializable
data class ProtocolIcon(val id: String)
