/*
 * Receives order-draft results when its context is a CardActivity. Success is only logged. On
 * failure it re-enables the button of the top fragment, but only if that fragment is an
 * InfoFragment.
 */
package ru.ellenia.in.net.card_payment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.CardActivity;
import ru.ellenia.in.ui.fragments.InfoFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

public class AlbaCard_Receiver<T extends AlbaCardResponse> extends CommonResultReceiver<T> implements NetConstants {
    private CardActivity activity;

    public AlbaCard_Receiver(@NotNull Context context) {
        super(context);
        // Any other kind of context leaves activity null, so both callbacks then only log.
        this.activity = context instanceof CardActivity ? (CardActivity) context : null;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("flipcat", "onSuccess (AlbaCardReceiver)");
        if(activity != null){

        }
    }

    @Override
    public void onFailure(String s) {
        AppLog.d("flipcat", "onFailure (AlbaReceiver)");
        // Re-enabling happens only on failure; onSuccess changes no UI.
        enableButton();
    }

    private void enableButton(){
        if(activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();

            // The last entry in the fragment manager's list is taken as the top fragment; with an
            // empty list the index is -1 and get throws.
            Fragment fragment = fm.getFragments().get(fm.getFragments().size() - 1);
            if (fragment != null) {
                // Other fragment types are left unchanged.
                if (fragment instanceof InfoFragment) {
                    ((InfoFragment) fragment).enabledButton(true);
                }
            }
        }
    }
}
