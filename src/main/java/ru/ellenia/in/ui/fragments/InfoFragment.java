/*
 * Collects the order form for the basket screen. Each order template from the shop response
 * becomes a row in a list. The values the user picks or types are kept in the params map, keyed by
 * template id. That map is seeded from fields handed over by the activity, from shop params saved
 * in preferences, and from the saved address, name, email and phone. It also drives the total
 * price shown under the list. Pressing send checks every required template, saves the values back
 * to preferences and sends the order, optionally through a proxy request first, then branches into
 * card payment, order update or a plain order.
 */
package ru.ellenia.in.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtato.android.commons.auth.Params;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.ellenia.in.adapters.InfoAdapter;
import ru.ellenia.in.db.BasketItem;
import ru.ellenia.in.net.card_payment.AlbaCardResponse;
import ru.ellenia.in.net.card_payment.AlbaCard_Receiver;
import ru.ellenia.in.net.card_payment.Alba_CardTask;
import ru.ellenia.in.net.history.HistoryResponse;
import ru.ellenia.in.net.order.OrderReceiver;
import ru.ellenia.in.net.order.OrderTask;
import ru.ellenia.in.net.order_proxy.OrderProxyReceiver;
import ru.ellenia.in.net.order_proxy.OrderProxyResponse;
import ru.ellenia.in.net.order_proxy.OrderProxyTask;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.ui.BasketActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.order_update.OrderUpdateReceiver;
import ru.lanvivan.vvvshop.net.order_update.OrderUpdateResponse;
import ru.lanvivan.vvvshop.net.order_update.OrderUpdateTask;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class InfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Bridge handed to the list adapter: rows read their current value through getValue and report
	 * edits through handleParam, both keyed by template id.
	 */
	public static interface ParamHandler {
		Object getValue(Integer key);
		void handleParam(Integer key, Object value);
	}

	private static final String PRICE_TYPE = "price";
	private static final String PROMO_TYPE = "promo_code";
	private static final String POINTS_TYPE = "apoints";
	private static final String LIST_TYPE = "list";

	/**
	 * Template ids whose values are mirrored to the stored address, name, phone and email;
	 * updateViews copies stored values in under these ids and startOrderTask writes them back.
	 */
	private final int ADDRESS_PARAM_ID = 1;
	private final int NAME_PARAM_ID = 2;
	private final int PHONE_PARAM_ID = 3;
	private final int EMAIL_PARAM_ID = 4;
	/**
	 * Current form values by template id: a String for free-text templates, or the chosen
	 * OrderTemplateParam for option templates. It is replaced wholesale by setFields and
	 * setParams.
	 */
	private Map<Integer, Object> params = new HashMap<>();
	public LocationManager locationManager;
	private TextView deliveryTextView;
	private TextView totalPriceTextView;
	private ListView paramsListView;
	private TextView sendOrderTextView;
	private BasketActivity activity;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ensures the activity has a basket before any price or count is read from it, and stores
		// the new empty basket at once.
		activity = (BasketActivity) getActivity();
		if (activity.getBasketData() == null) {
			activity.setBasketData(new BasketData());
			activity.saveBasketToPreferences();
		}
		// Fields supplied by the activity become the starting values; with null the map stays
		// empty, so updateViews loads the saved params instead.
		setFields(this.activity.getFields());
	}

	/**
	 * Rebuilds params from order fields. A field whose id matches no template is dropped. For
	 * price and list fields the description is matched against option names, and an unmatched
	 * description drops the field; any other type keeps the description text as it is.
	 */
	public void setFields(ArrayList<HistoryResponse.Order.Field> fields) {
		params = new HashMap<>();
		if (fields != null) {
			for (HistoryResponse.Order.Field field : fields) {
				ShopResponse.ShopInfo.OrderTemplate template = getTemplate((int) field.getId());
				if (template != null) {
					if (PRICE_TYPE.equals(field.getType())) {
						ShopResponse.ShopInfo.OrderTemplateParam param = templateListParam(template, field.getDescription());
						if (param != null) {
							params.put((int) field.getId(), param);
						}
					} else if (LIST_TYPE.equals(field.getType())) {
						ShopResponse.ShopInfo.OrderTemplateParam param = templateListParam(template, field.getDescription());
						if (param != null) {
							params.put((int) field.getId(), param);
						}
					} else {
						params.put((int) field.getId(), field.getDescription());
					}
				}
			}
		}
	}

	/**
	 * Rebuilds params from the map saved in preferences, whose keys are template ids as strings. A
	 * Map value is matched to an option by its "name" entry. A plain value is kept only for
	 * templates that are not promo, points, list or price types, so those types stay empty unless
	 * a Map was stored.
	 */
	public void setParams(Map<String, Object> oldParams) {
		params = new HashMap<>();
		if (oldParams != null) {
			for (String paramId : oldParams.keySet()) {
				// A key that is not a decimal integer makes Integer.valueOf throw
				// NumberFormatException.
				ShopResponse.ShopInfo.OrderTemplate template = getTemplate(Integer.valueOf(paramId));
				if (template != null) {
					if (oldParams.get(paramId) instanceof Map) {
						ShopResponse.ShopInfo.OrderTemplateParam param = templateListParam(template,
								(String) (((Map) oldParams.get(paramId)).get("name")));
						if (param != null) {
							params.put(Integer.valueOf(paramId), param);
						}
					} else if (!PROMO_TYPE.equals(template.getType()) && !POINTS_TYPE.equals(template.getType())
							&& !LIST_TYPE.equals(template.getType()) && !PRICE_TYPE.equals(template.getType())) {
						params.put(Integer.valueOf(paramId), oldParams.get(paramId));
					}
				}
			}
		}
	}

	/**
	 * Finds the option whose text rendered as name(value), for example "Courier(300)", equals the
	 * description; returns null when none match.
	 */
	private ShopResponse.ShopInfo.OrderTemplateParam templatePriceParam(ShopResponse.ShopInfo.OrderTemplate template, String description) {
		for (ShopResponse.ShopInfo.OrderTemplateParam param : template.getParams()) {
			String text = String.format("%s(%s)", param.getName(), param.getValue());
			if (text.equals(description)) {
				return param;
			}
		}
		return null;
	}

	/**
	 * Returns the first option whose name equals the description exactly, or null when none does.
	 */
	private ShopResponse.ShopInfo.OrderTemplateParam templateListParam(ShopResponse.ShopInfo.OrderTemplate template, String description) {

		for (ShopResponse.ShopInfo.OrderTemplateParam param : template.getParams()) {
			String text = param.getName();
			if (text.equals(description)) {
				return param;
			}
		}
		return null;
	}

	/**
	 * Returns the option that the given object equals, so a match depends on how the object's
	 * equals treats options; null input returns null.
	 */
	private ShopResponse.ShopInfo.OrderTemplateParam templateListParam(ShopResponse.ShopInfo.OrderTemplate template, Object paramOld) {

		if (paramOld != null) {
			for (ShopResponse.ShopInfo.OrderTemplateParam param : template.getParams()) {
				if (paramOld.equals(param)) {
					return param;
				}
			}
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info, null);
		setOnClickListener(view);
		deliveryTextView = (TextView) view.findViewById(R.id.tv_delivery);
		activity.setUnderlineTextView(deliveryTextView);
		totalPriceTextView = (TextView) view.findViewById(R.id.tv_total_price);
		paramsListView = (ListView) view.findViewById(R.id.paramsListView);
		sendOrderTextView = (TextView) view.findViewById(R.id.sendOrderTextView);
		// Gives press feedback by tinting the parent FrameLayout, and submits on release.
		// Returning true consumes every touch event on this view.
		sendOrderTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						FrameLayout parentLayout = (FrameLayout) v.getParent();
						parentLayout.setBackgroundColor(activity.getSelectColor());
						v.invalidate();
						break;
					case MotionEvent.ACTION_UP:
						parentLayout = (FrameLayout) v.getParent();
						parentLayout.setBackgroundColor(activity.getResources().getColor(
								R.color.back_send_order));
						v.invalidate();
						// The button is disabled before the order starts, so a second tap cannot
						// submit again while the request runs; otherwise showError lists the
						// missing fields.
						if (isFieldsOK()) {
							sendOrderTextView.setEnabled(false);
							startOrderTask();
							activity.hideKeyboard();
						} else {
							showError();
						}
						break;
				}
				return true;
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		updateViews();
		activity.updateActionBar(true, false, false, false, false, false, false, true);
		// With a transaction id already set, the order is sent again as soon as the fragment
		// starts, and the button stays disabled.
		if (activity.getTransactionId() != null) {
			sendOrderTextView.setEnabled(false);
			startOrderTask();
		} else {
			sendOrderTextView.setEnabled(true);
		}
	}

	private void updateViews() {

		String address = activity.getPreferences().getAddress();
		String name = activity.getPreferences().getName();
		String email = activity.getPreferences().getEmail();
		String phone = activity.getPreferences().getPhone();
		// Saved shop params load only when nothing came from setFields, so fields passed by the
		// activity win. The stored contact values are applied afterwards and overwrite ids 1 to 4
		// whenever they are non-empty.
		if (params.isEmpty()) {
			setParams(activity.getPreferences().getShopParams(activity.getSid()));
		}
		if (!address.isEmpty()) {
			params.put(ADDRESS_PARAM_ID, address);
		}
		if (!name.isEmpty()) {
			params.put(NAME_PARAM_ID, name);
		}
		if (!email.isEmpty()) {
			params.put(EMAIL_PARAM_ID, email);
		}
		if (!phone.isEmpty()) {
			params.put(PHONE_PARAM_ID, phone);
		}
		ShopResponse.ShopInfo.OrderTemplate[] templates = activity.getShopResponse().getInfo().getOrder_template();
		if (templates != null) {
			// Sorts the shared template array in place by ascending sort value; templates with
			// equal sort values keep their relative order, because Arrays.sort on objects is
			// stable.
			Arrays.sort(templates, new Comparator<ShopResponse.ShopInfo.OrderTemplate>() {
				@Override
				public int compare(ShopResponse.ShopInfo.OrderTemplate arg0,
						ShopResponse.ShopInfo.OrderTemplate arg1) {
					return new Integer(arg0.getSort()).compareTo(new Integer(arg1
							.getSort()));
				}
			});
		}
		InfoAdapter adapter = new InfoAdapter(activity, templates, new ParamHandler() {
			@Override
			public void handleParam(Integer id, Object value) {
				// A null value clears the entry without recomputing the price. Any other value is
				// stored and the total is refreshed, which is how picking a delivery option
				// updates the price.
				if (value == null) {
					InfoFragment.this.params.remove(id);
				} else {
					InfoFragment.this.params.put(id, value);
					updatePrice();
				}
			}

			@Override
			public Object getValue(Integer id) {
				return !InfoFragment.this.params.containsKey(id) ? null
						: InfoFragment.this.params.get(id);
			}
		});
		paramsListView.setAdapter(adapter);
		updatePrice();
	}

	private void updatePrice() {

		// Does nothing without a view, since the text views belong to the inflated layout.
		if (getView() != null) {
			// A flag of 1 hides prices and shows the by-request text instead of the total.
			if (activity.getShopResponse().getInfo().getParams()
					.getDo_not_display_prices() == 1) {
				totalPriceTextView.setText(activity.getString(R.string.by_request));
			} else {
				float priceWithDelivery = getPriceWithDelivery();
				totalPriceTextView.setText(activity.getPriceString("" + priceWithDelivery));
			}
			totalPriceTextView.setTextColor(activity.getSelectColor());
			TextView totalCountTextView = (TextView) getView().findViewById(R.id.tv_total_count);
			totalCountTextView.setText(activity.getBasketData().getTotalCount());
			totalCountTextView.setTextColor(activity.getSelectColor());
		}
	}

	/**
	 * Adds the values of all selected price-type options to the basket total. For example, a
	 * basket total of "1500" and a chosen option valued "300" give 1800.0. Options with a null or
	 * empty value add nothing. The basket total must parse as a float, or parseFloat throws.
	 */
	private float getPriceWithDelivery() {

		float deliveryPrice = 0;

		Set<Integer> idList = params.keySet();

		for (Integer id : idList) {

			ShopResponse.ShopInfo.OrderTemplate template = getTemplate(id);

			if (template != null) {

				String type = template.getType();

				if ("price".equals(type)) {

					// Price templates are stored as option objects by setFields and setParams; a
					// String under such an id would make this cast throw.
					ShopResponse.ShopInfo.OrderTemplateParam param = (ShopResponse.ShopInfo.OrderTemplateParam) params.get(id);

					if (param.getValue() != null && !param.getValue().isEmpty()) {

						deliveryPrice += Double.valueOf(param.getValue()); // расчитываем цену доставки
					}
				}
			}
		}

		float price = Float.parseFloat(activity.getBasketData().getTotalPrice()) + deliveryPrice;
		return price;
	}

	/**
	 * Linear search for the template with this id. Returns null when the shop response, its info
	 * or the template array is missing, or when no id matches.
	 */
	private ShopResponse.ShopInfo.OrderTemplate getTemplate(int id) {

		if ((activity.getShopResponse() != null) && (activity.getShopResponse().getInfo() != null)
				&& (activity.getShopResponse().getInfo().getOrder_template() != null)) {

			ShopResponse.ShopInfo.OrderTemplate[] templates = activity.getShopResponse().getInfo().getOrder_template();

			for (ShopResponse.ShopInfo.OrderTemplate template : templates) {
				if (template.getId() == id) {
					return template;
				}
			}
		}

		return null;
	}

	private void setOnClickListener(View v) {

	}

	/**
	 * Returns true only when each required template has a non-null entry in params. An empty
	 * string still counts as filled, and with no templates the result is true.
	 */
	public boolean isFieldsOK() {

		boolean result = false;

		for (ShopResponse.ShopInfo.OrderTemplate template : activity.getShopResponse().getInfo().getOrder_template()) {

			Object value = params.get(template.getId());

			if (template.isRequired() && value == null) {

				return result;
			}
		}

		result = true;

		return result;
	}

	/**
	 * Posts the change to the UI thread, so it can be called from any thread.
	 */
	public void enabledButton(final boolean enb) {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				sendOrderTextView.setEnabled(enb);
			}
		});
	}

	/**
	 * Returns false as soon as a selected option has both a null value and a null type. Otherwise
	 * it returns true, including when no option is selected. startBaseOrderTask needs true here to
	 * take the card payment path.
	 */
	public boolean findCardPayment() {

		boolean result = true;

		Set<Map.Entry<Integer, Object>> entrySet = params.entrySet();

		for (Map.Entry<Integer, Object> entry : entrySet) {

			Object o = entry.getValue();

			if (o instanceof ShopResponse.ShopInfo.OrderTemplateParam) {

				ShopResponse.ShopInfo.OrderTemplateParam par = (ShopResponse.ShopInfo.OrderTemplateParam) o;

				if (par.getValue() == null && par.getType() == null) {

					result = false;

					return result;
				}
			}
		}

		return result;
	}

	public void showError() {

		// Builds one line per missing required template title, using the same test as isFieldsOK,
		// and appends the lines to the params_empty message.
		String emptyParams = "";
		for (ShopResponse.ShopInfo.OrderTemplate template : activity.getShopResponse().getInfo().getOrder_template()) {
			Object value = params.get(template.getId());
			if (template.isRequired() && value == null) {
				emptyParams += "\n" + template.getTitle();
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("");
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		builder.setMessage(getResources().getString(R.string.params_empty) + emptyParams);
		builder.create().show();
	}

	public BasketItem setDeliveryData(BasketItem basketItem) {

		return basketItem;
	}

	public void startOrderTask() {

		// Contact values and the whole params map are saved before sending, so a later visit
		// restores them through updateViews and setParams. A non-String value under ids 1 to 4
		// would make these casts throw.
		activity.getPreferences().setAddress((String) params.get(ADDRESS_PARAM_ID));
		activity.getPreferences().setName((String) params.get(NAME_PARAM_ID));
		activity.getPreferences().setEmail((String) params.get(EMAIL_PARAM_ID));
		activity.getPreferences().setPhone((String) params.get(PHONE_PARAM_ID));
		activity.getPreferences().setShopParams(activity.getSid(), params);
		// Proxy shops send the order to the proxy first; its reply is folded into a message, and
		// only then is the real order started.
		if (activity.getShopResponse().isUseProxy()) {
			final OrderProxyReceiver receiver = new OrderProxyReceiver(activity, this) {
				@Override
				public void onSuccess(OrderProxyResponse result) {
					String proxyMessage = result.getComment();
					if (result.getSum() != null && !result.getSum().isEmpty()) {
						// The proxy sum is the amount to pay, and its difference from the local
						// total is shown as the discount. For example, a local total of 1200 and a
						// proxy sum of 1000 give 200 in the sum_format text.
						float sum = Float.valueOf(result.getSum());
						float priceWithDelivery = getPriceWithDelivery();
						float sale = priceWithDelivery - sum;
						proxyMessage = proxyMessage
								+ "\n\n"
								+ activity.getString(R.string.sum_format, activity.getPriceString(""
										+ sale), activity.getPriceString("" + sum));
					}
					startBaseOrderTask(proxyMessage);
				}
			};
			OrderProxyTask orderTask = new OrderProxyTask(activity, receiver, R.string.loading);
			orderTask.fillJsonItems(""
					+ activity.getShopResponse().getInfo().getId(), this.params, activity
					.getBasketData(), FlipcatModel.getInstance().getInitResponse().getStamp(),
					activity.getShopResponse().getInfo().getSid());
			// The receiver takes the order data built by fillJsonItems, so it is set after that
			// call and before execute.
			receiver.setOrder(orderTask.getOrderData());
			orderTask.execute();
		} else {
			this.startBaseOrderTask("");
		}
	}

	private void startBaseOrderTask(String proxyMessage) {
		final String message = proxyMessage;

		boolean shopCardPayment = false;

		// Card payment needs both the shop flag from the global model and a true result from
		// findCardPayment. When the global shop info is missing, an error toast is shown and the
		// plain order path runs.
		if (FlipcatModel.getShopResponse() != null && FlipcatModel.getShopResponse().getInfo() != null) {
			shopCardPayment = FlipcatModel.getShopResponse().getInfo().getCard_payment();
		} else {
			Toast.makeText(activity, activity.getString(R.string.error_order_id), Toast.LENGTH_LONG).show();
		}
		boolean card_payment = findCardPayment();

		if (shopCardPayment && card_payment) {
			// Without a transaction id, a card order is created first; on success the card payment
			// screen opens with the returned order id, and on failure the button is re-enabled.
			// With a transaction id, the existing order is updated instead.
			if (activity.getTransactionId() == null) {
				AlbaCard_Receiver receiver = new AlbaCard_Receiver(activity) {
					@Override
					public void onSuccess(AlbaCardResponse result) {
						// The order id is parsed as an int and then widened, so a value beyond the
						// int range throws NumberFormatException.
						long order_id = Integer.parseInt(result.get_sys_order_id());
						activity.showCardPaymentFragment(getPriceWithDelivery(), message, params, order_id);
					}

					@Override
					public void onFailure(String result) {
						FlipcatUtils.showToastMsg(activity, result);
						sendOrderTextView.setEnabled(true);
					}
				};
				String orstr = activity.fillJsonItems(this.params, activity
						.getBasketData(), FlipcatModel.getInstance().getInitResponse().getStamp(),
						activity.getShopResponse().getInfo().getSid(), 0);
				Alba_CardTask aTask = new Alba_CardTask(activity, receiver, 0, 0);
				aTask.setOrderStr(orstr);
				aTask.execute();
			} else {
				OrderUpdateReceiver receiver = new OrderUpdateReceiver(activity) {

					@Override
					public void onSuccess(OrderUpdateResponse result) {
						// The success text comes from the stored order response, with the proxy
						// message appended when there is one; the button is re-enabled only in
						// that case.
						String success = activity.getOrderResponse().getSuccess();

						if (message != null && !message.isEmpty()) {
							success = success + "\n\n" + message;
							sendOrderTextView.setEnabled(true);
						}
						result.setSuccess(success);
						result.setOrder_id(activity.getOrderResponse().getOrder_id());
						super.onSuccess(result);
					}
				};
				OrderUpdateTask orderUpdateTask = new OrderUpdateTask(activity, receiver,
						R.string.loading);
				// The transaction id is read into the request here, before it is cleared at the
				// end of this method.
				orderUpdateTask.fillJsonItems(activity.getShopResponse().getInfo().getSid(), ""
						+ activity.getOrderResponse().getOrder_id(), activity.getTransactionId());
				orderUpdateTask.execute();
			}
		} else {
			OrderReceiver receiver = new OrderReceiver(activity);
			OrderTask orderTask = new OrderTask(activity, receiver, R.string.loading);
			// A NullPointerException while building the order, for example from a null init
			// response, is reported as an order id error; nothing is sent, and the button stays
			// disabled.
			try {
				orderTask.fillJsonItems(""
						+ activity.getShopResponse().getInfo().getId(), this.params,
						activity.getBasketData(), FlipcatModel.getInstance().getInitResponse().getStamp(),
						activity.getShopResponse().getInfo().getSid());

				receiver.setOrder(orderTask.getOrderData());
				orderTask.execute();
			} catch (NullPointerException e) {
				Toast.makeText(activity, activity.getString(R.string.error_order_id), Toast.LENGTH_LONG).show();
			}
		}
		// Cleared on every path right after the requests start, so onStart does not send the same
		// order again.
		activity.setTransactionId(null);
	}
}
