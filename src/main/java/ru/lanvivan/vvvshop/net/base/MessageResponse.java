package ru.lanvivan.vvvshop.net.base;

import android.content.Context;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.lanvivan.vvvshop.other.FlipcatUtils;

/**
 * Reply of the cabinet's calls (registration, log-in password, notification switches): the server's
 * error or message. Its task keeps it in a file; each reply's load() restores it from there.
 */
public class MessageResponse implements AbstractResponse, Serializable
{
    private String error;
    private String message;

    @Override
    public boolean isSuccess()
    {
        return this.error == null;
    }

    @Override
    @Nullable
    public String getErrorMessage()
    {
        return this.getError ();
    }

    public String getError()
    {
        return this.error;
    }

    public void setError (String error)
    {
        this.error = error;
    }

    public void setMessage(String msg)
    {
        this.message = msg;
    }

    public String getJsonString() {

        Gson gson = new Gson();
        return gson.toJson(this);
    }

    // Restores the last saved reply, or an empty one when nothing is stored
    protected static <T extends MessageResponse> T load (Context context, String filename, Class<T> type) {

        String s = FlipcatUtils.readFromFile (filename, context);
        if (!s.equals("")) return new Gson().fromJson(s, type);
        try {
            return type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
