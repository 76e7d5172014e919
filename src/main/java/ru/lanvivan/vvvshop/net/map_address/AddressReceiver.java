/*
 * Base for callers of the address task. A success is forwarded to the abstract onSuccessAddresses
 * that subclasses implement, while failures go to the inherited handler.
 */
package ru.lanvivan.vvvshop.net.map_address;

import android.app.Activity;
import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;

public abstract class AddressReceiver<T extends AddressResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final Activity activity;

    /**
     * The context must be an Activity, or the cast throws.
     */
    public AddressReceiver(@NotNull Context context) {
        super(context);
        activity = (Activity) context;
    }

    @Override
    public void onSuccess(T response) {
        onSuccessAddresses(response);
    }

    @Override
    public void onFailure(String msg) {
        super.onFailure(msg);
    }

    abstract public void onSuccessAddresses(AddressResponse response);

}
