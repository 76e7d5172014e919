/*
 * Abstract grid adapter that shows each Category as a title and an image loaded through the
 * FlipcatModel singleton. A tap on a cell passes the Category at that cell's adapter position to
 * openCategory, which a subclass must implement. Positions map one-to-one onto the categories
 * list, which is held by reference.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public abstract class NewCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class RecyclerViewHolders extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView titleTextView;
        public SquareImageView logoImageView;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            // The holder itself listens for taps, so one listener serves whichever category the
            // holder is bound to at the time.
            itemView.setOnClickListener(this);

            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            logoImageView = (SquareImageView) itemView.findViewById(R.id.logoImageView);
        }

        @Override
        public void onClick(View view) {
            // Looks the category up by the current adapter position rather than the position at
            // bind time, so a recycled holder opens the right item.
            openCategory(categories.get(getAdapterPosition()));
        }
    }

    private List<Category> categories;
    private Context context;

    public abstract void openCategory(Category category);

    public NewCategoriesAdapter(Context context, List<Category> categories) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout parameters from the root of the item layout are not
        // applied.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_view, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolders rvh = (RecyclerViewHolders) holder;

        rvh.titleTextView.setText(categories.get(position).getTitle());

        FlipcatModel.getInstance().displayImage(categories.get(position).getImage(), rvh.logoImageView);

    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }
}
