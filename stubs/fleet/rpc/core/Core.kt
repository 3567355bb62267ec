// Stand-in for the RPC layer's core serializers: binary blobs, and a serializer that refuses
// to be used.
package fleet.rpc.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class Blob(val bytes: ByteArray) {
  override fun equals(other: Any?): Boolean = other is Blob && bytes.contentEquals(other.bytes)
  override fun hashCode(): Int = bytes.contentHashCode()
}

object BlobSerializer : KSerializer<Blob> {
  override val descriptor: SerialDescriptor = ByteArraySerializer().descriptor
  override fun serialize(encoder: Encoder, value: Blob) = encoder.encodeSerializableValue(ByteArraySerializer(), value.bytes)
  override fun deserialize(decoder: Decoder): Blob = Blob(decoder.decodeSerializableValue(ByteArraySerializer()))
}

class ThrowingSerializer<T>(private val message: String) : KSerializer<T> {
  override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("ThrowingSerializer", PrimitiveKind.STRING)
  override fun serialize(encoder: Encoder, value: T) = throw IllegalStateException(message)
  override fun deserialize(decoder: Decoder): T = throw IllegalStateException(message)
}
