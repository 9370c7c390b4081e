/*
 * Serializes Gson enum values as their ordinal numbers. EnumAdapterFactory returns an
 * EnumTypeAdapter for any enum raw type. That adapter writes the ordinal and reads an int back
 * into the matching constant. The nested EnumDeserializer does the same lookup for the tree-based
 * JsonDeserializer API. Both reject out-of-range numbers with JsonParseException.
 */
package com.wellalin.online.core

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Type

object EnumDeserializer {
    class EnumTypeAdapter<T : Enum<T>>(private val enumClass: Class<T>) : TypeAdapter<T>() {
        override fun write(writer: JsonWriter?, e: T?) {
            if (e != null) writer?.value(e.ordinal)
            else writer?.nullValue()
        }

        override fun read(reader: JsonReader?): T? {
            if (reader?.peek() == JsonToken.NULL) {
                reader?.nextNull()
                return null
            }
            // If the reader itself is null, the index falls back to 0, the first constant.
            val index = reader?.nextInt() ?: 0
            val enumConstants = enumClass.enumConstants
            // For an enum with three constants, only 0 to 2 are accepted, so 3 or -1 throws.
            if (index >= 0 && index < enumConstants.size) {
                return enumConstants[index]
            } else {
                throw JsonParseException("Invalid index for enum ${enumClass.simpleName}: $index")
            }
        }
    }

    class EnumAdapterFactory : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            @Suppress("UNCHECKED_CAST")
            val enumClass = type.rawType as Class<Nothing>?

            return if (enumClass?.isEnum == true) {
                @Suppress("UNCHECKED_CAST")
                EnumTypeAdapter(enumClass) as TypeAdapter<T>
            } else {
                // Returning null lets Gson use another factory for non-enum types.
                null
            }
        }
    }

    class EnumDeserializer<T : Enum<T>>(private val enumClass: Class<T>) : JsonDeserializer<T> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): T {
            // A null json argument becomes index 0, the first constant.
            val index = json?.asInt ?: 0
            val enumConstants = enumClass.enumConstants
            if (index >= 0 && index < enumConstants.size) {
                return enumConstants[index]
            } else {
                throw JsonParseException("Invalid index for enum ${enumClass.simpleName}: $index")
            }
        }
    }
}
