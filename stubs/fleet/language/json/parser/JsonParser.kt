// Stand-in for the editor's JSON parser: kotlinx-serialization-json reads the top-level values,
// and a syntax error surfaces as its IllegalArgumentException.
package fleet.language.json.parser

import andel.text.Text
import fleet.lang.intellij.common.IntellijMarkersAST
import fleet.lang.intellij.common.SyntaxNode
import fleet.util.CancellationToken
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.json.DecodeSequenceMode
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeToSequence
import kotlinx.serialization.modules.SerializersModule
import kotlin.coroutines.cancellation.CancellationException

object JsonParser {
  @OptIn(ExperimentalSerializationApi::class)
  fun parse(text: Text, cancellationToken: CancellationToken): IntellijMarkersAST {
    val values = Json.decodeToSequence(text.toString().byteInputStream(), JsonElement.serializer(), DecodeSequenceMode.WHITESPACE_SEPARATED)
      .onEach { if (cancellationToken.isCancelled()) throw CancellationException("JSON parsing cancelled") }
      .map { SyntaxNode(it) }
      .toList()
    return IntellijMarkersAST(SyntaxNode(null, values))
  }
}

val jsonParser: JsonParser = JsonParser

/** The node itself when it has no following sibling, else null. */
fun SyntaxNode.singleOrNull(): SyntaxNode? = takeIf { nextSibling == null }

/**
 * Decodes a parsed value node. Graceful decoding reads a missing value as JSON null.
 */
@OptIn(ExperimentalSerializationApi::class)
class SyntaxNodeDecoder(node: SyntaxNode, graceful: Boolean) : Decoder {
  private val element: JsonElement = node.element ?: if (graceful) JsonNull else throw IllegalArgumentException("Node has no value")
  private val json: Json = Json
  override val serializersModule: SerializersModule get() = json.serializersModule

  override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T = json.decodeFromJsonElement(deserializer, element)
  override fun decodeNotNullMark(): Boolean = element != JsonNull
  override fun decodeNull(): Nothing? = null
  override fun decodeBoolean(): Boolean = decodeSerializableValue(Boolean.serializer())
  override fun decodeByte(): Byte = decodeSerializableValue(Byte.serializer())
  override fun decodeShort(): Short = decodeSerializableValue(Short.serializer())
  override fun decodeChar(): Char = decodeSerializableValue(Char.serializer())
  override fun decodeInt(): Int = decodeSerializableValue(Int.serializer())
  override fun decodeLong(): Long = decodeSerializableValue(Long.serializer())
  override fun decodeFloat(): Float = decodeSerializableValue(Float.serializer())
  override fun decodeDouble(): Double = decodeSerializableValue(Double.serializer())
  override fun decodeString(): String = decodeSerializableValue(String.serializer())
  override fun decodeEnum(enumDescriptor: SerialDescriptor): Int = enumDescriptor.getElementIndex(decodeString())
  override fun decodeInline(descriptor: SerialDescriptor): Decoder = this
  /**
   * A decoder from kotlinx-serialization-json opens a CompositeDecoder here for classes, lists and
   * maps, but this stub throws. A structured value therefore decodes only when its serializer goes
   * to decodeSerializableValue, which hands the whole stored element to Json.
   */
  override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder =
    throw UnsupportedOperationException("Decode structures through decodeSerializableValue")
}
