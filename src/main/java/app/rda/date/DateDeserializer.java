package app.rda.date;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) {
        String value = element.getAsString();
        Pattern pattern = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
        Matcher matcher = pattern.matcher(value);
        // The whole string must match. "/Date(1000+0100)/" and "/Date(1000)/" give 1000 ms past
        // the epoch, and "/Date(-1000)/" 1000 ms before it.
        if (matcher.matches()) {
            // Date is of format /Date(msec-UTC+offset)/; the offset is ignored here.
            String data = matcher.group(1);
            // More than 19 digits overflows long and throws NumberFormatException.
            long msec = Long.parseLong(data);
            return new Date(msec /* msec-UTC */);
        }
        throw new JsonParseException("Not a date: " + value);
    }
}
