/*
 * Drives a shop's scope-selection screen: on creation it configures the shared image loader, sets
 * up the action bar and starts a background task that fetches the scopes. When a scopes response
 * is handed to setScopesResponse, it shows a grid fragment of scopes, or jumps straight to the
 * catalogs fragment when there is only one scope. Each fragment is swapped into the same container
 * and pushed on the back stack, so back navigation pops fragments and the activity finishes once
 * the stack is empty.
 */
package ru.ellenia.in.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.evtato.android.commons.log.AppLog;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

import ru.ellenia.in.net.catalogs.CatalogsResponse;
import ru.ellenia.in.net.scopes.ScopesReceiver;
import ru.ellenia.in.net.scopes.ScopesResponse;
import ru.ellenia.in.net.scopes.ScopesTask;
import ru.ellenia.in.ui.fragments.NewCatalogsFragment;
import ru.ellenia.in.ui.fragments.ScopesFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class ScopesActivity extends CommonActivity implements NetConstants, View.OnClickListener {

    private ActionBar actionBar;
    private GridView scopesGridView;

    private ScopesResponse scopesResponse;
    private ScopesFragment scopesFragment;

    private NewCatalogsFragment catalogsFragment;
    private CatalogsResponse catalogsResponse;

    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scopes);

        // Runs before the scopes task starts, so the loader is configured before any fragment
        // shown from the task's result can request images.
        initImageLoader();

        initActionBar(R.layout.shop_title);
        updateActionBar(false, false, false, false, false, false, false, false);

        startScopesTask();
    }

    public void initImageLoader() {
        // Images are cached on disc under the app's internal files directory; mkdirs creates the
        // folder if it is missing, and its result is ignored when the folder already exists.
        File root = getFilesDir();
        File imgRootFile = new File(root, "flipcat/images/");
        imgRootFile.mkdirs();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();


        // Priority NORM_PRIORITY - 2 is 5 - 2 = 3, below normal UI work; the memory cache is 2 *
        // 1024 * 1024 = 2097152 bytes, while the disc cache has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(10)
                .defaultDisplayImageOptions(options)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .imageDownloader(new BaseImageDownloader(this, 15000, 60000))// connectTimeout (15 s), readTimeout (60 s)
                .discCache(new UnlimitedDiscCache(imgRootFile))
                .build();

        // ImageLoader is a process-wide singleton, so this configuration is shared with every
        // other user of getInstance().
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Passes the shop identifier to MainActivity under the extra key "SID" and suppresses the
     * transition animation.
     */
    public void startMainActivity(String shopSid) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("SID", shopSid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        AppLog.d("flipcat", "fm.getBackStackEntryCount()=" + fm.getBackStackEntryCount());
        // The support FragmentActivity pops the top back-stack entry immediately here, so the
        // count read below already reflects the pop.
        super.onBackPressed();
        if (fm.getBackStackEntryCount() == 1) {
        }
        // Every fragment is added to the back stack, so popping the last one would leave an empty
        // container; finishing closes the activity instead.
        if (fm.getBackStackEntryCount() == 0) {
            finish();
        }
    }

    public void showScopesFragment(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // One ScopesFragment instance is reused across calls, unlike the catalogs fragment, which
        // is rebuilt for each id.
        if (scopesFragment == null){
            scopesFragment = new ScopesFragment();
        }
        ft.replace(R.id.mainFrameLayout, scopesFragment, "ScopesFragment");
        ft.addToBackStack("ScopesFragment");
        // commitAllowingStateLoss avoids an exception when this runs after onSaveInstanceState,
        // for example when a task result arrives late, but the transaction may then be lost on
        // restore.
        ft.commitAllowingStateLoss();
    }

    public void showCatalogsFragment(long id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A fresh fragment is created each time because its scope id is fixed through its
        // arguments under the key "id".
        catalogsFragment = new NewCatalogsFragment();
        Bundle args = new Bundle();
        args.putLong("id", id);
        catalogsFragment.setArguments(args);
        ft.replace(R.id.mainFrameLayout, catalogsFragment, "CatalogsFragment");
        ft.addToBackStack("CatalogsFragment");
        ft.commitAllowingStateLoss();
    }

    public void startScopesTask(){
        ScopesTask scopesTask = new ScopesTask(this, new ScopesReceiver(this), R.string.loading, "vvvshop");
        scopesTask.execute();
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ScopesResponse getScopesResponse() {
        return scopesResponse;
    }

    // A single scope skips the scope list and opens its catalogs directly
    public void setScopesResponse(ScopesResponse scopesResponse) {
        // Stored before any fragment is shown, so getScopesResponse already returns it by then; an
        // empty response takes the else branch and shows the scope list.
        this.scopesResponse = scopesResponse;
        if (scopesResponse.size() == 1) {
            showCatalogsFragment(scopesResponse.get(0).getId());
        } else {
            showScopesFragment();
        }
    }

    public ScopesFragment getScopesFragment() {
        return scopesFragment;
    }

    public void setScopesFragment(ScopesFragment scopesFragment) {
        this.scopesFragment = scopesFragment;
    }

    public NewCatalogsFragment getCatalogsFragment() {
        return catalogsFragment;
    }

    public void setCatalogsFragment(NewCatalogsFragment catalogsFragment) {
        this.catalogsFragment = catalogsFragment;
    }

    public CatalogsResponse getCatalogsResponse() {
        return catalogsResponse;
    }

    public void setCatalogsResponse(CatalogsResponse catalogsResponse) {
        this.catalogsResponse = catalogsResponse;
    }

    /**
     * The action bar home item is treated as back and reported as handled; every other item falls
     * through to the superclass.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                result = true;
                break;
            }
            default: {
                result = super.onMenuItemSelected(featureId, item);
                break;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Both the home view and the back image trigger the same back handling; clicks from any
        // other view are ignored.
        switch (v.getId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.backImageView: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Action bar colours are reapplied on every start, not only on creation.
        updateActionBarColors();
    }
}
