/*
 * Delivers the log-in result to a screen. Only when the fragment given is a
 * RegistrationActivityFragment is it updated and redrawn; in every other case, including a null
 * fragment, the result is only logged.
 */
package ru.lanvivan.vvvshop.net.Authentification;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.RegistrationActivityFragment;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;

/**
 * Result of the log-in: the registration screen shows it; elsewhere (the silent log-in at start) it is only logged.
 */
public class AuthentificationReceiver<T extends AuthentificationResponse> extends CommonResultReceiver<T> implements
        NetConstants
{
    /**
     * May be any DetailFragment or null; instanceof is false for null, so only logging happens.
     */
    private DetailFragment frag;

    public AuthentificationReceiver(@NotNull Context context, DetailFragment frag)
    {
        super(context);
        this.frag = frag;
    }

    @Override
    public void onSuccess(T result)
    {
        AppLog.d("flipcat", "onSuccess (AuthentificationReceiver)");
        // The response is stored before updateViews() so the redraw reads the new state.
        if (frag instanceof RegistrationActivityFragment) {
            ((RegistrationActivityFragment) frag).setARResponse(result);
            frag.updateViews();
        }
    }

    @Override
    public void onFailure(String error)
    {
        AppLog.d("flipcat", "onFailure (AuthentificationReceiver) " + error);
        // Clears any earlier response before setting the error, so the screen cannot show an old
        // success next to the new failure.
        if (frag instanceof RegistrationActivityFragment) {
            ((RegistrationActivityFragment) frag).setARResponse(null);
            ((RegistrationActivityFragment) frag).setError(error);
            frag.updateViews();
        }
    }
}
