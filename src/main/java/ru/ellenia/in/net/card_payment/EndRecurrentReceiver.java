/*
 * Receives the result of the recurrent-change task: success refreshes the CardActivity given to
 * the constructor, failure is only logged, and the constructor's intent is kept in a field.
 */
package ru.ellenia.in.net.card_payment;

import android.content.Context;
import android.content.Intent;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.CardActivity;
import ru.lanvivan.vvvshop.net.NetConstants;

public class EndRecurrentReceiver<T extends EndRecurrentResponse> extends CommonResultReceiver <T>  implements NetConstants {

    private CardActivity activity;
    Intent _intent;


    public EndRecurrentReceiver(@NotNull Context context, CardActivity activity, Intent intent) {

        super(context);
        this.activity = activity;
        this._intent = intent;

    }


    @Override
    public void onSuccess(T response) {

        AppLog.d("flipcat", "onSuccess (EndRecurrentResponse)");

        // activity may be null, in which case a success result has no visible effect.
        if ( activity != null ) {

            /*
                Если всё ок обновим представление в карт активити
            */

            activity.UpdateView();

        }

    }

    @Override
    public void onFailure(String error) {
        AppLog.d("flipcat", "onFailure (AlbaReceiver)");
    }


}
