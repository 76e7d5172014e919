/*
 * Shows the basket held by the hosting BasketActivity, lets the user change quantities or remove
 * goods, and checks loyalty and minimum-order limits before moving on to the info step. onCreate
 * replaces the basket when none exists or the preference flag asks for a clear. onStart asks the
 * server for the client's point balance, records the current total in oldPrice and starts
 * BasketTask; its receiver is given this fragment, and setItemsResponse refreshes each good with
 * server data, drops goods the server no longer returns and then calls updateView to rebuild every
 * row. Each quantity edit writes into the shared BasketData, saves it to preferences and goes
 * through recalculateCount to refresh the row and the totals.
 */
package ru.ellenia.in.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsLogger;
import com.evtato.android.commons.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.ellenia.in.net.basket.BasketReceiver;
import ru.ellenia.in.net.basket.BasketResponse;
import ru.ellenia.in.net.basket.BasketTask;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.net.metrics.BasketMetricsTask;
import ru.ellenia.in.other.BackEditText;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.BasketData.GoodItem;
import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.other.Preferences;
import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.EditTextValueFilter;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatImageView;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class BasketFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Set in onCreate by casting the host activity; every other method reads basket data, shop
     * settings and helpers through it.
     */
    BasketActivity activity;
    private BasketMetricsTask bmTask;
    /**
     * Total price captured in onStart before the server refresh, so that setItemsResponse can tell
     * whether prices changed meanwhile.
     */
    private String oldPrice;
    private TextView tv_basket;
    /**
     * Created lazily by getMyBonusCount, cancelled by the "points" tag in onStop, and stopped and
     * cleared in onDestroy so a later call builds a fresh one.
     */
    private RequestQueue queue;
    private JsonObjectRequest stringRequest;

    /**
     * Client point balance; -1 means it is not yet known, and the send-order check skips the
     * balance test while it keeps that value.
     */
    private Integer myBonusCount=-1;
    private FrameLayout sendOrderFrameLayout;
    private LinearLayout sendOrderLinearLayout;
    private TextView sendOrderTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BasketActivity) getActivity();
        // The basket is replaced by an empty BasketData and saved when the activity has none or
        // the clear flag is set. The flag is reset first, so the next creation keeps whatever the
        // user adds.
        Preferences pref = new Preferences(activity,null);
        boolean needClear = pref.getNeedClearBasket();
        if (activity.getBasketData()==null||needClear){
            pref.setNeedClearBasket(false);
            activity.setBasketData(new BasketData());
            activity.saveBasketToPreferences();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root params are not resolved against the
        // container.
        View v = inflater.inflate(R.layout.fragment_basket, null);

        if (v != null) {

            tv_basket = (TextView) v.findViewById(R.id.tv_basket);


            sendOrderFrameLayout = (FrameLayout) v.findViewById(R.id.sendOrderFrameLayout);
            sendOrderLinearLayout = (LinearLayout) v.findViewById(R.id.sendOrderLinearLayout);
            sendOrderTextView = (TextView) v.findViewById(R.id.sendOrderTextView);
            // All send-order handling lives in this touch listener: pressed feedback on press, and
            // the order checks on release.
            sendOrderTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // On press the parent frame is tinted with the selection colour. On
                        // release the back_send_order colour is restored. Returning true consumes
                        // every event, so no click is delivered to the text view.
                        case MotionEvent.ACTION_DOWN:
                            ((FrameLayout)v.getParent()).setBackgroundColor(activity.getSelectColor());
                            v.invalidate();
                            break;

                        case MotionEvent.ACTION_UP:
                            // Cancels the metrics task, if one exists, before the checks run.
                            cancelMetricsTask();
                            ((FrameLayout)v.getParent()).setBackgroundColor(activity.getResources().getColor(R.color.back_send_order));
                            v.invalidate();
                            int totalPrice = 0;
                            // The price string is parsed as a double and truncated toward zero,
                            // e.g. "1499.90" becomes 1499.
                            totalPrice = (int) Double.parseDouble(activity.getBasketData().getTotalPrice());
                            int pointsInBasketSum = 0;
                            pointsInBasketSum = (int)Double.parseDouble(activity.getBasketData().getTotalPoints());
                            // The checks run in order, and the first that fails shows a dialog and
                            // stops. This first one compares points spent with the loyalty maximum
                            // per order: with a maximum of "500" and 620 points in the basket, the
                            // dialog reports 500.
                            if(pointsInBasketSum>Integer.parseInt(activity.getShopResponse().getLoyalty().getLoyalty_max_items_summ())){// проверка максимальной суммы бонусов в одном заказе
                                String error = getActivity().getString(R.string.error_limit_points)+" "+Integer.parseInt(activity.getShopResponse().getLoyalty().getLoyalty_max_items_summ())+" "+getActivity().getString(R.string.points_full);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.Warn).setMessage(error).setPositiveButton(ru.cloudpayments.sdk.R.string.ok, new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialogInterface,int i){
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.create().show();
                            } else if(Integer.parseInt(activity.getBasketData().getTotalPoints())>0&&totalPrice<Integer.parseInt(activity.getShopResponse().getLoyalty().getLoyalty_min_order_summ())){ // проверка минимальной суммы заказа баллами
                                String error = getActivity().getString(R.string.points_price_error)+" "+((Float.parseFloat(activity.getShopResponse().getLoyalty().getLoyalty_min_order_summ()))-totalPrice)+" "+getActivity().getString(R.string.points_price_error_v);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.Warn).setMessage(error).setPositiveButton(ru.cloudpayments.sdk.R.string.ok, new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialogInterface,int i){
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.create().show();
                            } else if((int)Double.parseDouble(activity.getBasketData().getTotalPrice())<activity.getShopResponse().getInfo().getParams().getMinimal_order()){// а здесь уже проверка минимальной суммы заказа
                                new AlertDialog.Builder(activity).
                                        setTitle(R.string.error).
                                        setMessage(String.format(getString(R.string.summ_cannot_be_less_than_d_s), activity.getShopResponse().getInfo().getParams().getMinimal_order(), activity._getCurrentCurrency())).
                                        setPositiveButton(android.R.string.ok, null).
                                        create().
                                        show();
                            } else if(myBonusCount!=-1&&Integer.parseInt(activity.getBasketData().getTotalPoints())>0&&myBonusCount<Integer.parseInt(activity.getBasketData().getTotalPoints())){// проверка недостаточно бонусов
                                String error = getActivity().getString(R.string.not_enought_bonus)+" "+(Integer.parseInt(activity.getBasketData().getTotalPoints())-myBonusCount)+" "+getActivity().getString(R.string.not_enought_bonus_v);
                                new AlertDialog.Builder(activity).
                                        setTitle(R.string.error).
                                        setMessage(error).
                                        setPositiveButton(android.R.string.ok, null).
                                        create().
                                        show();
                            } else {
                                int summ = (int)Double.parseDouble(activity.getBasketData().getTotalPrice());

                                // Every check passed, so the activity moves on to the info step.
                                activity.showInfoFragment();
                            }
                            break;
                    }
                    // The listener claims every action, including moves and cancels, which
                    // therefore do nothing.
                    return true;
                }
            });
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The balance request is asynchronous. myBonusCount stays -1 until it succeeds, so an
        // early tap on send skips the balance check.
        getMyBonusCount();

        // Marks the basket tab text as the current one in the activity's header.
        activity.setUnderlineTextView(this.tv_basket);

        // Must be read before startUpdateItems, because the refresh may rewrite item prices and so
        // the total.
        oldPrice = activity.getBasketData().getTotalPrice();

        startUpdateItems();

        activity.updateActionBar(false, false, false, false, false, true, false, true);

        // Only a hint to the runtime, which may ignore it.
        System.gc();
    }

    /**
     * Sends the goods currently in the basket to BasketTask, with a loading message. The receiver
     * is linked to this fragment so the result can come back to it.
     */
    private void startUpdateItems() {
        List<GoodItem> favoriteItems = activity.getBasketData().getGoodItems();
        BasketReceiver r = new BasketReceiver(getActivity());
        r.setFragment(this);
        BasketTask popularTask = new BasketTask(getActivity(),
                r,
                favoriteItems,
                R.string.loading);

        popularTask.execute();
        activity.getBasketData();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (queue!=null){
            // Cancelling by tag stops pending balance requests, so their listeners do not run
            // after the fragment has stopped.
            queue.cancelAll("points");
        }
    }

    /**
     * Rebuilds the whole basket screen from BasketData: the empty or filled layout, the totals,
     * and one row per good with its handlers. It runs after the server refresh and after each
     * removal.
     */
    private void updateView() {

        // getView is null before the view is created or after it is destroyed; nothing is drawn
        // then.
        if (getView()!=null){

            getView().requestFocus();
            Preferences pref = new Preferences(activity,null);
            boolean needClearBasket = pref.getNeedClearBasket();

            // An empty basket, or a pending clear flag, resets the basket to a new saved instance
            // and shows the empty layout. The totals below are then filled from that fresh basket.
            if (activity.getBasketData().getGoodItems().size()!=0&&!needClearBasket) {
                getView().findViewById(R.id.emptyBasketLinearLayout).setVisibility(View.GONE);
                getView().findViewById(R.id.basketLinearLayout).setVisibility(View.VISIBLE);
            } else {
                pref.setNeedClearBasket(false);
                activity.setBasketData(new BasketData());
                activity.saveBasketToPreferences();
                getView().findViewById(R.id.emptyBasketLinearLayout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.basketLinearLayout).setVisibility(View.GONE);
            }

            // The frame gets a listener that does nothing, so taps on its area outside the text
            // view are consumed without action.
            final FrameLayout sendOrderFrameLayout = (FrameLayout)getView().findViewById(R.id.sendOrderFrameLayout);
            sendOrderFrameLayout.setClickable(true);
            sendOrderFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            TextView totalPriceTextView = (TextView) getView().findViewById(R.id.tv_total_price);
            TextView totalPointsTextview  = (TextView) getView().findViewById(R.id.tv_total_points);
            // A value of 1 hides all prices and shows the by-request text instead of the total.
            if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices()==1){
                totalPriceTextView.setText(activity.getString(R.string.by_request));
            } else {
                totalPriceTextView.setText(activity.getPriceString(activity.getBasketData().getTotalPrice()));
            }
            totalPriceTextView.setTextColor(activity.getSelectColor());
            totalPointsTextview.setTextColor(activity.getSelectColor());
            // The points total appears only when the total-points string is not exactly "0".
            if(!activity.getBasketData().getTotalPoints().equals("0")){
                totalPointsTextview.setText(activity.getBasketData().getTotalPoints()+" "+activity.getString(R.string.points));
                totalPointsTextview.setVisibility(View.VISIBLE);
            }else {
                totalPointsTextview.setVisibility(View.GONE);
            }
            TextView totalCountTextView = (TextView) getView().findViewById(R.id.tv_total_count);
            totalCountTextView.setText(activity.getBasketData().getTotalCount());
            totalCountTextView.setTextColor(activity.getSelectColor());
            totalPointsTextview.setTextColor(activity.getSelectColor());

            LinearLayout layoutBasket = (LinearLayout) getView().findViewById(R.id.ll_basket);
            // Old rows are removed first, so repeated calls do not stack duplicate rows.
            layoutBasket.removeAllViews();

            LayoutInflater ltInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i<activity.getBasketData().getGoodItems().size(); i++) {
                View item = ltInflater.inflate(R.layout.basket_item, null);

                final BasketData.GoodItem goodItem = activity.getBasketData().getGoodItems().get(i);


                // The buttons and the field carry the good's id, so each handler looks up the
                // current GoodItem in BasketData when the event fires.
                item.findViewById(R.id.iv_plus).setTag(goodItem.getGoodId());
                item.findViewById(R.id.iv_minus).setTag(goodItem.getGoodId());
                item.findViewById(R.id.iv_close).setTag(goodItem.getGoodId());

                // The discount price, when present, is the unit price. With a price of "200", a
                // discount of "150" and a count of 3, the row shows 450.
                boolean isUseDiscountPrice = goodItem.getItem().getDiscount_price() != null;
                final float price = (isUseDiscountPrice) ? Float.parseFloat(goodItem.getItem().getDiscount_price()) : Float.parseFloat(goodItem.getItem().getPrice());

                TextView tv_title = (TextView) item.findViewById(R.id.tv_title);
                final TextView tv_count = (TextView) item.findViewById(R.id.tv_count);
                // Looks up the same view as tv_count, typed as BackEditText so the edit-specific
                // listeners can be attached.
                final BackEditText tv_count1 = (BackEditText) item.findViewById(R.id.tv_count);
                // Input is limited to values from 0 up to Integer.MAX_VALUE, as passed to
                // EditTextValueFilter.
                tv_count1.setFilters(new InputFilter[]{new EditTextValueFilter(0, Integer.MAX_VALUE)});
                tv_count1.setTag(goodItem.getGoodId());
                final TextView tv_price1 = (TextView) item.findViewById(R.id.tv_price_count);
                final TextView tv_price2 = (TextView) item.findViewById(R.id.tv_price2);
                final TextView tv_discount_price = (TextView) item.findViewById(R.id.tv_discount_price);
                FlipcatImageView iv_good = (FlipcatImageView) item.findViewById(R.id.iv_good);

                tv_title.setText(goodItem.getItem().getName());

                boolean do_not_display_prices = activity.getShopResponse().getInfo().getParams().getDo_not_display_prices()==1;
                if (do_not_display_prices){
                    tv_price1.setText(activity.getString(R.string.by_request));
                } else {
                    // Loyalty products are priced in points and truncated to an int: a count of 2
                    // at 99.5 shows 199 points.
                    if(goodItem.getItem().getIs_loyalty_product()!=1){
                        tv_price1.setText(activity.getPriceString(goodItem.getCount() * price+""));
                    }else {
                        tv_price1.setText((int)(goodItem.getCount() * price) + " " + activity.getString(R.string.points));
                    }

                }

                tv_count.setText("" + goodItem.getCount());
                tv_count.setTextColor(activity.getSelectColor());

                // Each edit recalculates at once, so the stored count follows typing. An emptied
                // field counts as 1 in recalculateCount.
                tv_count1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        recalculateCount(tv_count1, tv_price1, totalCountTextView, totalPriceTextView, totalPointsTextview);
                    }
                });
                tv_count1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // When focus is lost, the count is recalculated and the field is rewritten
                        // with the stored value, so typing "0" leaves "1" in the field.
                        if (!b){
                            recalculateCount(tv_count1, tv_price1, totalCountTextView, totalPriceTextView, totalPointsTextview);
                            GoodItem goodItem = activity.getBasketData().getGoodItemById((String) tv_count1.getTag());
                            if(goodItem != null) {
                                tv_count1.setText(String.valueOf(goodItem.getCount()));
                            }
                        }
                    }
                });

                tv_count1.setKeyImeChangeListener(new BackEditText.KeyImeChange() {
                    @Override
                    public void onKeyIme(int keyCode, KeyEvent event) {
                        // Action 1 is ACTION_UP. Releasing Back while editing stores the count,
                        // shows it, and makes the field non-focusable to end editing.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== 1) {
                            recalculateCount(tv_count1, tv_price1, totalCountTextView, totalPriceTextView, totalPointsTextview);
                            GoodItem goodItem = activity.getBasketData().getGoodItemById((String) tv_count1.getTag());
                            if(goodItem != null) {
                                tv_count1.setText(String.valueOf(goodItem.getCount()));
                                tv_count1.setFocusable(false);
                            }
                        }
                    }
                });
                // Touching the field makes it focusable again, undoing the setFocusable(false)
                // from the Back and Done handlers. Returning false lets the EditText still handle
                // the touch.
                tv_count1.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        tv_count1.setFocusableInTouchMode(true);
                        return false;
                    }
                });

                tv_count1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                        // The Done key stores the count, hides the keyboard and ends editing, like
                        // the Back handler.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            recalculateCount(tv_count1, tv_price1, totalCountTextView, totalPriceTextView, totalPointsTextview);
                            GoodItem goodItem = activity.getBasketData().getGoodItemById((String) tv_count1.getTag());
                            tv_count1.setText(String.valueOf(goodItem.getCount()));

                            activity.hideKeyboard();
                            tv_count1.setFocusable(false);

                            return true;
                        }
                        return false;
                    }
                });

                // The second price line shows the struck-through original price when a discount
                // applies, the plain unit price otherwise, or the price in points for loyalty
                // products.
                if (do_not_display_prices){
                    tv_price2.setText("");
                    tv_discount_price.setVisibility(View.GONE);
                } else {
                    if(isUseDiscountPrice){
                        tv_price2.setText(activity.getPriceString(Float.parseFloat(goodItem.getItem().getPrice())+"", false));
                        tv_discount_price.setText(activity.getPriceString(Float.parseFloat(goodItem.getItem().getDiscount_price())+""));

                        tv_price2.setPaintFlags(tv_price2.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        if(goodItem.getItem().getIs_loyalty_product()!=1){
                            tv_price2.setText(activity.getPriceString(price+""));
                            tv_discount_price.setVisibility(View.GONE);
                            // The strike-through flag is cleared only if it was set.
                            if ((tv_price2.getPaintFlags()&Paint.STRIKE_THRU_TEXT_FLAG)>0) {
                                tv_price2.setPaintFlags(tv_price2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                        }else{
                            tv_price2.setText(goodItem.getItem().getPrice()+" "+activity.getString(R.string.points));
                            tv_discount_price.setVisibility(View.GONE);
                        }
                    }
                }

                // The first photo's thumbnail is decoded from its local file when that file
                // exists; otherwise it is passed to startImageTask for loading.
                if (goodItem.getItem().getPhotos() != null && goodItem.getItem().getPhotos().length > 0) {
                    File f = new File(activity.urlToFullImagePath(goodItem.getItem().getPhotos()[0].getThumbnail_url()));
                    if (!f.exists()) {
                        startImageTask(iv_good, goodItem.getItem());
                    } else {
                        Bitmap myBitmap = BitmapFactory.decodeFile(activity.urlToFullImagePath(goodItem.getItem().getPhotos()[0].getThumbnail_url()));

                        iv_good.setImageBitmap(myBitmap);
                    }
                }


                final ImageView plus = (ImageView) item.findViewById(R.id.iv_plus);

                // The white plus icon is multiplied by the selection colour to take on the shop's
                // tint.
                Drawable plusDrawable = DrawableUtils.getFilteredDrawable(R.drawable.plus1_white,
                                                                          activity.getSelectColor(),
                                                                          PorterDuff.Mode.MULTIPLY,
                                                                          activity);

                plus.setImageDrawable(plusDrawable);

                // Press tints the button background. Release clears the tint, raises the count by
                // one, saves the basket and refreshes the totals.
                plus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.getBackground().setColorFilter(activity.getSelectColor(), PorterDuff.Mode.SRC_ATOP);
                                v.invalidate();
                                break;

                            case MotionEvent.ACTION_UP:
                                v.getBackground().clearColorFilter();
                                v.invalidate();

                                String id = (String) v.getTag();

                                // The good is found through the id in the tag, so the change goes
                                // to the object stored in BasketData.
                                GoodItem goodItem1 = activity.getBasketData().getGoodItemById(id);

                                String eventName = activity.getShopResponse().getInfo().getCompany_name()+"|"+"not_defined"+"|"+goodItem1.getItem().getName();
                                eventName = eventName.replace('"', '\'');
                                int valueToSum = (int)Double.parseDouble(goodItem1.getItem().getPrice());

                                int count = goodItem1.getCount();
                                // This handler sets no upper bound on the count.
                                ++count;
                                goodItem1.setCount(count);

                                activity.saveBasketToPreferences();

                                // Setting the text also fires the field's text watcher, which
                                // recalculates from the new value.
                                tv_count.setText("" + count);
                                recalculateCount(tv_count1, tv_price1, totalCountTextView, totalPriceTextView, totalPointsTextview);

                                break;
                        }

                        return true;
                    }
                });

                final ImageView minus = (ImageView) item.findViewById(R.id.iv_minus);

                Drawable minusDrawable = DrawableUtils.getFilteredDrawable(R.drawable.minus1_white,
                                                                           activity.getSelectColor(),
                                                                           PorterDuff.Mode.MULTIPLY,
                                                                           activity);

                minus.setImageDrawable(minusDrawable);

                minus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.getBackground().setColorFilter(activity.getSelectColor(), PorterDuff.Mode.SRC_ATOP);
                                v.invalidate();
                                break;

                            case MotionEvent.ACTION_UP:
                                v.getBackground().clearColorFilter();
                                v.invalidate();

                                String id = (String) v.getTag();
                                GoodItem goodItem = activity.getBasketData().getGoodItemById(id);

                                String eventName = activity.getShopResponse().getInfo().getCompany_name()+"|"+"not_defined"+"|"+goodItem.getItem().getName();
                                eventName = eventName.replace('"', '\'');
                                int valueToSum = (int)Double.parseDouble(goodItem.getItem().getPrice());

                                // The count never drops below 1: from 1, dec is 0 and nothing
                                // changes. Removing a good is left to the close button.
                                int count = goodItem.getCount();
                                int dec = count - 1;
                                if (dec>0){
                                    --count;
                                    goodItem.setCount(count);

                                    tv_count.setText(String.valueOf(count));

                                    activity.saveBasketToPreferences();

                                    recalculateCount(tv_count1, tv_price1, totalCountTextView, totalPriceTextView, totalPointsTextview);
                                }
                                break;
                        }

                        return true;
                    }
                });


                ImageView closeBut = (ImageView) item.findViewById(R.id.iv_close);
                // On release the good is removed by id, the basket is saved and the whole list is
                // rebuilt. If the last good was removed, updateView shows the empty layout.
                closeBut.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((ImageView) v).setColorFilter(activity.getSelectColor(), PorterDuff.Mode.SRC_ATOP);
                                v.invalidate();
                                break;

                            case MotionEvent.ACTION_UP:
                                ((ImageView) v).clearColorFilter();
                                v.invalidate();

                                String id = (String) v.getTag();
                                GoodItem goodItem = activity.getBasketData().getGoodItemById(id);

                                String eventName = activity.getShopResponse().getInfo().getCompany_name()+"|"+"not_defined"+"|"+goodItem.getItem().getName();
                                eventName = eventName.replace('"', '\'');
                                int valueToSum = (int)Double.parseDouble(goodItem.getItem().getPrice());

                                activity.getShopResponse();

                                // The basket is changed before updateView runs, so the rebuilt
                                // rows and totals no longer include this good.
                                activity.getBasketData().removeItemById(id);
                                activity.saveBasketToPreferences();

                                updateView();

                                break;
                        }

                        return true;
                    }
                });

                layoutBasket.addView(item);
            }
        }
    }

    /**
     * Reads the quantity from the field, with an empty field or 0 treated as 1, and stores it on
     * the good named by the field's tag. It then saves the basket and refreshes the row price and
     * the totals from BasketData. A tag with no matching good leaves everything unchanged.
     */
    private void recalculateCount(EditText tv_count, TextView tv_price1, TextView totalCountTextView, TextView totalPriceTextView, TextView totalPointsTextview) {
        GoodItem goodItem = activity.getBasketData().getGoodItemById((String) tv_count.getTag());
        if(goodItem != null) {
            int count = 1;
            if (!tv_count.getText().toString().isEmpty()) {
                count = Integer.valueOf(tv_count.getText().toString());
                if (count == 0) count = 1;
            }

            String eventName = activity.getShopResponse().getInfo().getCompany_name() + "|" + "not_defined" + "|" + goodItem.getItem().getName();
            eventName = eventName.replace('"', '\'');
            int valueToSum = (int) Double.parseDouble(goodItem.getItem().getPrice());
            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());

            // Stored before the totals are read, so getTotalPrice, getTotalPoints and
            // getTotalCount below include the new count.
            goodItem.setCount(count);
            activity.saveBasketToPreferences();

            boolean isUseDiscountPrice = goodItem.getItem().getDiscount_price() != null;
            // Same unit-price rule as in updateView: the discount price wins when present.
            final float price = (isUseDiscountPrice) ? Float.parseFloat(goodItem.getItem().getDiscount_price()) : Float.parseFloat(goodItem.getItem().getPrice());


            boolean do_not_display_prices = activity.getShopResponse().getInfo().getParams().getDo_not_display_prices()==1;
            if (do_not_display_prices){
                tv_price1.setText(activity.getString(R.string.by_request));
                totalPriceTextView.setText(activity.getString(R.string.by_request));
            } else {
                // A money item refreshes only the price total, and a loyalty item refreshes only
                // the points total and its visibility.
                if(goodItem.getItem().getIs_loyalty_product()!=1){
                    tv_price1.setText(activity.getPriceString(goodItem.getCount() * price+""));
                    totalPriceTextView.setText(activity.getPriceString(activity.getBasketData().getTotalPrice()));
                }else{
                    String totalPoints = activity.getBasketData().getTotalPoints();
                    tv_price1.setText((int)(goodItem.getCount() * price) + " " + activity.getString(R.string.points));
                    if(!totalPoints.equals("0")){
                        totalPointsTextview.setVisibility(View.VISIBLE);
                        totalPointsTextview.setText(activity.getBasketData().getTotalPoints()+" "+activity.getString(R.string.points));
                    }else {
                        totalPointsTextview.setVisibility(View.GONE);
                    }
                }
            }
            // The item count total is refreshed in every case.
            totalCountTextView.setText(activity.getBasketData().getTotalCount());
        }
    }


    /**
     * Cancels the metrics task with interruption if one exists. It runs on pause and before the
     * send-order checks.
     */
    private void cancelMetricsTask() {
        if (bmTask != null) {
            bmTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelMetricsTask();
    }

    private void setOnClickListener(View v) {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default :
                break;
        }
    }

    /**
     * Decodes the file and puts the bitmap into the first view with the iv_good id found in the
     * fragment's view.
     */
    public void updateImage(String filename){
        Bitmap myBitmap = BitmapFactory.decodeFile(filename);

        ((ImageView)getView().findViewById(R.id.iv_good)).setImageBitmap(myBitmap);
    }

    @Override
    public void loadImage(int position, String imagePath, FlipcatImageView flipcatImageView, boolean isLoad) {
        // The path string "false", in any letter case, means there is no image, and nothing is
        // done.
        if (!imagePath.equalsIgnoreCase("false")) {
            flipcatImageView.setImageUrl(imagePath);

            String fullImagePath = activity.urlToFullImagePath(imagePath);

            AppLog.d("flipcat", "loadImage " + position + " " + fullImagePath);
            File imgFile = new File(fullImagePath);
            // A local file is decoded into the activity's image cache under its full path, and the
            // view then redraws from it. Slider views also refresh their layout params. Without a
            // file, executeImageTask fetches the image.
            if (imgFile.exists()) {

                activity.getImageCache().put(fullImagePath, BitmapFactory.decodeFile(imgFile.toString()));

                flipcatImageView.updateImage();

                if (flipcatImageView.isSlider()) {
                    flipcatImageView.updateSliderLayoutParams();
                }

            }
            else {
                executeImageTask(activity,
                                 position,
                                 R.string.loading,
                                 imagePath,

                                 flipcatImageView,
                                 isLoad);
            }
        }
    }

    /**
     * Syncs the basket with the server list: each good found by id gets the fresh item, and goods
     * not found are removed. A null response skips the sync but still runs the price check and the
     * redraw.
     */
    public void setItemsResponse(BasketResponse response) {
        if (response != null) {
            // Ids are collected first and removed after the loop, so the list being iterated is
            // not changed during the iteration.
            List<String> removeIds = new ArrayList<>();
            for (GoodItem goodItem : activity.getBasketData().getGoodItems()) {
                ItemsResponse.Item item = getItemByGoodItem(response, goodItem);
                if (item == null) {
                    removeIds.add(goodItem.getGoodId());
                }
                else {
                    GoodItem oldGoodItem = activity.getBasketData().getGoodItemById(goodItem.getGoodId());
                    // Replacing the item brings in the server's current prices, which can change
                    // the basket total.
                    oldGoodItem.setItem(item);
                }
            }

            for (String itemId : removeIds) {
                activity.getBasketData().removeItemById(itemId);
            }
        }

        // The total strings are compared: oldPrice "1200" against a refreshed "1350" shows the
        // warning and saves the basket. An unchanged total skips both.
        if (!oldPrice.equals(activity.getBasketData().getTotalPrice())) {

            FlipcatUtils.showMessage(getActivity(),
                                     getResources().getString(R.string.price_is_change),
                                     R.string.attention, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

            activity.saveBasketToPreferences();
        }

        // Runs in every case, so the screen reflects the synced basket.
        updateView();
    }

    /**
     * Linear search for the first server item whose id matches the good's id, ignoring case;
     * returns null when none matches.
     */
    private ItemsResponse.Item getItemByGoodItem(BasketResponse response, GoodItem goodItem) {
        ItemsResponse.Item result = null;

        for (ItemsResponse.Item item : response.getItems()) {
            if (goodItem.getGoodId().equalsIgnoreCase(item.getId())) {
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * Requests the client settings with the model's stamp as a parameter. A response holding
     * loyalty_client_points_count sets myBonusCount; otherwise a server message, if present, is
     * shown as a toast.
     */
    private void getMyBonusCount() {
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        stringRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET,
                "https://api.orders.example/api/client_settings?stamp=" + FlipcatModel.getInstance().stamp,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                if (response.has("loyalty_client_points_count")) {
                                    myBonusCount = response.getInt("loyalty_client_points_count");
                                }
                                else{
                                    if(response.has("message")) {
                                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error toast is shown only while the fragment is still attached to an
                        // activity.
                        if(getActivity()!=null){
                            Toast.makeText(getActivity(), getString(R.string.error_bonus_amount), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        // This tag is what onStop uses to cancel the request.
        stringRequest.setTag("points");

        queue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // The queue is stopped and cleared, so a later getMyBonusCount creates a new queue
            // instead of reusing the stopped one.
            queue.stop();
            queue = null;
        }
    }
}
