package ru.ellenia.in.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.ellenia.in.net.card_payment.DelDraftReceiver;
import ru.ellenia.in.net.card_payment.DelDraftResponse;
import ru.ellenia.in.net.card_payment.DelDraftTask;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

/**
 * Итог оплаты картой. Extras: NAME (держатель карты), COST, TOKEN (транзакция/токен платёжной системы,
 * нет - не оплачено), PAYMENT_TYPE, SYS_ORDER_ID (черновик заказа), ORDER_ID (оформленный заказ, если есть),
 * SID, SHOP_ID, COMPANY_NAME, CURRENCY. Без оплаты черновик удаляется. Кнопка "OK" (и "назад") возвращает
 * в магазин (MainActivity с END_PAYMENT, RESULT: 0 - оплачено, 1 - нет, SYS_ORDER_ID - номер заказа),
 * где оплата заказа проверяется у сервера.
 */
public class ResultActivity extends CommonActivity {

	private boolean paid;
	private float cost;
	private String sysOrderId;
	private String orderId;
	private String companyName;
	private String currency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.payment_result);

		readIntent();

		String name = extras.getString("NAME");
		String token = extras.getString("TOKEN");
		String paymentType = extras.getString("PAYMENT_TYPE");
		cost = extras.getFloat("COST");
		sysOrderId = extras.getString("SYS_ORDER_ID");
		if (sysOrderId == null) {
			sysOrderId = FlipcatModel.getInstance().getSysOrderId();
		}
		orderId = extras.getString("ORDER_ID");
		sid = extras.getString("SID");
		shopId = extras.getString("SHOP_ID");
		companyName = extras.getString("COMPANY_NAME");
		currency = extras.getString("CURRENCY");

		paid = token != null && !token.isEmpty();

		((TextView) findViewById(R.id.tv_title)).setText(paymentType);
		String price = FlipcatUtils.fmtDoubleNumber(cost);
		if (currency != null) {
			price += " " + FlipcatUtils.getResourceStringByName(this, currency);
		}
		((TextView) findViewById(R.id.tv_total_price)).setText(price);

		String message = getString(paid ? R.string.wait_order_paid : R.string.error_fail_payment);
		if (name != null && !name.isEmpty()) {
			message = name + "\n" + message;
		}
		((TextView) findViewById(R.id.message)).setText(message);

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToShop();
			}
		});

		if (!paid && sysOrderId != null) {
			// заказ не оплачен: черновик на сервере больше не нужен
			DelDraftTask delDraftTask = new DelDraftTask(this, new DelDraftReceiver<DelDraftResponse>(this, this),
					R.string.loading, sysOrderId);
			delDraftTask.execute();
		}
	}

	@Override
	public void onBackPressed() {
		returnToShop();
	}

	/**
	 * Назад в магазин с итогом оплаты
	 */
	private void returnToShop() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("END_PAYMENT", "END_PAYMENT");
		intent.putExtra("RESULT", paid ? 0L : 1L);
		intent.putExtra("SYS_ORDER_ID", paid && orderId != null ? orderId : sysOrderId);
		intent.putExtra("SID", sid);
		intent.putExtra("SHOP_ID", shopId);
		intent.putExtra("COMPANY_NAME", companyName);
		intent.putExtra("COST", cost);
		intent.putExtra("CURRENCY", currency);
		startActivity(intent);
		finish();
	}
}
