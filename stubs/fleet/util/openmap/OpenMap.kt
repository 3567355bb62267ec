// Stand-in for the platform's open maps: typed keys whose values travel as JSON.
package fleet.util.openmap

import fleet.util.serialization.defaultJson
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Suppress("unused")
class SerializableKey<V, D>(val name: String, val serializer: KSerializer<V>)

@Suppress("unused")
@Serializable
data class SerializableOpenMap<D>(val values: Map<String, SerializedValue> = emptyMap())

/** A value kept as JSON; two are equal when their JSON is. */
@Serializable
data class SerializedValue(val json: JsonElement) {
  fun <T> get(serializer: KSerializer<T>): T = defaultJson.decodeFromJsonElement(serializer, json)

  companion object {
    fun <T> fromDeserializedValue(value: T, serializer: KSerializer<T>): SerializedValue =
      SerializedValue(defaultJson.encodeToJsonElement(serializer, value))

    fun fromSerializedValue(json: JsonElement): SerializedValue = SerializedValue(json)
  }
}
