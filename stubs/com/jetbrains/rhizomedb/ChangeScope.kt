// Stand-in for the entity database's write scope: creating entities, setting attributes and
// deleting, all against the working copy of the one change that runs at a time.
package com.jetbrains.rhizomedb

open class ChangeScope internal constructor(internal val store: Store, internal val db: DB) {
  fun <E : Entity> new(type: EntityType<E>, builder: EntityBuilder<E> = EntityBuilder {}): E {
    require(type in db.registered) { "Entity type ${type.kClass.simpleName} is not registered by any provider" }
    val entity = store.create(type, shared = this is SharedScope)
    with(type) { initialize(entity) }
    builder.build(EntityBuilderScope(store, entity))
    type.attributes.filterIsInstance<Attributes<*>.Required<*>>().forEach { attr ->
      requireNotNull(store.value(entity.eid, attr)) { "Required attribute $attr is not set on new ${type.kClass.simpleName}" }
    }
    return entity
  }

  @JvmName("newOfType")
  fun <E : Entity> EntityType<E>.new(builder: EntityBuilder<E>): E = new(this, builder)

  operator fun <T> Entity.set(attr: Attributes<*>.Required<T>, value: T) = store.put(this, attr, value)

  operator fun <T> Entity.set(attr: Attributes<*>.Optional<T>, value: T?) = store.put(this, attr, value)

  operator fun <T> Entity.set(attr: Attributes<*>.Many<T>, value: Set<T>) = store.put(this, attr, value)

  @JvmName("setOn")
  operator fun <T> set(entity: Entity, attr: Attributes<*>.Required<T>, value: T) = store.put(entity, attr, value)

  fun delete(entity: Entity) = store.delete(entity)

  internal fun isShared(entity: Entity): Boolean = entity.eid in store.shared
}

/** Marks a scope whose new entities go to the shared partition. */
internal interface SharedScope

fun <T> requireChangeScope(body: ChangeScope.() -> T): T =
  checkNotNull(DB.currentScope.get()) { "Not inside a change" }.body()
