/*
 * Gson adapter that writes a Date as a JSON number, for example 1000 for one second past the
 * epoch.
 */
package util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Date

/**
 * Gson form of a Date: its milliseconds since 1970.
 */
class DateTypeAdapter : TypeAdapter<Date>() {

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) out.nullValue() else out.value(value.time)
    }

    override fun read(reader: JsonReader): Date? {
        if (reader.peek() == JsonToken.NULL) {
            // A JSON null must be consumed with nextNull, or the reader stays on it for the next
            // read.
            reader.nextNull()
            return null
        }
        return Date(reader.nextLong())
    }
}
