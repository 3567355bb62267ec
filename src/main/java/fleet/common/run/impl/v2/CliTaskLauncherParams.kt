/*
 * Parses dotenv-style text into a key-to-value map, one assignment per line, allowing an export
 * prefix, quoted or single-quoted values, trailing # comments and double-quoted values that span
 * several lines.
 */
package fleet.common.run.impl.v2

internal fun parseEnvFile(text: String): Map<String, String> {
  val result = mutableMapOf<String, String>()

  val lines = text.lines()
  // Holds the key and the text gathered so far while a double-quoted value is still open; while
  // non-null, each following line continues that value.
  var multilineMode: Pair<String, StringBuilder>? = null
  for (line in lines) {
    val m = multilineMode
    if (m != null) {
      val content = line.stripComment('"').trim()
      // Continuation lines are joined with no separator, so KEY="a followed by b" yields ab; if
      // the input ends before a closing quote, the key is never stored.
      m.second.append(content.removeSuffix("\""))
      if (content.endsWith('\"')) {
        result[m.first] = m.second.toString()
        multilineMode = null
      }
    }
    else {
      if (!line.contains('=')) continue
      // Splits on the first = only, so values may contain =; a repeated key overwrites the earlier
      // one.
      val (k0, v) = line.split('=', limit = 2)
      val k = k0.trim().removePrefix("export ").trim()
      if (v.trim().startsWith('\"')) {
        val content = v.trim().removePrefix("\"").stripComment('"')
        if (content.endsWith('\"')) {
          result[k] = content.removeSuffix("\"")
        }
        else {
          multilineMode = k to StringBuilder(content)
        }
      }
      else {
        // Example: 'x' # c strips to 'x' and then to x; a value with no quotes is only trimmed.
        result[k] = v.stripComment('\'').removeSurrounding("'")
      }
    }
  }
  return result
}

// Cuts off a trailing '#' comment unless the '#' lies before the last delimiter.
private fun String.stripComment(delimiter: Char): String {
  val pos = lastIndexOf('#')
  return if (pos >= 0 && pos >= lastIndexOf(delimiter)) substring(0, pos).trim()
  else this.trim()
}
