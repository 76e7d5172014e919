/*
 * Shows the user's bonus accrual history as a paged list loaded from a loyalty stats endpoint with
 * Volley. The first request and each load-more callback append a null entry as a loading row, then
 * request the next page. Each non-empty response replaces that row with the parsed records and
 * advances offset. An empty page sets endOfData and stops paging. Tagged requests are cancelled
 * when the view is destroyed, and the queue is stopped when the fragment goes.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.HistoryBonusAdapter;
import ru.lanvivan.vvvshop.net.HistoryBonus.HistoryBonusItem;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.customview.MyRecyclerView;

public class HistoryBonusFragment extends DetailFragment {


    public int mode;
    private RequestQueue queue;
    /**
     * Position of the next record to request: it starts at 0 in onCreateView and grows by limit
     * after each non-empty page, giving 0, 50, 100.
     */
    private int offset;
    private JsonObjectRequest stringRequest;
    private int limit = 50;
    /**
     * Once set, onLoadMore adds no loading row and sends no request; errors leave it false, so
     * scrolling can retry.
     */
    private boolean endOfData = false;
    private ActionBar actionBar;
    private MyRecyclerView rvHistoryBonus;
    private HistoryBonusAdapter adapter;
    /**
     * Shared with the adapter by reference; a trailing null stands for the loading row while a
     * request is pending.
     */
    private List<HistoryBonusItem> items = new ArrayList<HistoryBonusItem>();

    public HistoryBonusFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(R.layout.history_bonus_fragment, container, false);

        offset = 0;

        rvHistoryBonus = (MyRecyclerView) mView.findViewById(R.id.rvHistoryBonus);

        rvHistoryBonus.setHasFixedSize(true);

// Пропишем LinearLayoutManager LayoutManager. Класс, отвечающий за работу вёрстки в RecyclerView.
        rvHistoryBonus.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HistoryBonusAdapter(getActivity(), items, rvHistoryBonus);

        rvHistoryBonus.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new HistoryBonusAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!endOfData) {

                    // The response and error handlers remove the last element unconditionally, so
                    // every request must be preceded by exactly one trailing placeholder like
                    // this.
                    items.add(null);
                    adapter.notifyItemInserted(items.size() - 1);

//Load more data for reyclerview
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getHistory();

                        }
                    }, 100);
                }

            }
        });


        initActionBar();

        // The first page follows the same placeholder path as later pages, so the handlers need no
        // special first-load case.
        items.add(null);
        adapter.notifyItemInserted(items.size() - 1);
        adapter.setLoad();
        getHistory();

        return mView;
    }


    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("История начислений");
        actionBar.setIcon(R.drawable.ic_back);
        SetTitleColor((FlipcatActivity) getSherlockActivity());
    }

    private void getHistory() {
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }

        // offset is read when the request is built, so each call asks for the page after the last
        // one received.
        stringRequest = new JsonObjectRequest(Request.Method.GET, "https://shop-api.example/api/loyalty_stats" + "?stamp=" + FlipcatModel.getInstance().stamp + "&offset=" + offset + "&limit=" + limit, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    // A body that does not contain the text stats is ignored and the list is left
                    // as it was.
                    if (response != null && response.toString().contains("stats")) {

                        Gson gson = new Gson();

                        JSONArray jsonArray = response.optJSONArray("stats");
                        if (jsonArray != null && jsonArray.length() > 0) {

                            // After removing the trailing placeholder, items.size() equals the
                            // position it held, which is the index notifyItemRemoved needs.
                            items.remove(items.size() - 1);
                            adapter.notifyItemRemoved(items.size());

                            Type type = new TypeToken<ArrayList<HistoryBonusItem>>() {
                            }.getType();
                            List<HistoryBonusItem> category_items = gson.fromJson(jsonArray.toString(), type);
                            items.addAll(category_items);
                            // New rows start where the old list ended; with 50 items shown and a
                            // page of 50, the inserted range starts at 50 with count 50.
                            adapter.notifyItemRangeInserted(items.size() - category_items.size(), category_items.size());
                            adapter.setLoaded();
                            // Advances by the requested limit, not by the number of records
                            // actually received.
                            offset = offset + limit;
                        } else {
                            // An empty or missing stats array ends paging.
                            items.remove(items.size() - 1);
                            adapter.notifyItemRemoved(items.size());
                            adapter.setLoaded();
                            endOfData = true;
                        }


                    }
                } catch (Exception ex) {
                    // Parse or adapter failures are only logged, so the list keeps whatever state
                    // it had reached.
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), "Ошибка загрузки истории начислений", Toast.LENGTH_SHORT).show();
                // Drops the placeholder without setting endOfData, so the next load-more retries
                // the same offset.
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());
                adapter.setLoaded();
            }
        });

// Add the request to the RequestQueue.
        stringRequest.setTag("history");
        queue.add(stringRequest);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getSherlockActivity().onBackPressed();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (queue != null) {
            // Cancelling by tag stops pending responses from reaching the adapter after the view
            // is gone.
            queue.cancelAll("history");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Nulling the field lets a later getHistory call create a fresh queue.
            queue.stop();
            queue = null;
        }
    }
}
