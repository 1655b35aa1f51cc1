package net.evnedex.idesk.data.model.cells

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

/**
 * Нормализует `translations` в карту `код_языка → текст`: оставляет только **строковые** значения,
 * а JSON-объекты, массивы, числа и null отбрасывает. Если `translations` не объект, получается пустая карта.
 */
internal object TranslationsSerializer :
    JsonTransformingSerializer<Map<String, String>>(MapSerializer(String.serializer(), String.serializer())) {
    /**
     * Only decoding is transformed; encoding writes the map unchanged as an object of strings.
     */
    override fun transformDeserialize(element: JsonElement): JsonElement {
        // An array or a primitive in place of the object gives an empty map instead of a decoding
        // error.
        if (element !is JsonObject) return JsonObject(emptyMap())
        return JsonObject(
            element.mapNotNull { (code, value) ->
                // isString сам отличает JSON-строку ("код") от числа и null.
                (value as? JsonPrimitive)?.takeIf { it !is JsonNull && it.isString }?.let { code to it }
            }.toMap(),
        )
    }
}
