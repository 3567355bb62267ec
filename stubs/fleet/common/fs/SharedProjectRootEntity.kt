// Stand-in for the platform's shared project roots and the configurators detected in them.
package fleet.common.fs

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import fleet.api.FileAddress
import fleet.api.ProjectRootId
import fleet.bundles.PluginName
import fleet.kernel.DurableEntityType
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

@Serializable
data class ProjectRootTag(val label: String)

data class SharedProjectRootEntity(override val eid: EID) : Entity {
  val id: ProjectRootId by idAttr
  val fileAddress: FileAddress by FileAddressAttr
  val configurators: Set<SharedConfiguratorEntity> by ConfiguratorsAttr
  val tag: ProjectRootTag by TagAttr

  companion object : DurableEntityType<SharedProjectRootEntity>(SharedProjectRootEntity::class, ::SharedProjectRootEntity) {
    val idAttr = requiredValue("id", ProjectRootId.serializer(), Indexing.UNIQUE)
    val FileAddressAttr = requiredValue("fileAddress", FileAddress.serializer(), Indexing.INDEXED)
    val ConfiguratorsAttr = manyRef<SharedConfiguratorEntity>("configurators")
    val TagAttr = requiredValue("tag", ProjectRootTag.serializer())
  }
}

data class SharedConfiguratorEntity(override val eid: EID) : Entity {
  val pluginName: PluginName? by PluginNameAttr

  companion object : DurableEntityType<SharedConfiguratorEntity>(SharedConfiguratorEntity::class, ::SharedConfiguratorEntity) {
    val LabelAttr = requiredValue("label", String.serializer(), Indexing.INDEXED)
    val PluginNameAttr = optionalValue("pluginName", PluginName.serializer())
  }
}
