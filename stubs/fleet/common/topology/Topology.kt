// Stand-in for the platform's topology of hosts: the local machine is the one host, with its
// OS, its files, its process environment and a cache folder of its own for downloads.
package fleet.common.topology

import fleet.api.ExecApi
import fleet.api.FileAddress
import fleet.api.Os
import fleet.api.ProtocolPath
import fleet.kernel.rete.Query
import java.io.File
import java.security.MessageDigest

const val LOCAL_HOST_ID = "local"

private val localOs: Os = System.getProperty("os.name").lowercase().let {
  when {
    it.startsWith("windows") -> Os.Windows
    it.startsWith("mac") -> Os.MacOs
    else -> Os.Linux
  }
}

class Filesystem private constructor(val hostId: String, val os: Os) {
  companion object {
    private val local = Filesystem(LOCAL_HOST_ID, localOs)

    fun lookup(hostId: String): Filesystem? = local.takeIf { hostId == it.hostId }

    fun query(hostId: String): Query<Filesystem> = Query { listOfNotNull(lookup(hostId)) }
  }
}

class Host private constructor(val hostId: String) {
  val exec: ExecApi = ExecApi
  val download: DownloadApi = DownloadApi(File(System.getProperty("user.home"), ".cache/run-model/downloads"))

  companion object {
    private val local = Host(LOCAL_HOST_ID)

    fun query(hostId: String): Query<Host> = Query { listOfNotNull(local.takeIf { hostId == it.hostId }) }
  }
}

class CacheInfo(val path: ProtocolPath)

class DownloadApi(private val cacheDir: File) {
  /** Where the download of [uri] is cached: a folder per uri, holding the file under its own name. */
  fun fetchCacheInfo(uri: String): CacheInfo {
    val key = MessageDigest.getInstance("SHA-256").digest(uri.toByteArray()).joinToString("") { "%02x".format(it) }.take(16)
    val name = uri.substringBefore('?').trimEnd('/').substringAfterLast('/')
    return CacheInfo(ProtocolPath.of(File(File(cacheDir, key), name).absolutePath, localOs))
  }
}

/** Parses [text] as a path on [fs]'s OS; a relative path is resolved against [base]. */
fun parseToFileAddress(fs: Filesystem, text: String, base: FileAddress): Result<FileAddress> = runCatching {
  val path = ProtocolPath.ofOrNull(text, fs.os) ?: text.split('/', '\\').filter { it.isNotEmpty() }.fold(base.path) { dir, part ->
    when (part) {
      "." -> dir
      ".." -> requireNotNull(dir.parent()) { "$text leaves the root of $base" }
      else -> dir.child(part)
    }
  }
  FileAddress(fs.hostId, path)
}
