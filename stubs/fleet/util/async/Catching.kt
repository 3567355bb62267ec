// Stand-in for the platform's catching helper: like runCatching, but cancellation still propagates.
package fleet.util.async

import kotlin.coroutines.cancellation.CancellationException

inline fun <T> catching(body: () -> T): Result<T> =
  try {
    Result.success(body())
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (e: Throwable) {
    Result.failure(e)
  }
