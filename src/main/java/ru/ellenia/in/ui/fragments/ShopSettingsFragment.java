/*
 * Shows a shop's about block and a checkbox that adds the shop to the user's favorites or removes
 * it through FavoriteTask. onCreateView fills the about block from the activity's shop response.
 * In city mode only a city button shows; otherwise a logo, text and two link buttons show. On each
 * onStart a load task fetches the favorites and checks the box if the shop's sid is among them,
 * and only then is the change listener attached. A tap sends an add or delete task, and both
 * receivers detach the listener while they set the box.
 */
package ru.ellenia.in.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.settings.PreferenceSettings;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.ScopesActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.favorite.FavoriteReceiver;
import ru.lanvivan.vvvshop.net.favorite.FavoriteResponse;
import ru.lanvivan.vvvshop.net.favorite.FavoriteTask;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;
import ru.lanvivan.vvvshop.other.IntentUtils;

public class ShopSettingsFragment extends BaseFragment {
	
	/**
	 * Stays null when the shop has no about block, which is why the loading receiver checks it
	 * first.
	 */
	private CheckBox checkBox;
	/**
	 * Made in onCreateView but attached only by the task receivers, so taps before the first
	 * favorites load send no request.
	 */
	private CompoundButton.OnCheckedChangeListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreateView and the receivers call MainActivity methods, so any other host activity
		// fails with ClassCastException here.
		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_settings, null);
		final ShopResponse.ShopInfo.About about = activity.getShopResponse().getInfo().getAbout();
		if(about != null) {
			view.findViewById(R.id.aboutLayout).setVisibility(View.VISIBLE);
			checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			listener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					changeFavoriteTask(isChecked);
				}
			};
			Button cityButton = (Button) view.findViewById(R.id.selectCityButton);
			cityButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCities();
				}
			});
			// City mode shows only the city button; otherwise the logo, text and both link buttons
			// are shown and filled below.
			cityButton.setVisibility(activity.isCityMode() ? View.VISIBLE : View.GONE);
			ImageView logo = (ImageView) view.findViewById(R.id.logo);
			logo.setVisibility(activity.isCityMode() ? View.GONE : View.VISIBLE);
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setVisibility(activity.isCityMode() ? View.GONE : View.VISIBLE);
			Button button1 = (Button) view.findViewById(R.id.button1);
			Button button2 = (Button) view.findViewById(R.id.button2);
			button1.setVisibility(activity.isCityMode() ? View.GONE : View.VISIBLE);
			button2.setVisibility(!activity.isCityMode() ? View.VISIBLE : View.GONE);
			if (!activity.isCityMode()) {
				FlipcatModel.getInstance().displayImage(about.getLogourl(), logo);
				text.setText(about.getText());
				button1.setText(about.getTextlink1());
				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							IntentUtils.openUrl(activity, about.getUrllink1());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				button2.setText(about.getTextlink2());
				button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							IntentUtils.openEmail(activity, about.getUrllink2(), "", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} else {
			view.findViewById(R.id.aboutLayout).setVisibility(View.GONE);
		}
		return view;
	}
	
	private void showCities() {
		// Stores an empty string under CITY_SELECTED_ITEM, opens ScopesActivity and finishes this
		// activity so it is not left under it.
		new PreferenceSettings(activity).set("CITY_SELECTED_ITEM", "");
		Intent intent = new Intent(activity, ScopesActivity.class);
		startActivity(intent);
		activity.finish();
	}
	
	private void changeFavoriteTask(final boolean isChecked) {
		FavoriteReceiver receiver = new FavoriteReceiver(activity) {

			@Override
			public void onSuccess(FavoriteResponse result) {
				// Detaching first keeps setChecked from calling changeFavoriteTask again; the box
				// then mirrors the server's list, not the tap.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(result.getFavoriteById(activity.getShopResponse().getInfo().getSid()) != null);
				checkBox.setOnCheckedChangeListener(listener);
			}

			@Override
			public void onFailure(String message) {
				FlipcatUtils.showToastMsg(activity, message);
				checkBox.setOnCheckedChangeListener(null);
				// Restores the state before the tap, e.g. a failed add (isChecked true) unchecks
				// the box.
				checkBox.setChecked(!isChecked);
				checkBox.setOnCheckedChangeListener(listener);
			}
		
		};
		Catalog catalog = new Catalog();
		catalog.setSid(activity.getShopResponse().getInfo().getSid());
		// true sends ADD and false sends DELETE, for a catalog holding only this shop's sid.
		FavoriteTask task = new FavoriteTask(activity, receiver, R.string.loading_settings, catalog, isChecked ? FavoriteTask.Command.ADD : FavoriteTask.Command.DELETE);
		task.setNeedBaseBehaviour(true);
		task.execute(new Params[0]);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		activity.updateActionBar(true, false, true, false, false, false, false, false);
		// Runs on every start, so the checkbox is re-synced each time the fragment becomes
		// visible.
		startLoadingSettingsTask();
	}
	
	
	private void startLoadingSettingsTask() {
		FavoriteReceiver receiver = new FavoriteReceiver(activity) {
			
			@Override
			public void onSuccess(FavoriteResponse result) {
				// Without an about block there is no checkbox, so the result is ignored.
				if (checkBox == null) {
					return;
				}
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(result.getFavoriteById(activity.getShopResponse().getInfo().getSid()) != null);
				checkBox.setOnCheckedChangeListener(listener);
			}

			@Override
			public void onFailure(String message) {
				FlipcatUtils.showToastMsg(activity, message);
			}
			
		};
		// Built with no catalog or command, unlike the toggle task; only the favorites list in its
		// response is read.
		FavoriteTask task = new FavoriteTask(activity, receiver, R.string.loading_settings);
		task.setNeedBaseBehaviour(true);
		task.execute(new Params[0]);
	}

}
