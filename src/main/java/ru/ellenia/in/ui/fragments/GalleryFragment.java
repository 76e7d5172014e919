/*
 * Shows an item's photos as a horizontal Gallery strip of thumbnails above one large image. The
 * item must be supplied through setItem before onStart. updateViews then fills the strip with
 * ImageAdapter and adds a selection listener that loads the chosen photo into the large view, or
 * shows an error toast when the gallery view or the item is missing. Two public refresh methods
 * let outside code redraw the large image or one strip cell through FlipcatImageView.updateImage.
 */
package ru.ellenia.in.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.Toast;

import com.evtato.android.commons.log.AppLog;

import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatImageView;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class GalleryFragment extends BaseFragment {
    private ItemsResponse.Item item;
    private FlipcatImageView bigImageView;
    private Gallery gallery;
    private ViewPager galleryViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery, null);
        setOnClickListener(v);

        return v;
    }

    private void setOnClickListener(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();
        updateViews();
    }

    private void updateViews() {
        // Does nothing until the fragment has a view and is visible, so an earlier call leaves the
        // strip empty.
        if (getView() != null && isVisible()) {
            // Copied into a final local so the anonymous listener can read it; a later setItem
            // does not change what this listener uses.
            final ItemsResponse.Item good = item;

            bigImageView = ((FlipcatImageView) getView().findViewById(R.id.iv_big));

            gallery = (Gallery) getView().findViewById(R.id.gallery);
            if (gallery != null && good != null) {
                gallery.setAdapter(new ImageAdapter(activity, good.getPhotos()));
                gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Later checks overwrite earlier ones, so the order of preference is
                        // preview, then full url, then thumbnail, and a null value or the text
                        // false in any case is skipped. Example: preview false, thumbnail t.jpg
                        // and url u.jpg give u.jpg. If all three are skipped, url stays null.
                        String url = null;

                        String url1 = good.getPhotos()[position].getPreview_url();
                        String url2 = good.getPhotos()[position].getThumbnail_url();
                        String url3 = good.getPhotos()[position].getUrl();

                        if (url2 != null && !url2.equalsIgnoreCase("false")) {
                            url = url2;
                        }

                        if (url3 != null && !url3.equalsIgnoreCase("false")) {
                            url = url3;
                        }

                        if (url1 != null && !url1.equalsIgnoreCase("false")) {
                            url = url1;
                        }

                        AppLog.d("flipcat", "setOnItemSelectedListener " + position);
                        FlipcatModel.getInstance().displayImage(url, bigImageView);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Selecting the first photo lets the listener above put it in the large view.
                gallery.setSelection(0);
            } else if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.error_loading_gallery), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Refreshes the large image only when the given URL matches the one it currently shows,
     * ignoring case; any other URL is only logged. imageUrl must not be null, since
     * equalsIgnoreCase is called on it.
     */
    public void updateBigImageView(String imageUrl) {
        AppLog.d("flipcat", "updateBigImageView " + imageUrl);

        if (imageUrl.equalsIgnoreCase(bigImageView.getImageUrl())) {
            bigImageView.updateImage();
        } else {
            AppLog.d("flipcat", "updateBigImageView not equal");
        }
    }

    /**
     * pos indexes the Gallery's currently attached child views, not adapter positions; when no
     * child exists at that index, the call is only logged.
     */
    public void updateGalleryItem(int pos) {
        AppLog.d("flipcat", "updateGalleryItem");
        View view = gallery.getChildAt(pos);
        if (view != null) {
            FlipcatImageView i = (FlipcatImageView) view.findViewById(R.id.iv_gallery_image);
            i.updateImage();
        } else {
            AppLog.d("flipcat", "updateGalleryItem null " + pos);
        }
    }

    public void setItem(ItemsResponse.Item item) {
        this.item = item;
    }

    /**
     * Feeds the strip from the photo array. The count is the array length, and getItem and
     * getItemId both return the position itself.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private final ItemsResponse.Item.Photo[] photos;
        private final LayoutInflater inflater;

        public ImageAdapter(Context c, ItemsResponse.Item.Photo[] photos) {
            mContext = c;
            this.photos = photos;
            inflater = LayoutInflater.from(activity);
        }

        public int getCount() {
            return photos.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new cell on every call and loads the photo's thumbnail URL into it.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View galleryLinearLayout = inflater.inflate(R.layout.gallery_item, null);
            FlipcatImageView i = (FlipcatImageView) galleryLinearLayout.findViewById(R.id.iv_gallery_image);

            String url = photos[position].getThumbnail_url();
            FlipcatModel.getInstance().displayImage(url, i);

            return galleryLinearLayout;
        }
    }
}
