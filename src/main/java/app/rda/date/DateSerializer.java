package app.rda.date;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public final class DateSerializer implements JsonSerializer<Date> {
    @Override
    public JsonElement serialize(Date arg0, Type arg1, JsonSerializationContext arg2) {
        StringBuilder html = new StringBuilder();
        html.append("/Date(");

        // Milliseconds since the epoch, which are UTC, with a zero offset: what DateDeserializer
        // reads back.
        html.append(arg0.getTime());
        html.append("+0000");

        html.append(")/");
        // The result is one JSON string holding the prefix, the time and ")/".
        return new JsonPrimitive(html.toString());
    }
}
