/*
 * Screen where the user types a question and sends it. The send button hides the keyboard and
 * passes the field's text to a StoreTask, which shows a loading message while it works. The action
 * bar is replaced by a custom bar whose back icon closes the screen, and both clicks go through
 * onClick.
 */
package ru.ellenia.in.ui;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;

import ru.ellenia.in.net.store.StoreReceiver;
import ru.ellenia.in.net.store.StoreTask;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class QuestionActivity extends BaseActivity implements NetConstants, View.OnClickListener {

	private ActionBar actionBar;
	private ImageView backImageView;
	private EditText questionEditText;
	private Button sendQuestionButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.question);
		
		initActionBar();
		
		questionEditText = (EditText)findViewById(R.id.questionEditText);
		
		sendQuestionButton = (Button)findViewById(R.id.sendQuestionButton);
		sendQuestionButton.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// убираем анимацию появления/ухода
		overridePendingTransition(0, 0);
	}
	
	public void startTask(String questionMessage) {
		// The receiver is built around this activity. The text is passed as entered, so an empty
		// field still starts the task.
		StoreTask storeTask = new StoreTask(this, new StoreReceiver<>(this), R.string.loading, questionMessage);
		storeTask.execute();
	}
	
	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		// The back icon is looked up inside this custom view, so the view must be set before
		// initActionBar searches it.
		actionBar.setCustomView(R.layout.flipcat_bar);
		actionBar.setDisplayShowCustomEnabled(true);

		backImageView = (ImageView)actionBar.getCustomView().findViewById(R.id.backImageView);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			break;
		case R.id.sendQuestionButton:
			hideKeyboard();
			startTask(questionEditText.getText().toString());
			break;
		}
		
	}
	
	public void hideKeyboard() {
		// Hiding the keyboard needs the window token of the focused view. When no view has focus,
		// the call is skipped.
		InputMethodManager inputManager =
				(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 

		// check if no view has focus:
		if (getCurrentFocus() != null)
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);       
	}
}
