/*
 * Lays out categories as a list of rows with two cells each, so the row count is the category
 * count halved and rounded up. Each getView call clears the recycled row and inflates both cells
 * anew, sizing each logo as a square half the screen width. Cells past the end of the list become
 * placeholders, with a loading spinner only in the left one. Tapping a filled cell passes its
 * category to openCategory, which subclasses implement.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import igor.shutrov.LoadingView;

import java.util.List;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

public abstract class CategoriesAdapter extends BaseAdapter implements NetConstants {
    private final LayoutInflater mInflater;
    /**
     * Layout resource inflated for every cell; getView expects it to contain all the ids it looks
     * up.
     */
    private final int layoutItem;
    private Context context;
    private final List<Category> categories;

    /**
     * Cells per row; the constructor, getCount and getView all set it to 2, so the initial 3 never
     * takes effect.
     */
    private int numberOfChildrenInRow = 3;
    private int gridItemSize = -1;

    private FlipcatActivity activity;

    /**
     * The context must be a FlipcatActivity, since it is cast to one to read the screen width.
     */
    public CategoriesAdapter(Context context,int layoutItem, List<Category> categories, int listItemRowSize) {

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.layoutItem = layoutItem;

        this.context = context;
        this.categories = categories;

        numberOfChildrenInRow = 2;

        this.gridItemSize = listItemRowSize / numberOfChildrenInRow;

        activity = (FlipcatActivity) context;

    }


    @Override
    public int getCount() {
        // Null and empty lists both give zero rows.
        if (categories == null || categories.size() == 0) {
            return 0;
        }

        numberOfChildrenInRow=2;

        // Ceiling division by two: 5 categories give 5 / 2 + 1 = 3 rows, while 4 give 2.
        return categories.size() % numberOfChildrenInRow == 0 ? categories.size() / numberOfChildrenInRow : categories.size() / numberOfChildrenInRow + 1;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        final LinearLayout ll;
        // The row's LinearLayout is kept as the tag so a recycled view skips the lookup; its
        // children are still rebuilt below.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.flipcat_list_row, null);

            ll = (LinearLayout) convertView.findViewById(R.id.row_item);

            convertView.setTag(ll);
        } else {
            ll = (LinearLayout) convertView.getTag();
        }

        // Clearing first keeps a recycled row from piling up cells from its earlier position.
        ll.removeAllViews();

        FlipcatHolder holder;
        View rowView;
        numberOfChildrenInRow = 2;
        for (int i = 0; i<numberOfChildrenInRow;i++) {
            rowView = this.mInflater.inflate(layoutItem, null);

            holder = new FlipcatHolder();
            holder.mainLinearLayout = (LinearLayout) rowView.findViewById(R.id.mainLinearLayout);

            holder.itemLinearLayout = (LinearLayout) rowView.findViewById(R.id.itemLinearLayout);


            holder.logoImageView = (ImageView) rowView.findViewById(R.id.itemImageViewLogotype);

            holder.titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
            Typeface typeface = Typeface.createFromAsset (context.getAssets(), "fonts/Roboto-Regular.ttf");
            holder.titleTextView.setTypeface (typeface);

            holder.addressTextView = (TextView) rowView.findViewById(R.id.addressTextView);


            holder.didntVisitLinearLayout = (LinearLayout) rowView.findViewById(R.id.didntVisitLinearLayout);

            holder.didntVisitTextView = (TextView) rowView.findViewById(R.id.didntVisitTextView);

            holder.waitLinearLayout = (LoadingView) rowView.findViewById(R.id.waitLoadingView);
            holder.waitLinearLayout.setLoadingImage(R.drawable.loading36);


            Point point = new Point();
            WindowManager windowManager = activity.getWindowManager();
            // Display.getSize exists only from API 13, so older devices fall back to getWidth;
            // only the width is used.
            if (Build.VERSION.SDK_INT >= 13) {
                windowManager.getDefaultDisplay().getSize(point);
            } else {
                Display display = windowManager.getDefaultDisplay();
                point.x = display.getWidth();
            }
            int w = point.x;
            int h = 0;

            Category category = null;

            // Cell i of a row maps to list index position * 2 + i; with 5 categories, row 2 cell 1
            // is index 5, out of range, so it stays a placeholder.
            if (isRowItem(position *numberOfChildrenInRow +i)) {
                category = (Category)getItem(position * numberOfChildrenInRow + i);
            }

            LinearLayout.LayoutParams params;
            // Placeholder cell: content hidden, padding widened towards the row's middle (right
            // side for the left cell, left side for the right), and the title detached from its
            // parent.
            if (category == null) {

                holder.itemLinearLayout.setVisibility(View.GONE);

                holder.logoImageView.setImageBitmap(null);

                // Индикатор загрузки показывается только в первой ячейке
                if(i==0){
                    holder.waitLinearLayout.setVisibility(View.VISIBLE);
                    holder.waitLinearLayout.startLoadingAnimation();
                } else {
                    holder.waitLinearLayout.setVisibility(View.GONE);
                    holder.waitLinearLayout.stopLoadingAnimation();
                }

                if (i % 2 == 0) {
                    holder.mainLinearLayout.setPadding(5, 2, 21, 2);
                }
                if (i % 2 == 1) {
                    holder.mainLinearLayout.setPadding(21, 2, 5, 2);
                }

                // w starts as the screen width, so on a 1080-pixel-wide screen the logo becomes
                // 540 by 540.
                holder.itemLinearLayout.setMinimumWidth(w / 2);
                w /= 2;
                h = w;
                params = new LinearLayout.LayoutParams(w, h);
                holder.logoImageView.setLayoutParams(params);
                params.gravity = Gravity.CENTER;

                ViewGroup titleParent = (ViewGroup) holder.titleTextView.getParent();
                titleParent.removeView(holder.titleTextView);
            } else {
                // Copied into a final local so the anonymous listener captures this cell's
                // category.
                final Object obj = category;

                holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCategory((Category) obj);
                    }
                });

                if (i % 2 == 0) {
                    holder.mainLinearLayout.setPadding(5, 2, 5, 2);
                }
                if (i % 2 == 1) {
                    holder.mainLinearLayout.setPadding(5, 2, 5, 2);
                }

                holder.didntVisitLinearLayout.setVisibility(View.GONE);

                holder.waitLinearLayout.setVisibility(View.GONE);

                holder.logoImageView.setImageBitmap(null);
                // Показать изображение категории
                FlipcatModel.getInstance().displayImage(category.getImage(),holder.logoImageView);
                // Показать название категории
                holder.titleTextView.setText(category.getTitle());
                holder.titleTextView.setGravity(Gravity.CENTER);
                // Same half-width square as the placeholder, here applied to the category image.
                w /= 2;
                h = w;
                holder.titleTextView.setTextSize(18);

                params = new LinearLayout.LayoutParams(w, h);
                params.gravity = Gravity.CENTER;
                holder.titleTextView.setVisibility(View.VISIBLE);

                holder.logoImageView.setLayoutParams(params);
            }
            // The params object just given to the logo also adds the cell to the row, with weight
            // 1 for both cells.
            params.weight = 1;
            ll.addView(rowView, params);
        }
        return convertView;
    }

    /**
     * True for indices inside the list; a null list accepts every index and an empty one accepts
     * index 0, but getItem returns null for both, so the cell stays a placeholder.
     */
    public boolean isRowItem (int position) {
        if (categories == null) {
            return true;
        }
        if (categories.size() == 0) {
            if (position == 0) {
                return true;
            }
        } else {
            if (position >= 0 && position < categories.size()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getItem(int position) {
        // Only null or empty lists are guarded; any other position goes straight to List.get, so
        // callers must keep it in range.
        if (categories == null || categories.size() == 0) {
            return null;
        } else {
            return categories.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // -1 marks an empty or null list; otherwise the position itself is the id.
        if (categories == null || categories.size() == 0) {
            return -1;
        }

        return position;
    }

    /**
     * Groups one cell's views while getView fills them; a new holder is made for each cell and not
     * kept after the call.
     */
    private class FlipcatHolder {
        public TextView sectionTextView;

        public TextView sectionMoreTextView;

        public View shadow;
        public ImageView logoImageView;

        public LoadingView waitLinearLayout;

        public TextView titleTextView;

        public TextView addressTextView;

        public LinearLayout didntVisitLinearLayout;
        public TextView didntVisitTextView;

        public LinearLayout itemLinearLayout;


        public LinearLayout mainLinearLayout;
        public ListView contentListView;
    }

    /**
     * Called with the category of the tapped cell; subclasses decide what opening it does.
     */
    public abstract void openCategory (Category category);

}
