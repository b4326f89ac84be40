package app.rda.date;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateSerializer implements JsonSerializer<Date> {
    @Override
    public JsonElement serialize(Date arg0, Type arg1, JsonSerializationContext arg2) {
        StringBuilder html = new StringBuilder();
        html.append("/Date(");

        // SimpleDateFormat isn't thread-safe, so a new one is built on each call rather than
        // shared.
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String s = dFormat.format(arg0);
        html.append(s);

        html.append(")/");
        // The result is one JSON string holding the prefix, the formatted time and ")/".
        return new JsonPrimitive(html.toString());
    }
}
