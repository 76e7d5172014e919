/*
 * Shows one location on a map. onCreate reads the coordinates and marker title from the intent,
 * and onStart gets the map from the fragment and places a marker with the camera set directly on
 * it. If no map can be obtained, a short toast is shown and the activity closes. Touches on the
 * action bar icons go through onTouch to barClick, where only the back icon acts.
 */
package ru.ellenia.in.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class ItemMapActivity extends CommonActivity implements NetConstants, View.OnTouchListener {

	public static final String PARAM_LAT = "PARAM_LAT";
	public static final String PARAM_LNG = "PARAM_LNG";
	public static final String PARAM_TITLE = "PARAM_TITLE";
	
	private double lat;
	private double lng;
	private String title;
	
	private SupportMapFragment mapFragment;
	private GoogleMap map;
	private Marker current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create UUID
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		String uuid = settings.getString("UUID", null);
		if (uuid == null) {
			uuid = FlipcatUtils.generateUUID();
			SharedPreferences.Editor ed = settings.edit();
			ed.putString("UUID", uuid);
			ed.commit();
		}

		// Missing extras fall back to 0, so an intent without coordinates puts the marker at
		// latitude 0, longitude 0. A missing title gives a null marker title.
		lat = getIntent().getDoubleExtra(PARAM_LAT, 0);
		lng = getIntent().getDoubleExtra(PARAM_LNG, 0);
		title = getIntent().getStringExtra(PARAM_TITLE);
		
		setShopResponse(FlipcatUtils.getShopResponse());

		initActionBar(R.layout.shop_title);
		setActionBarTouchListener();
		
		setContentView(R.layout.map_activity);

		// Only the fragment is looked up here. The map itself is fetched in onStart, once the
		// content view that holds the fragment exists.
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
	}

	@Override
	protected void onStart() {
		super.onStart();

		updateActionBar(true, false, false, false, false, false, false, false);

		// Создание маркера
		map = mapFragment.getMap();
		if (map != null) {
			updateMap(true, false);
		} else {
			FlipcatUtils.showToastMsg(this, getString(R.string.map_not_available), Toast.LENGTH_SHORT);
			finish();
		}
	}

	public void setActionBarTouchListener() {
		findViewById(R.id.iv_pda).setOnTouchListener(this);
		findViewById(R.id.iv_basket).setOnTouchListener(this);
		findViewById(R.id.iv_back).setOnTouchListener(this);
		findViewById(R.id.iv_yes).setOnTouchListener(this);
		findViewById(R.id.iv_no).setOnTouchListener(this);
		findViewById(R.id.iv_filter).setOnTouchListener(this);
		findViewById(R.id.tv_history).setOnTouchListener(this);
		findViewById(R.id.iv_repeat).setOnTouchListener(this);
		findViewById(R.id.iv_settings).setOnTouchListener(this);
		findViewById(R.id.iv_call_consultant).setOnTouchListener(this);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		// The home button closes the activity. Every other item goes to the superclass, and its
		// result is returned.
		case android.R.id.home:
			finish();
			res = true;
			break;
		default:
			res = super.onMenuItemSelected(featureId, item);
		}

		return res;
	}

	private void updateMap(boolean shouldMove, boolean shouldAnimate) {
		// Removing the previous marker stops repeated calls, one per onStart, from stacking
		// markers at the same point.
		if (current != null) {
			current.remove();
		}
		LatLng target = new LatLng(lat, lng);

		current = map.addMarker(new MarkerOptions().position(target).title(title));

		if (shouldMove) {
			CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(target) // Sets the center of the map
			.zoom(17) // Sets the zoom
			.bearing(45) // Sets the orientation of the camera to northeast
			.tilt(20) // Sets the tilt of the camera to 20 degrees 
			.build(); // Creates a CameraPosition from the builder
			CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

			// onStart passes shouldAnimate false, so the camera jumps to the target at zoom 17
			// instead of animating there.
			if (shouldAnimate) {
				map.animateCamera(cameraUpdate);
			} else {
				map.moveCamera(cameraUpdate);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the finger-up action counts as a click. Returning false leaves the event
		// unconsumed, so the view's own handling still runs.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			barClick(v);
		}
		return false;
	}

	public void barClick(View v) {
		// Of the views registered in setActionBarTouchListener, only the back icon has an action
		// here. Touches on the others do nothing.
		switch(v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
