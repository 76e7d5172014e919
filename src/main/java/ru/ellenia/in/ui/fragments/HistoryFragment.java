/*
 * Lists the user's past orders inside BasketActivity. Each start launches a HistoryTask for the
 * shop's sid, with a HistoryReceiver built around this fragment. updateViews takes a
 * HistoryResponse, switches between an empty-state layout and the list, fills the list through
 * HistoryAdapter and opens an order when a row is tapped.
 */
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.android.commons.auth.Params;

import ru.ellenia.in.adapters.HistoryAdapter;
import ru.ellenia.in.net.history.HistoryReceiver;
import ru.ellenia.in.net.history.HistoryResponse;
import ru.ellenia.in.net.history.HistoryTask;
import ru.ellenia.in.ui.BasketActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class HistoryFragment extends BaseFragment implements View.OnClickListener, NetConstants {
    private ListView orderListView;
    private TextView historyTitleTextView;
    /**
     * Typed as BasketActivity; because it has the same name, it hides the base class's activity
     * field, so code in this class uses this one.
     */
    BasketActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BasketActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.history, null);
        setOnClickListener(v);

        orderListView = (ListView) v.findViewById(R.id.lv_history);
        historyTitleTextView = (TextView) v.findViewById(R.id.historyTitleTextView);
        activity.setUnderlineTextView(historyTitleTextView);

        return v;
    }

    private void setOnClickListener(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts a new request on every onStart, so the list reloads each time the fragment
        // returns; getShopResponse and its info must be non-null at this point.
        startHistoryTask(activity.getShopResponse().getInfo().getSid());
        activity.updateActionBar(true, false, false, true, false, false, false, false);
        // Only asks the runtime to collect garbage; the runtime may ignore the request.
        System.gc();
    }

    private void startHistoryTask(String sid) {
        // The numeric arguments go to the task as strings. Params[0] is an empty array, so the
        // task's inputs come from the constructor.
        HistoryTask historyTask = new HistoryTask(activity, new HistoryReceiver<>(activity, this),
                R.string.loading, sid, "100", "0");
        historyTask.execute(new Params[0]);
    }

    public void updateViews(HistoryResponse result) {
        if (getView() != null && isVisible()) {
            // An empty order list shows the empty-state layout and hides the list block; the
            // adapter is still set below in both cases.
            if (result.getOrders().size() == 0){
                getView().findViewById(R.id.emptyHistoryLinearLayout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.ll_history).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.emptyHistoryLinearLayout).setVisibility(View.GONE);
                getView().findViewById(R.id.ll_history).setVisibility(View.VISIBLE);
            }

            HistoryAdapter historyAdapter = new HistoryAdapter(getActivity(), R.layout.history_item, result.getOrders());
            orderListView.setAdapter(historyAdapter);

            orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the clicked row's id, narrowed to int, to the activity so it opens
                    // that order.
                    activity.showOrderFragment((int) (0L + id));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }
}
