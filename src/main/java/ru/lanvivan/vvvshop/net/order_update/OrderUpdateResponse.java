package ru.lanvivan.vvvshop.net.order_update;

import android.content.Context;

import ru.lanvivan.vvvshop.net.order.OrderResponse;

/**
 * Reply of /api/update_order_pay: the message to show and the id of the paid order,
 * read like the reply of the order itself.
 */
public class OrderUpdateResponse extends OrderResponse {

    public OrderUpdateResponse(Context context) {
        super(context);
    }
}
