/*
 * Abstract grid adapter whose position 0 is a header of up to three recently viewed catalogs, and
 * whose remaining positions show categories, each shifted by one. Header cards are filled from the
 * History entries through HistoryDBFacade lookups. Taps on those cards call openHistoryItem with
 * the catalog's sid, "display all" calls openMoreHistory, and category taps call openCategory, all
 * three left to a subclass. The constructor hands the context to the FlipcatModel singleton, which
 * later loads every image.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.HistoryDBFacade;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.History;

public abstract class NewFlipcatGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivHistoryItem1;
        public ImageView ivHistoryItem2;
        public ImageView ivHistoryItem3;

        public CardView cvEmptyHistory;
        public SquareCardView cvHistoryItem1;
        public SquareCardView cvHistoryItem2;
        public SquareCardView cvHistoryItem3;
        public TextView tvDisplayAll;

        /**
         * Holds the header's "display all" text, the empty-history card and three square cards
         * with their images.
         */
        public HeaderViewHolder(View v)
        {
            super(v);

            tvDisplayAll = (TextView) v.findViewById(R.id.tvDisplayAll);

            cvEmptyHistory = (CardView) v.findViewById(R.id.cvEmptyHistory);

            cvHistoryItem1 = (SquareCardView) v.findViewById(R.id.cvHistoryItem1);
            cvHistoryItem2 = (SquareCardView) v.findViewById(R.id.cvHistoryItem2);
            cvHistoryItem3 = (SquareCardView) v.findViewById(R.id.cvHistoryItem3);

            ivHistoryItem1 = (ImageView) v.findViewById(R.id.ivHistoryItem1);
            ivHistoryItem2 = (ImageView) v.findViewById(R.id.ivHistoryItem2);
            ivHistoryItem3 = (ImageView) v.findViewById(R.id.ivHistoryItem3);

        }
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView titleTextView;
        public SquareImageView logoImageView;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            logoImageView = (SquareImageView) itemView.findViewById(R.id.logoImageView);
        }

        @Override
        public void onClick(View view) {
            // Subtracts one because the header occupies adapter position 0; the first category
            // sits at position 1.
            openCategory(categories.get(getAdapterPosition()-1));
        }
    }

    private List<Category> categories;
    private Context context;
    /**
     * View types: only position 0 is the header, and every other position is a category cell.
     */
    private final int TYPE_HEADER = 1;
    private final int TYPE_REGULAR = 2;
    private Catalog[] favorites;
    private History history;

    public abstract void openCategory(Category category);
    /**
     * Called with the sid of a tapped history card.
     */
    public abstract void openHistoryItem(String sid);
    public abstract void openMoreHistory();

    public NewFlipcatGridAdapter(Context context, List<Category> categories, Catalog[] favorites, History history) {
        this.categories = categories;
        this.context = context;
        this.favorites = favorites;
        this.history = history;

        // Sets the singleton's context before any binding calls displayImage.
        FlipcatModel.getInstance().setContext(context);
    }


    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
        {
            return TYPE_HEADER;
        }
        return TYPE_REGULAR;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;

        if (viewType == TYPE_HEADER)
        {
            // Both layouts are inflated with the adapter's own context and no parent.
            View v = LayoutInflater.from(context).inflate(R.layout.item_grid_history, null);
            vh = new HeaderViewHolder(v);

        }
        else
        {
            View layoutView = LayoutInflater.from(context).inflate(R.layout.item_grid_view, null);
            vh = new RecyclerViewHolders(layoutView);
        }

        return vh;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they change whenever the list shifts.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (position == 0)
        {
            HeaderViewHolder hvh = (HeaderViewHolder) holder;


            hvh.tvDisplayAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMoreHistory();
                }
            });

            // A new facade is created on every header bind.
            HistoryDBFacade historyDBFacade = new HistoryDBFacade();

            // With an empty history nothing below runs: the empty-history card and the three item
            // cards keep whatever visibility they already had.
            if (history.getLength() != 0)
            {
                hvh.cvEmptyHistory.setVisibility(View.GONE);

                // Visits at most three history entries, stopping early when the history is
                // shorter; an entry whose catalog lookup returns null leaves its card untouched.
                for (int i = 0; i < 3; i++)
                {

                    if (history.getLength() > i)
                    {
                        final Catalog catalog = historyDBFacade.getSingleRecord(history.get(i));
                        if (catalog != null) {

                            // Entries fill the cards in reverse: entry 0 goes to card 3, entry 1
                            // to card 2 and entry 2 to card 1. Example: with two entries, cards 3
                            // and 2 are shown and card 1 keeps its layout state.
                            if (i == 2) {
                                hvh.cvHistoryItem1.setVisibility(View.VISIBLE);

                                // A null logo URL skips image loading, so the card may still show
                                // an earlier image.
                                if (catalog.getLogotype_url()!=null)
                                FlipcatModel.getInstance().displayImage(catalog.getLogotype_url(), hvh.ivHistoryItem1);

                                // The listener captures this catalog, so each tap opens the sid of
                                // the entry bound at this time.
                                hvh.cvHistoryItem1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openHistoryItem(catalog.getSid());
                                    }
                                });
                            } else if (i == 1) {
                                hvh.cvHistoryItem2.setVisibility(View.VISIBLE);

                                if (catalog.getLogotype_url()!=null)
                                FlipcatModel.getInstance().displayImage(catalog.getLogotype_url(), hvh.ivHistoryItem2);

                                hvh.cvHistoryItem2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openHistoryItem(catalog.getSid());
                                    }
                                });


                            } else if (i == 0) {
                                hvh.cvHistoryItem3.setVisibility(View.VISIBLE);

                                if (catalog.getLogotype_url()!=null)
                                FlipcatModel.getInstance().displayImage(catalog.getLogotype_url(), hvh.ivHistoryItem3);

                                hvh.cvHistoryItem3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openHistoryItem(catalog.getSid());
                                    }
                                });
                            }
                        }
                    }
                }

            }

        } else
        {
            RecyclerViewHolders rvh = (RecyclerViewHolders) holder;

            // Category cells read index position-1 to skip the header; getItemCount adds one for
            // the same reason.
            rvh.titleTextView.setText(categories.get(position-1).getTitle());

            FlipcatModel.getInstance().displayImage(categories.get(position-1).getImage(),rvh.logoImageView);
        }


    }

    @Override
    public int getItemCount() {
        // Example: 6 categories give 7 positions, with 0 as the header and 1..6 mapping to indices
        // 0..5.
        return this.categories.size()+1;
    }
}
