/*
 * Collects card details to pay a basket total, reformats the number and CVV fields as the user
 * types, and then places an order and a card authorization through the payment SDK. onCreate reads
 * the price and builds one shared payment listener, and onCreateView wires the fields, the submit
 * touch handler and the month and year pickers. On submit the fields are checked, and
 * startCardPaymentTask either reuses the activity's existing order response or runs an OrderTask
 * whose receiver starts the authorization. A successful authorization stores the token and masked
 * card in the FlipcatModel singleton so the form can be refilled later, and editing a refilled
 * form drops that saved data.
 */
package ru.ellenia.in.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Calendar;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import ru.cloudpayments.sdk.CardFactory;
import ru.cloudpayments.sdk.ICard;
import ru.cloudpayments.sdk.IPayment;
import ru.cloudpayments.sdk.PaymentFactory;
import ru.cloudpayments.sdk.business.domain.model.BaseResponse;
import ru.cloudpayments.sdk.business.domain.model.billing.CardsAuthConfirmResponse;
import ru.cloudpayments.sdk.business.domain.model.billing.CardsAuthResponse;
import ru.cloudpayments.sdk.business.domain.model.billing.CardsChargeResponse;
import ru.cloudpayments.sdk.view.PaymentTaskListener;
import ru.ellenia.in.net.order.OrderReceiver;
import ru.ellenia.in.net.order.OrderResponse;
import ru.ellenia.in.net.order.OrderTask;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.demo.ChargeTask;
import ru.ellenia.in.other.demo.business.CardConstants;
import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.ResultActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;
import ru.rficb.alba.AlbaFatalError;
import ru.rficb.alba.AlbaService;
import ru.rficb.alba.AlbaTemporaryError;
import ru.rficb.alba.CardTokenRequest;
import ru.rficb.alba.CardTokenResponse;

/**
 * Needs a BasketActivity as host: onCreate casts getActivity() to it, and later steps read the
 * shop response, basket data, order response and transaction id from it.
 */
public class CardPaymentFragment extends DetailFragment {

    /**
     * Argument keys read in onCreate: PARAM_PRICE holds a float and PARAM_PROXY_MESSAGE a string.
     */
    public static final String PARAM_PRICE = "PARAM_PRICE";
    public static final String PARAM_PROXY_MESSAGE = "PARAM_PROXY_MESSAGE";
    /**
     * Bound to the inflated view in onCreateView and null before that, so every field lookup
     * depends on the view having been created.
     */
    private AQuery aq;

    private BasketActivity activity;
    /**
     * Amount shown in the total and sent to the authorization, taken from PARAM_PRICE once in
     * onCreate.
     */
    private float price;
    private String proxyMessage;
    private EditText cardNumber;
    private EditText cvv;
    /**
     * The watchers are kept in fields so that each can remove itself, or the other one, while text
     * is set in code, and put itself back afterwards.
     */
    private TextWatcher cardNameWatcher;
    /**
     * Supplied through setParams and passed into the order task when it builds the order JSON.
     */
    private Map<Integer, Object> params;
    /**
     * One listener instance shared by every authorization run from this fragment.
     */
    private PaymentTaskListener paymentTaskListener;
    private TextWatcher cvvWatcher;

