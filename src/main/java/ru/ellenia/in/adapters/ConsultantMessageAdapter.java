/*
 * Shows a chat between the user and a consultant, oldest first, with an optional loader row at the
 * top. setMessages merges incoming messages into the held list without duplicates and keeps it
 * sorted by date. When the reported total exceeds the messages held, getCount adds a row at
 * position 0. Binding that row calls the listener, so the host can fetch older messages and pass
 * them back through setMessages.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.ellenia.in.net.consultant.consultant_messages.ConsultantMessagesResponse;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class ConsultantMessageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private DownloadMessagesListener listener;
	/**
	 * Total reported by the caller; compared with the held list to decide whether the loader row
	 * exists.
	 */
	private int total_messages;
	
	
	public interface DownloadMessagesListener{
		void needDownload();
	}
	
	
	
	private List<ConsultantMessagesResponse.ConsultantMessage> messages = new ArrayList<ConsultantMessagesResponse.ConsultantMessage>();
	
	public ConsultantMessageAdapter(SherlockFragmentActivity activity, List<ConsultantMessagesResponse.ConsultantMessage> messages, int total_messages, DownloadMessagesListener listener) {
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setMessages(messages, total_messages);
		this.listener = listener;
	}
	
	public boolean setMessages(List<ConsultantMessagesResponse.ConsultantMessage> messages, int total_messages)
	{
		this.total_messages = total_messages;
		boolean result = false;
		// A single incoming message that is already the only held message counts as no change and
		// skips the sort.
		if (messages.size() == 1 && this.messages.size() == 1 && this.messages.contains(messages.get(0))) {
			result = false;
		}else{
			for (ConsultantMessagesResponse.ConsultantMessage message : messages) {
				// Duplicates are found with contains, so through the message type's equals. The
				// method returns true only if at least one message was added.
				if(!this.messages.contains(message)){
					this.messages.add(message);
					result = true;
				}
			}
			Collections.sort(this.messages, new Comparator<ConsultantMessagesResponse.ConsultantMessage>() {
		        public int compare(ConsultantMessagesResponse.ConsultantMessage emp1,
		                ConsultantMessagesResponse.ConsultantMessage emp2) {
		        	// Sorting ascending by date keeps the oldest message first, next to the loader
		        	// row.
		        	return new Long(emp1.getDate()).compareTo(new Long(emp2.getDate()));
		        }
		    });
		}
		return result;
	}
	
	@Override
	public int getCount() {
		// For example, 20 held with a total of 35 gives 21 rows; with a total of 20 or less,
		// exactly 20.
		return this.messages.size()+((this.total_messages>this.messages.size())?1:0);
	}
	
	public int getRealCount() {
		return this.messages.size();
	}
		
	@Override
	public Object getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_consultant_message,
					parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		boolean needLoad = false;
		if (this.getCount() != this.getRealCount()) {
			needLoad = true;
		} 
		// The first row is the loader for older messages
		if (needLoad && position == 0) {
			holder.setWait(true);
			if(listener != null){
				listener.needDownload();
			}
		}else{
			// With the loader row present, every message row shifts down one, so position 1 shows
			// messages[0]. Each bind of row 0 calls the listener again.
			holder.setData(this.messages.get(needLoad ? position - 1 : position));
		}
		
		
		return convertView;
	}

	private class Holder {
		private AQuery aq;
		

		public Holder(View view) {
			aq = new AQuery(view);
		}

		public void setData(ConsultantMessagesResponse.ConsultantMessage message) {
			// The wait state is cleared first because a recycled view may have been the loader
			// row.
			setWait(false);
			if (message.isYour()) {
				aq.id(R.id.consultant_owner).gone();
				aq.id(R.id.you_owner).visible();
				aq.id(R.id.you_message).text(message.getMessage());
				aq.id(R.id.you_time).text(
						FlipcatUtils.dateToString(message.getDate()));
			} else {
				aq.id(R.id.consultant_owner).visible();
				aq.id(R.id.you_owner).gone();
				aq.id(R.id.message).text(message.getMessage());
				aq.id(R.id.time).text(
						FlipcatUtils.dateToString(message.getDate()));
			}
		}
		
		/**
		 * Both bubbles are hidden, so the loader row shows only the wait indicator; setData then
		 * reveals the matching bubble.
		 */
		public void setWait(boolean isWait){
			aq.id(R.id.consultant_owner).gone();
			aq.id(R.id.you_owner).gone();
			aq.id(R.id.wait).visibility(isWait ? View.VISIBLE : View.GONE);
		}
	}

}
