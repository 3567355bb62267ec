// Stand-in for the editor's text model: an immutable text and a range in it.
package andel.text

import kotlinx.serialization.Serializable

class Text private constructor(private val content: String) {
  override fun toString(): String = content

  companion object {
    fun fromString(text: String): Text = Text(text)
  }
}

@Serializable
data class TextRange(val start: Int, val end: Int)
