// Stand-in for the platform's location helpers.
package fleet.common.util

import fleet.api.FileAddress
import fleet.api.Location

val Location.fileOrDirectory: FileAddress?
  get() = file ?: directory
