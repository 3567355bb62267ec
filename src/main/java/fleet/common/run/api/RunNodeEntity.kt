package fleet.common.run.api

import com.jetbrains.rhizomedb.Mixin
import com.jetbrains.rhizomedb.getOptional
import com.jetbrains.rhizomedb.getRequired

import fleet.common.run.api.output.PtyOutputSubscriberEntity

import kotlinx.serialization.builtins.serializer

@Deprecated("Legacy run api. Equivalent in new run api: LaunchEntity and LaunchStepEntity for reading, and LauncherApi for writing operations.")
interface RunNodeEntity : PtyOutputSubscriberEntity {
  val title: String
    get() = getRequired(TitleAttr)
  /**
   * Only order may be absent; title and status are declared as required values.
   */
  val order: Long?
    get() = getOptional(OrderAttr)
  val status: RunNodeStatus
    get() = getRequired(StatusAttr)

  /**
   * Each attribute is identified by its string name, and its serializer fixes how the value is
   * encoded.
   */
  companion object : Mixin<RunNodeEntity>(RunNodeEntity::class) {
    val TitleAttr = requiredValue("title", String.serializer())
    val OrderAttr = optionalValue("order", Long.serializer())
    val StatusAttr = requiredValue("status", RunNodeStatus.serializer())
  }
}
