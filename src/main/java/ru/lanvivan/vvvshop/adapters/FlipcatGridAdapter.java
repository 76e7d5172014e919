/*
 * Feeds a two-section header list on the home screen as a grid, where each list row is a
 * horizontal LinearLayout filled with several cell views: three per row for visit history and two
 * per row for categories. Every per-section method translates section 1 to the internal index 2
 * (categories), so the history branches use 0 and the category branches use 2. numberOfRows,
 * getRowView and isRowItem all work with a flat item index, columns times row plus column, and
 * share the mutable column count, which getRowView changes for categories and resets to three
 * before it returns. Clicks go to the fragment's open method or to the abstract openCategory and
 * openMoreHistory, so a concrete subclass decides where navigation leads.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;

import igor.shutrov.LoadingView;

import java.util.List;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.HistoryDBFacade;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;

/**
 * Subclasses supply the navigation actions declared abstract at the bottom. The hosting fragment
 * must provide the history list, resources and an activity that is a FlipcatActivity.
 */
public  abstract  class FlipcatGridAdapter extends SectionAdapter implements NetConstants {

    private final LayoutInflater mInflater;
    private final int layoutItem;
    private final int sectionLayoutItem;
    private final Catalog[] favorites;
    private final List<Category> categories;
    private final HomeFragment context;
    /**
     * Cell width unit used for placeholder cells. It starts as a third of the row width and is
     * changed to half the row width the first time a category row is built. It is not restored
     * afterwards.
     */
    private int gridItemSize = -1;
    /**
     * Shared between numberOfRows and getRowView. getRowView sets it to 2 while building a
     * category row and resets it to 3 at the end, so numberOfRows keeps dividing history counts by
     * three.
     */
    private int numberOfChildrenInRow = 3;
    private FlipcatActivity activity;
    /**
     * Total row width in pixels, passed in by the caller. The cell width units are derived from
     * it.
     */
    int ListItemRowSize;
    int start=0;

    public FlipcatGridAdapter(HomeFragment context, int layoutItem,
                              int sectionLayoutItem, Catalog[] favorites, List<Category> categories,int ListItemRowSize,int gridItemSize) {
        this.context = context;
        mInflater = (LayoutInflater) context.getActivity().getSystemService(
                                                       Context.LAYOUT_INFLATER_SERVICE);
        this.layoutItem = layoutItem;
        this.sectionLayoutItem = sectionLayoutItem;
        this.favorites = favorites;
        this.categories = categories;
        // The gridItemSize argument is overwritten here. The starting unit is the row width split
        // into three columns, e.g. 900 / 3 = 300.
        this.gridItemSize = ListItemRowSize / numberOfChildrenInRow;
        this.ListItemRowSize = ListItemRowSize;


        // The cast throws ClassCastException unless the host activity is a FlipcatActivity. The
        // activity is kept for its WindowManager, which getRowView reads for the screen size.
        activity = (FlipcatActivity)context.getSherlockActivity();
    }

    @Override
    public int numberOfSections() {
        return 2;
    }

    @Override
    public int numberOfRows(int section) {
        int result = 0;


        // The list asks for sections 0 and 1; 1 is served by the category branch.
        if(section==1)
            section=2;

        switch (section) {
            case 0:
                if (context.getHistory().getLength() == 0)
                    return 1;
                result = context.getHistory().getLength();
                break;
            case 1:
                if (favorites == null || favorites.length == 0)
                    return 0;
                result = favorites.length;

                // Favorites are capped at three items, which then fill a single row of three.
                if(result>3)
                    result=3;
                break;

            case 2:
                if (categories == null || categories.size() == 0)
                    return 1;
                result = categories.size();

                // Categories are laid out two per row and the method returns here, so the
                // three-column division below is skipped. For example, 5 categories give 5/2+1 = 3
                // rows.
                if (result % 2 != 0) {
                    result = result / 2 + 1;
                } else {
                    result = result / 2;
                }
                return result;
        }
        // History counts are divided by the current column count, which is why getRowView must
        // leave it at 3.
        if (result % numberOfChildrenInRow != 0) {
            result = result / numberOfChildrenInRow + 1;
        } else {
            result = result / numberOfChildrenInRow;
        }
        return result;
    }

