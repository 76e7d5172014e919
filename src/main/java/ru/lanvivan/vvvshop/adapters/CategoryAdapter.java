/*
 * Binds an array of ShopCategory records to list rows. Each row shows the shop name, logo, a
 * five-star rating, a bonus marker, a snippet and up to three parameter value/title pairs. getView
 * inflates or recycles a row and caches its views in a ShopCategoryHolder. It then fills the row
 * and wires two click handlers: the row body calls the abstract openShop with the shop's sid, and
 * the overlay button opens an add/remove favorites menu. Favorite membership is read from the
 * FavoriteResponse cached in FlipcatModel, and a chosen command is sent through FavoriteTask with
 * a Catalog copied from the shop.
 */
package ru.lanvivan.vvvshop.adapters;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.categories.ShopCategory;
import ru.lanvivan.vvvshop.net.favorite.FavoriteReceiver;
import ru.lanvivan.vvvshop.net.favorite.FavoriteResponse;
import ru.lanvivan.vvvshop.net.favorite.FavoriteTask;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;
import ru.lanvivan.vvvshop.other.Preferences;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;
import ru.lanvivan.vvvshop.ui.fragments.ShopCategoryFragment;

/**
 * Subclasses decide what opening a shop does by implementing openShop; everything else about
 * binding and favorites is handled here.
 */
public abstract class CategoryAdapter extends BaseAdapter implements NetConstants {

    private ShopCategory[] shops;
    private LayoutInflater mInflater;
    /**
     * Static, so every adapter instance shares it and each new constructor replaces it; the
     * overlay click reads it to decide whether the user is registered.
     */
    private static Preferences pref;
    public FlipcatActivity activity;
    private DetailFragment fragment;
    private int layoutItem;
    /**
     * Copied once from ShopCategoryFragment.mode at construction; getView skips "distance"
     * parameters when it is 0.
     */
    private int modeDeliveryPickup;

    public CategoryAdapter(DetailFragment fragment, int layoutItem,
            ShopCategory[] shops) {
        this.mInflater = (LayoutInflater) fragment.getSherlockActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;
        // The fragment must really be a ShopCategoryFragment, otherwise this cast throws
        // ClassCastException before the adapter is usable.
        ShopCategoryFragment scf = (ShopCategoryFragment) this.fragment;
        this.modeDeliveryPickup = scf.mode;
        this.layoutItem = layoutItem;

        // A null array becomes an empty one, so getCount returns 0 and getView and getItem are
        // never asked for a row.
        if (shops == null) {
            this.shops = new ShopCategory[0];
        } else {
            this.shops = shops;
        }

        pref = new Preferences(fragment.getActivity(), null);
    }

