/*
 * Declares a database entity mixin that stores a launch context as a required attribute, encoded
 * with its serializer, and pairs it with a launch identifier.
 */
package fleet.common.run.api.v2

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Mixin
import com.jetbrains.rhizomedb.getRequired
import fleet.common.run.api.v2.internal.SerializableLaunchContext

interface RunLaunchContextEntity : Entity {
  /**
   * Reads through the companion's contextAttr, so the value comes from the stored attribute rather
   * than from a backing field.
   */
  val context: SerializableLaunchContext
    get() = getRequired(contextAttr)

  /**
   * This has no default getter, so each implementer must supply it.
   */
  val launchUid: LaunchUID

  companion object : Mixin<RunLaunchContextEntity>(RunLaunchContextEntity::class, 2) {
    val contextAttr: Attributes<RunLaunchContextEntity>.Required<SerializableLaunchContext> = requiredValue("context",
                                                                                                           SerializableLaunchContext.serializer())
  }
}
