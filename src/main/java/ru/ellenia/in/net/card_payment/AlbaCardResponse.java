/*
 * Holds the server's reply to an order-draft request and converts it to and from JSON with Gson,
 * so a reply can be cached in alba.json and read back by load. Success depends only on whether an
 * error string is set; the success and check fields are not consulted.
 */
package ru.ellenia.in.net.card_payment;

import android.content.Context;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class AlbaCardResponse implements AbstractResponse,
        Serializable {

    private String message;
    private boolean success;
    private int order_id;
    private String sys_order_id;
    private boolean check;
    /**
     * Error text from the server or the task; null means success and any other value, even an
     * empty string, means failure.
     */
    private String error;

    public AlbaCardResponse() {
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Only error decides the result: a reply with success=false but no error still returns true
     * here.
     */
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
        return getError();
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    /**
     * Every field, including success and check, goes into the JSON, so the cached copy keeps them
     * all.
     */
    public String getJsonString(){
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }

    /**
     * Reads nothing from this instance; it returns a new object parsed from json.
     */
    public AlbaCardResponse fromJsonString(String json){
        Gson gson = new Gson();
        AlbaCardResponse response = gson.fromJson(json, AlbaCardResponse.class);
        return response;
    }

    /**
     * Loads the cached reply from alba.json. When the file text is empty, a blank response with a
     * null error is returned, and otherwise the cached JSON is parsed.
     */
    public static AlbaCardResponse load(Context context){
        String responseString = FlipcatUtils.readFromFile("alba.json", context);
        AlbaCardResponse response = new AlbaCardResponse();
        if(!responseString.equals(""))
            response = response.fromJsonString(responseString);
        return response;
    }
}
