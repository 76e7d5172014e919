/*
 * Background task that posts the model's stamp and the user's allow choice to the SMS-notification
 * endpoint and hands the response to the receiver through LoadingTask. doInBackground runs the
 * request; on failure it returns null after storing an error message. onPostExecute replaces a
 * null result with SmsResponse.load(context) marked as an error, and caches a real response to
 * sms_notification.json.
 */
package ru.lanvivan.vvvshop.net.SmsNotify;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class SmsTask extends LoadingTask<SmsResponse> implements NetConstants
{
	private final Context context;
	private final SmsConnection connection;
	public final SmsReceiver receiver;
	public final int messageId;

	public SmsTask(Context context, SmsReceiver receiver, int messageId, boolean allow) {
		super(new WeakReference<>(context), receiver, messageId);
		this.receiver = receiver;
		this.messageId = messageId;
		this.context = context;
		connection = new SmsConnection<>();

		connection.setParam("stamp", FlipcatModel.getInstance().stamp);
		// The boolean goes out as "1" for true and "0" for false.
		connection.setParam("allow", ""+(allow ? 1 : 0) );

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

	}

	@Override
	protected void onPostExecute(SmsResponse result) {

		if (result == null) {
			result = SmsResponse.load(context);
			// A loaded response without an error message gets the generic "Error"; one that has an
			// error gets the task's stored message instead. Both get that stored message as their
			// message text.
			if( result.getErrorMessage() == null ) result.setError("Error");
			else result.setError( getErrorMsg() );
			result.setMessage( getErrorMsg() );
		}else{
			FlipcatUtils.writeToFile(result.getJsonString(), "sms_notification.json", context);
		}

		super.onPostExecute(result);

	}

	@Override
	protected SmsResponse doInBackground(Params... params) {
		return doTask(new SmsReader(), connection, new SmsResponse());
	}

	protected SmsResponse doTask(SmsReader reader, SmsConnection connection, SmsResponse container) {

		SmsResponse result = null;

		if (connection != null) {
			try {

				// POST with the SSL flag set to true, sending the parameters set in the
				// constructor.
				connection.open(reader, "api.shopservice.example", "POST", true);
				result = connection.request("/api/sms_notification", container);

			} catch (NetworkException e) {
				// A NetworkException maps to the network_error string and any other exception to
				// MsgNoServer. In both cases result stays null, which sends onPostExecute to the
				// fallback branch.
				setErrorMsg(context.getResources().getString(R.string.network_error));
				AppLog.e("flipcat", e.getMessage());
			} catch (Exception e) {
				setErrorMsg(context.getString(R.string.MsgNoServer));
				AppLog.e("flipcat", e.getMessage());
			}
		}
		return result;
	}
}
