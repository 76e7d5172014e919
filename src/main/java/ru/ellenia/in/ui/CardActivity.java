/*
 * Hosts the card payment form on top of BasketActivity's screen. onCreate copies shop data from
 * FlipcatModel into its own intent, lets the base class build the screen, then puts a
 * CardPaymentFragment in the basket's frame with the price and the order fields parsed from
 * ORDER_STR. The back key drives what follows. A back stack entry is closed first. Otherwise, a
 * transaction is reported to the shop through OrderUpdateTask before ResultActivity opens as paid,
 * a sent order without a transaction opens ResultActivity as unpaid, or control returns to the
 * basket. The recurrent flag is mirrored into RecurrentPayDB for the current sid.
 */
package ru.ellenia.in.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.ellenia.in.db.RecurrentPayDB;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.ui.fragments.CardPaymentFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.order_update.OrderUpdateReceiver;
import ru.lanvivan.vvvshop.net.order_update.OrderUpdateResponse;
import ru.lanvivan.vvvshop.net.order_update.OrderUpdateTask;
import ru.lanvivan.vvvshop.other.FlipcatModel;

/**
 * Оплата заказа картой (форма CardPaymentFragment). Запускается из BasketActivity.showCardPaymentFragment
 * с extras BASKET_DATA, SID, COMPANY_NAME, CURRENCY, SHOP_ID, RECURRENT, COST, ORDER_STR, ORDER_ID.
 * Наследует BasketActivity: CardPaymentFragment работает со своей активностью как с BasketActivity.
 */
public class CardActivity extends BasketActivity {

	private String basketDataStr;
	private String companyName;
	private String currency;
	private String recurrent;
	private float cost;
	private String orderStr;
	private long orderId;

	private CardPaymentFragment cardPaymentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the extras are already in the intent when the base class
		// reads it.
		addShopExtras();

		super.onCreate(savedInstanceState);

		// BasketActivity кладёт корзину в стек; здесь её место занимает форма оплаты
		getSupportFragmentManager().popBackStackImmediate();

		// Missing keys give null for the strings and 0 for COST and ORDER_ID, the Bundle defaults.
		basketDataStr = extras.getString("BASKET_DATA");
		companyName = extras.getString("COMPANY_NAME");
		currency = extras.getString("CURRENCY");
		recurrent = extras.getString("RECURRENT");
		cost = extras.getFloat("COST");
		orderStr = extras.getString("ORDER_STR");
		orderId = extras.getLong("ORDER_ID");

