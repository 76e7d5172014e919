/*
 * Start screen that offers a demo entry and a login by shop identifier. Touch listeners on both
 * buttons act when the finger is lifted. The demo button opens MainActivity with a fixed SID; the
 * login button opens it with the typed SID after hiding the keyboard, or shows a toast when the
 * field is empty. The SID is passed as the "SID" intent extra.
 */
package ru.ellenia.in.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ru.ellenia.in.other.FlipcatUtils;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

@SuppressWarnings("deprecation")
public class EnterActivity extends BaseActivity implements View.OnTouchListener, NetConstants {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        setOnTouchListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
	}

    public void updateViews() {

    }

	private void setOnTouchListener() {

		findViewById(R.id.b_demo).setOnTouchListener(this);
		findViewById(R.id.b_login_enter).setOnTouchListener(this);
        ((EditText)findViewById(R.id.et_shop_sid)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ((EditText)findViewById(R.id.et_shop_sid)).setHint("");
            }


        });
	}

	public void startMainActivity(String sid) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("SID", sid);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/**
	 * Behaves exactly like startMainActivity: the id is sent under the same "SID" key.
	 */
	public void startMainActivityByShopId(String id) {		
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("SID", id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

    /**
     * Strips every non-digit character. "12-34 a" gives "1234", and null gives an empty string.
     */
    public String onlyDigits(String text) {
        return text != null ? text.replaceAll("[^0-9]+", "") : "";
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			break;
		// Actions fire only on release; ACTION_DOWN and all other actions do nothing.
		case MotionEvent.ACTION_UP:
			int id = v.getId();
			switch (id) {
			case R.id.b_demo:
				startMainActivity("defaultDemoSID");
				break;
			case R.id.b_login_enter:
                EditText et_shop_sid=(EditText) findViewById(R.id.et_shop_sid);
				String sid = et_shop_sid.getText().toString();
				// Only an empty field is rejected. Whitespace is not trimmed, so " " is passed on
				// as a SID.
				if (sid.equalsIgnoreCase(""))
					FlipcatUtils.showToastMsg(this, getResources(), R.string.wrong_shop_id, 0);
				else {
                    hideKeyboard();
					startMainActivity(sid);
				}
				break;
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the views still handle it themselves.
		return false;
	}

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getCurrentFocus()!= null)
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
