// Stand-in for the platform's file addressing: a path on a host, parsed per the host's OS.
package fleet.api

import kotlinx.serialization.Serializable

enum class Os { Linux, MacOs, Windows }

/** An absolute path, kept with '/' separators whatever the OS. */
@Serializable
data class ProtocolPath(val path: String) {
  val name: String get() = path.trimEnd('/').substringAfterLast('/')

  fun parent(): ProtocolPath? {
    val trimmed = path.trimEnd('/')
    val cut = trimmed.lastIndexOf('/')
    if (cut < 0) return null
    val parent = trimmed.substring(0, cut)
    return ProtocolPath(if (parent.isEmpty() || parent.endsWith(':')) "$parent/" else parent)
  }

  fun child(name: String): ProtocolPath = ProtocolPath(path.trimEnd('/') + "/" + name)

  override fun toString(): String = path

  companion object {
    fun ofOrNull(text: String, os: Os): ProtocolPath? {
      val normalized = if (os == Os.Windows) text.replace('\\', '/') else text
      val absolute = if (os == Os.Windows) Regex("^[A-Za-z]:/.*|^//.+").matches(normalized) else normalized.startsWith("/")
      return if (absolute) ProtocolPath(normalized) else null
    }

    fun of(text: String, os: Os): ProtocolPath = requireNotNull(ofOrNull(text, os)) { "Not an absolute path: $text" }
  }
}

@Serializable
data class FileAddress(val hostId: String, val path: ProtocolPath)

fun FileAddress.parent(): FileAddress? = path.parent()?.let { FileAddress(hostId, it) }

val FileAddress.parents: List<FileAddress>
  get() = generateSequence(parent()) { it.parent() }.toList()

fun FileAddress.startsWith(other: FileAddress): Boolean =
  hostId == other.hostId && (path == other.path || path.path.startsWith(other.path.path.trimEnd('/') + "/"))