		// The basket data is replaced only when BASKET_DATA was passed.
		if (basketDataStr != null) {
			setBasketData(new BasketData().fromJsonString(basketDataStr));
		}
		showCardPayment();
	}

	/**
	 * Данные магазина, которые BasketActivity берёт из intent: цвет кнопок и ShopResponse
	 */
	private void addShopExtras() {
		Intent intent = getIntent();
		ShopResponse shop = FlipcatModel.getShopResponse();
		if (shop != null) {
			// Extras already in the intent win, so the model's shop only fills gaps. With no shop
			// in the model, nothing is added.
			if (!intent.hasExtra("SHOP_RESPONSE")) {
				intent.putExtra("SHOP_RESPONSE", shop);
			}
			if (!intent.hasExtra("SELECT_COLOR")) {
				intent.putExtra("SELECT_COLOR", shop.getInfo().getParams().getButton_color());
			}
		}
	}

	private void showCardPayment() {
		// replace removes whatever fragment sits in basketFrameLayout. commitAllowingStateLoss
		// lets the commit run even after the state has been saved.
		cardPaymentFragment = new CardPaymentFragment();
		Bundle args = new Bundle();
		args.putFloat(CardPaymentFragment.PARAM_PRICE, cost);
		cardPaymentFragment.setArguments(args);
		cardPaymentFragment.setParams(getOrderParams(orderStr));

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.basketFrameLayout, cardPaymentFragment, "CardPaymentFragment");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Поля заказа из ORDER_STR (id поля -> значение). Значения-варианты шаблона заказа снова становятся
	 * OrderTemplateParam, как в InfoFragment (по ним OrderTask узнаёт оплату картой).
	 */
	private Map<Integer, Object> getOrderParams(String orderStr) {
		// LinkedHashMap keeps the fields in ORDER_STR order. A null string or a missing "fields"
		// array yields an empty map.
		Map<Integer, Object> params = new LinkedHashMap<Integer, Object>();
		if (orderStr == null) {
			return params;
		}
		JsonObject order = new JsonParser().parse(orderStr).getAsJsonObject();
		JsonArray fields = order.getAsJsonArray("fields");
		if (fields == null) {
			return params;
		}
		for (JsonElement element : fields) {
			JsonObject field = element.getAsJsonObject();
			int id = field.get("id").getAsInt();
			JsonElement valueElement = field.get("value");
			// A missing or null value becomes "", a primitive becomes its text, and an object or
			// array becomes its JSON text. For example, {"id":5,"value":{"a":1}} stores
			// "{\"a\":1}" under 5 unless a template option carries that name.
			String value = valueElement == null || valueElement.isJsonNull() ? ""
					: valueElement.isJsonPrimitive() ? valueElement.getAsString() : valueElement.toString();
			// A matching template option replaces the plain string. For example, field 3 with
			// value "Card" stores template 3's OrderTemplateParam named "Card".
			Object templateParam = findTemplateParam(id, value);
			params.put(id, templateParam != null ? templateParam : value);
		}
		return params;
	}

	/**
	 * Linear search returning the first param whose name equals the value within the template of
	 * the same id. Returns null when there is no shop response or no templates.
	 */
	private ShopResponse.ShopInfo.OrderTemplateParam findTemplateParam(int fieldId, String name) {
		if (getShopResponse() == null || getShopResponse().getInfo().getOrder_template() == null) {
			return null;
		}
		for (ShopResponse.ShopInfo.OrderTemplate template : getShopResponse().getInfo().getOrder_template()) {
			if (template.getId() == fieldId && template.getParams() != null) {
				for (ShopResponse.ShopInfo.OrderTemplateParam param : template.getParams()) {
					if (name.equals(param.getName())) {
						return param;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Форма оплаты закрывается (окно 3-D Secure - только оно): после авторизации платежа (есть транзакция) магазину сообщается оплата
	 * и показывается итог; если заказ отправлен, но не оплачен - итог "не оплачен"; иначе - назад к корзине.
	 */
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			// окно 3-D Secure поверх формы
			getSupportFragmentManager().popBackStack();
			return;
		}
		// Both null and "-1" mean no authorised transaction.
		final String transactionId = getTransactionId();
		if (transactionId != null && !"-1".equals(transactionId)) {
			// Only "1" marks the sid as recurrent; any other value leaves RecurrentPayDB
			// untouched.
			if ("1".equals(recurrent)) {
				RecurrentPayDB recurrentPayDB = new RecurrentPayDB(this);
				recurrentPayDB.setCurrentCompany(getSid());
				recurrentPayDB.setRecurrent(true);
			}
			// Both outcomes open the result with the transaction id, so a failed shop update still
			// shows the order as paid. onFailure lets the base receiver handle the error first.
			OrderUpdateReceiver<OrderUpdateResponse> receiver = new OrderUpdateReceiver<OrderUpdateResponse>(this) {
				@Override
				public void onSuccess(OrderUpdateResponse result) {
					showResult(transactionId);
				}

				@Override
				public void onFailure(String error) {
					super.onFailure(error);
					showResult(transactionId);
				}
			};
			OrderUpdateTask orderUpdateTask = new OrderUpdateTask(this, receiver, R.string.loading);
			orderUpdateTask.fillJsonItems(getSid(), "" + getOrderResponse().getOrder_id(), transactionId);
			orderUpdateTask.execute();
		} else if (getOrderResponse() != null) {
			showResult(null);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Итог оплаты (ResultActivity); token == null - заказ не оплачен
	 */
	private void showResult(String token) {
		FlipcatModel.PurchaseData purchaseData = FlipcatModel.getInstance().getPurchaseData();
		Intent intent = new Intent(this, ResultActivity.class);
		// NAME is null when the model holds no purchase data.
		intent.putExtra("NAME", purchaseData != null ? purchaseData.owner : null);
		intent.putExtra("COST", cost);
		intent.putExtra("TOKEN", token);
		intent.putExtra("PAYMENT_TYPE", getString(R.string.payment_type_card));
		// SYS_ORDER_ID is the ORDER_ID extra as text, so a missing extra sends "0".
		intent.putExtra("SYS_ORDER_ID", String.valueOf(orderId));
		intent.putExtra("ORDER_ID", getOrderResponse() != null ? getOrderResponse().getOrder_id() : null);
		intent.putExtra("SID", getSid());
		intent.putExtra("SHOP_ID", getShopId());
		intent.putExtra("COMPANY_NAME", companyName);
		intent.putExtra("CURRENCY", currency);
		startActivity(intent);
		// Finishing means back from the result screen does not return to this form.
		finish();
	}

	/**
	 * Обновление после отмены рекуррентных платежей (EndRecurrentReceiver): карта магазина больше не
	 * списывается повторно
	 */
	public void UpdateView() {
		// Setting "0" keeps a later back press from marking the sid as recurrent again.
		recurrent = "0";
		RecurrentPayDB recurrentPayDB = new RecurrentPayDB(this);
		recurrentPayDB.setCurrentCompany(getSid());
		recurrentPayDB.setRecurrent(false);
		updateActionBar(true, false, false, false, false, false, false, false);
	}
}
