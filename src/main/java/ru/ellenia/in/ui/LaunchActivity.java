/*
 * Entry screen that decides which activity opens first. onCreate starts crash reporting and opens
 * the app database. onResume then loads the stored stamp and, if there is one, launches the next
 * screen at once; otherwise it runs an init task, and stampIsReceived takes the result. The
 * started flag links these steps: once a screen has been launched, the next return to this
 * activity finishes it, so going back does not show this screen again. onStart schedules the
 * reminder alarm and the payment resend each time the activity becomes visible.
 */
package ru.ellenia.in.ui;

import android.content.Intent;
import android.os.Bundle;

import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.evtato.android.commons.db.AppDatabase;
import com.evtato.android.commons.db.RawResourceSchemeLoader;
import com.evtato.android.commons.settings.PreferenceSettings;

import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.receiver.PayResendReceiver;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.init.InitReceiver;
import ru.lanvivan.vvvshop.net.init.InitTask;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.NotifyBroadcastReceiver;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

public class LaunchActivity extends CommonActivity implements NetConstants {
    // Duration of wait
	private final int SPLASH_DISPLAY_LENGTH = 1000;
    private final String DEV_NAME = "Orlov";
    private boolean started;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        BugSenseHandler.addCrashExtraData("package", getApplicationContext().getPackageName());
        // The schema loader reads the raw flipcat resource for the database file.
        AppDatabase.init(this, "flipcat.sql", new RawResourceSchemeLoader(R.raw.flipcat));

        // Cleared here and set only when startSomeActivity launches a screen.
        started = false;
    }

    /**
     * Starts main activity
     */
    public void startMainActivity(final String sid){
        // setFlags replaces any flags on the intent with no-animation alone. The SID extra carries
        // the value passed in, such as a saved city selection.
        Intent mainIntent = new Intent(LaunchActivity.this, MainActivity.class);
        mainIntent.putExtra("SID", sid);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        LaunchActivity.this.startActivity(mainIntent);
    }

    /**
     * 	Start enter activity
     */
    public void startEnterActivity() {
        Intent mainIntent = new Intent(LaunchActivity.this, EnterActivity.class);
        LaunchActivity.this.startActivity(mainIntent);
    }

	public void startScopesActivity() {
		// In city mode, a non-empty saved city selection skips the scopes list and opens the main
		// screen with that selection as its SID. Otherwise the scopes list is shown.
		if (isCityMode()) {
			PreferenceSettings ps = new PreferenceSettings(LaunchActivity.this);
			String selectedItem = ps.getString("CITY_SELECTED_ITEM");

			if (!selectedItem.isEmpty()) {
				startMainActivity(selectedItem);
				return;
			}
		}

		Intent mainIntent = new Intent(LaunchActivity.this, ScopesActivity.class);
		LaunchActivity.this.startActivity(mainIntent);
	}

    public void startAgregateScopesActivity() {
        // Uses the same city-mode shortcut as startScopesActivity, but falls back to the aggregate
        // scopes list.
        if (isCityMode()) {
            PreferenceSettings ps = new PreferenceSettings(LaunchActivity.this);
            String selectedItem = ps.getString("CITY_SELECTED_ITEM");

            if (!selectedItem.isEmpty()) {
                startMainActivity(selectedItem);
                return;
            }
        }

        Intent mainIntent = new Intent(LaunchActivity.this, AgregateScopesActivity.class);
        LaunchActivity.this.startActivity(mainIntent);
    }


    public void startFlipcatActivity() {
        Intent tmpIntent = new Intent(this, FlipcatActivity.class);
        tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // NEW_TASK lets the activity start outside this activity's task, and "fs" is passed as 0.
        tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tmpIntent.putExtra("fs", 0);
        startActivity(tmpIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // started is true only when this activity resumes after it has already launched the next
        // screen, so it closes itself instead of launching again.
        if (started) {
            finish();
        } else {
            FlipcatModel.getInstance().initStamp(this);
            // A stamp already stored locally lets the launch skip the init task.
            if (FlipcatModel.getInstance().stamp != null){
                startSomeActivity();
            } else {
                startInitTask();
            }
        }
    }


    private void startSomeActivity() {
        // Launch type is fixed for this build
        switch (5) {
            case 0:
                startMainActivity("defaultSID");
                started = true;
                break;
            case 1:
                startEnterActivity();
                started = true;
                break;
            case 2:
                startFlipcatActivity();
                started = true;
                break;
            case 3:
                startScopesActivity();
                started = true;
                break;
            case 4:
                startAgregateScopesActivity();
                started = true;
                break;
            case 5:
                startFlipcatActivity();
                started = true;
                break;
            default:
                FlipcatUtils.showToastMsg(this, getResources(), R.string.wrong_launch_type, 10000);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Устанавливаем будильник на напоминание о товарах
		NotifyBroadcastReceiver.setAlarmManager(this);
        PayResendReceiver.startResend(this);
    }

    private void startInitTask() {
        // The task is given this activity, through its receiver, and the loading string to show
        // while it works.
        InitReceiver stampReceiver = new InitReceiver<>(this);
		InitTask stampTask = new InitTask(this, stampReceiver, R.string.loading, "0", null, "vvvshop");
        stampTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    public void stampIsReceived(boolean isStampUpdated) {
        // When the stamp was not updated, nothing is launched and started stays false, so the next
        // onResume runs the stamp check again.
        if (isStampUpdated) {
            startSomeActivity();
        }
    }

}
