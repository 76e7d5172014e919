package ru.ellenia.in.net.base;

import com.google.gson.JsonDeserializer;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.AbstractResponse;
import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a JSON reply and keeps a copy of it in a cache file,
 * from which the reply can be read again later.
 */
public class BaseJSONReader<T extends AbstractResponse> extends JsonReader<T> {

    private static final String TAG = BaseJSONReader.class.getName();
    private static final String ENCODING = "UTF-8";

    public BaseJSONReader() {
        super();
    }

    public BaseJSONReader(Map<Type, JsonDeserializer> deserializers) {
        super(deserializers);
    }

    /**
     * Saves the reply body to the file and parses it.
     *
     * @param filename full path of the cache file
     * @param stream   reply body
     * @param type     response class
     * @return the parsed response
     */
    public BaseJSONResponse readToFile(@NotNull String filename, @NotNull InputStream stream, @NotNull Type type)
            throws IOException, ResponseErrorException {
        String json = readAll(stream);
        File file = new File(filename);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(json.getBytes(ENCODING));
        } finally {
            out.close();
        }
        return (BaseJSONResponse) read(json, type);
    }

    /**
     * Parses the cached copy of a reply.
     *
     * @param filename full path of the cache file
     * @param type     response class
     * @return the response, or null if there is no readable cache file
     */
    @Nullable
    public T getResponse(@NotNull String filename, @NotNull Type type) {
        File file = new File(filename);
        if (!file.exists()) {
            return null;
        }
        try {
            return read(readAll(new FileInputStream(file)), type);
        } catch (IOException e) {
            AppLog.e(TAG, "Failed to read " + filename + ": " + e.getMessage());
        } catch (ResponseErrorException e) {
            AppLog.e(TAG, "Failed to parse " + filename + ": " + e.getMessage());
        }
        return null;
    }

    private static String readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        try {
            while ((count = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
        } finally {
            stream.close();
        }
        return buffer.toString(ENCODING);
    }
}
