/*
 * Declares a durable database entity that records terminal metadata: the state entity it belongs
 * to, the working directory, the shell name and an optional profile. The companion object declares
 * the attributes, and the typed properties read them through delegation.
 */
package fleet.common.run.impl.terminal

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags
import fleet.api.FileAddress
import fleet.common.run.api.ShellName
import fleet.kernel.DurableEntityType
import fleet.navigation.common.api.Profile

data class TerminalMetaEntity(override val eid: Int) : Entity {
  companion object : DurableEntityType<TerminalMetaEntity>(TerminalMetaEntity::class, ::TerminalMetaEntity) {
    val PtyStateEntityAttr: Attributes<TerminalMetaEntity>.Required<Entity> = requiredRef("stateEntity", RefFlags.UNIQUE, RefFlags.CASCADE_DELETE_BY)
    val CwdAttr: Attributes<TerminalMetaEntity>.Required<FileAddress> = requiredValue("cwd", FileAddress.serializer())
    val ShellAttr: Attributes<TerminalMetaEntity>.Required<ShellName> = requiredValue("shellName", ShellName.serializer())
    val ProfileAttr: Attributes<TerminalMetaEntity>.Optional<Profile> = optionalValue("profile", Profile.serializer())
  }

  val cwd: FileAddress by CwdAttr
  val shell: ShellName by ShellAttr
  /**
   * Reads null when no profile value was stored, whereas cwd and shell are required attributes.
   */
  val profile: Profile? by ProfileAttr
}