    @Override
    public int getCount() {
        return shops.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShopCategoryHolder holder;

        // Typefaces are loaded from assets only when a new row is inflated; recycled rows keep the
        // fonts already set on their views.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutItem, parent, false);
            Typeface tfRR = Typeface.createFromAsset(fragment
                    .getSherlockActivity().getAssets(),
                    "fonts/Roboto-Regular.ttf");
            Typeface tfRL = Typeface.createFromAsset(fragment
                    .getSherlockActivity().getAssets(),
                    "fonts/Roboto-Light.ttf");

            holder = new ShopCategoryHolder();
            holder.itemLinearLayout = (RelativeLayout) convertView
                    .findViewById(R.id.itemLinearLayout);

            holder.titleTextView = (TextView) convertView
                    .findViewById(R.id.titleTextView);
            holder.titleTextView.setTypeface(tfRR);

            holder.ivStar1 = (ImageView) convertView.findViewById(R.id.ivStar1);
            holder.ivStar2 = (ImageView) convertView.findViewById(R.id.ivStar2);
            holder.ivStar3 = (ImageView) convertView.findViewById(R.id.ivStar3);
            holder.ivStar4 = (ImageView) convertView.findViewById(R.id.ivStar4);
            holder.ivStar5 = (ImageView) convertView.findViewById(R.id.ivStar5);

            holder.logoImageView = (ImageView) convertView
                    .findViewById(R.id.itemImageViewLogotype);
            holder.ivBonusItems = (ImageView) convertView
                    .findViewById(R.id.ivBonusItems);
            holder.snippetTextView = (TextView) convertView
                    .findViewById(R.id.snippetTextView);
            holder.snippetTextView.setTypeface(tfRL);

            holder.overlayButton = (ImageButton) convertView
                    .findViewById(R.id.overlayButton);

            holder.shadow = convertView.findViewById(R.id.itemShadow);

            holder.param1TitleTextView = (TextView) convertView
                    .findViewById(R.id.param1TitleTextView);
            holder.param1TitleTextView.setTypeface(tfRL);
            holder.param1ValueTextView = (TextView) convertView
                    .findViewById(R.id.param1ValueTextView);
            holder.param1ValueTextView.setTypeface(tfRR);

            holder.param2TitleTextView = (TextView) convertView
                    .findViewById(R.id.param2TitleTextView);
            holder.param2TitleTextView.setTypeface(tfRL);
            holder.param2ValueTextView = (TextView) convertView
                    .findViewById(R.id.param2ValueTextView);
            holder.param2ValueTextView.setTypeface(tfRR);

            holder.param3TitleTextView = (TextView) convertView
                    .findViewById(R.id.param3TitleTextView);
            holder.param3TitleTextView.setTypeface(tfRL);
            holder.param3ValueTextView = (TextView) convertView
                    .findViewById(R.id.param3ValueTextView);
            holder.param3ValueTextView.setTypeface(tfRR);

            holder.shadow = convertView.findViewById(R.id.itemShadow);

            // Storing the holder as the tag lets the else branch skip every findViewById on
            // recycled rows.
            convertView.setTag(holder);
        } else {
            holder = (ShopCategoryHolder) convertView.getTag();
            // setRating only ever sets full or half stars, so a recycled row must be reset to
            // empty first or it would keep the previous shop's stars.
            holder.ivStar1.setImageResource(R.drawable.star_empty);
            holder.ivStar2.setImageResource(R.drawable.star_empty);
            holder.ivStar3.setImageResource(R.drawable.star_empty);
            holder.ivStar4.setImageResource(R.drawable.star_empty);
            holder.ivStar5.setImageResource(R.drawable.star_empty);
        }

        final ShopCategory item = (ShopCategory) getItem(position);

