/*
 * Shows one news item selected by MainActivity's current news id. updateViews first looks for the
 * id in the news array of the activity's shop response and displays any match; if none is found,
 * it fetches the item with a Volley GET request and parses the JSON with Gson into a ShopInfo.New.
 * The request queue is created lazily and reused, pending "getNews" requests are cancelled in
 * onStop, and the queue is stopped and dropped in onDestroy.
 */
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import org.json.JSONObject;

import ru.ellenia.in.net.shop.ShopResponse.ShopInfo;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatImageView;

/**
 * Класс fragment для отображения новости
 *
 */
public class NewsFragment extends BaseFragment {
    
    /**
     * TextView с текстом новости
     */
    private TextView tv_news;
    /**
     * TextView с заголовок новости
     */
    private TextView tv_title;
    /**
     * ImageView с иконкой новости
     */
    private FlipcatImageView newsImageView;
    /**
     * запросы к серверу
     */
    private RequestQueue queue;
    /**
     * Most recent news request, tagged "getNews" so onStop can cancel it.
     */
    private JsonObjectRequest stringRequest;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException if the host activity is not a MainActivity.
        this.activity = (MainActivity) getActivity();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.news, null);
        setOnClickListener(view);

        newsImageView = (FlipcatImageView) view.findViewById(R.id.iv_news);        
        tv_title = (TextView) view.findViewById(R.id.tv_title);

        tv_news = (TextView) view.findViewById(R.id.tv_news);
        activity.setUnderlineTextView(tv_news);

        return view;

    };

    @Override
    public void onStart() {
        super.onStart();
        
        // The news tab is marked, the views are filled, and the action bar is updated each time
        // the fragment starts.
        activity.setSelectedTab(MainActivity.TAB_NEWS);
        updateViews();
        activity.updateActionBar(true, false, false, true, false, false, false, false);
        System.gc();
    }

    /**
     * Обновить View
     */
    public void updateViews() {
        if (getView() != null && isVisible()) {
            boolean findNews = false;
            // The loop does not stop at a match, so if several items share the id each is shown in
            // turn and the last one stays on screen.
            for (int i = 0; i < activity.getShopResponse().getInfo().getNews().length; i++) {
                ShopInfo.New news = activity.getShopResponse().getInfo().getNews()[i];
                if(news.getId().equals(activity.getNewsId())){
                    showNewsInfo(news);
                    findNews = true;
                }
            }
            // Falls back to the server only when no item in the shop response has the id.
            if(!findNews){
                getNewsById(activity.getNewsId());
            }

            activity.updateBottomBar(this, getView(), R.id.ll_news);
        }
    }

    /**
     * Клики по элементам
     * @param v
     */
    private void setOnClickListener(View v) {
    }

    private void getNewsById(String newsId){

        // The queue is created on first use and kept until onDestroy, so later requests share it.
        if (queue == null) {
            queue = Volley.newRequestQueue(activity);
        }
        stringRequest = new JsonObjectRequest(Request.Method.GET, "http://api.shopservice.example/api/news/newsById?id="+newsId,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response is ignored, and a parse failure is only printed, leaving
                        // the view unchanged.
                        if(response!=null){
                            try{
                                Gson gson = new Gson();
                                ShopInfo.New news = gson.fromJson(response.toString(),ShopInfo.New.class);
                                showNewsInfo(news);
                            } catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only printed; the screen keeps whatever it showed before.
                error.printStackTrace();
            }
        });

        stringRequest.setTag("getNews");
        queue.add(stringRequest);
    };

    private void showNewsInfo(ShopInfo.New news){
        // The response can arrive after the view is gone, in which case nothing is updated.
        if(getView()!=null){
            ((TextView)getView().findViewById(R.id.tv_title)).setText(Html.fromHtml(news.getTitle()));
            ((TextView)getView().findViewById(R.id.tv_date)).setText(news.getDate());
            ((TextView)getView().findViewById(R.id.tv_newstext)).setText(Html.fromHtml(news.getText()));
            this.loadImage(-1, news.getImage(), newsImageView, true);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        if (queue != null) {
            // Cancelling tagged requests keeps callbacks from arriving after the fragment has
            // stopped.
            queue.cancelAll("getNews");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Nulling the queue makes a later getNewsById create a new one instead of using a
            // stopped queue.
            queue.stop();
            queue = null;
        }
    }
}
