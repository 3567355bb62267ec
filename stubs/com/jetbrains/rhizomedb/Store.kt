// Stand-in for the entity database itself: one current in-memory store of entities, their
// attribute values and a reverse index per attribute, with unique checks and cascading deletes;
// a referrer whose required reference loses its target is deleted with it.
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.EntityTypeProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal typealias Attr = Attributes<*>.Attribute<*>

internal class Store(
  val types: HashMap<EID, EntityType<*>> = HashMap(),
  val instances: HashMap<EID, Entity> = HashMap(),
  val values: HashMap<EID, HashMap<Attr, Any>> = HashMap(),
  val index: HashMap<Attr, HashMap<Any, Set<EID>>> = HashMap(),
  val shared: HashSet<EID> = HashSet(),
  var nextEid: EID = 1,
) {
  fun copy(): Store = Store(HashMap(types), HashMap(instances), HashMap(values.mapValues { HashMap(it.value) }),
                            HashMap(index.mapValues { HashMap(it.value) }), HashSet(shared), nextEid)

  fun value(eid: EID, attr: Attr): Any? = values[eid]?.get(attr)

  fun lookup(attr: Attr, value: Any?): Set<EID> = value?.let { index[attr]?.get(it) } ?: emptySet()

  @Suppress("UNCHECKED_CAST")
  fun <E : Entity> all(type: EntityType<E>): Set<E> = types.filterValues { it === type }.keys.mapTo(LinkedHashSet()) { instances[it] as E }

  fun <E : Entity> create(type: EntityType<E>, shared: Boolean): E {
    val eid = nextEid++
    val entity = type.ctor(eid)
    types[eid] = type
    instances[eid] = entity
    values[eid] = HashMap()
    if (shared) this.shared.add(eid)
    return entity
  }

  fun put(entity: Entity, attr: Attr, value: Any?) {
    val eid = entity.eid
    val own = requireNotNull(values[eid]) { "Entity $entity does not exist" }
    val elements = (value as? Set<*>)?.takeIf { attr is Attributes<*>.Many<*> } ?: setOfNotNull(value)
    if (attr.unique) {
      elements.forEach { v -> require(lookup(attr, v).all { it == eid }) { "Unique attribute $attr already holds $v" } }
    }
    remove(eid, attr)
    if (elements.isEmpty()) return
    own[attr] = value!!
    val byValue = index.getOrPut(attr) { HashMap() }
    elements.forEach { v -> byValue[v!!] = byValue[v].orEmpty() + eid }
  }

  private fun remove(eid: EID, attr: Attr) {
    val old = values[eid]?.remove(attr) ?: return
    val elements = if (attr is Attributes<*>.Many<*>) old as Set<*> else setOf(old)
    val byValue = index.getValue(attr)
    elements.forEach { v ->
      val left = byValue.getValue(v!!) - eid
      if (left.isEmpty()) byValue.remove(v) else byValue[v] = left
    }
  }

  fun delete(entity: Entity) {
    val eid = entity.eid
    val own = values[eid] ?: return
    val cascade = own.filterKeys { it.isRef && RefFlags.CASCADE_DELETE in it.flags }.values
      .flatMap { if (it is Set<*>) it else listOf(it) }
    own.keys.toList().forEach { remove(eid, it) }
    values.remove(eid)
    types.remove(eid)
    instances.remove(eid)
    shared.remove(eid)
    index.keys.filter { it.isRef }.forEach { attr ->
      lookup(attr, entity).forEach { referrer ->
        val referrerEntity = instances[referrer] ?: return@forEach
        when {
          RefFlags.CASCADE_DELETE_BY in attr.flags || attr is Attributes<*>.Required<*> -> delete(referrerEntity)
          attr is Attributes<*>.Many<*> -> put(referrerEntity, attr, (value(referrer, attr) as Set<*>) - entity)
          else -> remove(referrer, attr)
        }
      }
    }
    cascade.forEach { delete(it as Entity) }
  }
}

/**
 * The database: the committed store, a writer lock and a version that moves with every commit.
 */
class DB internal constructor(internal val registered: Set<EntityType<*>>) {
  @Volatile
  internal var committed = Store()
  internal val writer = Mutex()
  internal val version = MutableStateFlow(0L)

  internal suspend fun <T> change(body: ChangeScope.() -> T): T = writer.withLock {
    val working = committed.copy()
    val scope = ChangeScope(working, this)
    val previous = currentScope.get()
    currentScope.set(scope)
    try {
      scope.body().also {
        committed = working
        version.value++
      }
    }
    finally {
      currentScope.set(previous)
    }
  }

  companion object {
    @Volatile
    private var current: DB? = null
    internal val currentScope = ThreadLocal<ChangeScope?>()

    internal fun current(): DB = checkNotNull(current) { "No database is started" }

    /**
     * Starts a fresh database that knows the entity types of the given providers, and makes it the
     * current one.
     */
    fun start(providers: List<EntityTypeProvider>): DB =
      DB(providers.flatMapTo(HashSet()) { it.entityTypes }).also { current = it }
  }
}

internal fun currentStore(): Store = DB.currentScope.get()?.store ?: DB.current().committed
