/*
 * Holds the logger that the run-configuration parsing functions in this package write to.
 */
package fleet.common.run.impl.config

import fleet.util.logging.KLoggers

internal object Config {
  val logger = KLoggers.logger(Config::class)
}
