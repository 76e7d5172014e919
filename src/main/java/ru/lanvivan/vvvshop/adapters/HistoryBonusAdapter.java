/*
 * Binds a list of bonus-history entries to a RecyclerView. A null entry stands for a loading row
 * with a progress bar, and every other entry becomes a row showing a date, a comment and a signed
 * amount. When the list uses a LinearLayoutManager, the constructor installs a scroll listener
 * that calls the OnLoadMoreListener once the end comes near, then sets the loading flag. The flag
 * stays set until setLoaded is called, so the caller must call setLoaded after updating the items
 * list or no further load is ever requested. setLoad sets the flag ahead of time to hold requests
 * back.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.HistoryBonus.HistoryBonusItem;
import ru.lanvivan.vvvshop.ui.customview.MyRecyclerView;

public class HistoryBonusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType: ITEM_LOADING for null entries, ITEM_HISTORY for
     * real ones.
     */
    public static final int ITEM_LOADING = 0;
    public static final int ITEM_HISTORY = 1;

    private List<HistoryBonusItem> items;
    private Context context;

    /**
     * True while a page load is in flight; it keeps the scroll listener from calling onLoadMore
     * again.
     */
    private boolean loading;

    /**
     * How many rows before the end a load is triggered.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    private OnLoadMoreListener onLoadMoreListener;

    public class RecyclerViewHolders extends RecyclerView.ViewHolder {

        public TextView tvDate;
        public TextView tvComment;
        public TextView tvCount;

        public RecyclerViewHolders(View itemView) {
            super(itemView);

            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvComment = (TextView) itemView.findViewById(R.id.tvComment);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
        }
    }

    public HistoryBonusAdapter(Context context, List<HistoryBonusItem> items, MyRecyclerView recyclerView) {

        this.items = items;
        this.context = context;

        // Without a LinearLayoutManager no scroll listener is added, so onLoadMore is never
        // triggered.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items, a last visible position of 15 and a threshold of 5,
                    // 20 <= 15 + 5 holds and a load starts; at position 14 it does not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so a listener added later still
                        // needs setLoaded before it fires.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? ITEM_HISTORY : ITEM_LOADING;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerViewHolders viewHolder;
        View layoutView;

        if(viewType == ITEM_HISTORY) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_bonus_item, null);
            viewHolder = new RecyclerViewHolders(layoutView);
        } else {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        String str;
        // The cast before the type check also holds for loading rows, because ProgressViewHolder
        // extends RecyclerViewHolders.
        final RecyclerViewHolders rvh = (RecyclerViewHolders) holder;
        if (getItemViewType(position) == ITEM_HISTORY) {
            HistoryBonusItem item = items.get(position);

            str = item.getDate();
            try {
                // Reformats a day-month-year date from dashes to dots, keeping the same field
                // order; if parsing fails, tvDate keeps whatever text it had.
                Date date = new SimpleDateFormat("dd-MM-yyyy").parse(str);
                String newstring = new SimpleDateFormat("dd.MM.yyyy").format(date);
                newstring.replace("-", ".");
                rvh.tvDate.setText(newstring);
            } catch (ParseException e) {
                e.printStackTrace();

            }

          // A null comment falls back to the operation type text.
          if (item.getComment() != null)
           rvh.tvComment.setText(item.getComment());
            else
          rvh.tvComment.setText(item.getTypeOp());



            // A positive amount is shown in green with a leading plus, e.g. "50" becomes "+50";
            // zero and negative amounts are shown in red as given. A non-numeric count throws
            // NumberFormatException.
            if (Integer.parseInt(item.getCount())>0)
            {
                rvh.tvCount.setTextColor(Color.GREEN);
                rvh.tvCount.setText("+" + item.getCount());
            } else
            {
                rvh.tvCount.setTextColor(Color.RED);
                rvh.tvCount.setText(item.getCount());
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }


    public class ProgressViewHolder extends RecyclerViewHolders {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);


            progressBar = (ProgressBar) itemView.findViewById(R.id.pbLoading);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setLoad() {
        loading = true;
    }

    public void setLoaded() {
        loading = false;
    }
}