    @Override
    public View getRowView(int section, final int row, View convertView, ViewGroup parent) {
        // Category rows use two columns, and gridItemSize is halved to match. Any other section
        // uses three columns.
        if(section==1)
        {
            section = 2;
            numberOfChildrenInRow = 2;
            gridItemSize = ListItemRowSize / numberOfChildrenInRow;
        }else
        {
            numberOfChildrenInRow = 3;
        }

        final LinearLayout rowLayout;
        // The row's LinearLayout is stored as the tag of the recycled view, so reuse skips the
        // findViewById lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.flipcat_list_row, null);
            rowLayout = (LinearLayout) convertView.findViewById(R.id.row_item);
            convertView.setTag(rowLayout);
        } else {
            rowLayout = (LinearLayout) convertView.getTag();
        }


        // Clears the cells left from the row this view showed before, since the cells are rebuilt
        // below.
        rowLayout.removeAllViews();

        for (int i = 0; i < numberOfChildrenInRow; i++) {


            // A new cell and holder are made for every column on each call. The holder is not
            // cached on the cell.
            final View child = mInflater.inflate(layoutItem, null);

            FlipcatHolder holder = new FlipcatHolder();
            holder.mainLinearLayout = (LinearLayout)child.findViewById(R.id.mainLinearLayout);
            holder.itemLinearLayout = (LinearLayout)child.findViewById(R.id.itemLinearLayout);
            holder.logoImageView = (ImageView)child.findViewById(R.id.itemImageViewLogotype);
            holder.titleTextView = (TextView)child.findViewById(R.id.titleTextView);
            Typeface fontMain = Typeface.createFromAsset(context.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            holder.titleTextView.setTypeface(fontMain);

            holder.addressTextView = (TextView)child.findViewById(R.id.addressTextView);
            holder.didntVisitLinearLayout = (LinearLayout)child.findViewById(R.id.didntVisitLinearLayout);
            holder.didntVisitTextView = (TextView)child.findViewById(R.id.didntVisitTextView);
            holder.waitLinearLayout = (LoadingView)child.findViewById(R.id.waitLoadingView);
            holder.waitLinearLayout.setLoadingImage(R.drawable.loading36);

            int gridItemWidth = 0;
            int gridItemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

            Object rowItem = null;
            // isRowItem rejects indices past the end of the data, so the trailing cells of a
            // partial last row get a null rowItem. For example, with 4 history items, row 1 asks
            // for indices 3, 4 and 5, and only index 3 has data.
            if (isRowItem(section, numberOfChildrenInRow * row + i)){
                rowItem = getRowItem(section, numberOfChildrenInRow * row + i);
            }
            int item=(numberOfChildrenInRow*row+i);


            int width;
            int height;
            int weight = 1;

            LinearLayout.LayoutParams params = null;
            Display display;
            Point size = new Point();
            WindowManager w = activity.getWindowManager();
            // Display.getSize exists from API 13 on. Older devices read the width and height from
            // the Display directly. Both paths yield the full screen size in pixels, which every
            // cell below sizes itself from.
            if(Build.VERSION.SDK_INT>=13) {
                display = w.getDefaultDisplay();
                display.getSize(size);
                width = size.x;
                height = size.y;
            }else{
                display = w.getDefaultDisplay();
                width = display.getWidth();  // deprecated
                height = display.getHeight();  // deprecated
            }




            switch (section) {
                case 0:
                    final Catalog item0 = (Catalog) rowItem;


                    // A null history item means either the empty-history placeholder (column 0) or
                    // a blank filler cell after the last entry of a partial row.
                    if (rowItem == null) {
                        gridItemWidth = numberOfChildrenInRow * gridItemSize;

                        // Column 0 with no item only happens when history is empty, because real
                        // entries fill a row from the left. The cell turns into a single
                        // full-width text line.
                        if(i==0)
                        {
                            holder.didntVisitLinearLayout.setVisibility(View.INVISIBLE);
                            holder.logoImageView.setImageBitmap(null);
                            holder.logoImageView.setVisibility(View.INVISIBLE);
                            holder.itemLinearLayout.setMinimumWidth(width);

                            ((ViewGroup)holder.logoImageView.getParent()).removeView(holder.logoImageView);

                            ((ViewGroup)holder.titleTextView.getParent()).removeView(holder.titleTextView);
                            ((ViewGroup)holder.addressTextView.getParent()).removeView(holder.addressTextView);

                            holder.itemLinearLayout.addView(holder.titleTextView);
                            // setBackground is only available from API 16, so older devices keep
                            // the inflated background.
                            if(Build.VERSION.SDK_INT>=16)
                            {
                                holder.itemLinearLayout.setBackground(context.getResources().getDrawable(R.drawable.empty_panel));
                            }
                            holder.titleTextView.setVisibility(View.VISIBLE);
                            holder.titleTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                            holder.titleTextView.setPadding(18, 2, 21, 18);
                            // A zero-width space is appended to the message text.
                            holder.titleTextView.setText(context.getActivity().getResources().getString(R.string.you_didnt_visit)+"\u200B");
                            holder.titleTextView.setTextSize(17.0f);
                            holder.titleTextView.setTextColor(context.getResources().getColor(R.color.half_transparent_gray));
                            holder.titleTextView.setMaxLines(1);
                            // Weight equal to the column count makes the loop break after this
                            // cell, so the message is the only cell in the row.
                            weight = numberOfChildrenInRow;

                            // The line is one sixteenth of the screen height tall, e.g. 1920 / 16
                            // = 120 pixels.
                            height /= 16;
                            params =
                                    new LinearLayout.LayoutParams(
                                            width,height);

                            params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
                            holder.titleTextView.setLayoutParams(params);
                        }
                        else
                        {
                            // A filler cell is sized exactly like a real history cell and then
                            // made invisible at the end of this branch. It keeps the remaining
                            // columns of the last row aligned with the rows above.
                            holder.didntVisitLinearLayout.setVisibility(View.GONE);
                            holder.waitLinearLayout.setVisibility(View.GONE);
                            holder.itemLinearLayout.setVisibility(View.VISIBLE);
                            {
                                holder.logoImageView.setImageBitmap(null);
                                // Column padding: left cells pad more on the right, right cells
                                // more on the left, middle cells evenly.
                                if(i%3==0)
                                    holder.mainLinearLayout.setPadding(5,2,21,2);
                                if(i%3==1)
                                    holder.mainLinearLayout.setPadding(13,2,13,2);
                                if(i%3==2)
                                    holder.mainLinearLayout.setPadding(21,2,5,2);


                                holder.itemLinearLayout.setMinimumWidth(width/3);
                                // For a 1080-pixel-wide screen the cell is at least 360 wide and
                                // the logo is 290 by 315 pixels.
                                width = width/3 - 70 ;
                                height = width + 25;
                                ((ViewGroup)holder.titleTextView.getParent()).removeView(holder.titleTextView);
                                ((ViewGroup)holder.addressTextView.getParent()).removeView(holder.addressTextView);

                                params =
                                        new LinearLayout.LayoutParams(
                                                width,height);
                                holder.logoImageView.setLayoutParams(params);

                                params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;



                            }
                            holder.itemLinearLayout.setVisibility(View.INVISIBLE);

                        }
                        break;
                    }

                    // Tapping a history cell opens the entry by its sid through the fragment.
                    holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.open(item0.getSid());
                        }
                    });

