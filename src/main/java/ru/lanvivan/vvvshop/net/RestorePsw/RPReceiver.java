/*
 * Routes the result of a password-restore request to the restore fragment, which stores it and
 * redraws.
 */
package ru.lanvivan.vvvshop.net.RestorePsw;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.fragments.RestorePswFrag;

public class RPReceiver<T extends RPResponse> extends CommonResultReceiver<T> implements
        NetConstants
{
    private RestorePswFrag frag;

    public RPReceiver(@NotNull Context context, RestorePswFrag frag)
    {
        super(context);
        this.frag = frag;
    }

    @Override
    public void onSuccess(T result)
    {
        AppLog.d("flipcat", "onSuccess (RPReceiver)");
        // Setting the response before updateViews lets the redraw reflect the reply just received.
        frag.setResponse(result);
        frag.updateViews();
    }

    @Override
    public void onFailure(String error)
    {
        AppLog.d("flipcat", "onFailure (RPReceiver)");
        // Clearing the response leaves only the error text for the fragment to show.
        frag.setResponse(null);
        frag.setError(error);
        frag.updateViews();

    }
}
