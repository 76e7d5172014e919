/*
 * Turns an array of shop search results into list rows that each describe a shop by its first
 * found item. A row shows the item's name, the shop logo, the item's first photo thumbnail and its
 * price with currency, plus a line with the shop name and how many more items the shop has.
 * getView reuses rows through a ShopCategoryHolder kept in the row's tag. The holder's setData
 * fills the views and binds a click that passes the shop's sid to the abstract openShop. Other
 * helpers build a Catalog from a shop to start a FavoriteTask, and turn a stored timestamp into
 * short display text.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.android.commons.auth.Params;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.ellenia.in.net.items.ItemsResponse;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.categories.ShopSearchCategory;
import ru.lanvivan.vvvshop.net.favorite.FavoriteReceiver;
import ru.lanvivan.vvvshop.net.favorite.FavoriteTask;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;

/**
 * Subclasses supply openShop, which decides what happens when a row is tapped.
 */
public abstract class SearchCategoryAdapter extends BaseAdapter implements NetConstants {
    /**
     * Never null after construction, so getCount and getItem need no null checks.
     */
    private ShopSearchCategory[] shops;
    private LayoutInflater mInflater;
    private int layoutItem;
    private DetailFragment fragment;
    private Typeface tfRR;
    private Typeface tfRL;

    /**
     * Called from a row's click listener with the sid of the shop bound to that row, and only when
     * that shop is non-null.
     */
    public abstract void openShop(String sid);

    /**
     * The inflater and both font assets come from the fragment's activity, so that activity must
     * be reachable when the adapter is built.
     */
    public SearchCategoryAdapter(DetailFragment fragment, int layoutItem, ShopSearchCategory[] shops) {
        mInflater = (LayoutInflater) fragment.getSherlockActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.fragment = fragment;
        // Both typefaces are loaded once per adapter, not once per row.
        this.tfRR = Typeface.createFromAsset(fragment.getSherlockActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        this.tfRL = Typeface.createFromAsset(fragment.getSherlockActivity().getAssets(), "fonts/Roboto-Light.ttf");
        this.layoutItem = layoutItem;

        // A null array becomes an empty one, so the list shows zero rows instead of failing.
        if (shops == null) {
            this.shops = new ShopSearchCategory[0];
        } else {
            this.shops = shops;
        }
    }

    @Override
    public int getCount() {
        return shops.length;
    }

    @Override
    public Object getItem(int position) {
        return shops[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a shop if the array order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShopCategoryHolder holder;
        if (convertView == null) {
            // The parent is passed for layout parameters, but false keeps the row unattached,
            // because the list view adds it itself.
            convertView = mInflater.inflate(layoutItem, parent, false);
            holder = new ShopCategoryHolder(convertView);
            // Storing the holder in the tag lets recycled rows skip every findViewById lookup.
            convertView.setTag(holder);
        } else {
            holder = (ShopCategoryHolder) convertView.getTag();
        }

        final ShopSearchCategory shop = (ShopSearchCategory) getItem(position);
        // Rebinding on every call matters because a recycled row still carries the previous shop's
        // texts, images and click listener.
        holder.setData(shop);

        return convertView;
    }

    /**
     * A FavoriteReceiver tied to the fragment gets the task's result. The task shows the loading
     * string while it runs and sends the given command for the Catalog copied from this shop.
     */
    private void startCommandFavoriteTask(ShopSearchCategory shop, FavoriteTask.Command command) {
        FavoriteReceiver receiver = new FavoriteReceiver(fragment.getSherlockActivity());
        receiver.setFragment(fragment);

        FavoriteTask popularTask = new FavoriteTask(
                fragment.getActivity(),
                receiver,
                R.string.loading,
                getCatalogFromShopCategory(shop),
                command
        );
        popularTask.execute(new Params[0]);
    }

    /**
     * Copies sid and the company, contact and logo fields one by one. Nothing else from the shop
     * is carried over.
     */
    private Catalog getCatalogFromShopCategory(ShopSearchCategory shopCategory) {
        Catalog catalog = new Catalog();

        catalog.setSid(shopCategory.getSid());
        catalog.setCompany_name(shopCategory.getCompany_name());
        catalog.setCompany_url(shopCategory.getCompany_url());
        catalog.setContact_city(shopCategory.getContact_city());
        catalog.setScope(shopCategory.getScope());
        catalog.setContact_address(shopCategory.getContact_address());
        catalog.setContact_email(shopCategory.getContact_email());
        catalog.setContact_phone(shopCategory.getContact_phone());
        catalog.setLogotype_url(shopCategory.getLogotype_url());
        catalog.setLogotype_thumbnail(shopCategory.getLogotype_thumbnail());


        return catalog;
    }

    /**
     * Parses text in the form year-month-day hour:minute:second. When the year, month and day all
     * equal today's, only the time is kept, for example 14:05. Any other day gives
     * day.month.two-digit-year followed by the time.
     */
    private String getNeedFormatDate(String dateText) {
        String formatString;
        Date date = stringToDate(dateText, "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        if (calendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == dateCalendar.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == dateCalendar.get(Calendar.DAY_OF_MONTH)) {
            formatString = "HH:mm";
        } else {
            formatString = "dd.MM.yy HH:mm";
        }
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        return format.format(date);
    }

    private Date stringToDate(String stringDate, String strFormat) {
        if (stringDate == null) {
            return null;
        }
        // With a ParsePosition, SimpleDateFormat.parse returns null on unparsable text instead of
        // throwing.
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(strFormat);
        return simpledateformat.parse(stringDate, pos);
    }


    /**
     * Caches the views of one row so that binding a recycled row only sets content.
     */
    private class ShopCategoryHolder {

        private TextView countText;
        private TextView titleTextView;
        private TextView costText;
        private ImageView logoImageView;
        private ImageView itemImageView;

        private RelativeLayout itemLinearLayout;

        public ShopCategoryHolder(View v) {
            itemLinearLayout = (RelativeLayout) v.findViewById(R.id.itemLinearLayout);

            titleTextView = (TextView) v.findViewById(R.id.titleTextView);

            // The title font is set once at creation, because a typeface stays on the view across
            // recycling.
            titleTextView.setTypeface(tfRR);

            logoImageView = (ImageView) v.findViewById(R.id.logoImageView);
            itemImageView = (ImageView) v.findViewById(R.id.itemImageViewLogotype);
            costText = (TextView) v.findViewById(R.id.costText);
            countText = (TextView) v.findViewById(R.id.countText);
        }


        public void setData(final ShopSearchCategory shop) {

            // A new listener replaces the old one on each bind and captures this shop, so a tap
            // opens the shop the row now shows.
            itemLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shop != null) {
                        openShop(shop.getSid());
                    }
                }
            });

