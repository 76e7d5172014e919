/*
 * Shows a list of news items: each start runs a NewsTask whose receiver is given this fragment,
 * and updateViews then switches between the list and an empty-state layout and binds a
 * List_NewsAdapter to the response. On creation it records the screen with DetectLastScreen, tints
 * the title strip and replaces the action bar content with a centered store logo loaded through
 * Glide. showNewsFragment swaps the main container to one reused News_Fragment for the detail
 * view. The activity field is set in onCreateView and later calls read it, so they rely on the
 * view having been created first.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.List_NewsAdapter;
import ru.lanvivan.vvvshop.db.DetectLastScreen;
import ru.lanvivan.vvvshop.net.News.NewsReceiver;
import ru.lanvivan.vvvshop.net.News.NewsResponse;
import ru.lanvivan.vvvshop.net.News.NewsTask;
import ru.lanvivan.vvvshop.other.FlipcatImageView;
import ru.lanvivan.vvvshop.other.SVG.SvgDecoder;
import ru.lanvivan.vvvshop.other.SVG.SvgDrawableTranscoder;
import ru.lanvivan.vvvshop.other.SVG.SvgSoftwareLayerSetter;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

public class List_NewsFragment extends DetailFragment {

	/**
	 * Host activity, cast in onCreateView; shared by the adapter, the task and the fragment
	 * transaction.
	 */
	private FlipcatActivity activity;
	private TextView tv_news, tv_title;
	private String newsId;
	private NewsResponse response = null;
    /**
     * Created on the first showNewsFragment call and reused for every later one, so the detail
     * screen is the same instance each time.
     */
    private News_Fragment newsFragment = null;
	private ActionBar actionBar;
    private ListView listNewsListView;
    /**
     * Glide chain for an SVG logo, built only when the logo address names an SVG file.
     */
    private GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder;
    private FlipcatImageView newsImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_news, null);

		DetectLastScreen.getInstance().setLastScreen("News");

		this.setOnClickListener(view); 	 		

	 	// Must come before setUnderlineTextView and init_ActionBar, which both read activity.
	 	activity = (FlipcatActivity)getSherlockActivity();

   		tv_news = (TextView)view.findViewById(R.id.tv_news);	

   		setUnderlineTextView(tv_news);


   		init_ActionBar();

		return view;
	}
    /**
     * Hides the title, installs the bground_acbar layout as the custom view and loads the store
     * logo into its acbar_logo image. Centering is done by a layout listener that is attached only
     * after the image has arrived, so the measured width is that of the loaded picture.
     */
    private void init_ActionBar(){
        {
            actionBar = getSherlockActivity().getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            ActionBar.LayoutParams LayoutParams1 = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);

            LayoutInflater inflator1 = LayoutInflater.from(activity);
            View v1 = inflator1.inflate(R.layout.bground_acbar, null);

            actionBar.setCustomView(v1,LayoutParams1);
            actionBar.setDisplayShowCustomEnabled(true);

            final ImageView logo = (ImageView) actionBar.getCustomView().findViewById(R.id.acbar_logo);

            final LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Centers the logo horizontally once its width is known, then shows it
            final ViewTreeObserver.OnGlobalLayoutListener logoLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int widthScreen = displaymetrics.widthPixels;
                    // Left margin that centers the logo on the screen: a 1080 px wide display and
                    // a 200 px wide logo give 540 - 100 = 440 px. Integer division drops half
                    // pixels.
                    int lm = widthScreen/2 - logo.getWidth()/2;
                    logoLayoutParams.setMargins(lm, 0, 0, 0);
                    logo.setLayoutParams(logoLayoutParams);
                    // The listener removes itself so the margin is set once.
                    // removeOnGlobalLayoutListener exists only from API 16, so older versions use
                    // the older method name.
                    if(Build.VERSION.SDK_INT >= 16)
                        logo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        logo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Shows the logo 100 ms after the new margin is applied.
                    logo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logo.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            };

            // Picks the decoding path by whether the logo address contains ".svg". SVG goes
            // through the custom Glide chain, and anything else goes through Glide's default image
            // loading.
            if("http://api.example/logos/store/logo.png".contains(".svg"))
            {
                // The Uri is opened as an InputStream, decoded to an SVG by SvgDecoder and
                // transcoded to a PictureDrawable. The cache decoder reads the same SVG back from
                // the disk-cached file.
                requestBuilder = Glide.with(this)
                        .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                        .from(Uri.class)
                        .as(SVG.class)
                        .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                        .sourceEncoder(new StreamEncoder())
                        .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder())).decoder(new SvgDecoder())
                        .animate(android.R.anim.fade_in)
                        .listener(new SvgSoftwareLayerSetter<Uri>());
                requestBuilder.listener(new RequestListener<Uri, PictureDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<PictureDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself.
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(PictureDrawable resource, Uri model, Target<PictureDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Attaches the centering listener only once the drawable is ready.
                        // Returning false below lets Glide still set the drawable on the logo.
                        ViewTreeObserver viewTreeObserver = logo.getViewTreeObserver();
                        if (viewTreeObserver.isAlive()) {
                            viewTreeObserver.addOnGlobalLayoutListener(logoLayoutListener);
                        }
                        return false;
                    }
                });
                Uri uri = Uri.parse("http://api.example/logos/store/logo.png");
                // SOURCE keeps the downloaded bytes on disk, and the FileToStreamDecoder above
                // decodes them on a cache hit.
                requestBuilder
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .load(uri)
                        .into(logo);
            }
            else{
                // A custom target is used so the drawable can be set by hand and the centering
                // listener attached right after it.
                Glide.with(getActivity())
                        .load("http://api.example/logos/store/logo.png")
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation)
                            {
                                logo.setImageDrawable(resource);
                                ViewTreeObserver viewTreeObserver = logo.getViewTreeObserver();
                                if (viewTreeObserver.isAlive())
                                {
                                    viewTreeObserver.addOnGlobalLayoutListener(logoLayoutListener);
                                }
                            }
                        });
            }
        }
        actionBar.setIcon(R.drawable.ic_buter2);
    }

	/**
	 * Tints back_title_white with the background color through a MULTIPLY filter and uses it as
	 * the view's background. It then gives the view full width with a dip5 margin on every side.
	 */
	public void setUnderlineTextView(TextView tv)
	{

        int filterColor = R.color.background;
        Drawable filteredDrawable = DrawableUtils.getFilteredDrawable(R.drawable.back_title_white, filterColor, PorterDuff.Mode.MULTIPLY, activity);



        tv.setBackgroundDrawable(filteredDrawable);

        // getDimension already returns pixels; the cast truncates the fraction.
        int padding = (int) getResources().getDimension(R.dimen.dip5);

        // Replaces whatever layout params the view had from the layout file.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, padding, padding, padding);
        tv.setLayoutParams(params);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();

        // Runs on every start, so returning to this screen reloads the news.
        startTask();

	}
	
	private void startTask()
	{
		// The receiver is given the activity and this fragment; the task also gets the loading
		// string resource.
		NewsTask listNewsTask = new NewsTask(activity, new NewsReceiver<>(activity, this), R.string.loading);
		listNewsTask.execute();
	}
	
	/**
	 * Stores the response and switches between the list and the empty-state layout: a null or
	 * zero-length news array shows the empty layout. Calls getView(), so it only works while the
	 * view exists.
	 */
	public void updateViews(NewsResponse response)
	{
		this.response = response;
		if(response.news != null && response.news.length != 0)
		{
            getView().findViewById(R.id.emptyNewsLinearLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.lv_news).setVisibility(View.VISIBLE);
		}
        else
        {
            getView().findViewById(R.id.emptyNewsLinearLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lv_news).setVisibility(View.GONE);
		}
		
		// An empty but non-null array still gets an adapter, though the list stays hidden.
		if(response.news != null)
		{
			List_NewsAdapter adapter = new List_NewsAdapter(activity, R.layout.news__item, response);
			listNewsListView = (ListView)getView().findViewById(R.id.lv_news);
			listNewsListView.setAdapter(adapter);
		}
				
	
	}
	
	private void setOnClickListener(View v)
	{
		

		
	}




    /**
     * Records the id and replaces the fl_main container with the reused detail fragment.
     * News_Fragment takes its item from FlipcatModel in onStart rather than from this call.
     */
    public void showNewsFragment(String id, boolean addBackStack)
    {
        newsId = id;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if(newsFragment == null)
            newsFragment = new News_Fragment();
        ft.replace(R.id.fl_main, newsFragment, "NewsFragment");

        // Only with addBackStack does the back button return to the list.
        if(addBackStack)
            ft.addToBackStack("NewsFragment");

        // Allows the commit even after the activity state was saved, at the cost that the change
        // may be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

	/**
	 * Sets the image address on the view and passes showWait to its wait animation.
	 */
	public void executeImageTask(CommonActivity activity, int position, int data ,
                                 String url, FlipcatImageView iv, boolean showWait)
    {
        iv.setImageUrl(url);

        if (iv != null) iv.startWaitAnimation(showWait);
    }

    /**
     * Converts dp to pixels against the 160 dpi baseline: 10 dp on a 320 dpi screen is 10 * 2 = 20
     * px. The cast truncates.
     */
    private int dpToPixels(float dps)
    {
        Resources r = getActivity().getResources();

        float px = dps * (r.getDisplayMetrics().densityDpi / 160f);

        return (int)px;
    }

    /**
     * Parses a server timestamp and formats it briefly. A time on today's date yields only hour
     * and minute, such as 14:05. Any other day puts day, month and two-digit year in front.
     */
    private String getNeedFormatDate(String date)
    {
        Date dt = stringToDate(date, "yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        Calendar dc = Calendar.getInstance();
        dc.setTime(dt);
        // Today means the same year, month and day of month in the device's default time zone.
        String df = (c.get(Calendar.YEAR) == dc.get(Calendar.YEAR) && c.get(Calendar.MONTH) == dc.get(Calendar.MONTH) && c.get(Calendar.DAY_OF_MONTH) == dc.get(Calendar.DAY_OF_MONTH)) ? "HH:mm" : "dd.MM.yy HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(df);
        return format.format(dt);
    }

    /**
     * Parses with a ParsePosition, so a string that does not match returns null instead of
     * throwing. A null input also returns null, and trailing text after a match is ignored.
     */
    private Date stringToDate(String aDate,String aFormat) {

        if(aDate==null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        Date stringDate = simpledateformat.parse(aDate, pos);
        return stringDate;

    }




}
