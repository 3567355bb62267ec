// Stand-in for the platform's logging: a thin wrapper over java.util.logging.
package fleet.util.logging

import java.util.logging.Level
import java.util.logging.Logger
import kotlin.reflect.KClass

class KLogger(private val logger: Logger) {
  fun info(message: () -> String) {
    if (logger.isLoggable(Level.INFO)) logger.info(message())
  }

  fun warn(e: Throwable, message: () -> String) {
    if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, message(), e)
  }
}

object KLoggers {
  fun logger(kClass: KClass<*>): KLogger = KLogger(Logger.getLogger(kClass.java.name))
}
