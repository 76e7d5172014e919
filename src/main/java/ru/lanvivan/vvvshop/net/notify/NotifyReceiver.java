/*
 * Handles the result of a notification fetch. Each received notification is shown and its id
 * stored in the local table, but only if that id is not stored yet and the notification's date is
 * later than the app's first install time. It also finds the smallest positive push interval in
 * the batch; when that differs from the saved "interval" preference, it stores the new value and
 * resets the alarm. Failures are only logged.
 */
package ru.lanvivan.vvvshop.net.notify;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.settings.PreferenceSettings;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.db.NotifyDBFacade;
import ru.lanvivan.vvvshop.db.NotifyItem;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.NotifyBroadcastReceiver;

public class NotifyReceiver <T extends NotifiesResponse> extends CommonResultReceiver<T> 
                                                            implements NetConstants {
	
	private final NotifyBroadcastReceiver notifyBroadcastReceiver;
	private final Context context;
	
	public NotifyReceiver(@NotNull Context context, NotifyBroadcastReceiver notifyBroadcastReceiver) {
        super(context);
        this.context = context;
        this.notifyBroadcastReceiver = notifyBroadcastReceiver;
    }
	
	/**
	 * Показ новых уведомлений и добавление их в таблицу уведомлений
	 */
	@Override
	public void onSuccess(T notifies) {
		
	    AppLog.setDebug(false);
		AppLog.d("flipcat", "onSuccess (NotifyReceiver)");
		
		// -1 means no positive interval has been seen yet. Only values above zero are taken, so
		// zero or negative intervals never win. For example, intervals 0, 30 and 15 leave 15.
		int minPushInterval = -1;
		NotifyDBFacade notifyDBFacade = new NotifyDBFacade();
		
		for(int i=0; i<notifies.size(); ++i){
			
			int interval = notifies.get(i).getPush_interval();
			if (interval > 0 && (minPushInterval <= 0 || interval < minPushInterval)) {
				minPushInterval = interval;
			}
		
			NotifyItem notifyObj = new NotifyItem(notifies.get(i).getId());
			// The number of rows with this id; zero means this notification has not been shown
			// before.
			int result = notifyDBFacade.getCount("ID = ?", new String[] {notifyObj.getId() + ""});
			if (result == 0) {
				// The install time is in seconds. A notification dated at or before it is neither
				// shown nor stored, so it is checked again on every later fetch.
				long d = getInstallDate(context);
				
				if (d < notifies.get(i).getDate()) {
					notifyBroadcastReceiver.sendNotification(notifies.get(i));
					// The id is recorded only after the notification is sent, so this batch will
					// not show it a second time.
					notifyDBFacade.insertObject(notifyObj);
				}
			}
		}
		
		
		
		
		// If no notification carries a positive interval, the stored preference and the alarm are
		// left unchanged.
		if (minPushInterval > 0) {
			PreferenceSettings ps = new PreferenceSettings(context);
			// The -1 default means the first positive interval always counts as a change. The
			// preference is written before the alarm is reset.
			if (ps.getInt("interval", -1) != minPushInterval) {
				ps.set("interval", minPushInterval);
				NotifyBroadcastReceiver.setAlarmManager(context);
				AppLog.d("flipcat", "update minPushInterval = " + minPushInterval);
			}
		}
	}
	
	/**
	 * Если соединение не произошло, то выводится ошибка.
	 */
	@Override
	public void onFailure(String message) {
	    AppLog.d("flipcat", "onFailure (NotifyReceiver)");
		AppLog.d("flipcat", "onFailure message = '"+ message +"'");
	}

	/**
	 * Divides the package's first install time in milliseconds by 1000 to get seconds. If the
	 * package lookup fails it returns 0, and then every notification with a positive date passes
	 * the check in onSuccess.
	 */
	public long getInstallDate(Context context) {
	    String packageName = context.getPackageName();
	    long firstInstallTime = 0;
	    try {
	        firstInstallTime = context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime /1000 ;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return firstInstallTime; //секунды
	}
}
