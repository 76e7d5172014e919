/*
 * Receives the outcome of a categories load. On success it stores the response in the FlipcatModel
 * singleton and refreshes the attached DetailFragment; on failure it clears the stored response
 * and shows a repeat dialog before the base failure handling. setFragment must be called before
 * any result arrives, because both callbacks use the fragment.
 */
package ru.lanvivan.vvvshop.net.categories;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;

@SuppressWarnings("unchecked")
public class CategoriesReceiver<T extends CategoriesResponse> extends CommonResultReceiver<T> implements NetConstants {
    private DetailFragment fragment;

    public CategoriesReceiver(@NotNull Context context) {
        super(context);
    }

    public void setFragment(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("flipcat", "onSuccess (PopularReceiver)");
        FlipcatModel.getInstance().setCategoriesResponse(result);
        fragment.updateViews();
    }

    @Override
    public void onFailure(String errorMessage) {
        AppLog.d("flipcat", "onFailure (PopularReceiver)");
        FlipcatModel.getInstance().setCategoriesResponse(null);
        fragment.showRepeatDialog();
        // Base handling runs last, after the model is cleared and the dialog requested.
        super.onFailure(errorMessage);
    }



}
