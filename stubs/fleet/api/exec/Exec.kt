// Stand-in for the platform's terminal screen types.
package fleet.api.exec

import kotlinx.serialization.Serializable

@Serializable
data class Line(val text: String)

@Serializable
data class ScreenState(val lines: List<Line>)

@Serializable
enum class CursorShape { Block, Underline, Bar }
