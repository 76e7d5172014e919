/*
 * Loads a tree of scopes over the network and lets the user browse it with fragments swapped into
 * mainFrameLayout. onCreate configures the shared image loader and action bar, then starts
 * AgregateScopesTask with a receiver bound to this activity. setScopesResponse picks the first
 * screen: a lone scope opens its catalogs directly, otherwise the scope list is shown. Back
 * navigation pops the fragment back stack, then scopestLevelUp walks scopesFragment's
 * semicolon-separated currentScopePath from the root response to rebuild currentScope one level
 * higher. catalogActive marks that a catalogs fragment was opened, so the next back press only
 * clears the flag.
 */
package ru.ellenia.in.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.evtato.android.commons.auth.Params;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.List;

import ru.ellenia.in.net.catalogs.AgregateCatalogsResponse;
import ru.ellenia.in.net.scopes.AgregateScope;
import ru.ellenia.in.net.scopes.AgregateScopesReceiver;
import ru.ellenia.in.net.scopes.AgregateScopesResponse;
import ru.ellenia.in.net.scopes.AgregateScopesTask;
import ru.ellenia.in.ui.fragments.AgregateCatalogsFragment;
import ru.ellenia.in.ui.fragments.AgregateScopesFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class AgregateScopesActivity extends CommonActivity implements NetConstants, View.OnClickListener {
    private ImageLoader imageLoader;
    private GridView scopesGridView;
    private AgregateScopesResponse scopesResponse;
    private AgregateScopesFragment scopesFragment;
    private AgregateCatalogsFragment catalogsFragment;
    private AgregateCatalogsResponse catalogsResponse;
    private ActionBar actionBar;
    /**
     * Set by showCatalogsFragment and cleared by the next scopestLevelUp, so leaving catalogs does
     * not also shorten the scope path.
     */
    public boolean catalogActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scopes);
        initImageLoader();
        initActionBar(R.layout.shop_title);
        updateActionBar(false, false, false, false, false, false, false, false);


        startScopesTask();
    }

    //Инициализация асинхронной загрузки картинок с кэшем на диске
    public void initImageLoader(){
        File root = getFilesDir();
        File imgRootFile = new File(root + "flipcat/images/");
        imgRootFile.mkdirs();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // Images are cached in memory up to 2 MB with frequency-based eviction and on disk with no
        // size limit; downloads use a 15 s connect and 60 s read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(10)
                .defaultDisplayImageOptions(options)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))  //2Mb
                .imageDownloader(new BaseImageDownloader(this, 15000, 60000))
                .discCache(new UnlimitedDiscCache(imgRootFile))
                .build();

        // ImageLoader is a process-wide singleton, so this configuration applies to every screen
        // that uses it.
        imageLoader =  ImageLoader.getInstance();
        imageLoader.init(config);

    }
    public void startMainActivity(String shopSid){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("SID", shopSid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }
    @Override
    public void onBackPressed(){
        FragmentManager fm = getSupportFragmentManager();
        // The count is taken before super.onBackPressed pops an entry, so zero means nothing was
        // popped and the activity closes.
        int sz = fm.getBackStackEntryCount();
        super.onBackPressed();
        if (sz==0){
            this.finish();
        }
        else if (sz>0) {//Это во фрагментах
            scopestLevelUp(fm);
        }
    }
    public void showScopesFragment(){
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

        // The scope fragment is reused across visits, only refreshing its views, so its
        // currentScope and currentScopePath persist; every call still pushes a new back-stack
        // entry.
        if (scopesFragment==null){
            scopesFragment = new AgregateScopesFragment();
        }
        else {
            scopesFragment.updateViews();
        }
        ft.replace(R.id.mainFrameLayout, scopesFragment, "AgregateScopesFragment");
        ft.addToBackStack("AgregateScopesFragment");
        // Allowing state loss lets the swap happen even after state was saved, as when a network
        // result arrives while paused; the transaction is then lost on restore.
        ft.commitAllowingStateLoss();

    }
    public void showCatalogsFragment(long id){
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        catalogActive=true;
        // A fresh catalogs fragment is built each time and receives the scope id under the
        // argument key "id".
        catalogsFragment = new AgregateCatalogsFragment();
        Bundle bnd = new Bundle();
        bnd.putLong("id", id);
        catalogsFragment.setArguments(bnd);
        ft.replace(R.id.mainFrameLayout, catalogsFragment, "AgregateCatalogsFragment");
        ft.addToBackStack("AgregateCatalogsFragment");
        ft.commitAllowingStateLoss();
    }
    public void startScopesTask (){
        AgregateScopesTask scopesTask = new AgregateScopesTask(this
                , new AgregateScopesReceiver<>(this)
                , R.string.loading
                , "vvvshop");
        scopesTask.execute(new Params[0]);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public AgregateScopesResponse getScopesResponse() {
        return scopesResponse;
    }

    public void setScopesResponse(AgregateScopesResponse scopesResponse) {
        this.scopesResponse = scopesResponse;
        // With one scope the list screen is skipped; with zero or several, the scope list is
        // shown.
        if (scopesResponse.size()==1){
            showCatalogsFragment(scopesResponse.get(0).getId());
        } else {
            showScopesFragment();
        }
    }

    public AgregateScopesFragment getScopesFragment() {
        return scopesFragment;
    }

    public void setScopesFragment(AgregateScopesFragment scopesFragment) {
        this.scopesFragment = scopesFragment;
    }

    public AgregateCatalogsFragment getCatalogsFragment() {
        return catalogsFragment;
    }

    public void setCatalogsFragment(AgregateCatalogsFragment catalogsFragment) {
        this.catalogsFragment = catalogsFragment;
    }

    public AgregateCatalogsResponse getCatalogsResponse() {
        return catalogsResponse;
    }

    public void setCatalogsResponse(AgregateCatalogsResponse catalogsResponse) {
        this.catalogsResponse = catalogsResponse;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar home item behaves exactly like the hardware back key.
            case android.R.id.home:
                onBackPressed();
                result=true;
                break;
            default:
                result = super.onMenuItemSelected(featureId, item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case android.R.id.home: onBackPressed();  break;
            // The custom title's back image routes to the same back handling.
            case R.id.backImageView: onBackPressed();  break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Action bar colours are reapplied on every start.
        updateActionBarColors();
    }
    private void scopestLevelUp (FragmentManager fm) {
        int index = fm.getBackStackEntryCount() - 1;
        // A negative index means the pop just emptied the back stack, so the activity closes.
        if (index < 0) finish();
        else {
            fm.getBackStackEntryAt(index);
            if (catalogActive) {
                catalogActive = false;
            } else {
                List<Fragment> fragments = fm.getFragments();
                if (fragments.size() > 0) {
                    AgregateScopesFragment fragment = (AgregateScopesFragment) fm.findFragmentByTag("AgregateScopesFragment");
                    if (fragment!=null && scopesFragment!=null && scopesFragment.currentScopePath!=null ) {
                        // For a path "3;7;", split drops the trailing empty item and gives
                        // ["3","7"]; the loop runs only for j=0, so newPath becomes "3;" and
                        // currentScope becomes the children of scope 3.
                        String[] path = scopesFragment.currentScopePath.split(";");
                        long id;
                        scopesFragment.currentScope = getScopesResponse();
                        String newPath = "";
                        for (int j=0; j<path.length-1;j++){
                            id = Long.parseLong(path[j],10);
                            newPath+= path[j]+";";
                            for (AgregateScope scope : scopesFragment.currentScope) {
                                // A scope is entered only when its id matches and it has children;
                                // otherwise currentScope stays at the current level for the next
                                // id.
                                if (scope.getId()==id && scope.getCount()>0) {
                                    scopesFragment.currentScope = scope.getChildren();
                                    break;
                                }
                            }
                        }
                        boolean doFinish=false;
                        if (newPath==scopesFragment.currentScopePath) doFinish=true;
                        scopesFragment.currentScopePath = newPath;

                        // An empty newPath means the root level, where the fragment also gets its
                        // back button set.
                        if (newPath.length()>0) {
                            showScopesFragment();
                        }
                        else {
                            showScopesFragment();
                            scopesFragment.setBackButton();
                            if (doFinish) finish();
                        }
                    }
                }
            }
        }

    }
}
