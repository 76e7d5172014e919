/*
 * Passes the result of a registration request to the registration fragment, which keeps it and
 * refreshes its views.
 */
package ru.lanvivan.vvvshop.net.Registration;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.RegistrationActivityFragment;

public class RegReceiver<T extends RegResponse> extends CommonResultReceiver<T> implements
        NetConstants
{
    private RegistrationActivityFragment frag;

    public RegReceiver(@NotNull Context context, RegistrationActivityFragment frag)
    {
        super(context);
        this.frag = frag;
    }

    @Override
    public void onSuccess(T result)
    {
        AppLog.d("flipcat", "onSuccess (RegReceiver)");
        // Saving the response first lets updateViews show the registration outcome just received.
        frag.setResponse(result);
        frag.updateViews();
    }

    @Override
    public void onFailure(String error)
    {
        AppLog.d("flipcat", "onFailure (RegReceiver)");
        // The response is cleared so the fragment shows the error message and nothing left from an
        // earlier attempt.
        frag.setResponse(null);
        frag.setError(error);
        frag.updateViews();
    }
}
