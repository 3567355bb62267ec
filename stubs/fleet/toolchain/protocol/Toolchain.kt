// Stand-in for the platform's toolchain identifiers and descriptions.
package fleet.toolchain.protocol

import kotlinx.serialization.Serializable

@Serializable
data class ToolchainKey(val id: String)

@Serializable
data class ToolchainDescription(val key: ToolchainKey, val name: String)
