/*
 * Models a run-anything configuration as a database entity. Each property is delegated to an
 * attribute declared in the companion, so reading a property looks up that attribute for the
 * entity's eid.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.api.codeinsight.ProtocolIcon
import fleet.protocol.run.TaskType
import kotlinx.serialization.builtins.serializer

data class RunAnythingConfigurationEntity(override val eid: EID) : Entity {
  val id: String by IdAttr
  val title: String by TitleAttr
  val command: String by CommandAttr
  val icon: ProtocolIcon by IconAttr
  val taskType: TaskType? by TaskTypeAttr

  companion object : EntityType<RunAnythingConfigurationEntity>(RunAnythingConfigurationEntity::class, ::RunAnythingConfigurationEntity) {
    /**
     * UNIQUE indexing permits one entity per id value, so the id can locate a configuration;
     * title, command and icon must be present, while taskType may be absent and reads as null.
     */
    val IdAttr = requiredValue("id", String.serializer(), Indexing.UNIQUE)
    val TitleAttr = requiredValue("title", String.serializer())
    val CommandAttr = requiredValue("command", String.serializer())
    val IconAttr = requiredValue("icon", ProtocolIcon.serializer())
    val TaskTypeAttr = optionalValue("taskType", TaskType.serializer())
  }
}