    private String alba_token;
    private String alba_key;
    private String alba_secret_key;
    private String alba_id;
    /**
     * Set when a payment request starts and cleared only in the listener's error and cancel
     * callbacks; while it is true, a submit skips the payment.
     */
    private boolean isSendRequest = false;
    AlbaService alba;
    /**
     * Card snapshot taken at submit time; startAlba reads its fields to build the token request.
     */
    private albaCard acard;
    /**
     * Loading dialog created lazily by showLoading and reused for every show and dismiss; the
     * error callback builds a separate local dialog of the same name.
     */
    private AlertDialog alertDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host activity is not a BasketActivity.
        activity = (BasketActivity) getActivity();
        // getArguments() must not be null; a missing price key yields 0.0f.
        price = getArguments().getFloat(PARAM_PRICE);
        proxyMessage = getArguments().getString(PARAM_PROXY_MESSAGE);
        // The listener exists before the view does, but its callbacks read the form fields, so
        // they rely on onCreateView having run.
        initPaymentTaskListener();
    }

    private void initPaymentTaskListener() {
        // Callbacks from the SDK; each one first hides the loading dialog that was shown after
        // paymentAuth.run.
        paymentTaskListener = new PaymentTaskListener() {
            @Override
            public void success(BaseResponse response) {
                showLoading(false);
                Log.d("Cloudpayments", "Success" + response);
                // The response type decides which token source is stored; any other type only
                // leaves the screen and saves no card data.
                if (response instanceof CardsAuthConfirmResponse) {
                    successAuthConfirm((CardsAuthConfirmResponse)response);
                } else if (response instanceof CardsAuthResponse) {
                    successAuthResponse((CardsAuthResponse)response);
                } else {
                    activity.onBackPressed();
                }
            }

            @Override
            public void error(BaseResponse response) {
                showLoading(false);
                Log.d("Cloudpayments", "Error fail payment" + response);
                // Clearing the flag lets the next submit start a payment again.
                isSendRequest = false;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getSherlockActivity());
                alertDialogBuilder.setTitle(getString(R.string.error_fail_payment));
                // Default text, used when the response is null or carries no message.
                String error = getString(R.string.error_unknow);
                if (response instanceof CardsAuthConfirmResponse) {
                    error = ((CardsAuthConfirmResponse)response).transaction.cardHolderMessage;
                } else if (response instanceof CardsChargeResponse) {
                    error = ((CardsAuthResponse)response).auth.cardHolderMessage;
                } else {
                    if (response != null && response.message != null) {
                        // A message that mentions an invalid token wipes the saved purchase data
                        // and the number and CVV fields, so the card must be entered again.
                        if (response.message.contains("Invalid token")) {
                            error = getString(R.string.error_invalid_token);
                            clearData();
                        } else {
                            error = response.message;
                        }
                    }
                }
                alertDialogBuilder.setMessage(error)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }

            @Override
            public void cancel() {
                showLoading(false);
                Log.d("Cloudpayments", "Canceled");
                // After a cancel the user may resubmit; unlike error, no dialog is shown.
                isSendRequest = false;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no container layout params are applied to the root.
        View view = inflater.inflate(R.layout.fragment_card_payment, null);
        aq = new AQuery(view);

        // Both section titles get the activity's underline styling.
        activity.setUnderlineTextView(aq.id(R.id.title1).getTextView());
        activity.setUnderlineTextView(aq.id(R.id.title2).getTextView());

        TextView totalCountTextView = (TextView) view.findViewById(R.id.tv_total_count);
        totalCountTextView.setText(activity.getBasketData().getTotalCount());
        totalCountTextView.setTextColor(activity.getSelectColor());

        TextView totalPriceTextView = (TextView) view.findViewById(R.id.tv_total_price);
        // The price float is turned into a string and formatted by the activity, for example
        // 1500.0f goes in as "1500.0".
        totalPriceTextView.setText(activity.getPriceString("" + price));
        totalPriceTextView.setTextColor(activity.getSelectColor());

        FlipcatModel.PurchaseData purchaseData = FlipcatModel.getInstance().getPurchaseData();

        // Refills the form from a previous payment. This runs before the watchers are attached, so
        // it does not trigger their clearing or reformatting. The stored number needs at least 12
        // characters; its first six, six asterisks and the rest from index 12 are grouped in
        // fours, so "411111******1111" shows as "4111 11** **** 1111 " with the trailing space
        // kept. The CVV is filled with "000" so that isFieldsOK finds it non-empty.
        if (purchaseData != null && purchaseData.token != null) {
            String cardNumberText = purchaseData.cardNumber;
            aq.id(R.id.cardNumber).text(updateCardNumber(cardNumberText.substring(0, 6)+"******"+cardNumberText.substring(12)));
            aq.id(R.id.ownerName).text(purchaseData.owner);
            aq.id(R.id.cvv).text("000");
            aq.id(R.id.cardMonth).text(purchaseData.month);
            aq.id(R.id.cardYear).text(purchaseData.year);
        }

        //Send Order
        aq.id(R.id.sendOrderTextView).getView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The parent of the send view must be a FrameLayout: it is highlighted on press
                // and reset on release, and only the release submits.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ((FrameLayout) v.getParent()).setBackgroundColor(activity.getSelectColor());
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ((FrameLayout) v.getParent()).setBackgroundColor(activity.getResources().getColor(R.color.back_send_order));
                        v.invalidate();
                        // Focus and the keyboard are moved away before the fields are read, so the
                        // text checked is the text last entered.
                        clearFocus();
                        if (isFieldsOK()) {
                            startBaseOrderTask();
                            activity.hideKeyboard();
                        } else {
                            showError();
                        }
                        break;
                    }
                }
                // Returning true consumes every touch event, so no click listener on this view
                // would fire.
                return true;
            }
        });
        //Send Order End

        cardNumber = aq.id(R.id.cardNumber).getEditText();
        cvv = aq.id(R.id.cvv).getEditText();

        // Reformats the card number as it is typed, and when a saved purchase exists, drops it on
        // the first edit along with the number and CVV text.
        cardNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each watcher is removed around its own setText so the reset does not call back
                // into it.
                if(FlipcatModel.getInstance().getPurchaseData() != null) {
                    FlipcatModel.getInstance().setPurchase(null);
                    cardNumber.removeTextChangedListener(cardNameWatcher);
                    cardNumber.setText("");
                    cardNumber.addTextChangedListener(cardNameWatcher);

                    cvv.removeTextChangedListener(cvvWatcher);
                    cvv.setText("");
                    cvv.addTextChangedListener(cvvWatcher);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cardNumber.removeTextChangedListener(cardNameWatcher);
                // Removes non-word characters, which strips spaces and punctuation, then regroups
                // into fours and trims the trailing space. For example "41111" becomes "4111 1"
                // and "4111" stays "4111". The watcher is removed first so that the setText does
                // not recurse.
                cardNumber.setText(updateCardNumber(s.toString().replaceAll("\\W", "")).trim());
                // Setting the text moves the cursor, so it is put back at the end.
                cardNumber.setSelection(cardNumber.getText().length());
                cardNumber.addTextChangedListener(cardNameWatcher);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        cardNumber.addTextChangedListener(cardNameWatcher);

        // Mirrors the number watcher for the CVV: an edit drops the saved purchase, and each
        // change is written back with the cursor at the end.
        cvvWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(FlipcatModel.getInstance().getPurchaseData() != null) {
                    FlipcatModel.getInstance().setPurchase(null);
                    cardNumber.removeTextChangedListener(cardNameWatcher);
                    cardNumber.setText("");
                    cardNumber.addTextChangedListener(cardNameWatcher);

                    cvv.removeTextChangedListener(cvvWatcher);
                    cvv.setText("");
                    cvv.addTextChangedListener(cvvWatcher);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cvv.removeTextChangedListener(cvvWatcher);
                // Writes the same text back; the only visible effect is the cursor moving to the
                // end.
                cvv.setText(s);
                cvv.setSelection(cvv.getText().length());
                cvv.addTextChangedListener(cvvWatcher);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        cvv.addTextChangedListener(cvvWatcher);

        // Editing the owner name also drops the saved purchase and clears the number and CVV, but
        // the name keeps its new text.
        aq.id(R.id.ownerName).getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(FlipcatModel.getInstance().getPurchaseData() != null) {
                    FlipcatModel.getInstance().setPurchase(null);
                    cardNumber.removeTextChangedListener(cardNameWatcher);
                    cardNumber.setText("");
                    cardNumber.addTextChangedListener(cardNameWatcher);

                    cvv.removeTextChangedListener(cvvWatcher);
                    cvv.setText("");
                    cvv.addTextChangedListener(cvvWatcher);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final EditText month = aq.id(R.id.cardMonth).getEditText();
        // Month and year are chosen from picker dialogs opened by a click, not typed.
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth();
            }
        });
        final EditText year = aq.id(R.id.cardYear).getEditText();

        year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectYear();
            }
        });

        return view;
    }

    /**
     * The same reset the watchers perform; both watchers are removed during setText so that
     * neither reacts to the reset done in code.
     */
    private void clearData() {
        FlipcatModel.getInstance().setPurchase(null);
        cardNumber.removeTextChangedListener(cardNameWatcher);
        cardNumber.setText("");
        cardNumber.addTextChangedListener(cardNameWatcher);

        cvv.removeTextChangedListener(cvvWatcher);
        cvv.setText("");
        cvv.addTextChangedListener(cvvWatcher);
    }

    /**
     * Opens a year picker running from the current year to five years ahead and writes the result
     * as two digits.
     */
    private void selectYear() {

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getSherlockActivity());
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.picker_purchase, null);
        final NumberPicker np = (NumberPicker) dialoglayout.findViewById(R.id.numberPicker1);
        // Stops the picker's inner text field from taking focus, so values can only be scrolled.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        np.setMinValue(year);
        np.setMaxValue(year + 5);
        np.setWrapSelectorWheel(false);
        alertDialogBuilder.setView(dialoglayout);
        alertDialogBuilder.setTitle(getString(R.string.select_year));
        alertDialogBuilder.setPositiveButton(ru.cloudpayments.sdk.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The picked year minus 2000, padded by doubleSymbol, so an offset of 7 becomes
                // "07" and one of 31 stays "31".
                String year = doubleSymbol(""+(np.getValue()-2000));
                // Picking a year that differs from the saved purchase's year invalidates the saved
                // token and clears the card fields.
                if (FlipcatModel.getInstance().getPurchaseData() != null && !FlipcatModel.getInstance().getPurchaseData().year.equals(year)) {
                    clearData();
                }
                aq.id(R.id.cardYear).text(year);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Opens a month picker whose labels come from the purchase_month array and writes the chosen
     * month as a two-digit number.
     */
    private void selectMonth() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getSherlockActivity());
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.picker_purchase, null);
        final NumberPicker np = (NumberPicker) dialoglayout.findViewById(R.id.numberPicker1);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        String[] arrayString = activity.getResources().getStringArray(R.array.purchase_month);

        np.setMinValue(0);
        // Picker values are array indices from 0 to length-1, and the array entries are shown as
        // labels.
        np.setMaxValue(arrayString.length - 1);
        np.setDisplayedValues(arrayString);
        np.setWrapSelectorWheel(false);
        alertDialogBuilder.setView(dialoglayout);
        alertDialogBuilder.setTitle(getString(R.string.select_month));
        alertDialogBuilder.setPositiveButton(ru.cloudpayments.sdk.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Index plus one, padded: index 0 gives "01" and index 11 gives "12".
                String month = doubleSymbol(""+ (np.getValue()+1));
                // Changing the month away from the saved one clears the saved purchase, in the
                // same way as the year picker.
                if (FlipcatModel.getInstance().getPurchaseData() != null && !FlipcatModel.getInstance().getPurchaseData().month.equals(month)) {
                    clearData();
                }
                aq.id(R.id.cardMonth).text(month);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Pads a one-character string with a leading zero: "5" becomes "05", while "" and "12" are
     * returned unchanged.
     */
    private String doubleSymbol(String s) {
        return (s.length() > 0 && s.length() < 2) ? ("0"+s) : s;
    }

    /**
     * Appends a space after every fourth character, including the last full block: "12345678"
     * becomes "1234 5678 ", so callers trim when they need a clean value.
     */
    private String updateCardNumber(String original) {
        String format = "";
        int insertSpace = 4;
        int currentLenghtBlock = 0;
        for (int i = 0; i < original.length(); i++) {
            format += original.charAt(i);
            currentLenghtBlock++;
            if (currentLenghtBlock >= insertSpace) {
                format += " ";
                currentLenghtBlock = 0;
            }
        }
        return format;
    }

    private void startBaseOrderTask() {
        startCardPaymentTask();
    }

    /**
     * Builds the card from the form and, unless a request is already in flight, gets an order
     * response and then starts the authorization from the receiver.
     */
    private void startCardPaymentTask() {
        final ShopResponse shopResponse = activity.getShopResponse();

        final String ownerName = aq.id(R.id.ownerName).getText().toString();
        // Only letters, digits and underscores remain, so the grouping spaces are removed.
        String cardName = aq.id(R.id.cardNumber).getText().toString().replaceAll("\\W", "");
        String month = aq.id(R.id.cardMonth).getText().toString();
        String year = aq.id(R.id.cardYear).getText().toString();

        // Expiry is the month text followed by the year text, four characters when both pickers
        // were used.
        String extDate = month + year;

        final ICard card = CardFactory.create(cardName, extDate, aq.id(R.id.cvv).getText().toString());


        String currency = shopResponse.getInfo().getParams().getDefault_currency();
        // The shop's "RUR" currency code is sent as "RUB"; other codes pass through unchanged.
        if ("RUR".equals(currency)) {
            currency = "RUB";
        }

        final FlipcatModel.PurchaseData purchaseData = FlipcatModel.getInstance().getPurchaseData();
        // A card number that fails validation is rejected only when no saved token exists; with a
        // token, the refilled masked number goes ahead to payment.
        if (!card.isValidNumber() && (purchaseData == null || purchaseData.token == null)) {
            FlipcatUtils.showToastMsg(activity, R.string.error_card_number_fail);
        } else {
            try {
                // While a request is outstanding, a second submit skips the payment and only
                // rebuilds acard in the else branch below.
                if (!isSendRequest) {
                    isSendRequest = true;
                    final String finalCurrency = currency;
                    // On an order response: stores it, clears the transaction id, builds an
                    // authorization using the card cryptogram, runs it with the shared listener,
                    // shows the loading dialog and records acard.
                    OrderReceiver receiver = new OrderReceiver(activity) {
                        @Override
                        public void onSuccess(OrderResponse result) {
                            activity.setOrderResponse(result);
                            activity.setTransactionId(null);
                            try {
                                // Exceptions thrown while building the cryptogram reach the
                                // catches below and are only printed, so no authorization runs and
                                // no dialog appears.
                                IPayment paymentAuth = PaymentFactory.auth(getActivity(), CardConstants.publicId, "accId", "invId", card.cardCryptogram(CardConstants.publicId), ownerName, price, finalCurrency, shopResponse.getInfo().getCompany_name(), "http://google.ru");
                                paymentAuth.run(paymentTaskListener);
                                // Shown after run(); one of the listener callbacks dismisses it.
                                showLoading(true);

                                String extDate = aq.id(R.id.cardMonth).getText().toString() + aq.id(R.id.cardYear).getText().toString();
                                String ownerName = aq.id(R.id.ownerName).getText().toString();
                                acard = new albaCard(ownerName, aq.id(R.id.cardMonth).getText().toString(), aq.id(R.id.cardYear).getText().toString(), cvv.getText().toString(), cardNumber.getText().toString(), extDate);

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (NoSuchPaddingException e) {
                                e.printStackTrace();
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            } catch (NoSuchProviderException e) {
                                e.printStackTrace();
                            } catch (BadPaddingException e) {
                                e.printStackTrace();
                            } catch (IllegalBlockSizeException e) {
                                e.printStackTrace();
                            } catch (InvalidKeyException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    if (activity.getOrderResponse() != null) {
                        receiver.onSuccess(activity.getOrderResponse()); // the order is placed: only pay again
                    } else {
                    // The transaction id is "-1" while a new order is being created; onSuccess
                    // later sets it to null.
                    activity.setTransactionId("-1");
                    OrderTask orderTask = new OrderTask(activity, receiver, R.string.loading);
                    orderTask.fillJsonItems("" + activity.getShopResponse().getInfo().getId(), params, activity.getBasketData(), FlipcatModel.getInstance().getInitResponse().getStamp(), activity.getShopResponse().getInfo().getSid());
                    // The receiver is given the order data before the task starts.
                    receiver.setOrder(orderTask.getOrderData());
                    orderTask.execute();
                    }
                } else {
                    extDate = aq.id(R.id.cardMonth).getText().toString() + aq.id(R.id.cardYear).getText().toString();
                    String albaOwnerName = aq.id(R.id.ownerName).getText().toString();
                   acard = new albaCard(albaOwnerName, aq.id(R.id.cardMonth).getText().toString(), aq.id(R.id.cardYear).getText().toString(), cvv.getText().toString(), cardNumber.getText().toString(), extDate);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests a card token from AlbaService using the acard snapshot, so acard must already be
     * set. Returns -1 on validation errors or service exceptions; otherwise it opens
     * ResultActivity with the name, price, token and payment type and returns 0.
     */
    private int startAlba(){
        alba = new AlbaService(
                "YOUR_ALBA_SECRET_KEY"  // your secret key here
        );

        // Month and year are parsed as integers, so non-numeric text throws NumberFormatException
        // here, outside the try.
        CardTokenRequest request = new CardTokenRequest(
                67086,
                acard.cardNumber,
                Integer.parseInt(acard.month),
                Integer.parseInt(acard.year),
                acard.cvv,
                acard.ownerName
        );

        try {
            CardTokenResponse response = alba.createCardToken(request, true);
            if (response.hasErrors()) {
                ChargeTask.implode(". ", response.getCardErrors());
                ChargeTask.implode(". ",response.getCardHolderErrors());
                ChargeTask.implode(". ",response.getExpMonthErrors());
                ChargeTask.implode(". ",response.getExpYearErrors());
                ChargeTask.implode(". ",response.getCvcErrors());

                return -1;
            } else {
                alba_token = response.getToken();
            }
        } catch (AlbaFatalError e) {
            e.printStackTrace();
            return -1;
        } catch (AlbaTemporaryError e) {
            e.printStackTrace();
            return -1;
        }

        String paymentType= getResources().getString(R.string.payment_type_card);
        String ownerName = aq.id(R.id.ownerName).getText().toString();
        // ResultActivity receives its extras under the keys NAME, COST, TOKEN and PAYMENT_TYPE.
        Intent i = new Intent(activity, ResultActivity.class);
        i.putExtra("NAME", ownerName);
        i.putExtra("COST", price);
        i.putExtra("TOKEN", alba_token);
        i.putExtra("PAYMENT_TYPE", paymentType);
        startActivity(i);
        return 0;
    }

    /**
     * Hides the keyboard and moves focus to the send view.
     */
    private void clearFocus() {
        activity.hideKeyboard();
        aq.id(R.id.sendOrderTextView).getView().requestFocus();
    }

    /**
     * One generic message for any empty field; it does not say which field is empty.
     */
    public void showError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(R.string.error_empty_field_exists);
        builder.create().show();
    }

    /**
     * Checks only that all five fields are non-empty; the card number format is checked later with
     * card.isValidNumber.
     */
    public boolean isFieldsOK() {
        if (aq.id(R.id.cardNumber).getText().toString().isEmpty()) {
            return false;
        }
        if (aq.id(R.id.ownerName).getText().toString().isEmpty()) {
            return false;
        }
        if (aq.id(R.id.cvv).getText().toString().isEmpty()) {
            return false;
        }
        if (aq.id(R.id.cardMonth).getText().toString().isEmpty()) {
            return false;
        }
        if (aq.id(R.id.cardYear).getText().toString().isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.updateActionBar(true, false, false, false, false, false, false, false);
    }

    /**
     * Records the transaction id and saves the card for reuse. With no saved purchase, the typed
     * digits are masked, so "4111111111111111" becomes "411111******1111", which needs at least 12
     * digits; otherwise only the token is replaced, and only when the response has one. The screen
     * is then closed.
     */
    public void successAuthConfirm(CardsAuthConfirmResponse response) {
        activity.setTransactionId("" + response.transaction.transactionId);
        FlipcatModel.PurchaseData purchaseData = FlipcatModel.getInstance().getPurchaseData();
        if (purchaseData == null) {
            String owner = aq.id(R.id.ownerName).getText().toString();
            String cardNumber = aq.id(R.id.cardNumber).getText().toString().replaceAll("\\W", "");
            String month = aq.id(R.id.cardMonth).getText().toString();
            String year = aq.id(R.id.cardYear).getText().toString();
            cardNumber = cardNumber.substring(0, 6)+"******"+cardNumber.substring(12);
            purchaseData = new FlipcatModel.PurchaseData(response.transaction.token, cardNumber, month, year, owner);
        } else {
            if (response.transaction.token != null) {
                purchaseData.token = response.transaction.token;
            }
        }
        FlipcatModel.getInstance().setPurchase(purchaseData);
        activity.onBackPressed();
    }

    /**
     * Same steps as successAuthConfirm, but the transaction id and token come from response.auth.
     */
    public void successAuthResponse(CardsAuthResponse response) {
        activity.setTransactionId("" + response.auth.transactionId);

        FlipcatModel.PurchaseData purchaseData = FlipcatModel.getInstance().getPurchaseData();
        if (purchaseData == null) {
            String owner = aq.id(R.id.ownerName).getText().toString();
            String cardNumber = aq.id(R.id.cardNumber).getText().toString().replaceAll("\\W", "");
            String month = aq.id(R.id.cardMonth).getText().toString();
            String year = aq.id(R.id.cardYear).getText().toString();
            cardNumber = cardNumber.substring(0, 6)+"******"+cardNumber.substring(12);
            purchaseData = new FlipcatModel.PurchaseData(response.auth.token, cardNumber, month, year, owner);
        } else {
            if (response.auth.token != null) {
                purchaseData.token = response.auth.token;
            }
        }
        FlipcatModel.getInstance().setPurchase(purchaseData);
        activity.onBackPressed();
    }

    /**
     * Builds the non-cancelable loading dialog once and then shows or dismisses that same
     * instance.
     */
    private void showLoading(boolean show) {
        if (alertDialog == null) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getSherlockActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.loading_dialog, null);
            alertDialogBuilder.setView(dialogView).setCancelable(false);
            alertDialog = alertDialogBuilder.create();
        }

        if (show) {
            alertDialog.show();
        } else {
            alertDialog.dismiss();
        }
    }

    /**
     * Must be called before a new order is placed, because startCardPaymentTask passes params into
     * the order JSON.
     */
    public void setParams(Map<Integer, Object> params) {
        this.params = params;
    }

    public Map<Integer, Object> getParams() {
        return params;
    }

    /**
     * Plain holder for the card fields used by startAlba; cardName is not set by either
     * constructor and stays null.
     */
    public class albaCard{
        public String cardNumber;
        public String cvv;
        public String month;
        public String year;
        public String ownerName;
        public String cardName;
        public String extDate;

        private albaCard(){}

        public albaCard(String ownerName, String month, String year, String cvv, String cardNumber, String extDate){
            this.cardNumber = cardNumber;
            this.cvv = cvv;
            this.month = month;
            this.ownerName = ownerName;
            this.year = year;
            this.extDate = extDate;
        }
    }

}
