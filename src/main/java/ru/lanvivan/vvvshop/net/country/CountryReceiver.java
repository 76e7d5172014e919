/*
 * Takes the outcome of a country load and stores it in the shared FlipcatModel singleton. A
 * successful response is stored as it is, and a failure stores null before the base class handles
 * the error message.
 */
package ru.lanvivan.vvvshop.net.country;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class CountryReceiver<T extends CountryResponse> extends CommonResultReceiver<T>
        implements NetConstants {

    public CountryReceiver(@NotNull Context context) {
        super(context);
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d("flipcat", "onSuccess (PopularReceiver)");
        FlipcatModel.getInstance().setCountriesResponse(response);
    }

    @Override
    public void onFailure(String errorMessage) {
        AppLog.d("flipcat", "onFailure (PopularReceiver)");
        // Storing null first means the model keeps no earlier country list after a failed load.
        FlipcatModel.getInstance().setCountriesResponse(null);
        super.onFailure(errorMessage);
    }

}
