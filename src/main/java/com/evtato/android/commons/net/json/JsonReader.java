/*
 * Implements ResponseReader with Gson. The constructor builds one Gson instance from the caller's
 * type adapters plus a fallback Date deserializer, and the read methods deserialize a stream or
 * string into the requested type. Gson parse errors are rethrown as ResponseErrorException, so
 * callers handle a single exception type. Dates are first tried as yyyy-MM-dd, then as HH:mm, and
 * otherwise become the current time.
 */
package com.evtato.android.commons.net.json;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.AbstractResponse;
import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.ResponseReader;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class JsonReader<T extends AbstractResponse> implements ResponseReader<T> {

    /**
     * Built once in the constructor and shared by all read calls.
     */
    private final Gson mGson;
    private static final String TAG = JsonReader.class.getName();

    /**
     * Static formats shared by every instance and used by DefaultDateDeserializer.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat SIMPLE_TIME_FORMAT = new SimpleDateFormat("HH:mm");

    /**
     * Registers no custom adapters, only the default Date deserializer.
     */
    public JsonReader() {
        this(null);
    }

    /**
     * Each map entry becomes the adapter for its key type. Unless the map already has a Date.class
     * entry, DefaultDateDeserializer is added so every Date field can be parsed; a null map counts
     * as empty.
     */
    public JsonReader(Map<Type, JsonDeserializer> deserializers) {
        GsonBuilder builder = new GsonBuilder();
        if (deserializers != null) {
            for (Map.Entry<Type, JsonDeserializer> d : deserializers.entrySet()) {
                builder.registerTypeAdapter(d.getKey(), d.getValue());
            }
        }
        if (deserializers == null || !deserializers.containsKey(Date.class)) {
            builder.registerTypeAdapter(Date.class, new DefaultDateDeserializer());
        }
        mGson = builder.create();
    }


    /**
     * Decodes with the platform default charset and leaves src open for the caller.
     * JsonParseException, including Gson's syntax and I/O subclasses, becomes
     * ResponseErrorException with the same message.
     */
    @Override
    public T read(@NotNull InputStream src, @NotNull Type type) throws ResponseErrorException {
        final InputStreamReader jsonReader = new InputStreamReader(src);
        try {
            T response = mGson.fromJson(jsonReader, type);
            return response;
        } catch (JsonParseException e) {
            throw new ResponseErrorException(e.getMessage(), e);
        }
    }

    @Override
    public T read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
        try{
            T response = mGson.fromJson(src,type);
            return response;
        } catch (JsonParseException e) {
            throw new ResponseErrorException(e.getMessage(), e);
        }
    }
    @Override
    public T read(@NotNull InputStream src,String message, @NotNull Type type) throws ResponseErrorException {
        return null;
    }


    /**
     * Reads line by line and ends each line with \n, so "a\r\nb" becomes "a\nb\n" and an empty
     * stream gives "". The stream is closed in every case, and a read error becomes
     * ResponseErrorException.
     */
    private static String convertStreamToString(@NotNull InputStream is) throws ResponseErrorException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading input stream", e);
            throw new ResponseErrorException("Failed to read input stream");
        } finally {
            close(is);
        }
        return sb.toString();
    }
    /**
     * Accepts null and ignores IOException, so a failed close in convertStreamToString's finally
     * cannot replace its result or its exception.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    private static class DefaultDateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // getAsString accepts JSON strings and numbers alike.
            final String s = jsonElement.getAsString();
            final Date date;
            try {
                // parse reads from the start and may stop before the end, so text that begins with
                // a yyyy-MM-dd date parses as that date.
                date = SIMPLE_DATE_FORMAT.parse(s);
            } catch (ParseException e) {
                // Logged as an error even when the time fallback below succeeds.
                AppLog.e(TAG, "Failed to parse date from "+s, e);
                try {
                    // A time such as 14:30 parses to that time on the epoch day in the default
                    // time zone.
                    return SIMPLE_TIME_FORMAT.parse(s);
                } catch (ParseException e1) {
                    // Text matching neither pattern gives the current time instead of an error.
                    return new Date();
                }
            }
            return date;
        }
    }
}
