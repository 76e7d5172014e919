/*
 * Keeps one process-wide object holding the app's shared state: the user's location and address,
 * the country list and the chosen country, cached server responses, sort filters, and saved user
 * data. Most of the data is read back from SharedPreferences. initStamp or init must run first,
 * because they set the context that the preference methods, getScreenSize and the image loader
 * read, and they load the filters. initStamp also reads a stamp from init.json, or from a data
 * file on external storage, into an InitResponse. displayImage feeds URLs to the shared image
 * loader and shows a spinning placeholder while each image loads.
 */
package ru.lanvivan.vvvshop.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.News.NewsResponse;
import ru.lanvivan.vvvshop.net.categories.CategoriesResponse;
import ru.lanvivan.vvvshop.net.country.Country;
import ru.lanvivan.vvvshop.net.country.CountryConnection;
import ru.lanvivan.vvvshop.net.country.CountryReader;
import ru.lanvivan.vvvshop.net.country.CountryResponse;
import ru.lanvivan.vvvshop.net.favorite.FavoriteResponse;
import ru.lanvivan.vvvshop.net.init.InitResponse;
import ru.lanvivan.vvvshop.net.map_address.AddressResponse;

public class FlipcatModel implements NetConstants {


    private static final boolean IS_NEED_USE_DEFAULT_POSITION = false;

    private ImageLoader imageLoader;
    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static FlipcatModel instance = null;
    private String address;
    private String countryName;
    /**
     * -1 marks an unset coordinate; getLocation, clearLocation, isLocationRefine and
     * isNotRefineLocation all compare against it.
     */
    private double lattitude = -1;
    private double longitude = -1;
    private Country country;
    private ArrayList<Country> countries;
    private CategoriesResponse categoriesResponse;
    private FavoriteResponse favoriteResponse;
    /**
     * Static, so these two live on the class rather than on the instance and are read through the
     * static getters below.
     */
    private static ShopResponse shopResponse;
    private static NewsResponse.newsItem news;
    /**
     * Set by initStamp, init or setContext; the preference methods, getScreenSize and the image
     * loader read it.
     */
    public Context context;
    /**
     * Sort keys for filter type 0 (delivery) and type 1 (pickup), loaded from the "filters"
     * preferences by loadFiltersSort.
     */
    private String deliverySort;
    private String pickupSort;
    private InitResponse initResponse;
    private LocationManager locationManager;
    /**
     * Set by setAddress(MapShortAddress); isLocationRefine treats the auto-mode location as fresh
     * for 15 minutes after it.
     */
    private Date lastLocationDate;
    /**
     * When true, getLocation asks the system providers; when false it builds a Location from the
     * stored coordinates.
     */
    private boolean isLocationAutoMode = true;
    private String name;
    private PurchaseData purchaseData;
    private boolean isNeedShowLocationSettings = true;

    private FlipcatModel() {
    }

    /**
     * Serializable bundle saved as Gson JSON under the "purchase" preferences by setPurchase and
     * restored by getPurchaseData.
     */
    public static class PurchaseData implements Serializable{
        public String token;
        public String cardNumber;
        public String month;
        public String year;
        public String owner;

        public PurchaseData(String token, String cardNumber, String month, String year, String owner) {
            this.token = token;
            this.cardNumber = cardNumber;
            this.month = month;
            this.year = year;
            this.owner = owner;
        }
    }

    public static FlipcatModel getInstance() {
        if (instance == null) {
            instance = new FlipcatModel();
        }
        return instance;
    }

    public static NewsResponse.newsItem getNewsResponse() {
        return news;
    }

    public static void setNewsResponse(NewsResponse.newsItem newsResponse) {
        FlipcatModel.news = newsResponse;
    }

    public static ShopResponse getShopResponse() {
        return shopResponse;
    }

    public static void setShopResponse(ShopResponse shopResponse) {
        FlipcatModel.shopResponse = shopResponse;
    }

    /**
     * Builds "locality, thoroughfare subThoroughfare" and skips null parts; for example "City",
     * "Main St", "12" gives "City, Main St 12", and only "City" gives "City". If every part is
     * null the result is an empty string.
     */
    public static String getAddressString(Address obj) {
        StringBuilder builder = new StringBuilder();
        if (obj.getLocality() != null) {
            builder.append(obj.getLocality());
        }
        if (obj.getThoroughfare() != null) {
            if (builder.length() > 0)
                builder.append(", ");
            builder.append(obj.getThoroughfare());
            builder.append(" ");
            if (obj.getSubThoroughfare() != null)
                builder.append(obj.getSubThoroughfare());
        }

        return builder.toString();
    }

