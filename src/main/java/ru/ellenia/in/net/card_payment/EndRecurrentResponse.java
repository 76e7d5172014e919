/*
 * Serializable result object holding a message, an error, a success flag, an order id and a check
 * flag. Gson helpers turn it to and from JSON and restore the last copy saved in alba.json. The
 * task writes that file after a request yields a result and reads it back with load when the
 * request yields nothing.
 */
package ru.ellenia.in.net.card_payment;

import android.content.Context;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class EndRecurrentResponse implements AbstractResponse, Serializable {

    private String message;     // Сообщение ответа
    private String error;       // Ошибка
    private boolean success;    // Состояние запроса
    private String sys_order_id;
    private boolean check;

    public void setSuccess(boolean success) { this.success = success; }

    public void setCheck(boolean check) { this.check = check; }

    /**
     * Success is derived only from error being null; the success field set by setSuccess is not
     * read here, so a reply marked success but carrying an error text reports failure.
     */
    @Override
    public boolean isSuccess() { return this.error == null ? true : false; }

    public String getMessage() { return this.message; }

    public String get_sys_order_id() { return this.sys_order_id; }

    public void setMessage(String message) { this.message = message; }

    public void set_sys_order_id(String order_id) { this.sys_order_id = order_id; }

    @Override
    @Nullable
    public String getErrorMessage() {
        return getError();
    }


    public String getError() { return error; }

    public void setError(String error) { this.error = error; }

    // возвращает строку Json сгенерированную из хранимой опции данного типа
    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    // возвращает объект сгенерированный из данной строки Json
    public EndRecurrentResponse fromJsonString(String s) {
        // This ignores the current object's fields and returns a new object parsed from s with
        // Gson's default field mapping.
        Gson gson = new Gson();
        EndRecurrentResponse webes = gson.fromJson(s, EndRecurrentResponse.class);
        return webes;
    }

    // возвращает объект данного типа, считаный из файла
    public static EndRecurrentResponse load(Context ctx) {

        // The file name matches the one EndRecurrentTask writes after a request that yields a
        // result.
        String responseString = FlipcatUtils.readFromFile("alba.json", ctx);  // Считываем объект из файла
        EndRecurrentResponse response = new EndRecurrentResponse();
        // When the file content is empty, a new response with every field unset is returned
        // instead of a parsed one.
        if ( !responseString.equals("") ) {
            response = response.fromJsonString(responseString);
        }

        return response;
    }

}
