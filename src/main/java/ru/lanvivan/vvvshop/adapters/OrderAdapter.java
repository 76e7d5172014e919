/*
 * Shows one past order as a single scrolling list. The rows are a header with shop, date and order
 * number, then the purchased items, then a totals row, then a heading for the order fields, then
 * those fields, and last a footer with three buttons. The constructor does all the counting up
 * front: it caches the items, sums quantity and price separately for regular and loyalty items,
 * and copies each field of type "price" into the item list as an extra line. getView picks a row
 * kind by comparing the position with the cached list sizes. Subclasses decide what the three
 * footer buttons do.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.net.history.HistoryResponse;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.order_history.OrderHistoryResponse;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

/**
 * Адаптер предназначен для списка товаров, вхходящих в заказ, историю покупки
 */
public abstract class OrderAdapter extends BaseAdapter {

    /**
     * Set at the end of the constructor from the given context; every row of getView is inflated
     * through it.
     */
    private final LayoutInflater mInflater;

    //данные
    private final OrderHistoryResponse.OrderHistoryItem orderHistoryItem;

    //кэш
    private ArrayList<OrderHistoryResponse.OrderHistoryItem.Item> fullItems;
    /**
     * Holds every field of the order in arrival order, including the "price" fields that are also
     * copied into fullItems.
     */
    private ArrayList<HistoryResponse.Order.Field> fullFields;
    private static final String PRICE_FIELD = "price";

    // Контекст
    private Context context;

    //доп
    private int fullCount = 0;
    /**
     * Totals for items whose loyalty flag is nonzero; shown on the second line of the totals row.
     */
    private int fullCountBonus = 0;
    /**
     * Regular total: quantity times unit price for each regular item, plus the bare price of every
     * "price" field; fullCount does not include those field lines.
     */
    private float fullPrice = 0;
    private float fullPriceBonus = 0;

    /**
     * A null order leaves both lists empty and all totals zero, so getCount still reports the four
     * fixed rows.
     */
    public OrderAdapter(Context con, OrderHistoryResponse.OrderHistoryItem orderhistoryitem) {
        orderHistoryItem = orderhistoryitem;
        context = con;
        fullItems = new ArrayList<OrderHistoryResponse.OrderHistoryItem.Item>();
        fullFields = new ArrayList<HistoryResponse.Order.Field>();
        //обрабатываем товары и поля заказа
        if (orderHistoryItem != null) {
            //заполняем массив всеми товаром
            for (OrderHistoryResponse.OrderHistoryItem.Item items : orderHistoryItem.getItems()) {
                fullItems.add(items);
                //считаем итоги обычных товаров
                if (items.getIs_loyalty_product() == 0) {
                    // The price arrives as a string and is parsed for each line; quantity 3 at
                    // "12.5" adds 37.5 to fullPrice and 3 to fullCount. A price that is not a
                    // number throws NumberFormatException out of the constructor.
                    fullPrice += (items.getQuantity() * Float.parseFloat(items.getPrice()));
                    fullCount += items.getQuantity();
                } else { //считаем итоги по бонусным товарам
                    // Any loyalty flag other than 0 counts toward the bonus totals.
                    fullPriceBonus += (items.getQuantity() * Float.parseFloat(items.getPrice()));
                    fullCountBonus += items.getQuantity();
                }
            }
              //Перенос цены доставки в список
            for (HistoryResponse.Order.Field field : orderHistoryItem.getFields()) {
                // Если поле - цена доставки (price), то создаем из него позицию, прибавляем к итогу и добавляем в список
                if (PRICE_FIELD.equals(field.getType())) {
                    // Item is an inner class of OrderHistoryItem, which is itself inner to
                    // OrderHistoryResponse, so throwaway outer instances are needed just to create
                    // the row.
                    OrderHistoryResponse r = new OrderHistoryResponse();
                    OrderHistoryResponse.OrderHistoryItem orderHistoryItem2 = r.new OrderHistoryItem();
                    OrderHistoryResponse.OrderHistoryItem.Item item = orderHistoryItem2.new Item();
                    // Keeps only the text before the first "(" and writes it back into the field,
                    // so the fields section shows the trimmed text too; "Courier (fast)" becomes
                    // "Courier ". A description with no "(" is kept whole.
                    field.setDescription(field.getDescription().split("\\(")[0]);
                    item.setTitle(field.getDescription());
                    item.setPrice(field.getPrice());
                    // A quantity of -1 marks this as a field-derived line; OrderItemHolder.setData
                    // shows an empty count for it.
                    item.setQuantity(-1);
                    // Added once, not multiplied by a quantity.
                    fullPrice += Float.parseFloat(item.getPrice());
                    fullItems.add(item);
                }
                // В любом случае добавляет в список с полями
                fullFields.add(field);
            }
        }
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One header, the items, one totals row, one fields heading, the fields and one footer;
        // for example, 2 items and 3 fields give 9 rows.
        return fullItems.size() + 1 + fullFields.size() + 1 + 1 + 1;
    }

