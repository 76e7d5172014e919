/*
 * Shows a screen where the user picks one of two filter values, "popular" or "distance", for the
 * list kind given by the integer "type" extra, and keeps the choice per type in the FlipcatModel
 * singleton. The radio listeners write to the model when a button becomes checked, and updateViews
 * reads the stored value back into the buttons, so the model and the buttons stay in step. The
 * reset button clears the stored value and then refreshes the buttons.
 */
package ru.lanvivan.vvvshop.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class FiltersActivity extends SherlockActivity implements NetConstants, View.OnClickListener  {
	
	private ActionBar actionBar;
	
	private RadioButton byPopular;
	private RadioButton byDistance;
	private Button reset;
	
	/**
	 * The list kind whose filter is edited; it is read once from the intent extras and is the key
	 * for every model read, write and reset in this class.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filters_activity);
		
		Bundle b = getIntent().getExtras();
		// The launching intent must carry extras; with no extras b is null and this call fails,
		// while a missing "type" key yields 0.
		type = b.getInt("type");
		
		reset = (Button) findViewById(R.id.resetButton);
		reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset runs before updateViews re-checks a button from the stored value. If that
				// changes which button is checked, the newly checked button's listener writes its
				// value back, e.g. resetting while distance is checked, with a reset value other
				// than "distance", leaves "popular" stored.
				FlipcatModel.getInstance().resetFiltersFor(type);
				updateViews();
			}
		});
		
		byPopular = (RadioButton) findViewById(R.id.byFavorites);
		byPopular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a change to checked writes; an uncheck is ignored so it cannot overwrite
				// the selected value.
				if (isChecked) {
					FlipcatModel.getInstance().setFiltersFor(type, "popular");
				}				
			}
		});
		
		byDistance = (RadioButton) findViewById(R.id.byDistance);
		byDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					FlipcatModel.getInstance().setFiltersFor(type, "distance");
				}
			}
		});
		
		initActionBar();
		// Runs after both listeners are attached, so restoring the state through setChecked can
		// itself write a value to the model.
		updateViews();	
	}	
	
	private void initActionBar () {
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setHomeButtonEnabled (true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle(getString(R.string.filters));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;
		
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
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			finish();
			break;
		case R.id.backImageView:
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			finish();
			break;			
		default:
			break;
		}
	}	
	
	public void updateViews() {
		String val = FlipcatModel.getInstance().getFiltersFor(type);
		// Any value other than "distance", including null or an unknown string, shows popular as
		// checked.
		if ("distance".equals(val)) {
			byDistance.setChecked(true);
		} else {
			byPopular.setChecked(true);
		}
	}
}
