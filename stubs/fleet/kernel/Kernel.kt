// Stand-in for the kernel: transactions over the current entity database (change, shared,
// withKey), waiting for a condition to hold, and durable entities with their UIDs.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.Mixin
import com.jetbrains.rhizomedb.SharedScope
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.impl.EntityTypeProvider
import fleet.common.PlatformEntityTypeProvider
import fleet.util.UID
import kotlinx.coroutines.flow.first
import kotlinx.serialization.Serializable
import kotlin.reflect.KClass

/**
 * Starts a fresh database from the given providers (by default those listed in the resources)
 * and the platform's own entity types.
 */
fun startKernel(providers: List<EntityTypeProvider> = EntityTypeProvider.fromResources()): DB =
  DB.start(providers + PlatformEntityTypeProvider)

/** The only writer of the current database; one change runs at a time and commits as a whole. */
suspend fun <T> change(body: ChangeScope.() -> T): T = DB.current().change(body)

class SharedChangeScope internal constructor(scope: ChangeScope) : ChangeScope(scope.store, scope.db), SharedScope

fun <T> ChangeScope.shared(body: SharedChangeScope.() -> T): T = (this as? SharedChangeScope ?: SharedChangeScope(this)).body()

@Suppress("UNUSED_PARAMETER")
fun <T> SharedChangeScope.withKey(key: Any, body: SharedChangeScope.() -> T): T = body()

/** Suspends until [condition] holds on the committed database, checking again after each change. */
suspend fun waitFor(condition: () -> Boolean) {
  DB.current().version.first { condition() }
}

object Durable : Mixin<Entity>(Entity::class) {
  val Id = requiredValue("id", UID.serializer(), Indexing.UNIQUE)
}

/** An entity type whose entities get a fresh UID under [Durable.Id]. */
open class DurableEntityType<E : Entity>(kClass: KClass<*>, version: Int, ctor: (EID) -> E, vararg mixins: Mixin<*>) :
  EntityType<E>(kClass, version, ctor, *mixins, Durable) {
  constructor(kClass: KClass<*>, ctor: (EID) -> E, vararg mixins: Mixin<*>) : this(kClass, 0, ctor, *mixins)

  override fun ChangeScope.initialize(entity: E) {
    entity[Durable.Id] = UID.random()
  }
}

fun byUidOrNull(uid: UID): Entity? = entity(Durable.Id, uid)

/** A reference to a durable entity by its UID, as carried over the wire. */
@Serializable
data class DurableRef<T>(val uid: UID)
