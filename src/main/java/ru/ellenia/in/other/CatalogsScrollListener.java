/*
 * Loads more catalogs as a list view scrolls. When the base listener calls load, this checks the
 * ScopesActivity's catalogs response. While the fragment's catalog count differs from the reported
 * total, it starts the fragment's catalogs task with the fragment's current scope, offset and
 * limit.
 */
package ru.ellenia.in.other;

import android.content.Context;
import android.widget.ListView;

import igor.shutrov.LoadScrollListener.LoadScrollListener;

import ru.ellenia.in.net.catalogs.CatalogsResponse;
import ru.ellenia.in.ui.ScopesActivity;
import ru.ellenia.in.ui.fragments.CatalogsFragment;

public class CatalogsScrollListener extends LoadScrollListener {

    private Context context;
    private CatalogsFragment fragment;

    /**
     * Leaves context and fragment unset; load needs the other constructor.
     */
    public CatalogsScrollListener(Context context, int visible, ListView listView) {
        super(context, visible, listView);
    }

    public CatalogsScrollListener(Context context, ListView listView, CatalogsFragment fragment) {
        super(context, listView);
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void load() {
        // The context must be a ScopesActivity; until it holds a response, nothing loads.
        CatalogsResponse response = ((ScopesActivity) context).getCatalogsResponse();
        if (response != null) {
            if (fragment.getCatalogsArray().length != ((ScopesActivity)context).getCatalogsResponse().getTotal_count()) {
                // The base load runs before the task starts; once the counts match, neither runs.
                super.load();

                fragment.startCatalogsTask( fragment.getScopeId(),  fragment.getOffset(),  fragment.getLimit(), false);
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
    }
}
