/*
 * Displays the registration layout with the platform action bar's up arrow enabled, and adds no
 * other behaviour.
 */
package ru.lanvivan.vvvshop.ui;

import android.app.Activity;
import android.os.Bundle;

import ru.lanvivan.vvvshop.R;

public class RegistrationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_registration);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