                    holder.didntVisitLinearLayout.setVisibility(View.GONE);
                    holder.waitLinearLayout.setVisibility(View.GONE);
                    holder.waitLinearLayout.stopLoadingAnimation();
                    holder.itemLinearLayout.setVisibility(View.VISIBLE);
                    {
                        if(i%3==0)
                            holder.mainLinearLayout.setPadding(5,2,21,2);
                        if(i%3==1)
                            holder.mainLinearLayout.setPadding(13,2,13,2);
                        if(i%3==2)
                            holder.mainLinearLayout.setPadding(21,2,5,2);

                        holder.logoImageView.setImageBitmap(null);
                        // The image loader singleton is given the current activity before each
                        // load.
                        FlipcatModel.getInstance().context = context.getActivity();
                        // Without a full logo URL, the thumbnail is loaded through the overload
                        // that takes an extra 0 argument.
                        if(item0.getLogotype_url()==null) {
                            FlipcatModel.getInstance().displayImage(item0.getLogotype_thumbnail(), holder.logoImageView, 0);
                        }else{
                            FlipcatModel.getInstance().displayImage(item0.getLogotype_url(), holder.logoImageView);
                        }
                        // The name and URL are set, but both text views are detached just below,
                        // so a history cell shows only its logo.
                        holder.titleTextView.setText(item0.getCompany_name());
                        holder.addressTextView.setText(item0.getCompany_url());

                        holder.itemLinearLayout.setMinimumWidth(width/3);
                        // Same sizing as the filler cells above, so real and filler cells line up:
                        // a third of the screen minus 70 pixels, with the height 25 pixels more.
                        width = width/3 - 70 ;
                        height = width + 25;
                        ((ViewGroup)holder.titleTextView.getParent()).removeView(holder.titleTextView);
                        ((ViewGroup)holder.addressTextView.getParent()).removeView(holder.addressTextView);

                        params =
                                new LinearLayout.LayoutParams(
                                        width,height);
                        holder.logoImageView.setLayoutParams(params);

                        params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;



                    }
                    break;