        // The listener is replaced on each bind, and it captures the final item, so a recycled row
        // opens the shop it now shows rather than the one it showed before.
        holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    openShop(item.getSid());
                }
            }
        });

        holder.titleTextView.setText(item.getCompany_name());

        // Clears the bitmap left on a recycled row before displayImage is asked for this shop's
        // thumbnail.
        holder.logoImageView.setImageBitmap(null);

        setRating(item.getReview_rate(), holder);

        FlipcatModel.getInstance().displayImage(
                item.getLogotype_thumbnail(), holder.logoImageView);

        // Only the value 1 shows the bonus marker; any other value hides it and removes its space.
        if (item.getLoyalty_shop_items() == 1) {
            holder.ivBonusItems.setVisibility(View.VISIBLE);
        } else {
            holder.ivBonusItems.setVisibility(View.GONE);
        }

        // A final copy of the holder so the anonymous listeners below can reach the overlay
        // button.
        final ShopCategoryHolder holder1 = holder;
        holder.overlayButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(11)
            @Override
            public void onClick(final View v) {
                // The button stays selected while the menu or dialog is open; both dismiss
                // listeners below clear it again.
                holder1.overlayButton.setSelected(true);
                boolean isContaint = false;

                FavoriteResponse favResp = FlipcatModel.getInstance()
                        .getFavoriteResponse();

                // Linear scan of the cached favorites by sid. When no response is cached,
                // isContaint stays false and only "add" is offered.
                if (favResp != null) {
                    Catalog[] catalogs = favResp.getFavorites();
                    for (Catalog catalog : catalogs) {
                        if (catalog.getSid().equals(item.getSid())) {
                            isContaint = true;
                            break;
                        }
                    }
                }

                // Unregistered users get the fragment's show_RepeatDialog instead of any favorites
                // menu.
                if (pref.getRegUser()) {
                    // Below API 16 a one-item AlertDialog is used; from API 16 on, a PopupMenu
                    // anchored to the tapped button is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        CharSequence[] items = new CharSequence[1];
                        items[0] = fragment.getSherlockActivity().getResources()
                                .getString(
                                        isContaint ? R.string.delete_from_favorites
                                                : R.string.add_to_favorites);

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                fragment.getSherlockActivity());
                        // The command is fixed when the dialog opens, from membership at that
                        // moment.
                        final boolean finalIsContaint = isContaint;
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int i) {
                                // The index i is ignored because the dialog has exactly one item.
                                startCommandFavoriteTask(item, finalIsContaint ? FavoriteTask.Command.DELETE
                                        : FavoriteTask.Command.ADD);
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.setCanceledOnTouchOutside(true);
                        alert.show();
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                holder1.overlayButton.setSelected(false);
                            }
                        });
                    } else {
                        PopupMenu popup = new PopupMenu(fragment
                                .getSherlockActivity(), v);
                        // The menu resource is picked by membership; its item ids are mapped to
                        // ADD or DELETE in the click listener below.
                        popup.getMenuInflater().inflate(
                                isContaint ? R.menu.favorite_popup
                                        : R.menu.add_favorite_popup,
                                popup.getMenu());
                        popup.show();

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                case R.id.add_to_favorites:
                                    startCommandFavoriteTask(item, FavoriteTask.Command.ADD);
                                    return true;

                                case R.id.delete_from_favorites:
                                    startCommandFavoriteTask(item, FavoriteTask.Command.DELETE);
                                    return true;

                                // Any other item is consumed without starting a task.
                                default:
                                    return true;
                                }
                            }
                        });

                        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

                            @Override
                            public void onDismiss(PopupMenu menu) {
                                holder1.overlayButton.setSelected(false);
                            }
                        });
                    }
                } else {
                    fragment.show_RepeatDialog();
                }
            }
        });

        holder.snippetTextView.setText(item.getSnippet());

        // All three slots are blanked first, so a recycled row never shows parameters from a
        // previous shop when this shop has fewer of them.
        holder.param1ValueTextView.setText("");
        holder.param1TitleTextView.setText("");

        holder.param2ValueTextView.setText("");
        holder.param2TitleTextView.setText("");

        holder.param3ValueTextView.setText("");
        holder.param3TitleTextView.setText("");

        if (item.getParams() != null) {
            // n is the index of the next slot to fill. tv keeps the text built for slot 2 so that
            // the slot 3 check can compare against it.
            int n = 0;
            String tv = "";
            String tv2 = "";
            for (int i = 0; i < item.getParams().length; i++) {
                ShopCategory.Params params = item.getParams()[i];

                // Null or empty values are skipped entirely and do not use up a slot.
                if (params != null && params.getValue() != null
                        && !params.getValue().isEmpty()) {

                    // Distance is not shown in mode 0
                    if (params.getTitle().equals("distance")
                            && this.modeDeliveryPickup == 0) {
                        continue;
                    }

                    // Example: three parameters A, B and C with distinct values fill slots 1, 2
                    // and 3 in order. If B's text and title match slot 1, n stays at 1 and C is
                    // tried for slot 2 instead.
                    switch (n) {
                    case 0:
                        holder.param1ValueTextView.setText(params.getValue()
                                + " "
                                + FlipcatUtils.getResourceStringByName(
                                        fragment.getSherlockActivity(),
                                        params.getUnit()));

                        holder.param1TitleTextView
                                .setText(FlipcatUtils
                                        .getResourceStringByName(fragment.getSherlockActivity(),
                                                params.getTitle()));
                        n++;
                        break;

                    case 1:
                        // The value text is built as value, space and the unit's resource string,
                        // the same way slot 1 was, so the two can be compared.
                        tv = params.getValue()
                                + " "
                                + FlipcatUtils.getResourceStringByName(fragment.getSherlockActivity(),
                                        params.getUnit());
                        // Slot 2 is filled, and n advanced, only when either its value text or its
                        // title differs from what slot 1 shows.
                        if (!tv.equals(holder.param1ValueTextView.getText())
                                || !params.getTitle().equals(holder.param1TitleTextView.getText())) {
                            holder.param2ValueTextView.setText(tv);

                            holder.param2TitleTextView
                                    .setText(FlipcatUtils
                                            .getResourceStringByName(fragment.getSherlockActivity(),
                                                    params.getTitle()));
                            n++;
                        }
                        break;

                    case 2:
                        // n is never advanced past 2 here, so every later qualifying parameter
                        // reaches this case again; slot 3 ends up with the last one that passes
                        // the check.
                        tv2 = params.getValue()
                                + " "
                                + FlipcatUtils.getResourceStringByName(fragment.getSherlockActivity(),
                                        params.getUnit());

                        // Slot 3 is written only if it differs from the slot 2 candidate and also
                        // from slot 1, each in value text or title.
                        if (((!tv2.equals(tv) || !params.getTitle()
                                .equals(holder.param2TitleTextView.getText())) && (!tv2
                                .equals(holder.param1ValueTextView.getText()) || !params
                                .getTitle().equals(
                                        holder.param1TitleTextView.getText())))) {
                            holder.param3ValueTextView.setText(params.getValue()
                                    + " "
                                    + FlipcatUtils.getResourceStringByName(fragment.getSherlockActivity(),
                                            params.getUnit()));

                            holder.param3TitleTextView
                                    .setText(FlipcatUtils
                                            .getResourceStringByName(fragment.getSherlockActivity(),
                                                    params.getTitle()));
                        }

                        break;

                    default:
                        break;
                    }
                }
            }
        }

        return convertView;
    }

    private void startCommandFavoriteTask(ShopCategory shop, FavoriteTask.Command command) {
        // The receiver is bound to the fragment so the fragment gets the task's result; the task
        // shows R.string.loading while running.
        FavoriteReceiver receiver = new FavoriteReceiver(fragment.getSherlockActivity());
        receiver.setFragment(fragment);

        FavoriteTask popularTask = new FavoriteTask(fragment.getActivity(),
                receiver, R.string.loading, getCatalogFromShopCategory(shop),
                command);
        popularTask.execute();
    }

    private Catalog getCatalogFromShopCategory(ShopCategory shop) {
        // Only these fields are copied from the shop; any other Catalog fields keep their
        // defaults.
        Catalog catalog = new Catalog();
        catalog.setSid(shop.getSid());
        catalog.setCompany_name(shop.getCompany_name());
        catalog.setCompany_url(shop.getCompany_url());
        catalog.setContact_city(shop.getContact_city());
        catalog.setScope(shop.getScope());
        catalog.setContact_address(shop.getContact_address());
        catalog.setContact_email(shop.getContact_email());
        catalog.setContact_phone(shop.getContact_phone());
        catalog.setItems_count(shop.getItems_count());
        catalog.setLogotype_url(shop.getLogotype_url());
        catalog.setLogotype_thumbnail(shop.getLogotype_thumbnail());
        return catalog;
    }

    private String getNeedFormatDate(final String originalDate) {
        // Parses the "yyyy-MM-dd HH:mm:ss" form and returns "HH:mm" for a timestamp from today, or
        // "dd.MM.yy HH:mm" otherwise.
        Date d = stringToDate(originalDate, "yyyy-MM-dd HH:mm:ss");
        // Date.getYear counts years from 1900, hence the +1900 below; Date.getMonth and
        // Calendar.MONTH are both zero-based, so they compare directly.
        Calendar c = Calendar.getInstance();
        String fmt = "dd.MM.yy HH:mm";

        // Dates from today are shown with the time only
        if (c.get(Calendar.YEAR) == d.getYear() + 1900
                && c.get(Calendar.MONTH) == d.getMonth()
                && c.get(Calendar.DAY_OF_MONTH) == d.getDate()) {
            fmt = "HH:mm";
        }

        SimpleDateFormat simpledateformat = new SimpleDateFormat(fmt);
        String date = simpledateformat.format(d);

        return date;
    }

    private Date stringToDate(String aDate, String aFormat) {

        // A null input gives a null Date instead of a parse attempt.
        if (aDate == null)
            return null;

        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);

        // The ParsePosition overload returns null on unparseable text instead of throwing
        // ParseException.
        Date stringDate = simpledateformat.parse(aDate, pos);
        return stringDate;
    }

    @Override
    public Object getItem(int position) {
        return shops[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, not anything taken from the shop.
        return position;
    }

    /**
     * Treats the rating as a percentage and scales it to 0–5 stars, drawing whole stars as full
     * and a remainder of at least 0.5 as one half star.
     */
    public void setRating(double rating, ShopCategoryHolder holder) {
        // A rating of 0 is shown as the full five stars
        rating = (rating == 0) ? 100 : rating;

        // Example: a rating of 70 gives 70 / 100 * 5 = 3.5 stars.
        double ratingNew = (rating / 100) * 5;

        // The fractional part; for 3.5 it is 0.5.
        double mod = ratingNew - (int) ratingNew;
        int i = 1;

        // For 3.5 the loop fills stars 1 to 3 and stops with i = 4; for 100 it fills all five and
        // stops with i = 6.
        for (i = 1; i <= ratingNew; i++) {
            if (i == 1) {
                holder.ivStar1.setImageResource(R.drawable.star_full);
            } else if (i == 2) {
                holder.ivStar2.setImageResource(R.drawable.star_full);
            } else if (i == 3) {
                holder.ivStar3.setImageResource(R.drawable.star_full);
            } else if (i == 4) {
                holder.ivStar4.setImageResource(R.drawable.star_full);
            } else if (i == 5) {
                holder.ivStar5.setImageResource(R.drawable.star_full);
            }
        }
        // i is now the first star not drawn full, so for 3.5 star 4 becomes half. For a rating of
        // 100, mod is 0 and i = 6, so no half star is drawn.
        if (mod >= 0.5) {
            if (i == 1) {
                holder.ivStar1.setImageResource(R.drawable.star_half);
            } else if (i == 2) {
                holder.ivStar2.setImageResource(R.drawable.star_half);
            } else if (i == 3) {
                holder.ivStar3.setImageResource(R.drawable.star_half);
            } else if (i == 4) {
                holder.ivStar4.setImageResource(R.drawable.star_half);
            } else if (i == 5) {
                holder.ivStar5.setImageResource(R.drawable.star_half);
            }
        }
    }

    /**
     * Called with the sid of the tapped row's shop, and only when that row's item is not null.
     */
    public abstract void openShop(String sid);

    /**
     * Caches one row's view lookups; it is created once per inflated row and reused through the
     * row's tag.
     */
    private class ShopCategoryHolder {
        public TextView titleTextView;
        public TextView snippetTextView;
        public ImageView ivStar1;
        public ImageView ivStar2;
        public ImageView ivStar3;
        public ImageView ivStar4;
        public ImageView ivStar5;
        public TextView param1TitleTextView;
        public TextView param1ValueTextView;
        public TextView param2TitleTextView;
        public TextView param2ValueTextView;
        public TextView param3TitleTextView;
        public TextView param3ValueTextView;
        public ImageButton overlayButton;
        public View shadow;
        public ImageView logoImageView;
        public ImageView ivBonusItems;
        public RelativeLayout itemLinearLayout;

    }
}
