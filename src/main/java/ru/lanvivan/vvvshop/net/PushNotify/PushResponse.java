package ru.lanvivan.vvvshop.net.PushNotify;

import android.content.Context;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class PushResponse implements AbstractResponse, Serializable
{
    private String error;
    private boolean success;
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

    public String getMessage()
    {
        return this.message;
    }

    public void setMessage(String msg)
    {
        this.message = msg;
    }

    public String getJsonString() {

        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public PushResponse fromJsonString(String in) {

        Gson gson = new Gson();
        return gson.fromJson(in, PushResponse.class);
    }

    // Restores the last saved reply, or an empty one when nothing is stored
    public static PushResponse load (Context context) {

        String s = FlipcatUtils.readFromFile ("push_notification.json", context);
        PushResponse r = new PushResponse ();
        if (!s.equals("")) r = r.fromJsonString(s);

        return r;
    }
}
