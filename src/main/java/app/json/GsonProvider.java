/*
 * Supplies two lazily built Gson instances that convert the app's date wrapper types and
 * java.util.Date to and from JSON strings using SimpleDateFormat patterns. Each adapter formats
 * the wrapped Date on output and parses it on input, returning null rather than failing when the
 * text does not match. The two instances differ only in the DateValue pattern: getGson uses the
 * date-time pattern and getCompactGson the dash date pattern. ApiClientFactory plugs getGson into
 * Retrofit.
 */
package app.json;

import app.json.model.DateTimeValue;
import app.json.model.DateValue;
import app.json.model.TimeValue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GsonProvider {

    /**
     * In SimpleDateFormat letters MM is month and mm is minute, so changing the case of a letter
     * quietly changes which field it reads.
     */
    public static final String DATE_FORMAT_SLASH = "dd/MM/yyyy";
    public static final String DATE_FORMAT_DASH = "dd-MM-yyyy";
    public static final String TIME_FORMAT = "HH:mm:ss";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Created on the first getGson call and reused afterwards; nothing resets it.
     */
    private static Gson gson;

    private static Gson compactGson;

    /**
     * Built on the first call and reused afterwards. Each adapter keeps one SimpleDateFormat
     * shared by every conversion through this instance, used by one thread at a time.
     */
    public static Gson getGson() {
        // Because DateValue ends up with the date-time pattern here, a DateValue sent as a bare
        // date runs out of text where the space and time are expected, so parsing fails and the
        // field becomes null.
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(DateValue.class, new DateValueAdapter(DATE_FORMAT_DASH));
            // the later registration for DateValue takes precedence
            gsonBuilder.registerTypeAdapter(DateValue.class, new DateValueAdapter(DATE_TIME_FORMAT));
            gsonBuilder.registerTypeAdapter(TimeValue.class, new TimeAdapter(TIME_FORMAT));
            gsonBuilder.registerTypeAdapter(DateTimeValue.class, new DateTimeAdapter(DATE_TIME_FORMAT));
            gsonBuilder.registerTypeAdapter(Date.class, new DateAdapter(DATE_TIME_FORMAT));
            gson = gsonBuilder.create();
        }
        return gson;
    }

    /**
     * Differs from getGson only in DateValue, which uses dd-MM-yyyy here; a dash date followed by
     * a time still parses because DateFormat.parse ignores text after the pattern, and the time is
     * dropped.
     */
    public static Gson getCompactGson() {
        if (compactGson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(DateValue.class, new DateValueAdapter(DATE_FORMAT_DASH));
            gsonBuilder.registerTypeAdapter(TimeValue.class, new TimeAdapter(TIME_FORMAT));
            gsonBuilder.registerTypeAdapter(DateTimeValue.class, new DateTimeAdapter(DATE_TIME_FORMAT));
            gsonBuilder.registerTypeAdapter(Date.class, new DateAdapter(DATE_TIME_FORMAT));
            compactGson = gsonBuilder.create();
        }
        return compactGson;
    }

    /**
     * Handles plain java.util.Date fields; both instances give it the date-time pattern.
     */
    public static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        /**
         * SimpleDateFormat changes its internal state while formatting and parsing, which is why
         * every method that touches it is synchronized on the adapter.
         */
        SimpleDateFormat formatter = null;

        public DateAdapter(String dateFormat) {
            formatter = new SimpleDateFormat(dateFormat);
        }

        @Override
        public synchronized JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(formatter.format(src));
        }

        /**
         * Returning null lets one bad field stay null while the rest of the object still
         * deserializes; JSON that is not a primitive still throws from getAsJsonPrimitive.
         */
        @Override
        public synchronized Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            Date date;
            try {
                // Parsing is lenient by default, so an out-of-range day or month rolls over
                // instead of failing, and the device's default time zone applies.
                date = formatter.parse(json.getAsJsonPrimitive().getAsString());
            } catch (ParseException e) {
                return null;
            }

            return date;
        }
    }

    /**
     * Same shape as DateAdapter, but it wraps the parsed Date in a DateTimeValue and formats the
     * Date held by src on output.
     */
    public static class DateTimeAdapter implements JsonSerializer<DateTimeValue>, JsonDeserializer<DateTimeValue> {

        SimpleDateFormat formatter = null;

        public DateTimeAdapter(String dateFormat) {
            formatter = new SimpleDateFormat(dateFormat);
        }

        @Override
        public synchronized JsonElement serialize(DateTimeValue src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(formatter.format(src.getDate()));
        }

        @Override
        public synchronized DateTimeValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            Date date;
            // Created before parsing and dropped if parsing fails, so a wrapper without a date is
            // never returned.
            DateTimeValue value = new DateTimeValue();
            try {
                date = formatter.parse(json.getAsJsonPrimitive().getAsString());
                value.setDate(date);
            } catch (ParseException e) {
                return null;
            }
            return value;
        }
    }

    /**
     * The pattern holds only the time of day, so a parsed value like 08:30:00 yields a Date on the
     * epoch day in the device's time zone, and only its hour, minute and second carry meaning.
     */
    public static class TimeAdapter implements JsonSerializer<TimeValue>, JsonDeserializer<TimeValue> {

        SimpleDateFormat formatter = null;

        public TimeAdapter(String timeFormat) {
            formatter = new SimpleDateFormat(timeFormat);
        }

        @Override
        public synchronized JsonElement serialize(TimeValue src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(formatter.format(src.getDate()));
        }

        @Override
        public synchronized TimeValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            Date date;
            TimeValue time = new TimeValue();
            try {
                date = formatter.parse(json.getAsJsonPrimitive().getAsString());
                time.setDate(date);
            } catch (ParseException e) {
                return null;
            }
            return time;
        }
    }

    /**
     * The pattern passed in decides the format. getGson gives this adapter the
     * date-time pattern.
     */
    public static class DateValueAdapter implements JsonSerializer<DateValue>, JsonDeserializer<DateValue> {

        SimpleDateFormat formatter = null;

        public DateValueAdapter(String dateFormat) {
            formatter = new SimpleDateFormat(dateFormat);
        }

        @Override
        public synchronized JsonElement serialize(DateValue src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(formatter.format(src.getDate()));
        }

        /**
         * Mirrors the other adapters: it builds a fresh DateValue for each call and returns null
         * on a parse failure.
         */
        @Override
        public synchronized DateValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            Date date;
            DateValue dateValue = new DateValue();
            try {
                date = formatter.parse(json.getAsJsonPrimitive().getAsString());
                dateValue.setDate(date);
            } catch (ParseException e) {
                return null;
            }
            return dateValue;
        }
    }
}
