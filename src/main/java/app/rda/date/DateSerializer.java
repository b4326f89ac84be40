package app.rda.date;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public final class DateSerializer implements JsonSerializer<Date> {
    @Override
    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
        StringBuilder sb = new StringBuilder();
        sb.append("/Date(");

        // Milliseconds since the epoch, which are UTC, with a zero offset: what DateDeserializer
        // reads back.
        sb.append(date.getTime());
        sb.append("+0000");

        sb.append(")/");
        // The result is one JSON string holding the prefix, the time and ")/".
        return new JsonPrimitive(sb.toString());
    }
}
