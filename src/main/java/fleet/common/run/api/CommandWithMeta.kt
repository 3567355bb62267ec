package fleet.common.run.api

/**
 * A command sent to or from a PTY, with free-form metadata.
 */
interface CommandWithMeta {
  val meta: Map<String, String>
}
