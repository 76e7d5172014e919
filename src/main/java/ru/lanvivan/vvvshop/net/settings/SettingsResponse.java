/*
 * Holds the client's notification settings as Gson decodes them: push, email and sms allow flags
 * as ints, a loyalty points count, an error string and a local push switch. Success is judged only
 * by the error field being null. The object can be turned to and from a JSON string, and load
 * rebuilds it from the locally saved file.
 */
package ru.lanvivan.vvvshop.net.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class SettingsResponse implements AbstractResponse, Serializable
{

    private String error;

    /**
     * Set by the settings task from its allow flag, not by the server. getJsonString writes it
     * into the saved JSON, so load restores it.
     */
    private boolean isPush = true;

    /**
     * This is an Integer rather than an int, so it stays null when the JSON has no such field.
     */
    private Integer loyalty_client_points_count;

    private int push_allow;

    public int get_push_allow()
    {
        return push_allow;
    }

    public int get_email_allow()
    {
        return email_allow;
    }

    public int get_sms_allow()
    {
        return sms_allow;
    }

    public Integer getLoyalty_client_points_count()
    {
        return loyalty_client_points_count;
    }

    private int email_allow;
    private int sms_allow;

    private boolean success;
    private String message;

    public void setSuccess (boolean success)
    {
        this.success = success;
    }

    @Override
    public boolean isSuccess()
    {
        // The success field and setSuccess have no effect here. Any error string, even an empty
        // one, marks the response as failed.
        return this.error == null;
    }

    public String getMessage()
    {
        return this.message;
    }

    public void setMessage(String msg)
    {
        this.message = msg;
    }

    public boolean isPush()
    {
        return this.isPush;
    }

    public void setPush (boolean push)
    {
        this.isPush = push;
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


    public String getJsonString() {

        Gson gson = new Gson();
        String s = gson.toJson(this);

        return s;
    }
    public SettingsResponse fromJsonString(String in) {

        Gson gson = new Gson();
        // Returns a new object instead of filling this one, so the receiver's own fields play no
        // part.
        return gson.fromJson(in, SettingsResponse.class);
    }

    // Restores the last saved settings, or empty defaults when nothing is stored
    public static SettingsResponse load (Context context) {

        String s = FlipcatUtils.readFromFile ("settings_push.json", context);
        SettingsResponse r = new SettingsResponse ();
        // Any non-empty text is parsed and replaces the fresh defaults. If the saved JSON is
        // malformed, Gson throws out of load.
        if (!s.equals("")) r = r.fromJsonString(s);

        return r;

    }

}
