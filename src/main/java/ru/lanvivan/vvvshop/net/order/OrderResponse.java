/*
 * Holds the result of sending an order: error, success text and order id. The Context is transient
 * and is used only to build a fallback error message.
 */
package ru.lanvivan.vvvshop.net.order;

import android.content.Context;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.lanvivan.vvvshop.R;

/**
 * Reply of /api/cart_template_order: the message to show and the id of the stored order.
 */
public class OrderResponse implements AbstractResponse, Serializable {

    /**
     * Transient, so an instance built by Gson has none; setContext must be called before
     * getErrorMessage is used when error is null.
     */
    private transient Context context;

    private String error;
    private String success;
    private String order_id;

    public OrderResponse(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSuccess() {
        // Both conditions must hold. For example, a reply with an order_id but no "success" key
        // fails.
        return error == null && success != null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        // When the server gave no error, the failure reads as the generic order_problem string.
        return error != null ? error : context.getString(R.string.order_problem);
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
