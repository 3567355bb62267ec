// Stand-in for the platform's own entity registrations: the project roots, configurators,
// documents and users that the run model refers to.
package fleet.common

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentFileEntity
import fleet.common.fs.SharedConfiguratorEntity
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.user.UserEntity

object PlatformEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>> =
    listOf(SharedProjectRootEntity, SharedConfiguratorEntity, DocumentEntity, DocumentFileEntity, UserEntity)
}
