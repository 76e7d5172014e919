/*
 * Shows one past order from the basket activity's history. onCreate looks up the order by dbId and
 * copies its lines into a new BasketData. onCreateView inflates the layout and caches its views,
 * and onStart fills them through updateView. dbId must be set with setDbId before onCreate runs,
 * because the lookup happens only there. When there is no history or the lookup yields no order,
 * order stays null: the basket stays empty and the header and list are left unfilled.
 */
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ellenia.in.adapters.OrderAdapter;
import ru.ellenia.in.net.history.HistoryResponse;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.ui.BasketActivity;
import ru.lanvivan.vvvshop.R;

public class OrderFragment extends BaseFragment implements View.OnClickListener {

    private TextView ordersTextView;
    private TextView totalPriceTextView;
    private TextView totalCountTextView;
    private ListView listView;
    BasketActivity activity;
    /**
     * Key passed to getOrderById in onCreate; it must be set before the fragment is created to
     * have any effect.
     */
    private Integer dbId;
    private BasketData basketData;
    private HistoryResponse.Order order;

    public OrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (BasketActivity) getActivity();
        // Guards against a null history so creation still succeeds; order then stays null and each
        // later filling step is skipped.
        order = activity.getHistoryResponse() == null ? null : activity.getHistoryResponse().getOrderById(dbId);

        basketData = new BasketData();
        // Each order line becomes a GoodItem keyed by the line's id as a string, with its quantity
        // copied over and an item that carries only the price.
        if (order != null && order.getItems() != null) {
            for (HistoryResponse.Order.Item i : order.getItems()) {
                ItemsResponse.Item item = getItem(i);
                // GoodItem is an inner class of BasketData, so it is created through the
                // basketData instance.
                BasketData.GoodItem goodItem = basketData.new GoodItem(String.valueOf(i.getId()), item, i.getQuantity());
                this.getBasketData().getGoodItems().add(goodItem);
            }
        }

    }


    /**
     * Builds an item from an order line by copying only its price; every other item field keeps
     * its default.
     */
    private ItemsResponse.Item getItem(HistoryResponse.Order.Item i){
        ItemsResponse itemsResponse = new ItemsResponse();
        ItemsResponse.Item item = new ItemsResponse.Item();

        item.setPrice(i.getPrice());

        return item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.order2, null);

        setOnClickListener(contentView);

        ordersTextView = (TextView) contentView.findViewById(R.id.tv_orders);
        totalPriceTextView = (TextView) contentView.findViewById(R.id.tv_total_price);
        totalCountTextView = (TextView) contentView.findViewById(R.id.tv_total_count);
        listView = (ListView) contentView.findViewById(R.id.listView);

        activity.setUnderlineTextView(ordersTextView);

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // updateView runs on every start, so the header and list are rebuilt each time the
        // fragment comes back on screen.
        updateView();
        activity.updateActionBar(true, false, false, false, false, false, false, false);
        System.gc();
    }

    private void setOnClickListener(View contentView) {
    }

    private void updateView() {
        // Does nothing without an inflated, visible view, because every lookup below needs the
        // layout.
        if (getView() == null || !isVisible()) {
            return;
        }

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f,
                activity.getResources().getDisplayMetrics()); // margin in pixels

        FrameLayout repeatOrderFrameLayout = (FrameLayout) getView().findViewById(R.id.repeatOrderFrameLayout);
        repeatOrderFrameLayout.setClickable(true);
        // Works as a pressed-state button: DOWN paints the select colour, and UP restores the
        // normal background and opens the repeat dialog. Returning true consumes the gesture, so
        // the UP event still reaches this listener.
        repeatOrderFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(activity.getSelectColor());
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(activity.getResources().getColor(R.color.back_send_order));

                        v.invalidate();
                        activity.showRepeatDialog();
                        break;
                }

                return true;
            }
        });

        // The repeat button is wired even without an order; only the header and the list need one.
        if (order == null) {
            return;
        }

        // The order_d_s format string takes the order id and then the date.
        ordersTextView.setText(String.format(activity.getResources().getString(R.string.order_d_s), order.getId(), order.getDate()));

        ArrayList<HistoryResponse.Order.Item> listItems = order.getItems();

        // The adapter shows the raw history lines and the order's fields, not the GoodItem copies
        // kept in basketData.
        OrderAdapter adapter = new OrderAdapter(activity, listItems, order.getFields());
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }

    public Integer getDbId() {
        return dbId;
    }

    public void setDbId(Integer dbId) {
        this.dbId = dbId;
    }

    public BasketData getBasketData() {
        return basketData;
    }

    public void setBasketData(BasketData basketData) {
        this.basketData = basketData;
    }

    public HistoryResponse.Order getOrder() {
        return order;
    }
}