    /**
     * Rows are identified only by position, so getItem and getItemId return placeholders.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * The recycled view is ignored and a new one is inflated on every call. With 2 items and 3
     * fields: 0 is the header, 1–2 are items, 3 is totals, 4 is the fields heading, 5–7 are fields
     * and 8 is the footer.
     */
    @Nullable
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (i == 0) {
            view = mInflater.inflate(R.layout.order_header_activity, null);
            OrderHeaderHolder orderHeaderHolder = new OrderHeaderHolder();
            orderHeaderHolder.init(view);
            orderHeaderHolder.setData(orderHistoryItem);
        } else if (i <= fullItems.size()) {
            view = mInflater.inflate(R.layout.order_item2, null);
            OrderItemHolder orderItemHolder = new OrderItemHolder();
            orderItemHolder.init(view);
            // Minus one because position 0 is the header.
            orderItemHolder.setData(fullItems.get(i - 1));
        } else if (i == fullItems.size() + 1) {
            view = mInflater.inflate(R.layout.order_item2, null);
            OrderItemHolder orderItemHolder = new OrderItemHolder();
            orderItemHolder.init2(view);
            orderItemHolder.setData2(fullCount, fullCountBonus, fullPrice, fullPriceBonus);
        } else if (i == fullItems.size() + 1 + 1) {
            view = mInflater.inflate(R.layout.order_fields_head, null);
            // The font is loaded from assets again on every bind of this row.
            Typeface tfRB = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
            TextView sectionTitleTextView = (TextView) view.findViewById(R.id.sectionTitleTextView);
            sectionTitleTextView.setTypeface(tfRB);
        } else if (i <= fullItems.size() + fullFields.size() + 1 + 1) {
            view = mInflater.inflate(R.layout.order_field, null);
            FieldHolder fieldHolder = new FieldHolder();
            fieldHolder.init(view);
            // Skips the items and the three rows before the fields (header, totals, heading);
            // position 5 with 2 items maps to field 5-2-3 = 0.
            fieldHolder.setData(fullFields.get(i - fullItems.size() - 1 - 1 - 1));
        } else {
            view = mInflater.inflate(R.layout.order_footer_activity, null);
            OrderFooterHolder orderFooterHolder = new OrderFooterHolder();
            orderFooterHolder.init(view);
            // Each footer button only forwards to its abstract hook.
            orderFooterHolder.repeatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    repeatOrder();
                }
            });
            orderFooterHolder.reviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reviewOrder();
                }
            });
            orderFooterHolder.cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addToShoppingCart();
                }
            });
        }
        return view;
    }

    //Сделать дату в нужном формате
    private String getNeedFormatDate(String date) {
        // Parses the server format, then compares year, month and day with the current date in the
        // default time zone. An order from today shows only the time, such as "14:05"; any other
        // day shows day, month, four-digit year and time.
        Date d = stringToDate(date, "yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currrentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        Calendar dc = Calendar.getInstance();
        dc.setTime(d);
        String dateFormat;
        if ((currentYear == dc.get(Calendar.YEAR)) && (currrentMonth == dc.get(Calendar.MONTH)) && (currentDay == dc.get(Calendar.DAY_OF_MONTH))) {
            dateFormat = "HH:mm";
        } else {
            dateFormat = "dd.MM.yyyy HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(d);
    }

    /**
     * The ParsePosition form of parse returns null instead of throwing when the text does not
     * match, and ignores any text after the pattern; a null input also gives null.
     */
    private Date stringToDate(String aDate, String aFormat) {
        if (aDate == null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        return simpledateformat.parse(aDate, pos);
    }

    /**
     * Binds the header row; init must run before setData so the views are found and styled.
     */
    private class OrderHeaderHolder {
        public ImageView logoImageView;
        public TextView titleTextView;
        public TextView timeTextView;
        public TextView itemsHeader;
        public TextView orderNumberTextView;

        public void init(View conView) {
            Typeface tfRR = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            Typeface tfRB = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
            titleTextView = (TextView) conView.findViewById(R.id.companyNameTextView);
            titleTextView.setTypeface(tfRR);
            logoImageView = (ImageView) conView.findViewById(R.id.itemImageViewLogotype);
            timeTextView = (TextView) conView.findViewById(R.id.timeTextView);
            timeTextView.setTypeface(tfRR);
            orderNumberTextView = (TextView) conView.findViewById(R.id.numberTextView);
            orderNumberTextView.setTypeface(tfRR);
            itemsHeader = (TextView) conView.findViewById(R.id.ordersHeaderTextView);
            itemsHeader.setTypeface(tfRB);
        }

        public void setData(OrderHistoryResponse.OrderHistoryItem item) {
            if (item != null) {
                if (item.getShop() != null) {
                    titleTextView.setText(item.getShop().getCompany_name());
                    // Clears the image before FlipcatModel loads the shop thumbnail into it.
                    logoImageView.setImageBitmap(null);
                    FlipcatModel.getInstance().displayImage(item.getShop().getLogotype_thumbnail(), logoImageView);
                }
                timeTextView.setText(getNeedFormatDate(item.getDate()));
                // The system order id is shown after a "№" sign.
                orderNumberTextView.setText("№" + item.getSys_order_id());
            }
        }
    }

    /**
     * Serves both item rows and the totals row: init with setData styles an item with light fonts,
     * and init2 with setData2 styles the totals in bold. Each data method must follow its matching
     * init.
     */
    private class OrderItemHolder {
        public TextView nameTextView;
        public TextView countTextView;
        public TextView priceTextView;

        public void init2(View conView) {
            Typeface tfRB = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
            Typeface tfRBI = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldItalic.ttf");

            nameTextView = (TextView) conView.findViewById(R.id.nameTextView);
            nameTextView.setTypeface(tfRBI);
            countTextView = (TextView) conView.findViewById(R.id.countTextView);
            countTextView.setTypeface(tfRB);
            priceTextView = (TextView) conView.findViewById(R.id.priceTextView);
            priceTextView.setTypeface(tfRB);
        }

        public void init(View conView) {
            Typeface tfRI = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
            Typeface tfRL = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

            nameTextView = (TextView) conView.findViewById(R.id.nameTextView);
            nameTextView.setTypeface(tfRI);
            countTextView = (TextView) conView.findViewById(R.id.countTextView);
            countTextView.setTypeface(tfRL);
            priceTextView = (TextView) conView.findViewById(R.id.priceTextView);
            priceTextView.setTypeface(tfRL);
        }

        public void setData2(int fullCount, int fullCountBonus, float fullPrice, float fullPriceBonus) {
            nameTextView.setText(R.string.total);
            // Regular count on the first line, bonus count on the second.
            countTextView.setText(fullCount + "\n" + fullCountBonus);
            // If the shop sets do_not_display_prices to 1 and the regular total is positive, the
            // "by request" text replaces both total lines; a zero total still shows numbers.
            if (orderHistoryItem.getShop() != null
                    && orderHistoryItem.getShop().getParams() != null
                    && orderHistoryItem.getShop().getParams().getDo_not_display_prices() == 1 && fullPrice > 0) {
                priceTextView.setText(context.getString(R.string.by_request));
            } else {
                // Two lines: the regular total with the shop currency name (empty when there is no
                // shop), then the bonus total with the points label.
                priceTextView.setText(String.format("%s %s", FlipcatUtils.fmtDoubleNumber(fullPrice), orderHistoryItem.getShop() != null ? FlipcatUtils.getResourceStringByName(context, orderHistoryItem.getShop().getCurrency()) : "") + "\n" + String.format("%s %s", FlipcatUtils.fmtDoubleNumber(fullPriceBonus), context.getString(R.string.points)));
            }
        }

        /**
         * Shows the unit price, not quantity times price. The same by-request rule as the totals
         * row applies, tested on this line's own price.
         */
        public void setData(OrderHistoryResponse.OrderHistoryItem.Item item) {
            nameTextView.setText(Html.fromHtml(item.getTitle()));
            if (item.getQuantity() != -1) {
                countTextView.setText("" + item.getQuantity());
            } else countTextView.setText("");
            if (orderHistoryItem.getShop() != null
                    && orderHistoryItem.getShop().getParams() != null
                    && orderHistoryItem.getShop().getParams().getDo_not_display_prices() == 1 && Float.valueOf(item.getPrice()) > 0) {
                priceTextView.setText(context.getString(R.string.by_request));
            } else {
                // Flag 0 shows the shop currency, any other value shows points, and a null flag
                // shows the bare number.
                if (item.getIs_loyalty_product() != null) {
                    if (item.getIs_loyalty_product() == 0) { //это не бонусный товар
                        priceTextView.setText(String.format("%s %s", FlipcatUtils.fmtDoubleNumber(Float.valueOf(item.getPrice())), orderHistoryItem.getShop() != null ? FlipcatUtils.getResourceStringByName(context, orderHistoryItem.getShop().getCurrency()) : ""));
                    } else { //это бонусный товар
                        priceTextView.setText(String.format("%s %s", FlipcatUtils.fmtDoubleNumber(Float.valueOf(item.getPrice())), context.getString(R.string.points)));
                    }
                } else priceTextView.setText(String.format("%s %s", FlipcatUtils.fmtDoubleNumber(Float.valueOf(item.getPrice())), ""));
            }
        }
    }

    /**
     * Only finds the three buttons; getView attaches their listeners.
     */
    private class OrderFooterHolder {
        public Button repeatButton;
        public Button cartButton;
        public Button reviewButton;

        public void init(View conView) {
            repeatButton = (Button) conView.findViewById(R.id.repeatButton);
            reviewButton = (Button) conView.findViewById(R.id.reviewButton);
            cartButton = (Button) conView.findViewById(R.id.shoppingCartButton);
        }
    }

    /**
     * Both title and description are parsed as HTML; the description may already be trimmed by the
     * constructor.
     */
    private class FieldHolder {
        public TextView nameTextView;
        public TextView valueTextView;

        public void init(View conView) {
            nameTextView = (TextView) conView.findViewById(R.id.nameTextView);
            valueTextView = (TextView) conView.findViewById(R.id.valueTextView);
            Typeface tfRB = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
            Typeface tfRL = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            nameTextView.setTypeface(tfRB);
            valueTextView.setTypeface(tfRL);
        }

        public void setData(HistoryResponse.Order.Field field) {
            nameTextView.setText(Html.fromHtml(field.getTitle()));
            valueTextView.setText(Html.fromHtml(field.getDescription()));
        }
    }

    /**
     * Called from the footer buttons; subclasses supply the behaviour.
     */
    protected abstract void reviewOrder();

    protected abstract void addToShoppingCart();

    protected abstract void repeatOrder();
}
