// Stand-in for the entity database's reads: attribute values of an entity, and entities found
// through the reverse index of an attribute, always against the one current database.
package com.jetbrains.rhizomedb

@Suppress("UNCHECKED_CAST")
operator fun <T> Entity.get(attr: Attributes<*>.Required<T>): T =
  requireNotNull(currentStore().value(eid, attr)) { "$attr is not set on $this" } as T

@Suppress("UNCHECKED_CAST")
operator fun <T> Entity.get(attr: Attributes<*>.Optional<T>): T? = currentStore().value(eid, attr) as T?

@Suppress("UNCHECKED_CAST")
operator fun <T> Entity.get(attr: Attributes<*>.Many<T>): Set<T> = currentStore().value(eid, attr) as Set<T>? ?: emptySet()

fun <T> Entity.getRequired(attr: Attributes<*>.Required<T>): T = this[attr]

fun <T> Entity.getOptional(attr: Attributes<*>.Optional<T>): T? = this[attr]

@Suppress("UNCHECKED_CAST")
fun <E : Entity, T> entities(attr: Attributes<E>.Attribute<T>, value: T): Set<E> =
  currentStore().let { store -> store.lookup(attr, value).mapTo(LinkedHashSet()) { store.instances.getValue(it) as E } }

fun <E : Entity, T> entity(attr: Attributes<E>.Attribute<T>, value: T): E? = entities(attr, value).singleOrNull()

fun <E : Entity, T> entityOnNonUniqueAttribute(attr: Attributes<E>.Attribute<T>, value: T): E? = entities(attr, value).firstOrNull()

@JvmName("entitiesOf")
fun <E : Entity, T> Attributes<E>.Attribute<T>.entities(value: T): Set<E> = entities(this, value)

@JvmName("entityOf")
fun <E : Entity, T> Attributes<E>.Attribute<T>.entity(value: T): E? = entity(this, value)

@Suppress("UNCHECKED_CAST")
fun <E : Entity, T> Attributes<E>.Required<T>.all(): List<Pair<E, T>> =
  currentStore().let { store ->
    store.values.mapNotNull { (eid, values) -> values[this]?.let { store.instances.getValue(eid) as E to it as T } }
  }

/** A query whose result the database may cache while nothing changes. */
interface CachedQuery<T> {
  fun DbContext<Q>.query(): T
}

interface Q

class DbContext<out QT>

fun <T> cachedQuery(query: CachedQuery<T>): T = with(query) { DbContext<Q>().query() }
