package ru.lanvivan.vvvshop.net.EmailNotify;

import android.content.Context;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class EmailResponse implements AbstractResponse, Serializable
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

    public EmailResponse fromJsonString(String in) {

        Gson gson = new Gson();
        return gson.fromJson(in, EmailResponse.class);
    }

    // Restores the last saved reply, or an empty one when nothing is stored
    public static EmailResponse load (Context context) {

        String s = FlipcatUtils.readFromFile ("email_notification.json", context);
        EmailResponse r = new EmailResponse ();
        if (!s.equals("")) r = r.fromJsonString(s);

        return r;
    }
}
