/*
 * Keeps the paging state for a list of catalogs inside one scope. Each time the fragment starts,
 * it either asks for catalogs or redraws from the cached array. onCreate takes the scope id from
 * the "id" argument and begins at offset 0 with a page size of 10. onCreateView drops the cached
 * array, so after every fresh view onStart goes to startCatalogsTask rather than updateViews. The
 * getters and setters expose these values to other code, and stopLoading passes a stop to the
 * scroll listener.
 */
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import ru.ellenia.in.net.catalogs.CatalogsResponse;
import ru.ellenia.in.other.CatalogsScrollListener;
import ru.ellenia.in.ui.ScopesActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class CatalogsFragment extends SherlockFragment implements NetConstants {

    private ScopesActivity activity;
    private ListView catalogsListView;
    private long scopeId;
    private CatalogsResponse.Catalog[] catalogsArray;
    private CatalogsScrollListener catalogsScrollListener;
    private int offset;
    private int limit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ScopesActivity) getActivity();
        // getArguments() must not be null here; a Bundle without an "id" entry yields 0.
        scopeId = getArguments().getLong("id");
        offset = 0;
        limit = 10;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.catalogs_fragment, null);
        // Clearing the cache here is what makes onStart request data again for each newly created
        // view.
        setCatalogsArray(null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getCatalogsArray() == null) {
            startCatalogsTask((int) scopeId, offset, limit, true);
        } else
            updateViews();

    }

    public void startCatalogsTask(int scope_id, int offset, int limit, boolean isFirstTime) {
    }

    public void updateViews() {
    }

    public void stopLoading() {
        // Does nothing while no scroll listener has been assigned.
        if (catalogsScrollListener != null)
            catalogsScrollListener.stop();
    }

    public int getScopeId() {
        return (int) scopeId;
    }

    public void setScopeId(long scopeId) {
        this.scopeId = scopeId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public CatalogsResponse.Catalog[] getCatalogsArray() {
        return catalogsArray;
    }

    public void setCatalogsArray(CatalogsResponse.Catalog[] catalogsArray) {
        this.catalogsArray = catalogsArray;
    }
}
