/*
 * Lets the user type a question and send it: the send button hides the keyboard and passes the
 * text to a StoreTask with a receiver bound to this activity. The home item, the logo and the back
 * view close the screen.
 */
package ru.lanvivan.vvvshop.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.store.StoreReceiver;
import ru.lanvivan.vvvshop.net.store.StoreTask;

public class QuestionActivity extends SherlockActivity implements NetConstants, View.OnClickListener {

	private ActionBar actionBar;

	private ImageView backImageView;
	private EditText questionEditText;
	private Button sendQuestionButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.question);

		initActionBar();

		questionEditText = (EditText) findViewById(R.id.questionEditText);
		sendQuestionButton = (Button) findViewById(R.id.sendQuestionButton);
		// In the shown setup only the send button gets this activity as its listener.
		sendQuestionButton.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Turns off the transition animation whenever this screen pauses.
		overridePendingTransition(0, 0);
	}

	/**
	 * Sends the text as given, including an empty string when nothing was typed.
	 */
	public void startTask(String question) {
		StoreTask task = new StoreTask(QuestionActivity.this, new StoreReceiver<>(QuestionActivity.this), R.string.loading, question);
		task.execute();
	}

	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.dark_blue));
		// An empty title leaves only the logo icon and the up arrow.
		actionBar.setTitle("");
		actionBar.setIcon(R.drawable.ic_action_bar_logo);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onMenuItemSelected(featureId, item);
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.itemImageViewLogotype:
			finish();
			break;
		case R.id.backImageView:
			finish();
			break;
		case R.id.sendQuestionButton:
			// The keyboard is hidden before the task starts.
			hideKeyboard();
			startTask(questionEditText.getText().toString());
			break;
		default:
			break;
		}
	}

	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// A focused view is needed for its window token; with nothing focused nothing happens.
		if (getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
