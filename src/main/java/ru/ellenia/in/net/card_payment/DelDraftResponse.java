/*
 * Holds a draft reply and converts it to and from JSON with Gson, so it can be cached in
 * draft.json and restored by load. Its error is a nullable Boolean, and success means only that no
 * error value was set.
 */
package ru.ellenia.in.net.card_payment;

import android.content.Context;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class DelDraftResponse implements AbstractResponse,
        Serializable {

    private String message;
    private boolean success;
    private String sys_order_id;
    /**
     * Boxed so it can be null: null means success, while both true and false mean failure.
     */
    private Boolean error;
    private boolean check;

    public DelDraftResponse() {
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    public String getMessage(){
        return message;
    }

    public String get_sys_order_id(){
        return sys_order_id;
    }

    public void setMessage(String msg){
        message = msg;
    }

    public void set_sys_order_id(String id){
        sys_order_id = id;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        // Returns the message field, not the error flag, so the failure text is whatever was
        // stored as message.
        return message;
    }

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public String getJsonString(){
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }

    /**
     * Reads nothing from this instance; it returns a new object parsed from json.
     */
    public DelDraftResponse fromJsonString(String json){
        Gson gson = new Gson();
        DelDraftResponse response = gson.fromJson(json, DelDraftResponse.class);
        return response;
    }

    /**
     * Reads the cached draft.json. Empty text yields a fresh response whose error is null, so
     * isSuccess returns true for it; otherwise the cached JSON is parsed.
     */
    public static DelDraftResponse load(Context context){
        String responseString = FlipcatUtils.readFromFile("draft.json", context);
        DelDraftResponse response = new DelDraftResponse();
        if(!responseString.equals(""))
            response = response.fromJsonString(responseString);
        return response;
    }
}
