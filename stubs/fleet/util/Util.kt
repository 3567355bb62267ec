// Stand-in for the platform's utilities: UIDs, Either, cancellation tokens and collection helpers.
package fleet.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.EnumSet
import java.util.UUID

@Serializable
data class UID(val id: String) {
  companion object {
    fun random(): UID = UID(UUID.randomUUID().toString())
  }
}

/** A value or an error. */
@Serializable(with = EitherSerializer::class)
sealed interface Either<out T, out E> {
  data class Value<out T>(val value: T) : Either<T, Nothing>
  data class Error<out E>(val error: E) : Either<Nothing, E>

  companion object {
    fun <T> value(value: T): Either<T, Nothing> = Value(value)
    fun <E> error(error: E): Either<Nothing, E> = Error(error)
  }
}

@Serializable
private class EitherSurrogate<T, E>(val value: T? = null, val error: E? = null)

class EitherSerializer<T, E>(valueSerializer: KSerializer<T>, errorSerializer: KSerializer<E>) : KSerializer<Either<T, E>> {
  private val surrogate = EitherSurrogate.serializer(valueSerializer, errorSerializer)
  override val descriptor: SerialDescriptor = surrogate.descriptor

  @Suppress("UNCHECKED_CAST")
  override fun deserialize(decoder: Decoder): Either<T, E> = decoder.decodeSerializableValue(surrogate).let {
    if (it.error != null) Either.Error(it.error) else Either.Value(it.value as T)
  }

  override fun serialize(encoder: Encoder, value: Either<T, E>) = encoder.encodeSerializableValue(surrogate, when (value) {
    is Either.Value -> EitherSurrogate(value = value.value)
    is Either.Error -> EitherSurrogate(error = value.error)
  })
}

fun interface CancellationToken {
  fun isCancelled(): Boolean
}

fun <E : Enum<E>> enumSetOf(first: E, vararg rest: E): EnumSet<E> = EnumSet.of(first, *rest)

/** Null for no element, the element for one, and an exception for several. */
fun <T> Iterable<T>.singleOrNullOrThrow(): T? = singleOrNullOrThrow { true }

fun <T> Iterable<T>.singleOrNullOrThrow(predicate: (T) -> Boolean): T? {
  val found = filter(predicate)
  check(found.size <= 1) { "Expected at most one element, found ${found.size}: $found" }
  return found.singleOrNull()
}
