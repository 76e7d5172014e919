/*
 * Stand-in for igor.shutrov.LoadScrollListener, a small outside list helper that no registry serves.
 * Working replacement, written from its subclass CatalogsScrollListener: it listens to the list's scrolling
 * and calls load() when the last rows come near; a subclass's load() asks for the next page and calls
 * super.load(), which marks loading so that load() is not called again until stop().
 */
package igor.shutrov.LoadScrollListener;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadScrollListener implements AbsListView.OnScrollListener {

    /** Rows left below the visible ones when the next page is asked for, if the caller gives none. */
    private static final int DEFAULT_VISIBLE_THRESHOLD = 5;

    private final int visibleThreshold;
    private boolean loading;

    public LoadScrollListener(Context context, int visibleThreshold, ListView listView) {
        this.visibleThreshold = visibleThreshold;
        listView.setOnScrollListener(this);
    }

    public LoadScrollListener(Context context, ListView listView) {
        this(context, DEFAULT_VISIBLE_THRESHOLD, listView);
    }

    /** Called near the list's end; marks that loading goes on. */
    public void load() {
        loading = true;
    }

    /** Loading has ended: the next scroll near the end calls load() again. */
    public void stop() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount - visibleThreshold) {
            load();
        }
    }
}