    String sys_order_id = null;

    public String getSysOrderId() {
        return sys_order_id;
    }

    public void setSysOrderId(String sys_order_id) {
        this.sys_order_id = sys_order_id;
    }

    /**
     * Filled from the InitResponse; while it stays non-null, a later initStamp call skips all of
     * its setup.
     */
    public String stamp;

    /**
     * Runs only while stamp is null. It adds the last segment of the package name to folders, so
     * "a.b.shop" adds "shop". It then chooses the source of the stamp: the external data file when
     * init.json reads as empty, otherwise the parsed JSON, falling back to the external file when
     * parsing yields null.
     */
    public void initStamp(Context c) {
        context = c;
        if (stamp == null) {

            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                String tmp = info.packageName;
                // The dot is escaped because String.split takes a regular expression, and a bare
                // "." would match every character.
                String names[] = tmp.split("\\.");
                if(names!=null && names.length>0){
                    folders.add(names[names.length-1]);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String str = FlipcatUtils.readFromFile("init.json", c);
            InitResponse r = new InitResponse();
            // isNeedUseExternal is evaluated first and creates the external folders and data file
            // as a side effect, even when init.json has content.
            if(isNeedUseExternal() && "".equals(str)){
                stamp = readFromFile();
                if (stamp != null) {
                    r.setStamp(stamp);
                }
            }else  {
                // The fresh InitResponse only serves to call fromJsonString; its result replaces r
                // and may be null.
                r = r.fromJsonString(str);
                if (r != null) {
                    stamp = r.getStamp();
                } else {
                    stamp = readFromFile();
                    if (stamp != null) {
                        r = new InitResponse();
                        r.setStamp(stamp);
                    }
                }
            }

            // setInitResponse copies the stamp out of r again when r is non-null; a null r leaves
            // stamp unchanged.
            setInitResponse(r);
            context = c;
            locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            // loadFiltersSort reads preferences through context, so context must be assigned
            // before this line.
            loadFiltersSort();
            initImageLoader();
        }
    }

    /**
     * Folder names under ".delivery.test" on external storage, joined by getPath and walked by
     * isNeedUseExternal.
     */
    private List<String> folders = new ArrayList<>();
    /**
     * Joins every line of the data file with no separator, so lines "ab" and "cd" give "abcd". It
     * returns null when the file is missing or a read fails. An empty file also gives null,
     * because the first readLine already returns null.
     */
    public String readFromFile() {

        File root = Environment.getExternalStorageDirectory();

        String path = ".delivery.test/"+getPath()+"/data";
        File gpxfile = new File(root, path);

        FileReader fileIS;
        try {
            fileIS = new FileReader(gpxfile);
            BufferedReader reader = new BufferedReader(fileIS, 100);
            String line;
            try {
                line = reader.readLine();
                String text = line;
                while (line != null) {
                    line = reader.readLine();
                    if (line != null) {
                        text += line;
                    }
                }

                return text;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        return null;
    }


    /**
     * Joins the folder names with "/" and drops the trailing slash: ["shop"] gives "shop", and
     * ["a","b"] gives "a/b".
     */
    private String getPath() {
        String path="";
        for (String p : folders){
            path += p+"/";
        }

        return path.substring(0,path.length()-1);
    }

    /**
     * Both storage checks together pass only in the MEDIA_MOUNTED state. The method then creates
     * ".delivery.test", each folder level and an empty "data" file when they are missing. The
     * result becomes false when createNewFile reports that it created nothing.
     */
    public boolean isNeedUseExternal(){
        boolean is= isExternalStorageReadable() && isExternalStorageWritable();
        if(is){
            File root = Environment.getExternalStorageDirectory();

            File newFolder = new File(root, ".delivery.test");
            if (!newFolder.exists()) {
                newFolder.mkdir();
            }
            for (String p : folders){
                newFolder = new File(newFolder, p);
                if (!newFolder.exists()) {
                    newFolder.mkdir();
                }
            }
            File createFile = new File(newFolder, "data");
            if(!createFile.exists()){
                try {
                    is = createFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return is;
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Does the same setup as the end of initStamp, but stores the application context and skips
     * the stamp and init-response handling.
     */
    public void init(Context c) {
        context = c.getApplicationContext();
        locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        loadFiltersSort();


        initImageLoader();
    }

    /*
        СТРАНЫ!!
     */

    public void startCountryTask() {

        // A second call does not reload the list; it reruns setCountriesResponse so that the
        // country is chosen again against the current countryName.
        if (countries == null) {
            try {

                // This local shadows the field; it is passed straight to setCountriesResponse,
                // which takes an ArrayList<Country>.
                CountryResponse countries = new CountryResponse();
                CountryReader reader = new CountryReader();

                CountryConnection conn = new CountryConnection();
                conn.open(reader, "api.shopservice.example", "GET", false);
                // The request runs synchronously on the calling thread; any failure is only
                // logged, and the countries field then stays null.
                countries = conn.request("/api/countries", countries);

                setCountriesResponse(countries);

            } catch (NetworkException e) {
                AppLog.e("flipcat", e.getMessage());
            } catch (Exception exp) {
                AppLog.e("flipcat", exp.getMessage());
            }
        } else {
            setCountriesResponse(countries);
        }
    }

    /**
     * Returns null when no provider gives a fix or an exception is thrown.
     */
    public Location getLocation() {
        Location mLocation = null;
        // In auto mode the network fix is read first and is replaced by the passive fix whenever
        // the passive provider is on. GPS is consulted only when both of those left the result
        // null.
        if (isLocationAutoMode()) {
            try {
                // getting provider status
                boolean isGPSEnabled = false;
                boolean isNetworkEnabled = false;
                boolean isPassiveEnabled = false;
                isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);

                isNetworkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                isPassiveEnabled = locationManager
                        .isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

                if ((isGPSEnabled || isNetworkEnabled || isPassiveEnabled)) {

                    if (isNetworkEnabled) {
                        Log.d("Network", "Network Enabled");
                        if (locationManager != null) {
                            mLocation = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    }

                    if (isPassiveEnabled) {
                        Log.d("Network", "Network Enabled");
                        if (locationManager != null) {
                            mLocation = locationManager
                                    .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        }
                    }
                    if (isGPSEnabled) {
                        if (mLocation == null) {
                            Log.d("GPS", "GPS Enabled");
                            if (locationManager != null) {
                                mLocation = locationManager
                                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Manual mode gives a Location tagged with the network provider, built only when both
            // stored coordinates are set.
            if (getLattitude() != -1 && getLongitude() != -1) {
                mLocation = new Location(LocationManager.NETWORK_PROVIDER);
                mLocation.setLatitude(getLattitude());
                mLocation.setLongitude(getLongitude());
            }
        }

        return mLocation;
    }

    public void removeLocationUpdates(LocationListener mLocationListener) {
    }

    public boolean isLocationAutoMode() {
        return isLocationAutoMode;
    }

    public void setLocationAutoMode(boolean locationAutoMode) {
        isLocationAutoMode = locationAutoMode;
    }

    public boolean isNeedShowLocationSettings() {
        return isNeedShowLocationSettings;
    }

    public void setNeedShowLocationSettings(boolean needShowLocationSettings) {
        isNeedShowLocationSettings = needShowLocationSettings;
    }

    //LoaderImage

    public void initImageLoader() {

        // Without a context nothing is set up and imageLoader stays null, so displayImage will try
        // again on its next call.
        if (context != null) {
            File root = context.getFilesDir();
            File imgRootFile = new File(root + "flipcat/images/");
            imgRootFile.mkdirs();

            RotateAnimation anim = new RotateAnimation(0f, 350f, 15f, 15f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(700);

            // Images are cached both in memory and on disk unless a call overrides these defaults.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();

            // Thread priority is MIN_PRIORITY + 2, which is 3. The memory cache is 2 * 1024 * 1024
            // = 2,097,152 bytes. The downloader's connect and read timeouts are 80 and 240
            // seconds, given in milliseconds.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.MIN_PRIORITY + 2)
                    .threadPoolSize(10)
                    .defaultDisplayImageOptions(defaultOptions)
                    .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                    .imageDownloader(new BaseImageDownloader(context, 80 * 1000, 240 * 1000))
                    .discCache(new UnlimitedDiscCache(imgRootFile))
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
            // Both caches are emptied on every initialisation, so each init starts with no cached
            // images.
            imageLoader.clearDiscCache();
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * Keeps the first context it is given and stores that context's application context.
     */
    public void setContext(Context context) {
        if (this.context == null)
            this.context = context.getApplicationContext();
    }

    /**
     * Initialises the loader on demand. When there is still no loader, because there is no
     * context, the view is left untouched.
     */
    public void displayImage(String url, final ImageView imageView) {
        if (imageLoader == null) {
            initImageLoader();
        }
        if (imageLoader != null) {
            // Each call gets its own listener, so the remembered scaleType belongs to one load of
            // one view.
            imageLoader.displayImage(url, imageView, new ImageLoadingListener() {

                private Animation animationRotateCenter;
                private ImageView.ScaleType scaleType;

                @Override
                public void onLoadingStarted(String s, View view) {
                    // While loading, the view shows a loading bitmap scaled to 32sp square and
                    // drawn with CENTER. At density 2 and font scale 1 that is 64×64 px.
                    animationRotateCenter = AnimationUtils.loadAnimation(context, R.anim.rotate_center);
                    imageView.startAnimation(animationRotateCenter);
                    if (scaleType == null) {
                        // FIT_CENTER is the scale type the finished image is shown with.
                        scaleType = ImageView.ScaleType.FIT_CENTER;
                    }
                    Bitmap loadBM = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_anim2);
                    imageView.setImageBitmap(Bitmap.createScaledBitmap(loadBM,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, context.getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, context.getResources().getDisplayMetrics()), false));
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    view.clearAnimation();
                    // A CENTER scale type means the placeholder is still showing, so it is cleared
                    // and the saved scale type is restored.
                    if (imageView.getScaleType() == ImageView.ScaleType.CENTER) {
                        imageView.setImageBitmap(null);
                        imageView.setScaleType(scaleType);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    view.clearAnimation();
                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(scaleType);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    view.clearAnimation();
                    if (imageView.getScaleType() == ImageView.ScaleType.CENTER) {
                        imageView.setImageBitmap(null);
                        imageView.setScaleType(scaleType);
                    }
                }
            });
        }
    }

    /**
     * no_scale 1 shows the result with FIT_CENTER. no_scale 0 picks the scale type from the bitmap
     * and screen sizes. Any other value keeps CENTER.
     */
    public void displayImage(String url, final ImageView imageView, final int no_scale) {
        if (imageLoader == null) {
            initImageLoader();
        }
        imageLoader.displayImage(url, imageView, new ImageLoadingListener() {

            private Animation animationRotateCenter;
            private ImageView.ScaleType scaleType;

            @Override
            public void onLoadingStarted(String s, View view) {
                animationRotateCenter = AnimationUtils.loadAnimation(context, R.anim.rotate_center);
                imageView.startAnimation(animationRotateCenter);
                // The post-load scale type is chosen once, on the first start event of this
                // listener.
                if (scaleType == null) {
                    if (no_scale == 1)
                        scaleType = ImageView.ScaleType.FIT_CENTER;
                    else
                        scaleType = ImageView.ScaleType.CENTER;
                }
                Bitmap loadBM = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_anim2);
                imageView.setImageBitmap(Bitmap.createScaledBitmap(loadBM,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, context.getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, context.getResources().getDisplayMetrics()), false));
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                view.clearAnimation();
                if (imageView.getScaleType() == ImageView.ScaleType.CENTER) {
                    imageView.setImageBitmap(null);
                    imageView.setScaleType(scaleType);
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                view.clearAnimation();
                int wi = bitmap.getWidth();
                int he = bitmap.getHeight();
                imageView.setImageBitmap(bitmap);

                if (no_scale == 0) {
                    Point pnt = getScreenSize();
                    // With a 1080 px wide screen the limit is 1080/3 - 70 = 290. A 200×200 bitmap
                    // stays unscaled with CENTER, while a 300×200 one gets FIT_CENTER.
                    if (wi < (pnt.x / 3 - 70) && he <= (pnt.x / 3 - 70)) {

                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                    } else
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else
                    imageView.setScaleType(scaleType);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                view.clearAnimation();
                if (imageView.getScaleType() == ImageView.ScaleType.CENTER) {
                    imageView.setImageBitmap(null);
                    imageView.setScaleType(scaleType);
                }
            }
        });
    }

    /**
     * API 13 and later fill the Point with Display.getSize; older versions read the width and
     * height directly. It needs a non-null context.
     */
    public Point getScreenSize() {
        Point pnt = new Point();

        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(Build.VERSION.SDK_INT >= 13) {
            w.getDefaultDisplay().getSize(pnt);
            pnt.x = pnt.x;
            pnt.y = pnt.y;
        } else {
            Display d = w.getDefaultDisplay();
            pnt.x = d.getWidth();
            pnt.y = d.getHeight();
        }

        return pnt;
    }

    /**
     * Callback type that receives a loaded Bitmap.
     */
    public interface ImageLoaderListener {
        public void success(Bitmap bitmap);
    }

    //LoaderImageend


    public double getLattitude() {
        return lattitude;
    }

    public void setLattitude(double lattitude) {
        this.lattitude = lattitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    /**
     * Clears the current country, then picks the first entry whose title equals countryName. The
     * match also holds after folding "Й"/"й" to "И"/"и" on both sides. Entries titled with the
     * fixed default name are remembered and used when nothing matches. If neither kind is found,
     * an empty new Country is selected. A null list leaves the country null.
     */
    public void setCountriesResponse(ArrayList<Country> countriesResponse) {
        this.countries = countriesResponse;

        setCountry(null);

        if (countries != null) {
            Country tmpCountry = new Country();
            Iterator<Country> it = countries.iterator();
            while (it.hasNext()) {
                Country item = it.next();
                if (item.getTitle().equals(countryName) || (countryName!=null && item.getTitle().replace("Й", "И").replace("й", "и").equals(countryName.replace("Й", "И").replace("й", "и")))) {
                    setCountry(item);
                    break;
                } else if (item.getTitle().equals("Россия") || item.getTitle().replace("Й", "И").replace("й", "и").equals("Россия".replace("Й", "И").replace("й", "и"))) {
                    tmpCountry = item;
                }
            }
            if (this.country == null)
                setCountry(tmpCountry);

        }
    }

    public String getAddress() {
        return address;
    }

    /**
     * Copies the coordinates, address and country name and stamps lastLocationDate. The new
     * country name takes effect only on the next setCountriesResponse.
     */
    public void setAddress(AddressResponse.MapShortAddress map) {
        setLongitude(map.getLng());
        setLattitude(map.getLat());
        setAddress(map.getAddress());
        setCountryName(map.getCountry());

        lastLocationDate = new Date();
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public FavoriteResponse getFavoriteResponse() {
        return favoriteResponse;
    }

    public void setFavoriteResponse(FavoriteResponse favoriteResponse) {
        this.favoriteResponse = favoriteResponse;
    }

    public CategoriesResponse getCategoriesResponse() {
        return categoriesResponse;
    }

    public void setCategoriesResponse(CategoriesResponse categoriesResponse) {
        this.categoriesResponse = categoriesResponse;
    }

    /**
     * Type 0 is delivery and 1 is pickup; any other type gets "distance". The result is null if
     * the filters were never loaded.
     */
    public String getFiltersFor(int type) {
        String filter;
        switch (type) {
            case 0:
                filter = deliverySort;
                break;
            case 1:
                filter = pickupSort;
                break;
            default:
                filter = "distance";
        }
        return filter;
    }

    /**
     * A missing key is reset to its default, and the reset also writes that default back to the
     * preferences through setFiltersFor.
     */
    private void loadFiltersSort() {
        SharedPreferences settings = context.getSharedPreferences("filters", 0);
        if (settings.contains("deliverySort")) {
            deliverySort = settings.getString("deliverySort", "");
        } else {
            resetFiltersFor(0);
        }
        if (settings.contains("pickupSort")) {
            pickupSort = settings.getString("pickupSort", "");
        } else {
            resetFiltersFor(1);
        }
    }


    /**
     * An unknown type changes no field, but saveFiltersSort still applies an empty edit.
     */
    public void setFiltersFor(int type, String value) {
        switch (type) {
            case 0:
                deliverySort = value;
                break;
            case 1:
                pickupSort = value;
                break;
        }
        saveFiltersSort(type);
    }

    private void saveFiltersSort(int type) {
        SharedPreferences settings = context.getSharedPreferences("filters", 0);
        SharedPreferences.Editor editor = settings.edit();

        switch (type) {
            case 0:
                editor.putString("deliverySort", deliverySort);
                break;
            case 1:
                editor.putString("pickupSort", pickupSort);
                break;
        }
        // apply commits the change in memory at once and writes it to disk asynchronously.
        editor.apply();
    }

    /**
     * Defaults are "popular" for delivery (0) and "distance" for pickup (1); other types get "",
     * which setFiltersFor ignores.
     */
    public void resetFiltersFor(int type) {
        String filter = "";
        switch (type) {
            case 0:
                filter = "popular";
                break;
            case 1:
                filter = "distance";
                break;
        }

        setFiltersFor(type, filter);
    }

    public InitResponse getInitResponse() {
        return initResponse;
    }

    /**
     * A null response keeps the previous stamp.
     */
    public void setInitResponse(InitResponse initResponse) {
        this.initResponse = initResponse;
        if (initResponse != null)
            stamp = initResponse.getStamp();
    }

    /**
     * Only auto mode forgets the location; coordinates entered by hand survive. lastLocationDate
     * is left as it is.
     */
    public void clearLocation() {
        if (isLocationAutoMode()) {
            this.lattitude = -1;
            this.longitude = -1;
            this.address = null;
        }

    }

    /**
     * True only when both coordinates and a non-empty address are set. Auto mode also needs
     * lastLocationDate within 15 * 60 * 1000 = 900,000 ms. A fix set 10 minutes ago (600,000 ms)
     * can pass; one set 20 minutes ago cannot.
     */
    public boolean isLocationRefine() {
        boolean isRefine = true;
        if (isLocationAutoMode()) {
            Date currDate = new Date();
            if (lastLocationDate != null && (currDate.getTime() - lastLocationDate.getTime()) < 15 * 60 * 1000) {
                if (getLattitude() == -1 || getLongitude() == -1 || getAddress() == null || getAddress().isEmpty())
                    isRefine = false;
            } else isRefine = false;
        } else {
            if (getLattitude() == -1 || getLongitude() == -1 || getAddress() == null || getAddress().isEmpty())
                isRefine = false;
        }

        return isRefine;
    }

    /**
     * Checks only that the location is complete, without the time rule, so in auto mode it is not
     * the exact inverse of isLocationRefine.
     */
    public boolean isNotRefineLocation() {
        return getLattitude() == -1 || getLongitude() == -1 || getAddress() == null || getAddress().isEmpty();
    }

    /**
     * Read once and cached; a missing name stays null, and the preferences are read again on the
     * next call.
     */
    public String getName() {
        if (name == null) {
            SharedPreferences settings = context.getSharedPreferences("consultant", 0);
            name = settings.getString("name", null);
        }
        return name;
    }

    /**
     * Updates the cache and the "consultant" preferences, which also hold the fail message.
     */
    public void setName(String name) {
        this.name = name;
        SharedPreferences settings = context.getSharedPreferences("consultant", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("name", name);
        editor.apply();
    }

    /**
     * Lazily decodes the stored JSON; it returns null when nothing has been saved.
     */
    public PurchaseData getPurchaseData() {
        if (purchaseData == null) {
            SharedPreferences settings = context.getSharedPreferences("purchase", 0);

            Gson gson = new Gson();
            String json = settings.getString("purchaseData", null);
            if(json!=null)
                purchaseData = gson.fromJson(json, PurchaseData.class);
        }
        return purchaseData;
    }

    /**
     * A null argument stores a null string, so a later getPurchaseData finds no JSON and returns
     * null.
     */
    public void setPurchase(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
        SharedPreferences settings = context.getSharedPreferences("purchase", 0);
        SharedPreferences.Editor editor = settings.edit();
        String json =null;
        if(purchaseData!=null){
            Gson gson = new Gson();
            json = gson.toJson(purchaseData);
        }
        editor.putString("purchaseData", json);
        editor.apply();
    }


    /**
     * Returns the stored message, or null if none; without a context it returns a fixed diagnostic
     * text instead.
     */
    public String getFailMessage() {
        String name;
        if(context!=null) {
            SharedPreferences settings = context.getSharedPreferences("consultant", 0);
            name = settings.getString("message", null);
        }else {
            name = "context is null getFailMessage";
        }
        return name;
    }

    public void setFailMessage(String message) {
        SharedPreferences settings = context.getSharedPreferences("consultant", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("message", message);
        editor.apply();
    }


    /**
     * Defaults to true, so the dialog is due for every id not yet passed to scopeShowedDialog.
     */
    public boolean needShowFavoriteDialog(String id) {
        return context.getSharedPreferences("scope_need_add_favorite", 0).getBoolean(id, true);
    }

    /**
     * Marks this id as shown by saving false under it, which makes needShowFavoriteDialog return
     * false from then on.
     */
    public void scopeShowedDialog(String id) {
        SharedPreferences settings = context.getSharedPreferences("scope_need_add_favorite", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(id, false);
        editor.apply();
    }
}
