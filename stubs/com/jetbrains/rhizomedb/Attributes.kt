// Stand-in for the entity database's attribute declarations: value and reference attributes,
// declared on entity types and mixins, read and written through property delegation.
package com.jetbrains.rhizomedb

import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

typealias EID = Int

interface Entity {
  val eid: EID
}

enum class Indexing { NOT_INDEXED, INDEXED, UNIQUE }

enum class RefFlags { CASCADE_DELETE, CASCADE_DELETE_BY, UNIQUE }

fun interface EntityBuilder<E> {
  fun build(it: EntityBuilderScope<E>)
}

/** What an [EntityBuilder] sets the attributes of a new entity through. */
class EntityBuilderScope<E> internal constructor(private val store: Store, private val entity: Entity) {
  operator fun <T> set(attr: Attributes<*>.Required<T>, value: T) = store.put(entity, attr, value)
  operator fun <T> set(attr: Attributes<*>.Optional<T>, value: T?) = store.put(entity, attr, value)
  operator fun <T> set(attr: Attributes<*>.Many<T>, value: Set<T>) = store.put(entity, attr, value)
}

abstract class Attributes<E : Entity>(val kClass: KClass<*>) {
  internal val declared = mutableListOf<Attribute<*>>()

  abstract inner class Attribute<T>(val name: String, val indexing: Indexing, val flags: Set<RefFlags>, val isRef: Boolean) {
    init {
      declared.add(this)
    }

    internal val unique: Boolean get() = indexing == Indexing.UNIQUE || RefFlags.UNIQUE in flags

    override fun toString(): String = "${kClass.simpleName}.$name"
  }

  inner class Required<T>(name: String, indexing: Indexing, flags: Set<RefFlags>, isRef: Boolean) : Attribute<T>(name, indexing, flags, isRef) {
    operator fun getValue(thisRef: Entity, property: KProperty<*>): T = thisRef[this]
    operator fun setValue(thisRef: Entity, property: KProperty<*>, value: T) = requireChangeScope { thisRef[this@Required] = value }
  }

  inner class Optional<T>(name: String, indexing: Indexing, flags: Set<RefFlags>, isRef: Boolean) : Attribute<T>(name, indexing, flags, isRef) {
    operator fun getValue(thisRef: Entity, property: KProperty<*>): T? = thisRef[this]
    operator fun setValue(thisRef: Entity, property: KProperty<*>, value: T?) = requireChangeScope { thisRef[this@Optional] = value }
  }

  inner class Many<T>(name: String, flags: Set<RefFlags>) : Attribute<T>(name, Indexing.INDEXED, flags, true) {
    operator fun getValue(thisRef: Entity, property: KProperty<*>): Set<T> = thisRef[this]
  }

  /**
   * The serializer is ignored in this stub. Values are kept in memory as they are and never
   * encoded, whereas the library uses the serializer to carry attribute values of durable
   * entities.
   */
  @Suppress("UNUSED_PARAMETER")
  fun <T> requiredValue(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NOT_INDEXED): Required<T> =
    Required(name, indexing, emptySet(), false)

  inline fun <reified T> requiredValue(name: String, indexing: Indexing = Indexing.NOT_INDEXED): Required<T> =
    requiredValue(name, serializer<T>(), indexing)

  /**
   * As with requiredValue, this stub drops the serializer, so optional values are never encoded or
   * checked against it, unlike in the library.
   */
  @Suppress("UNUSED_PARAMETER")
  fun <T> optionalValue(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NOT_INDEXED): Optional<T> =
    Optional(name, indexing, emptySet(), false)

  inline fun <reified T> optionalValue(name: String, indexing: Indexing = Indexing.NOT_INDEXED): Optional<T> =
    optionalValue(name, serializer<T>(), indexing)

  fun <T : Entity> requiredRef(name: String, vararg flags: RefFlags): Required<T> = Required(name, Indexing.INDEXED, flags.toSet(), true)

  fun <T : Entity> optionalRef(name: String, vararg flags: RefFlags): Optional<T> = Optional(name, Indexing.INDEXED, flags.toSet(), true)

  fun <T : Entity> manyRef(name: String, vararg flags: RefFlags): Many<T> = Many(name, flags.toSet())
}

/**
 * Attributes shared by every entity type that lists the mixin.
 */
@Suppress("UNUSED_PARAMETER")
open class Mixin<E : Entity>(kClass: KClass<*>, version: Int = 0) : Attributes<E>(kClass)

/**
 * An entity type: its attributes are its own declarations plus those of its mixins.
 */
@Suppress("UNUSED_PARAMETER")
open class EntityType<E : Entity>(kClass: KClass<*>, version: Int, internal val ctor: (EID) -> E, vararg mixins: Mixin<*>) : Attributes<E>(kClass) {
  constructor(kClass: KClass<*>, ctor: (EID) -> E, vararg mixins: Mixin<*>) : this(kClass, 0, ctor, *mixins)

  internal val mixins: List<Mixin<*>> = mixins.toList()

  internal val attributes: List<Attributes<*>.Attribute<*>> get() = declared + mixins.flatMap { it.declared }

  /** Called by `new` before the builder runs. */
  internal open fun ChangeScope.initialize(entity: E) {}

  fun all(): Set<E> = currentStore().all(this)
}