                case 1:


                    // With no favorites array, the cell collapses to a 5-pixel strip with every
                    // part hidden.
                    if (favorites == null) {
                        gridItemWidth = numberOfChildrenInRow * gridItemSize;
                        gridItemHeight = 5;
                        holder.waitLinearLayout.setVisibility(View.GONE);
                        holder.didntVisitLinearLayout.setVisibility(View.GONE);
                        holder.itemLinearLayout.setVisibility(View.GONE);
                        holder.titleTextView.setVisibility(View.GONE);
                        params = new LinearLayout.LayoutParams(
                                width,gridItemHeight);
                    }

                    break;

                case 2:

                    // The flat index runs over two columns here. Row 2, column 1 maps to category
                    // 5.
                    final Category category = (Category) rowItem;

                    // A null category is a blank square used as the filler after an odd last
                    // category, or as the single cell when the list is null or empty.
                    if (rowItem == null) {
                        holder.itemLinearLayout.setVisibility(View.GONE);
                        holder.logoImageView.setImageBitmap(null);

                        if (category == null) {
                            holder.titleTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                            holder.titleTextView.setTextSize(17.0f);
                            // Half the screen width, square, e.g. 540 by 540 on a 1080-pixel
                            // screen.
                            width = width/2;
                            height = width;

                            if(i%2==0)
                                holder.mainLinearLayout.setPadding(5,2,5,2);
                            if(i%2==1)
                                holder.mainLinearLayout.setPadding(5,2,5,2);

                            params = new LinearLayout.LayoutParams(
                                    width,height);
                            holder.addressTextView.setText(" ");
                        } else
                        {
                            holder.waitLinearLayout.setVisibility(View.GONE);
                            holder.waitLinearLayout.stopLoadingAnimation();
                            holder.didntVisitLinearLayout.setVisibility(View.VISIBLE);

                            holder.didntVisitTextView.setText(context.getString(R.string.didntCategories));

                        }

                        // Weight 2 equals the two-column count, so the loop stops after this cell.
                        weight = 2;
                    }else {

                        holder.waitLinearLayout.setVisibility(View.GONE);
                        holder.waitLinearLayout.stopLoadingAnimation();

                        // Tapping a category hands it to the subclass through openCategory.
                        holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            openCategory(category);
                            }
                        });


                        holder.logoImageView.setImageBitmap(null);
                        FlipcatModel.getInstance().displayImage(category.getImage(), holder.logoImageView);
                        holder.titleTextView.setText(category.getTitle());
                        holder.titleTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                        holder.titleTextView.setTextSize(17.0f);

                        // Category cells are square and half the screen wide. The same params
                        // object sizes the logo and, further down, the cell itself.
                        width = width/2;
                        height = width;


                        if(i%2==0)
                            holder.mainLinearLayout.setPadding(5,2,5,2);
                        // The right-hand column gets 15 pixels of right padding, against 5 on the
                        // left column.
                        if(i%2==1)
                            holder.mainLinearLayout.setPadding(5,2,15,2);

                        params = new LinearLayout.LayoutParams(
                                width,height);
                        holder.addressTextView.setText(" ");

                        params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;

                        holder.logoImageView.setLayoutParams(params);


                        holder.addressTextView.setVisibility(View.VISIBLE);
                    }

                    // Left-column logos get a 2dp right padding. Right-column logos instead get
                    // 0.5dp and 1dp side margins on their existing layout params, and keep their
                    // top and bottom margins.
                    if(i%2==0) {
                        holder.logoImageView.setPadding( dpToPixels(0.0f), holder.logoImageView.getPaddingTop(), dpToPixels(2.0f), holder.logoImageView.getBottom());
                    } else
                    {
                        LinearLayout.LayoutParams sd = (LinearLayout.LayoutParams)holder.logoImageView.getLayoutParams();
                        sd.setMargins(dpToPixels(0.5f), sd.topMargin,
                                dpToPixels(1.0f), sd.bottomMargin);
                        
                        holder.logoImageView.setLayoutParams(sd);
                        
                        
                    }
                            
                           

                        
                    // Filler category cells are given a width of columns times the unit. Because
                    // params was already set for them, the else branch below does not use this
                    // width.
                    if (category == null) {
                        gridItemWidth = numberOfChildrenInRow * gridItemSize;
                    }
                    break;
                default: {
                    break;
                }
            }


            // Cells that built their own params keep them and only get the weight. Other cells get
            // gridItemWidth by gridItemHeight (wrap content by default) with the same weight.
            if (params != null) {
                params.weight = weight;
                rowLayout.addView(child, params);
            } else {
                params = new LinearLayout.LayoutParams(
                        gridItemWidth, gridItemHeight);
                params.weight = weight;
                rowLayout.addView(child, params);
            }
            // A cell whose weight fills the row ends the loop. This is how the history message and
            // blank category squares stand alone or finish a row.
            if (weight >= numberOfChildrenInRow)
                break;//if already numberOfChildrenInRow in row or filled row without free space
        }

        // Restores the three-column count that numberOfRows relies on for history and favorites.
        numberOfChildrenInRow = 3;

        start=1;
        return convertView;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        // Two header view types are declared to the list. Every header is inflated from the same
        // sectionLayoutItem layout.
        return 2;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    /**
     * Builds the header above a section. History gets a titled header with a "more" link. The
     * category header is kept in the list but shrunk to nothing.
     */
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {


        if (section==1)
            section=2;

        FlipcatHolder holder;
        // The holder with styled title and "more" views is built only when the header is first
        // inflated. Recycled headers reuse it through the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(sectionLayoutItem, null);
            holder = new FlipcatHolder();
            holder.sectionTextView = (TextView) convertView.findViewById(R.id.sectionTextView);
            Typeface fontMain = Typeface.createFromAsset(context.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

            holder.sectionTextView.setTypeface(fontMain);
            holder.sectionTextView.setTextSize(18.0f);
            holder.sectionTextView.setTextColor(context.getResources().getColor(R.color.flipcat_bar_text));
            holder.sectionMoreTextView = (TextView) convertView.findViewById(R.id.sectionMoreButton);
            holder.sectionMoreTextView.setTextColor(context.getResources().getColor(R.color.orange_DisplayAll));
            fontMain = Typeface.createFromAsset(context.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            holder.sectionMoreTextView.setTypeface(fontMain);
            holder.sectionMoreTextView.setTextSize(18.0f);

            convertView.setTag(holder);
        } else {
            holder = (FlipcatHolder) convertView.getTag();
        }
        switch (section) {
            case 0:
                holder.sectionTextView.setText(context.getString(R.string.HISTORY));
                holder.sectionMoreTextView.setVisibility(View.VISIBLE);
                // The "more" link on the history header calls the subclass's openMoreHistory.
                holder.sectionMoreTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    openMoreHistory();
                    }
                });
                break;
            case 1:
                // Invisible views with zero height make the header take no vertical space while it
                // still occupies its list slot.
                holder.sectionTextView.setVisibility(View.INVISIBLE);
                holder.sectionTextView.setHeight(0);
                holder.sectionMoreTextView.setVisibility(View.INVISIBLE);
                holder.sectionMoreTextView.setHeight(0);
                break;
            case 2:
                holder.sectionTextView.setVisibility(View.INVISIBLE);
                holder.sectionTextView.setHeight(0);
                holder.sectionMoreTextView.setVisibility(View.INVISIBLE);
                holder.sectionMoreTextView.setHeight(0);
                break;

            default:
                break;
        }

        return convertView;
    }

    @Override
    public Object getRowItem(int section, int row) {


        if(section==1)
            section=2;


        switch (section) {
            case 0:
                if (context.getHistory().getLength() == 0)
                    return null;
                // History is read newest first: with 5 entries, index 0 loads entry 4 and index 4
                // loads entry 0. Each cell runs a separate HistoryDBFacade lookup.
                HistoryDBFacade historyDBFacade = new HistoryDBFacade();

                Catalog catalog = historyDBFacade.getSingleRecord(context.getHistory().get(context.getHistory().getLength() - 1 - row));
                return (Object)catalog;

            case 1:
                if (favorites == null || favorites.length == 0)
                    return null;
                return favorites[row];
            case 2:
                if (categories == null || categories.size() == 0)
                    return null;
                return categories.get(row);
        }
        return 0;
    }

    /**
     * Reports whether a flat index may be passed to getRowItem. Out-of-range indices are rejected.
     * Index 0 of empty data is accepted, and getRowItem then returns null to drive the
     * placeholder. A null category list accepts any index, for the same null result.
     */
    public boolean isRowItem(int section, int row) {
        if(section==1)
            section=2;

        switch (section) {
            case 0:
                // The bounds test is skipped only for index 0 of empty history, which lets the
                // placeholder through.
                if (context.getHistory().getLength() != 0 || row != 0)
                    if (row < 0 || (row >= context.getHistory().getLength()))
                        return false;
                break;
            case 1:
                if (favorites != null && (favorites.length != 0 || row != 0))
                    if (row < 0 || (row >= favorites.length))
                        return false;
                break;
            case 2:
                if (categories != null && (categories.size() != 0 || row != 0))
                    if (row < 0 || (row >= categories.size()))
                        return false;
                break;
            default:
                return false;
        }
        return true;
    }


    public abstract void openCategory(Category category);

    @Override
    public long getItemId(int position) {
        {
            long result = -1;

            if(position==1)
                position = 2;



            if (getRowInSection(position) == -1)
                return result;

            // The section returned here is not translated, so case 1 reads the favorites array by
            // its row in that section.
            int section = getSection(position);


            switch (section) {
                case 0:
                    if (context.getHistory().getLength() == 0)
                        return result;
                    // A non-empty history always reports id 0, whatever the row.
                    return 0;

                case 1:
                    if (favorites == null || favorites.length == 0)
                        return result;
                    int row = getRowInSection(position);
                    result = favorites[row].getShop_id();
                    return result;
                case 2:
                    if (categories == null || categories.size() == 0)
                        return result;
                    // Category positions use the list position itself as the id.
                    result = position;
                    return result;
                }

            return result;
        }
    }

    /**
     * Same id rules with the section given by the caller. Section 1 is read as categories. In the
     * favorites case, position is used directly as the array index.
     */
    public long getItemId(int position,int section) {
        long result = -1;

        if(position==1)
            position = 2;


        if(section==1)
            section=2;

        switch (section) {
            case 0:
                // History gives 0 only when it has entries. Empty history falls through to the -1
                // default.
                if (context.getHistory().getLength() != 0)
                    return 0;
                break;

            case 1:
                if (favorites == null || favorites.length == 0)
                    return result;
                result = favorites[position].getShop_id();
                break;

            case 2:

                if (categories == null || categories.size() == 0)
                    return result;
                result = (long)position;
                return result;
            }

        return result;
    }

    public abstract void openShop(String shopId);
    public abstract void openMoreHistory();
    public abstract void openMoreFavorites();

    /**
     * One holder type serves both headers (the section fields) and grid cells (the cell fields).
     * Each view fills only the fields it needs.
     */
    public class FlipcatHolder {
        public TextView sectionTextView;
        public TextView sectionMoreTextView;
        public Button sectionMoreButton;
        public View shadow;

        public LinearLayout mainLinearLayout;
        public LinearLayout itemLinearLayout;
        public ListView contentListView;

        public TextView titleTextView;
        public TextView addressTextView;
        public ImageView logoImageView;
        public LinearLayout didntVisitLinearLayout;
        public TextView didntVisitTextView;
        public LoadingView waitLinearLayout;
    }


    /**
     * Converts dp to pixels at the screen's density, taking 160 dpi as 1:1, and truncates toward
     * zero. For example, 2dp at 480 dpi gives 6 pixels, and 0.5dp at 240 dpi gives 0.75, which
     * becomes 0.
     */
    private int dpToPixels(float dp) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }


}
