/*
 * Supplies a ListView with one row per news item from a NewsResponse, filling in title, text, date
 * and an image loaded through the FlipcatModel singleton. Rows are recycled through a
 * ListNewsHolder kept in each view's tag. Tapping a row switches its background to the pressed
 * drawable and, 100 ms later, stores the item in FlipcatModel and opens MainActivity with the
 * item's SID. The context passed in must be a FlipcatActivity, which also provides inflation,
 * resources and the files directory for the image-path helpers.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.News.NewsResponse;
import ru.lanvivan.vvvshop.other.FlipcatImageView;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.fragments.List_NewsFragment;
import ru.lanvivan.vvvshop.ui.fragments.News_Fragment;

public class List_NewsAdapter extends BaseAdapter
{

	private ru.ellenia.in.adapters.ImageCache<String, Bitmap> imageCache;
	private LayoutInflater mInflater; // Инфлейтер
	private int layoutItem;
	Handler handler;

	private News_Fragment newsFragment = null;
	private List_NewsFragment listNewsFragment = null;

	NewsResponse.newsItem []v_news;

	private FlipcatActivity activity;

	public List_NewsAdapter(Context context, int layoutItem, NewsResponse newsResponse)
	{

		// Throws ClassCastException if the context is not a FlipcatActivity.
		activity = (FlipcatActivity)context;
		mInflater = (LayoutInflater) activity.getSystemService(context.LAYOUT_INFLATER_SERVICE);

		this.layoutItem = layoutItem;

		// The adapter reads this array directly, so getCount, getItem and getItemId all follow it.
		this.v_news = newsResponse.news;

		handler = new Handler();


	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		ListNewsHolder holder;

		// Only a fresh row has its child views looked up; a recycled row reuses the holder from
		// its tag.
		if (convertView == null)
		{

			view = mInflater.inflate(layoutItem, null);

			holder = new ListNewsHolder();

			holder.tv_date = (TextView) view.findViewById(R.id.textViewDate);
			holder.tv_title = (TextView) view.findViewById(R.id.textViewTitul);
			holder.tv_desc = (TextView) view.findViewById(R.id.textViewDesc);
			holder.iv_newsimage = (FlipcatImageView) view.findViewById(R.id.iv_newsimage);

			holder.itemLinearLayout = (LinearLayout) view.findViewById(R.id.itemLinearLayout);

			view.setTag(holder);
		}
		else
		{
			holder = (ListNewsHolder) view.getTag();
		}

		NewsResponse.newsItem item = v_news[position];

		holder.tv_title.setText(item.getTitle());
		holder.tv_desc.setText(item.getText());
		holder.tv_date.setText(item.getDate());

		// Clearing the drawable stops a recycled row from keeping the previous item's image.
		if(item.getImage()!=null)
			FlipcatModel.getInstance().displayImage(item.getImage(),holder.iv_newsimage);
		else
			holder.iv_newsimage.setImageDrawable(null);

		final int pos = position;

		final LinearLayout itemLinearLayout = holder.itemLinearLayout;

		holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// setBackground exists only from API 16, so older devices skip the pressed look.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					itemLinearLayout.setBackground( activity.getResources().getDrawable(R.drawable.news_panel_press) );
				}

				// The 100 ms delay lets the pressed background be drawn before the activity
				// starts.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							itemLinearLayout.setBackground( activity.getResources().getDrawable(R.drawable.news_panel_press) );
						}

						NewsResponse.newsItem item = v_news[pos];
						FlipcatModel.getInstance().setNewsResponse(item);
						startMainActivity(item);

					}
					}, 100);
			}
		});

		return view;
	}

	public void startMainActivity(NewsResponse.newsItem item)
	{
		Intent intent = new Intent(activity, MainActivity.class);

		intent.putExtra("NEWS","news");
		intent.putExtra("SID",item.getSid());

		// Suppresses the activity transition animation.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		activity.startActivity(intent);
	}

	public String getFullImagePath(String filename)
	{

		// Builds a path for the file under a flipcat/images directory derived from the app's files
		// directory, creating the directories first.
		File root = activity.getFilesDir();

		File imgRootFile = new File(root+"flipcat/images/");

		imgRootFile.mkdirs();

		File imgFile = new File(imgRootFile+"/"+filename);

		return imgFile.getPath();

	}

	public String urlToFullImagePath(String url)
	{
		return getFullImagePath(FlipcatUtils.getFilename(url));
	}


	@Override
	public int getCount()
	{
		return v_news.length;
	}

	@Override
	public Object getItem(int position)
	{
		return v_news[position];
	}

	@Override
	public long getItemId(int position)
	{
		// The id string is parsed as a long; a non-numeric id throws NumberFormatException.
		return Long.parseLong(v_news[position].getId());
	}

	class ListNewsHolder
	{
		public FlipcatImageView iv_newsimage;

		public TextView tv_date;
		public TextView tv_title;
		public TextView tv_desc;

		public LinearLayout itemLinearLayout;
	}
}
