/*
 * Gives a JSON reader typed to SettingsResponse. Both overrides delegate straight to JsonReader,
 * for a stream or a string, so decoding and ResponseErrorException come from the base class.
 */
package ru.lanvivan.vvvshop.net.settings;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class SettingsReader extends JsonReader<SettingsResponse>
{
    @Override
    public SettingsResponse read (@NotNull InputStream inputStream, @NotNull Type type) throws ResponseErrorException
    {
        return super.read (inputStream, type);
    }

    @Override
    public SettingsResponse read (@NotNull String s, @NotNull Type type) throws ResponseErrorException
    {
        return super.read (s, type);
    }
}
