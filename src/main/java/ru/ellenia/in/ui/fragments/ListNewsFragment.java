/*
 * Shows the shop's news from the activity's shop response in a list, switches to an empty
 * placeholder when there is none, and opens a news item on tap. onStart marks the news tab and
 * rebuilds the list through updateViews each time the fragment starts.
 */
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ru.ellenia.in.adapters.ListNewsAdapter;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;

public class ListNewsFragment extends BaseFragment {

	/**
	 * Список новостей
	 */
	private ListView listNewsListView;
	
	private TextView tv_news;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_news, null);
		setOnClickListener(view);
		
		tv_news = (TextView)view.findViewById(R.id.tv_news);
		activity.setUnderlineTextView(tv_news);
		
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		activity.setSelectedTab(MainActivity.TAB_NEWS);

		updateViews();

		activity.updateActionBar(false, false, true, true, false, false, false, false);

		System.gc();
	}

	private void setOnClickListener(View view) {

	}

	public void updateViews() {
		// Runs only when the view exists and is visible. A null news array shows the placeholder
		// and sets no adapter; an empty array still gets an adapter, but the list stays hidden.
		if (getView() != null && isVisible()) {
			if (activity.getShopResponse().getInfo().getNews() != null
					&& activity.getShopResponse().getInfo().getNews().length != 0) {
				getView().findViewById(R.id.emptyNewsLinearLayout).setVisibility(View.GONE);
				getView().findViewById(R.id.lv_news).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.emptyNewsLinearLayout).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.lv_news).setVisibility(View.GONE);
			}

			if (activity.getShopResponse().getInfo().getNews() != null) {
				ListNewsAdapter newsAdapter = new ListNewsAdapter(activity, R.layout.news_item, activity
						.getShopResponse().getInfo().getNews());

				listNewsListView = (ListView) getView().findViewById(R.id.lv_news);
				listNewsListView.setAdapter(newsAdapter);

				listNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// The row id, turned into a string, identifies the news item to open.
						activity.showNewsFragment(id + "", true);
					}
				});
			}
		}
	}

}
