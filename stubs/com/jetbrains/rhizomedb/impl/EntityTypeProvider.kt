// Stand-in for the entity database's registration of entity types: providers are listed in the
// resource META-INF/services/com.jetbrains.rhizomedb.impl.EntityTypeProvider, one Kotlin object per line.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.EntityType

interface EntityTypeProvider {
  val entityTypes: List<EntityType<*>>

  companion object {
    fun fromResources(loader: ClassLoader = EntityTypeProvider::class.java.classLoader): List<EntityTypeProvider> =
      loader.getResources("META-INF/services/${EntityTypeProvider::class.java.name}").toList()
        .flatMap { it.readText().lines() }
        .map { it.substringBefore('#').trim() }
        .filter { it.isNotEmpty() }
        .map { Class.forName(it, true, loader).getField("INSTANCE").get(null) as EntityTypeProvider }
  }
}
