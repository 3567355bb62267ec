/*
 * Converts shared project roots to and from their ProjectRootId for serialization.
 */
package fleet.common.run.api.v2

import com.jetbrains.rhizomedb.entity
import fleet.api.ProjectRootId
import fleet.common.fs.SharedProjectRootEntity
import fleet.util.serialization.DataSerializer

internal val projectRootSerializer = object : DataSerializer<SharedProjectRootEntity, ProjectRootId>(ProjectRootId.serializer()) {
  override fun fromData(data: ProjectRootId): SharedProjectRootEntity {
    val entity = entity(SharedProjectRootEntity.idAttr, data)
    // Throws IllegalArgumentException when no shared project root has this id, rather than
    // returning null.
    return requireNotNull(entity)
  }

  override fun toData(value: SharedProjectRootEntity): ProjectRootId {
    return value.id
  }
}
