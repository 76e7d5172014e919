/*
 * Shows one news item in full. On each start it fetches the current item from the FlipcatModel
 * singleton, fills in the title, date, text and optional image, and then lets the activity refresh
 * its bottom bar. It also marks the news tab as selected and turns the action bar into a titled
 * back bar whose home button goes back.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import ru.ellenia.in.net.image.ImageReceiver;
import ru.ellenia.in.net.image.ImageTask;
import ru.ellenia.in.ui.CommonActivity;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.BaseFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.News.NewsResponse;
import ru.lanvivan.vvvshop.other.FlipcatImageView;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class News_Fragment extends BaseFragment {

	private MainActivity activity;
	private TextView tv_news, tv_title;
	private String newsId;
	private NewsResponse response = null;
	private ActionBar actionBar;
    private ListView listNewsListView;
    private FlipcatImageView newsImageView;
    /**
     * The item shown by updateViews; it is refreshed from FlipcatModel in every onStart.
     */
    NewsResponse.newsItem news;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_new, null);

		this.setOnClickListener(view);

	 	// Cast to MainActivity, so the host must be one; onStart also uses it.
	 	activity = (MainActivity) getActivity();

        activity.setSelectedTab(MainActivity.TAB_NEWS);

   		tv_news = (TextView)view.findViewById(R.id.tv_news);	
        newsImageView = (FlipcatImageView)view.findViewById(R.id.iv_news);
        tv_title = (TextView)view.findViewById(R.id.tv_title);

        initActionBar();
	 	
		return view;
	}
    /**
     * Turns off the custom view so a logo bar set by another screen does not remain, and shows the
     * news title with a back icon.
     */
    private void initActionBar(){
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setTitle(R.string.news);
        actionBar.setIcon(R.drawable.ic_back);

        actionBar.setDisplayShowCustomEnabled(false);
    }
	
	public void updateViews()
	{

        // Nothing changes when no item is set, and the image is loaded only when the item has one.
        if (news != null) {

            ((TextView)getView().findViewById(R.id.tv_title)).setText(news.getTitle());
            ((TextView)getView().findViewById(R.id.tv_date)).setText(news.getDate());
            ((TextView)getView().findViewById(R.id.tv_newstext)).setText(news.getText());
            if (news.getImage()!= null)
            {
                FlipcatModel.getInstance().displayImage(news.getImage(),newsImageView);
			}

        }
	}
	
	@Override
	public void onStart()
	{
		super.onStart();

        FlipcatModel flipcatModel = FlipcatModel.getInstance();
        news = flipcatModel.getNewsResponse();
        updateViews();

        // getView() is non-null here because onStart runs after onCreateView.
        activity.updateBottomBar(this, getView(), R.id.ll_news);
		System.gc();
	}
	
	
	
	private void setOnClickListener(View v)
	{
		

		
	}


	
	@Override
	public void loadImage(int tag, String url, FlipcatImageView iv, boolean showWait)
	{
		// The literal "false", in any case, means no image, so the view keeps its current content.
		if(!url.equalsIgnoreCase("false")) iv.setImageUrl(url);


	}
	
	@Override
	public void executeImageTask(CommonActivity activity, int position, int data , String url, FlipcatImageView iv, boolean showWait)
	{
        iv.setImageUrl(url);

        if (iv != null) iv.startWaitAnimation(showWait);

		// Unlike loadImage, this also starts an ImageTask; its receiver gets the position, this
		// fragment, the view and the address.
		ImageReceiver<?> imageReceiver = new ImageReceiver(activity, position, this, iv, url);

		ImageTask imageTask = new ImageTask(activity, imageReceiver, data, url);

		imageTask.execute();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackPressed();
                return true;


            // Returning false leaves other menu items to other handlers.
            default:
                return false;
        }
    }


}
