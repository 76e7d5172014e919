/*
 * Shows a shop's products one per page in a swipeable pager, with price, photos, parameters, a
 * favorite star and an add-to-basket button. The products come either from the activity's shared
 * items response, which is fetched in batches of up to ten through ItemsTask and grown by
 * setListViewData, or, in favorite mode, from favorite records whose items are read back from JSON
 * files that the favorite star writes. updateView builds the pager adapter, which is handed this
 * fragment so that fillPage and the image loading methods can fill its pages. currentItem follows
 * the selected page so that a rebuilt pager opens on the same product.
 */
package ru.ellenia.in.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.evtato.android.commons.log.AppLog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.yandex.metrica.YandexMetrica;

import igor.shutrov.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

import ru.ellenia.in.adapters.Items2TileAdapter;
import ru.ellenia.in.adapters.ActionsAdapter;
import ru.ellenia.in.adapters.BuyPagerAdapter;
import ru.ellenia.in.adapters.MergeParamsAdapter;
import ru.ellenia.in.db.FavoriteDBFacade;
import ru.ellenia.in.db.FavoriteItem;
import ru.ellenia.in.net.items.ItemsReceiverForBuyFragment;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.net.items.ItemsTask;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.FlipcatStateListDrawable;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatImageView;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.Preferences;

/**
 * Pager screen for product details. The activity field from BaseFragment must be set in onCreate
 * before any other method runs, because every method reads shop data, the items response and
 * preferences through it.
 */