            // Only the first item of the shop is displayed. The rest are only counted in
            // countText.
            if (shop.getItems().length > 0) {
                final ItemsResponse.Item item = shop.getItems()[0];
                titleTextView.setText(item.getName());

                // Both images are cleared first, so a recycled row does not keep the previous
                // shop's pictures, above all when this item has no usable photo URL.
                logoImageView.setImageBitmap(null);
                FlipcatModel.getInstance().displayImage(shop.getLogotype_thumbnail(), logoImageView);
                itemImageView.setImageBitmap(null);

                if (item.getPhotos() != null && item.getPhotos().length > 0) {
                    String url_item = item.getPhotos()[0].getThumbnail_url();
                    if (url_item != null) {
                        FlipcatModel.getInstance().displayImage(url_item, itemImageView);
                    }
                }

                // The discount price takes precedence whenever it is non-null. Both branches
                // format with the same currency suffix.
                costText.setText(item.getDiscount_price() == null ?
                        getPriceString(item.getPrice(), getCurrentCurrency(item.getCurrency())) :
                        getPriceString(item.getDiscount_price(), getCurrentCurrency(item.getCurrency())));

                // With 3 items the first format receives 2, the items not shown, plus the company
                // name. A single item uses the second format, which gets only the company name.
                if (shop.getItems().length > 1) {
                    countText.setText(String.format(fragment.getString(R.string.search_count_message_format), shop.getItems().length - 1, shop.getCompany_name()));
                } else {
                    countText.setText(String.format(fragment.getString(R.string.search_count_message_format2), shop.getCompany_name()));
                }
            }
        }


        /**
         * "150.00" and "150.0" lose the fraction and become 150. Other dotted values are reparsed
         * and printed with two decimals, so "99.5" becomes 99.50. Values with no dot pass through
         * unchanged. Locale.US keeps a dot as the separator on any device locale. A dotted value
         * that is not a number makes parseFloat throw NumberFormatException. Null input gives
         * null.
         */
        public String getPriceString(String price, String currency) {
            if (price == null) {
                return null;
            } else {
                if (price.endsWith(".00") || price.endsWith(".0")) {
                    return price.replaceFirst("\\.\\d+$", "") + currency;
                } else {
                    if (price.contains(".")) { // если цена с копейками
                        float f = Float.parseFloat(price);
                        return String.format(Locale.US, "%.2f", f) + currency;
                    } else {
                        return price + currency;
                    }
                }
            }
        }

        /**
         * The currency code is looked up as a string resource by name, with a leading space so the
         * symbol sits apart from the number.
         */
        public String getCurrentCurrency(String s) {
            return " " + FlipcatUtils.getResourceStringByName(fragment.getSherlockActivity(), s);
        }
    }
}