@SuppressWarnings("unused")
public class BuyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so one Preferences object is shared by all instances, and each onCreate replaces it.
     * The basket click handler reads it to decide whether the user is registered.
     */
    private static Preferences pref;

    private ViewPager buyViewPager;
    private BuyPagerAdapter buyPagerAdapter;
    private LoadingView loadingView;
    /**
     * Display width in pixels, measured once in onCreate and used to size the product image's
     * height from its width.
     */
    private int screenWidth;
    /**
     * True when any loaded item is a merge item. It then selects getTotal_merge instead of
     * getTotal for batch sizes and for the position label. It is computed only in onCreate, so it
     * reflects the items present at that time.
     */
    private boolean isMerge;

    /**
     * Size of the first batch, sent as a string because ItemsTask takes its paging values as
     * strings.
     */
    private static final String LIMIT = String.valueOf(10);
    private String limit;

    /**
     * The view fields below are reassigned on every fillPage call, so they always point into the
     * page that was filled last, not into the page currently on screen.
     */
    private TextView buyTitleTextView;
    private TextView descriptionTextView;
    private TextView paramsTextView;
    private TextView priceTextView;
    private TextView pointsTextView;
    private TextView oldPriceTextView;
    private TextView toBasketTextView;
    private LinearLayout photoCountLayout;
    private TextView countPhotoTextView;
    private ImageView iconPhotoImageView;
    private TextView currentPhotoTextView;
    private ImageView favoriteImageView;
    private LinearLayout actionsList;
    /**
     * currentItem is the product whose page should be shown. setItem sets it together with item,
     * and page selection updates it so that a rebuilt pager restores the same product.
     */
    private ItemsResponse.Item item;
    private ItemsResponse.Item currentItem;
    /**
     * Selects favorite mode. The pager then lists the locally stored favorite items and no network
     * request is made.
     */
    private boolean favorite;
    private ScrollView sv_buy;

    private String offset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires that this fragment is hosted only by MainActivity.
        activity = (MainActivity) getActivity();
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        pref = new Preferences(activity,null);
        isMerge = false;
        // Scans for any merge item, so a single merge item switches the whole list to the merge
        // total.
        if (activity.getItemsResponse() != null && activity.getItemsResponse().getItems() != null) {
            for (ItemsResponse.Item item : activity.getItemsResponse().getItems()) {
                if (item.isMerge()) {
                    isMerge = true;
                    break;
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy, null);

        buyViewPager = (ViewPager) view.findViewById(R.id.buyViewPager);
        loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        sv_buy = (ScrollView) view.findViewById(R.id.sv_buy);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // In favorite mode the pager is rebuilt from local data each time the fragment starts.
        // Otherwise the first batch is requested only when the activity holds no response yet, so
        // returning to this screen reuses the items already loaded.
        activity.setSelectedTab(MainActivity.TAB_HOME);

        if (favorite) {
            updateView();
        } else {
            if (activity.getItemsResponse() == null) {
                startFullItemsTask(LIMIT);
            } else {
                updateView();
            }
        }

        // The eight flags configure which action bar elements the activity shows for this screen.
        activity.updateActionBar(true, false, false, true, false, false, false, false);
        activity.updateBottomBar(this, getView(), ru.lanvivan.vvvshop.R.id.ll_buy);


        System.gc();
    }

    /**
     * Requests the first batch at offset "0". It maps the sort preference to an order field and a
     * direction: 0 gives name asc, 1 gives price asc, 2 gives name desc, and any other value gives
     * price desc. The value 10 sends null for both, so the request carries no explicit sort.
     */
    private void startFullItemsTask(String limit) {
        String order;
        if (activity.getPreferences().getSort() == 0 || activity.getPreferences().getSort() == 2) {
            order = "name";
        } else {
            order = "price";
        }

        String sort;
        if (activity.getPreferences().getSort() == 0 || activity.getPreferences().getSort() == 1) {
            sort = "asc";
        } else {
            sort = "desc";
        }
        if(activity.getPreferences().getSort() == 10){
            order = null;
        }
        if(activity.getPreferences().getSort() == 10){
            sort = null;
        }

        // The receiver is given this fragment, and the request also carries the category id, the
        // price range and the parameter filters held by the activity.
        ItemsTask itemsTask = new ItemsTask(activity, new ItemsReceiverForBuyFragment<>(activity, this), R.string.loading, activity.getItemId(), "0", limit, order, sort, false, activity.getFilterPriceStart(), activity.getFilterPriceEnd(), activity.getParamFilters());
        itemsTask.execute();
    }

    /**
     * Requests the next batch starting at the given offset, with the same sort mapping as
     * startFullItemsTask. It requires that the activity already holds a response with a non-null
     * items array.
     */
    public void startItemsTask(int offset) {
        String order;
        if (activity.getPreferences().getSort() == 0 || activity.getPreferences().getSort() == 2) {
            order = "name";
        } else {
            order = "price";
        }

        String sort;
        if (activity.getPreferences().getSort() == 0 || activity.getPreferences().getSort() == 1) {
            sort = "asc";
        } else {
            sort = "desc";
        }
        if(activity.getPreferences().getSort() == 10){
            order = null;
        }
        if(activity.getPreferences().getSort() == 10){
            sort = null;
        }


        // The remaining count is the total minus the items already loaded, capped at ten. For
        // example, with a total of 25 and 20 items loaded, the limit is min(10, 5) = 5.
        int total;
        if (isMerge) {
            total = activity.getItemsResponse().getTotal_merge();
        } else {
            total = activity.getItemsResponse().getTotal();
        }
        ItemsTask itemsTask = new ItemsTask(
                activity,
                new ItemsReceiverForBuyFragment<>(activity, this),
                R.string.loading,
                activity.getItemId(),
                String.valueOf(offset),
                String.valueOf(Math.min(10, total - activity.getItemsResponse().getItems().length)),
                order,
                sort,
                false,
                activity.getFilterPriceStart(),
                activity.getFilterPriceEnd(),
                activity.getParamFilters()
        );
        itemsTask.execute();
    }

    /**
     * Rebuilds the pager from scratch with a new adapter. It does nothing while the view is absent
     * or the fragment is hidden.
     */
    public void updateView() {
        if (getView() == null || !isVisible()) return;

        ArrayList<ItemsResponse.Item> items;
        int total = 0;
        // Favorite mode keeps only the favorites whose JSON file loads to a non-null item, so the
        // total counts those items rather than the database rows.
        if (favorite) {
            FavoriteDBFacade favoriteDBFacade = new FavoriteDBFacade();
            List<FavoriteItem> favoriteItems = favoriteDBFacade.getAllRecords();
            items = new ArrayList<>();

            for (int i = 0; i < favoriteItems.size(); i++) {
                // Uses the same name pattern that the favorite star click uses when it writes the
                // file, so both sides must change together.
                String filename = "item_" + activity.getShopId() + "_" + favoriteItems.get(i).getId() + ".json";
                ItemsResponse.Item item = loadObjectFromFile(filename);
                if (item != null) {
                    items.add(item);
                }
            }
            total = items.size();
        } else if (activity.getItemsResponse() != null && activity.getItemsResponse().getItems() != null) {
            // Copies the array into a new list, so the adapter's list does not follow later
            // changes to the activity's array. setListViewData hands the adapter a new list each
            // time for this reason.
            items = new ArrayList<>(Arrays.asList(activity.getItemsResponse().getItems()));

            // This local flag hides the isMerge field and is recomputed from the items loaded now.
            boolean isMerge = false;
            for (ItemsResponse.Item item : activity.getItemsResponse().getItems()) {
                if (item.isMerge()) {
                    isMerge = true;
                    break;
                }
            }

            if (isMerge) {
                total = activity.getItemsResponse().getTotal_merge();
            } else {
                total = activity.getItemsResponse().getTotal();
            }
        } else {
            items = new ArrayList<>();
        }

        buyPagerAdapter = new BuyPagerAdapter(activity, items, this, total);
        // Keeps one page on each side of the current one alive, so neighbouring pages are already
        // filled when the user swipes.
        buyViewPager.setPageMargin(5);
        buyViewPager.setOffscreenPageLimit(1);
        buyViewPager.setPageMarginDrawable(R.color.back_buy_gray);
        buyViewPager.setAdapter(buyPagerAdapter);

        // Returns to the last selected product. Without a current item the pager opens on the
        // first page.
        int position = 0;
        if (currentItem != null) {
            position = getPositionById(items, currentItem.getId());
        }
        buyViewPager.setCurrentItem(position);

        // Final copy so the listener can read the list that was shown in favorite mode.
        final ArrayList<ItemsResponse.Item> shownItems = items;
        buyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Favorite pages index the captured list. Other pages index the activity's array,
                // which setListViewData may have grown after the adapter was built, and the bound
                // check skips positions that array does not yet cover.
                if (favorite) {
                    if (position >= 0 && position < shownItems.size()) setCurrentItem(shownItems.get(position));
                    return;
                }
                if (activity.getItemsResponse() == null) return;
                if (position >= activity.getItemsResponse().getItems().length) return;
                setCurrentItem(activity.getItemsResponse().getItems()[position]);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Entry point for a newly received batch. The batch is appended only while the view exists and
     * the fragment is visible.
     */
    public void updateViews(ItemsResponse itemsResponse) {
        if (getView() == null || !isVisible()) return;

        ItemsResponse.Item[] items = itemsResponse.getItems();
        setListViewData(items);
    }

    /**
     * Appends the new batch to the activity's shared items array, so later offsets and totals
     * count it. It requires that the activity already holds a response. When the pager exists, its
     * adapter gets the merged list in place, which keeps the current page. Otherwise the pager is
     * built for the first time.
     */
    public void setListViewData(ItemsResponse.Item[] items) {
        ItemsResponse.Item[] oldItems = activity.getItemsResponse().getItems();
        // addAll returns a new array with the old items first, so existing positions keep their
        // indexes.
        ItemsResponse.Item[] mergedItems = (ItemsResponse.Item[]) ArrayUtils.addAll(oldItems, items);
        activity.getItemsResponse().setItems(mergedItems);

        if (buyPagerAdapter != null) {
            buyPagerAdapter.setItems(new ArrayList<>(Arrays.asList(mergedItems)));
            buyPagerAdapter.notifyDataSetChanged();
        } else {
            updateView();
        }
    }

    /**
     * Fills one pager page for the given product and position. For a merge item it shows the
     * selected variant, clickItem, while merge parameters and the points label use the outer item.
     * The basket, image and favorite click handlers all act on clickItem.
     */
    public void fillPage(int total, View buyView, int position, final ItemsResponse.Item item) {

        int mColorButton = activity.getShopButtonColor();

        final ItemsResponse.Item clickItem;

        // Defaults the selected variant to the first merge item. This changes the item itself, so
        // later calls for the same item keep whatever variant is selected by then.
        if (item.isMerge() && item.getMergeItems() != null && item.getMergeItems().length > 0 && item.getMergeCurrent() == null) {
            item.setMergeCurrent(item.getMergeItems()[0]);
        }

        if (item.isMerge() && item.getMergeCurrent() != null) {
            clickItem = item.getMergeCurrent();
        } else {
            clickItem = item;
        }

        // Only the first photo is shown on the page. It stays null when the product has no photos.
        String photo = null;
        if (clickItem.getPhotos() != null && clickItem.getPhotos().length > 0) {
            photo = clickItem.getPhotos()[0].getUrl();
        }

        // The position tag lets loadImageForPosition find this page among the pager's children.
        buyView.setTag(position);

        buyTitleTextView = (TextView) buyView.findViewById(R.id.buyTitleTextView);
        descriptionTextView = (TextView) buyView.findViewById(R.id.tv_description);
        paramsTextView = (TextView) buyView.findViewById(R.id.tv_params);
        priceTextView = (TextView) buyView.findViewById(R.id.priceTextView);
        pointsTextView = (TextView) buyView.findViewById(R.id.pointsTextView);
        photoCountLayout = (LinearLayout) buyView.findViewById(R.id.photoCountLayout);
        countPhotoTextView = (TextView) buyView.findViewById(R.id.countPhotoTextView);
        iconPhotoImageView = (ImageView) buyView.findViewById(R.id.iconPhotoImageView);
        currentPhotoTextView = (TextView) buyView.findViewById(R.id.currentPhotoTextView);
        favoriteImageView = (ImageView) buyView.findViewById(R.id.favoriteImageView);
        oldPriceTextView = (TextView) buyView.findViewById(R.id.oldPriceTextView);
        toBasketTextView = (TextView) buyView.findViewById(R.id.toBasketTextView);
        actionsList = (LinearLayout) buyView.findViewById(R.id.actionsList);

        // Builds a pressed and a default background and tints both with the shop's button color
        // through MULTIPLY. The state with an empty array matches every state, so it is added
        // after the pressed state to act as the fallback.
        LayerDrawable background_not_pressed = (LayerDrawable) getResources().getDrawable(R.drawable.to_basket_background_not_pressed);
        LayerDrawable background_pressed = (LayerDrawable) getResources().getDrawable(R.drawable.to_basket_background_pressed);
        FlipcatStateListDrawable basketDrawable = new FlipcatStateListDrawable(mColorButton);
        basketDrawable.addState(new int[]{android.R.attr.state_pressed}, background_pressed);
        basketDrawable.addState(new int[]{}, background_not_pressed);
        basketDrawable.setColorFilter(mColorButton, PorterDuff.Mode.MULTIPLY);
        toBasketTextView.setBackgroundDrawable(basketDrawable);
        // Padding is set again after the background is replaced, because setting a background
        // drawable can replace the view's padding with the drawable's own.
        toBasketTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.toBasketHorPadding),
                getResources().getDimensionPixelSize(R.dimen.toBasketVerPadding), getResources().getDimensionPixelSize(R.dimen.toBasketHorPadding),
                getResources().getDimensionPixelSize(R.dimen.toBasketVerPadding));
        toBasketTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Products with allow_order 0 are ignored here. In base mode the button is also
                // disabled and relabeled further below.
                if (clickItem.getAllow_order() == 0)
                    return;

                // Flashes the blink image in the action bar's custom view as feedback, and hides
                // it when the fade ends.
                final Animation fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade);
                final ImageView blinkImageView = (ImageView) activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_blink);
                blinkImageView.startAnimation(fadeAnimation);
                blinkImageView.setVisibility(View.VISIBLE);

                fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blinkImageView.setVisibility(View.GONE);
                    }
                });


                // The checks run in order and at most one branch applies. A loyalty product first
                // requires a registered user. It then requires that the basket's points plus this
                // product's price stay within the shop's limit. For example, 300 points plus a
                // price of 250 gives 550, which is over a limit of 500, so the limit dialog is
                // shown and nothing is added.
                if(clickItem.getIs_loyalty_product() == 1 && !pref.getRegUser()){
                    show_RepeatDialog();
                }
                else if(clickItem.getIs_loyalty_product() == 1 && Integer.parseInt(activity.getBasketData().getTotalPoints()) + Integer.parseInt(clickItem.getPrice()) >
                        Integer.parseInt(activity.getShopResponse().getLoyalty().getLoyalty_max_items_summ())){
                    show_LimitPointsDialog(activity.getShopResponse().getLoyalty().getLoyalty_max_items_summ());
                }

                else if (activity.getBasketData().exists(clickItem.getId())) {
                    BasketData.GoodItem goodItem = activity.getBasketData().getGoodItemById(clickItem.getId());
                    int price = Items2TileAdapter.parsePrice(goodItem.getItem().getPrice());
                    String label = activity.getShopResponse().getInfo().getCompany_name()+ "|" +
                            activity.getItemsResponse().getTitle() + "|" + goodItem.getItem().getName();
                    label.replace('"', '\'');

                    goodItem.setCount(goodItem.getCount() + 1);
                    activity.saveBasketToPreferences();
                } else {
                    // A new basket entry starts with a count of 1. Only this branch reports
                    // analytics events.
                    BasketData.GoodItem goodItem = activity.getBasketData().new GoodItem(clickItem.getId(), clickItem, 1);

                    int price = Items2TileAdapter.parsePrice(goodItem.getItem().getPrice());
                    String label = activity.getShopResponse().getInfo().getCompany_name();

                    // The label is built as company, list title when present, and product name
                    // joined by "|". Double quotes become single quotes so the label can sit
                    // inside the hand-built JSON string below.
                    if (activity.getItemsResponse() != null && activity.getItemsResponse().getTitle() != null)
                        label += "|" + activity.getItemsResponse().getTitle();
                    label += "|" + goodItem.getItem().getName();
                    label = label.replace('"', '\'');

                    // The same category, action, label and value are sent to both Yandex Metrica
                    // and Facebook app events under the event name ADD-ORDER.
                    String metrika_label = "{\"event\":\"ga-event\", \"Category\":\"\u0441art\",\"Action\":\"add\", \"Label\":\""+label+"\", \"Value\":\""+price+"\"}";
                    YandexMetrica.reportEvent("ADD-ORDER", metrika_label);

                    //facebook
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                    Bundle params = new Bundle();
                    params.putString("event","ga-event");
                    params.putString("Category", "\u0441art");
                    params.putString("Action", "add");
                    params.putString("Label", label);
                    params.putString("Value", String.valueOf(price));

                    logger.logEvent("ADD-ORDER", params);


                    activity.getBasketData().getGoodItems().add(goodItem);

                    // The basket is saved after every change so it survives a restart.
                    activity.saveBasketToPreferences();

                }
                // Runs after every branch that did not return early, including the two dialog
                // branches.
                activity.updateActionBarCounter();
            }
        });

        priceTextView.setVisibility(View.VISIBLE);
        oldPriceTextView.setVisibility(View.VISIBLE);

        // The page view may be reused, so rows from an earlier fill are removed first. Action rows
        // come first, then merge parameter rows.
        actionsList.removeAllViews();

        if (clickItem.getActions() != null) {
            ActionsAdapter actionsAdapter = new ActionsAdapter(activity, clickItem.getActions());

            for (int i = 0; i < actionsAdapter.getCount(); i++) {
                View actionsItemView = actionsAdapter.getView(i, null, null);
                actionsList.addView(actionsItemView);
            }
        }

        if (item.isMerge() && item.getMergeCurrent() != null) {
            MergeParamsAdapter mergeParamsAdapter = new MergeParamsAdapter(activity, item);

            for (int i = 0; i < mergeParamsAdapter.getCount(); i++) {
                View mergeParamsView = mergeParamsAdapter.getView(i, null, null);
                actionsList.addView(mergeParamsView);
            }
        }

        // The basket button is shown only in base mode.
        if (activity.getShopResponse().isBaseMode()) {
            toBasketTextView.setText(getString(R.string.to_basket));
            toBasketTextView.setVisibility(View.VISIBLE);
        } else {
            toBasketTextView.setVisibility(View.GONE);
        }

        // Hides the price views when there is no usable price or when the product is paid in
        // points. Texts set below still apply but stay hidden.
        if (clickItem.getPrice() == null || clickItem.getPrice().isEmpty() || "0".equals(clickItem.getPrice()) || clickItem.getIs_loyalty_product() == 1) {
            priceTextView.setVisibility(View.GONE);
            oldPriceTextView.setVisibility(View.GONE);
        }


        // When the shop hides prices, the old price is cleared and the price view shows the
        // by-request text instead.
        if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
            oldPriceTextView.setText("");
            priceTextView.setText(activity.getString(R.string.by_request));
        } else {

            if (clickItem.getIs_loyalty_product() != 1) {

                pointsTextView.setVisibility(View.GONE);

                // A percentage discount strikes through the original price and shows the reduced
                // price, truncated to an int. For example, a price of "199" with a discount of 10
                // gives 199 × 0.9 ≈ 179.1, which is shown as 179.
                if (clickItem.getDiscount() > 0) {
                    oldPriceTextView.setPaintFlags(oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    int newPrice = (int) (Float.parseFloat(clickItem.getPrice()) * (1.0f - (clickItem.getDiscount() * 0.01f)));
                    oldPriceTextView.setText(clickItem.getPrice()+"");
                    priceTextView.setText(activity.getPriceString(newPrice + ""));
                    priceTextView.setTextColor(getActivity().getResources().getColor(R.color.price_red));
                } else {
                    oldPriceTextView.setText("");
                    priceTextView.setText(activity.getPriceString(clickItem.getPrice()));
                    priceTextView.setTextColor(getActivity().getResources().getColor(ru.cloudpayments.sdk.R.color.black));
                }

                // Runs after the percentage branch, so when a discount price is present its texts
                // and color replace the ones set above. With no discount price, the strike-through
                // flag is removed and the price color reset to black.
                if (clickItem.getDiscount_price() != null) {
                    oldPriceTextView.setPaintFlags(oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    oldPriceTextView.setText(activity.getPriceString(clickItem.getPrice(),false));
                    priceTextView.setText(activity.getPriceString(clickItem.getDiscount_price()));
                    priceTextView.setTextColor(getActivity().getResources().getColor(R.color.price_red));
                } else {
                    if ((oldPriceTextView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0)
                        oldPriceTextView.setPaintFlags(oldPriceTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    priceTextView.setTextColor(getActivity().getResources().getColor(ru.cloudpayments.sdk.R.color.black));
                }
            }
            else{
                // Loyalty products show their price as a points amount.
                pointsTextView.setVisibility(View.VISIBLE);
                pointsTextView.setText(item.getPrice()+ " " +activity.getString(R.string.points));
            }

        }
        // In base mode a product that cannot be ordered keeps a visible but disabled button with
        // the not-allowed text.
        if(activity.getShopResponse().isBaseMode() && clickItem.getAllow_order() == 0){
            toBasketTextView.setText(activity.getResources().getString(R.string.not_allow_to_order));
            toBasketTextView.setEnabled(false);
        }


        // A null photo array counts as zero, which hides the photo counter.
        int photosCount = clickItem.getPhotos() == null ? 0 : clickItem.getPhotos().length;
        countPhotoTextView.setText(String.format(activity.getString(R.string.s_fotos), photosCount));
        if (photosCount == 0) {
            photoCountLayout.setVisibility(View.GONE);
        } else {
            photoCountLayout.setVisibility(View.VISIBLE);
        }

        // The label receives the one-based position and the total. For example, position 0 of 12
        // items passes 1 and 12 to the format string. The total passed as an argument is used only
        // when the activity has no items response.
        if (isMerge) {
            currentPhotoTextView.setText(String.format(activity.getString(R.string.s_from_s), position + 1, activity.getItemsResponse().getTotal_merge()));
        } else {
            if (activity.getItemsResponse() != null) {
                currentPhotoTextView.setText(String.format(activity.getString(R.string.s_from_s), position + 1, activity.getItemsResponse().getTotal()));
            } else {
                currentPhotoTextView.setText(String.format(activity.getString(R.string.s_from_s), position + 1, total));
            }
        }


        buyTitleTextView.setText(clickItem.getName());
        // The description is parsed as HTML, so its markup is rendered rather than shown as text.
        descriptionTextView.setText(Html.fromHtml(clickItem.getDescription()));


        // Each parameter becomes a bold name followed by its value, with a line break only between
        // entries. For example, Color=red and Size=M give " <B>Color:</B> red<BR/> <B>Size:</B>
        // M".
        if (clickItem.getParams() != null && clickItem.getParams().length > 0) {
            String htmlText = "";
            for (int i = 0; i < clickItem.getParams().length; i++) {
                String paramName = clickItem.getParams()[i].getParam();
                String value = clickItem.getParams()[i].getValue();
                if (i != 0) {
                    htmlText += "<BR/>";
                }

                htmlText += " <B>" + paramName + ":</B> " + value;
            }
            paramsTextView.setSingleLine(false);
            paramsTextView.setText(Html.fromHtml(htmlText));
        } else {
            paramsTextView.setVisibility(View.GONE);
        }

        updateFavoriteStar(favoriteImageView, clickItem);


        FlipcatImageView imageView = (FlipcatImageView) buyView.findViewById(R.id.iv_picture);
        imageView.setBuyImage(true);

        // The URL is stored as the view's tag, and the image loading methods read it back from
        // there. Without a photo the tag stays unset and no image is requested.
        if (photo != null) {
            imageView.setHeightByWidth(screenWidth, imageView);
            imageView.setTag(photo);
            FlipcatModel.getInstance().displayImage(photo, imageView);
        }


        imageView.setSlider(true);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the picture opens the gallery for the shown variant.
                activity.showGalleryFragment(clickItem);
            }
        });

    }

    private void goToSite(String site) {
        if (!site.startsWith("http://") && !site.startsWith("https://")) {
            site = "http://" + site;
        }
        activity.showUrlFragment(site);
    }

    private void callTo(String phone) {
        // ACTION_CALL starts the call directly rather than opening the dialer, so the app must
        // hold the call permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }


    /**
     * Loads the tagged image URL for the page at the given index in the list of page views. A wait
     * animation runs on the image until loading completes or fails.
     */
    public void loadImageForPagePosition(List<View> views, int position) {
        AppLog.d("flipcat", "position:" + position + ", pages=" + views);
        FlipcatImageView imageView = (FlipcatImageView) views.get(position).findViewById(R.id.iv_picture);

        if (imageView != null) {
            String url = (String) imageView.getTag();
            AppLog.d("flipcat", "loading url: " + url);
            if (url != null) {
                activity.getImageLoader().displayImage(url, imageView, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        ((FlipcatImageView) view).startWaitAnimation(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ((FlipcatImageView) view).stopWaitAnimation();
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ((FlipcatImageView) view).setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ((FlipcatImageView) view).stopWaitAnimation();
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });
            }
        }
    }

    /**
     * Finds the pager child whose tag matches the position set by fillPage and loads its tagged
     * image. It relies on each child carrying an Integer position tag, and stops after the first
     * match.
     */
    public void loadImageForPosition(int position) {
        AppLog.d("flipcat", "loadImageForPosition(" + position + ")");
        for (int i = 0; i < buyViewPager.getChildCount(); i++) {
            View view = buyViewPager.getChildAt(i);
            if (view != null) {
                Integer pos = (Integer) view.getTag();
                if (pos == position) {
                    FlipcatImageView imageView = (FlipcatImageView) view.findViewById(R.id.iv_picture);
                    if (imageView != null) {
                        String url = (String) imageView.getTag();
                        AppLog.d("flipcat", "loading url: " + url);
                        if (url != null) {
                            activity.getImageLoader().displayImage(url, imageView, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    super.onLoadingStarted(imageUri, view);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    ((FlipcatImageView) view).setImageBitmap(loadedImage);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                }
                            });
                        }
                    }
                    break;
                }
            }
        }
    }


    /**
     * Sets the star icon from whether the product id is in the favorites database and installs a
     * click handler that toggles it. The product id must parse as a long.
     */
    private void updateFavoriteStar(ImageView favoriteImageView, final ItemsResponse.Item goodItem) {
        final long id = Long.parseLong(goodItem.getId());

        FavoriteItem favoriteItem = new FavoriteItem();
        favoriteItem.setId(id);

        FavoriteDBFacade favoriteDBFacade = new FavoriteDBFacade();
        boolean exist = favoriteDBFacade.exists(favoriteItem.getId());

        if (exist) {
            favoriteImageView.setImageResource(R.drawable.star_on);
        } else {
            favoriteImageView.setImageResource(R.drawable.star_off);
        }

        favoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shop id must be a plain integer string.
                int shopId = Integer.parseInt(activity.getShopId());
                FavoriteItem favoriteItem = new FavoriteItem();
                long id = Long.parseLong(goodItem.getId());
                favoriteItem.setId(id);
                favoriteItem.setShop_id(shopId);
                favoriteItem.setTitle(goodItem.getName());
                favoriteItem.setPrice(goodItem.getPrice());
                if (goodItem.getPhotos() != null && goodItem.getPhotos().length > 0) {
                    favoriteItem.setUrl(goodItem.getPhotos()[0].getThumbnail_url());
                }
                FavoriteDBFacade favoriteDBFacade = new FavoriteDBFacade();
                if (favoriteDBFacade.exists(favoriteItem.getId())) {
                    Boolean result = favoriteDBFacade.deleteObject(favoriteItem);
                    AppLog.d("flipcat", "remove from favorites with id=" + id + ": " + result.toString());
                } else {
                    // Deletes any existing record before inserting, so a repeated insert cannot
                    // leave duplicate rows for the same id.
                    favoriteDBFacade.deleteObject(favoriteItem);
                    Boolean result = favoriteDBFacade.insertObject(favoriteItem);
                    AppLog.d("flipcat", "insert to favorites with id=" + id + ": " + result.toString());
                }
                // Calls itself on the clicked view so the icon reflects the new database state and
                // the handler is installed again.
                updateFavoriteStar((ImageView) v, goodItem);

                // The item JSON is written on both add and remove. In favorite mode updateView
                // reads this file back under the same name pattern.
                String filename = "item_" + activity.getShopId() + "_" + id + ".json";
                writeItemToFile(goodItem, filename);
            }
        });

        // Tints the star with the shop's button color, like the basket button.
        int mColorButton = activity.getShopButtonColor();
        favoriteImageView.setColorFilter(mColorButton, PorterDuff.Mode.MULTIPLY);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void writeItemToFile(ItemsResponse.Item item, String filename) {
        String data = item.getJsonString();
        activity.writeToFile(data, filename);
    }

    /**
     * Sets both the item and the current item, so the next updateView opens on this product.
     */
    public void setItem(ItemsResponse.Item item) {
        this.item = item;
        this.currentItem = item;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ItemsResponse.Item getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(ItemsResponse.Item currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * Linear search by id. It returns the first match, or -1 when no item has the id.
     */
    public int getPositionById(ArrayList<ItemsResponse.Item> items, String id) {
        for (int i = 0; i < items.size(); i++) {
            ItemsResponse.Item item = items.get(i);
            if (item.getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public final void show_LimitPointsDialog(String count) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(R.string.Warn);
        // The message puts the shop's points limit between the two string resources.
        adb.setMessage(activity.getString(R.string.error_limit_points) + " " + count + " " + activity.getString(R.string.points_full))
                .setPositiveButton(ru.cloudpayments.sdk.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(
                                    DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
        adb.create().show();
    }
    /**
     * Shown when a loyalty product is tapped by a user who is not registered.
     */
    public final void show_RepeatDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(R.string.Warn);
        adb.setMessage(R.string.error_login_points)
                .setPositiveButton(ru.cloudpayments.sdk.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(
                                    DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
        adb.create().show();
    }
}
