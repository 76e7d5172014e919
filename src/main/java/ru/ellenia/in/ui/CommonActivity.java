/*
 * Shared base for shop screens. It holds the loaded shop response, basket, preferences and image
 * cache, and restyles the custom action bar from the shop's navbar and tabbar colours.
 * updateActionBar is the main entry point: it refreshes the mini logo and the bar background,
 * shows or hides each button, tints each one through setFlipcatStyle, and then refreshes the
 * basket counter. Colours come from strings in the shop params and fall back to 0 when absent, and
 * shades are derived with getAvgColorByte and getOffsetColor. The basket lives in memory and is
 * loaded from and saved to preferences under the current sid, so setSid must come before those
 * calls.
 */
package ru.ellenia.in.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.ellenia.in.adapters.ImageCache;
import ru.ellenia.in.net.history.HistoryResponse;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.other.Preferences;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatImageView;

public class CommonActivity extends BaseActivity {

    /**
     * Filled by readIntent. extras stays null when there is no intent, or when the intent carries
     * no extras.
     */
    public Intent incomingIntent;
    public Bundle extras;

    public String shopId;
    public String sid;

    public static final String CITY_SELECTED_ITEM = "CITY_SELECTED_ITEM";

    /**
     * Created by createBasketData or replaced through setBasketData. updateActionBarCounter reads
     * it without a null check, so it must exist before the counter is refreshed.
     */
    private BasketData basketData;
    public Preferences preferences;
    public ShopResponse shopResponse;

    private HistoryResponse historyResponse;

    public List<String> urls;

    /**
     * Holds the last colours parsed by getButtonBackgroundColor, which is the only place these are
     * written.
     */
    private int OldTabbarColor,OldNavbarColor,OldBackgroundColor;

    private ImageCache<String, Bitmap> imageCache;


    /**
     * Per-channel shading steps, in 0–255 units, that getOffsetColor uses to darken or lighten
     * button colours.
     */
    private int buttonOffset1 = 48;
    private int buttonOffset2 = 64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image cache and preferences are built here, so any method that touches preferences
        // needs onCreate to have run first.
        setImageCache(new ImageCache<String, Bitmap>());
        urls = new ArrayList<String>();

        preferences = new Preferences(this, null);
    }

    public void readIntent() {
        incomingIntent = getIntent();
        if (incomingIntent != null) {
            extras = incomingIntent.getExtras();
        }
    }

    /**
     * Shorter overload that passes false for the settings, call and exit buttons.
     */
    public void updateActionBar(boolean backButton, boolean filterButton, boolean pdaButton, boolean basketButton, boolean yesButton, boolean noButton, boolean repeatButton, boolean historyButton) {
        updateActionBar(backButton,filterButton,pdaButton,basketButton,yesButton,noButton,repeatButton,historyButton,false,false,false);
    }

    public void updateActionBar(boolean backButton, boolean filterButton, boolean pdaButton, boolean basketButton, boolean yesButton, boolean noButton, boolean repeatButton, boolean historyButton, boolean settingButton) {
       // Passes false for settingButton, callButton and exitButton, so the settingButton argument
       // given here does not reach the full overload.
       updateActionBar(backButton,filterButton,pdaButton,basketButton,yesButton,noButton,repeatButton,historyButton,false,false,false);
    }

    /**
     * Every id used here must exist in actionBar's custom view, and each button is restyled
     * whether or not it is shown. Order matters: updateActionBarCounter runs last because it reads
     * the basket icon's visibility that is set here.
     */
    public void updateActionBar(boolean backButton, boolean filterButton, boolean pdaButton, boolean basketButton, boolean yesButton, boolean noButton, boolean repeatButton, boolean historyButton, boolean settingButton, boolean callButton, boolean exitButton) {

        // The logo and bar background are refreshed first so that they match the current
        // shopResponse.
        updateMiniLogo();
        updateActionBarColors();
        // City mode should have inactive first button;
        if (!isCityMode()) {
            actionBar.getCustomView().findViewById(R.id.iv_pda).setVisibility(pdaButton ? View.VISIBLE : View.GONE);
            setFlipcatStyle(actionBar.getCustomView().findViewById(R.id.iv_pda));
        }
        actionBar.getCustomView().findViewById(R.id.iv_filter).setVisibility(filterButton ? View.VISIBLE : View.GONE);
        actionBar.getCustomView().findViewById(R.id.fl_filter).setVisibility(filterButton ? View.VISIBLE : View.GONE);
        // The blink marker shows only when the filter button is shown and a filter id is stored in
        // preferences.
        actionBar.getCustomView().findViewById(R.id.iv_filter_blink).setVisibility(filterButton ? preferences.getFilterId() != null ? View.VISIBLE : View.GONE : View.GONE);
        setFlipcatStyle(actionBar.getCustomView().findViewById(R.id.iv_filter));

        actionBar.getCustomView().findViewById(R.id.iv_back).setVisibility(backButton ? View.VISIBLE : View.GONE);
        setFlipcatStyle(actionBar.getCustomView().findViewById(R.id.iv_back));

        // Set visibility for Basket button. If flipcat is not in base mode - basket button must be GONE
        basketButton = shopResponse != null && shopResponse.isBaseMode() ? basketButton : false;
        // The settings button is never shown; the basket button takes its place
        settingButton = false;

        actionBar.getCustomView().findViewById(R.id.iv_settings).setVisibility(basketButton && settingButton ? View.VISIBLE : View.GONE);
        actionBar.getCustomView().findViewById(R.id.iv_basket).setVisibility(basketButton && !settingButton ? View.VISIBLE : View.GONE);
        actionBar.getCustomView().findViewById(R.id.fl_basket).setVisibility(basketButton ? View.VISIBLE : View.GONE);
        // Because settingButton is forced to false just above, this always styles the basket icon,
        // even when that icon is hidden.
        setFlipcatStyle(actionBar.getCustomView().findViewById(settingButton ? R.id.iv_settings : R.id.iv_basket));

        // The exit button is always hidden
        actionBar.getCustomView().findViewById(R.id.tv_exit).setVisibility(View.GONE);
        setFlipcatStyleTextView((TextView) actionBar.getCustomView().findViewById(R.id.tv_exit));
        actionBar.getCustomView().findViewById(R.id.iv_call_consultant).setVisibility(callButton ? View.VISIBLE : View.GONE);
        setFlipcatStyle(actionBar.getCustomView().findViewById(R.id.iv_call_consultant));
        actionBar.getCustomView().findViewById(R.id.iv_yes).setVisibility(yesButton ? View.VISIBLE : View.GONE);
        setFlipcatStyle(actionBar.getCustomView().findViewById(R.id.iv_yes));
        actionBar.getCustomView().findViewById(R.id.iv_repeat).setVisibility(repeatButton ? View.VISIBLE : View.GONE);
        setFlipcatStyle(actionBar.getCustomView().findViewById(R.id.iv_repeat));
        actionBar.getCustomView().findViewById(R.id.tv_history).setVisibility(historyButton ? View.VISIBLE : View.GONE);
        setFlipcatStyleTextView((TextView) actionBar.getCustomView().findViewById(R.id.tv_history));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.actionBar.setDisplayShowTitleEnabled(true);
            this.actionBar.setDisplayShowTitleEnabled(false);
        }
        updateActionBarCounter();
    }

    public void updateMiniLogo() {
        FlipcatImageView ivMiniLogo = (FlipcatImageView) actionBar.getCustomView().findViewById(R.id.iv_mini_logo);
        // When shopResponse is set, its info must be non-null. BitmapFactory.decodeFile returns
        // null when the cached logo file is missing or cannot be decoded, and that null clears the
        // image.
        if (shopResponse != null) {
            Bitmap bp = BitmapFactory.decodeFile(urlToFullImagePath(shopResponse.getInfo().getLogotype_url()));
            ivMiniLogo.setImageBitmap(bp);
        }
    }

    public void updateActionBarCounter() {

        // A fresh Preferences instance reads the clear-basket flag. The flag is reset as soon as
        // it is seen, so each request empties the basket only once.
        Preferences pref = new Preferences(this, null);
        boolean needClearBasket = pref.getNeedClearBasket();
        final TextView tvCounter = (TextView) actionBar.getCustomView().findViewById(R.id.tv_counter);
        if (needClearBasket) {
            pref.setNeedClearBasket(false);
            // The emptied basket exists only in memory at this point; it reaches preferences only
            // when saveBasketToPreferences is called.
            setBasketData(new BasketData());
            tvCounter.setVisibility(View.GONE);
        } else {
            // The counter follows the basket icon: when the icon is hidden, the counter is hidden
            // too.
            if (actionBar.getCustomView().findViewById(R.id.iv_basket).getVisibility() == View.VISIBLE) {
                if (getBasketData().getGoodItems().size() > 0) {
                    tvCounter.setVisibility(View.VISIBLE);
                    // Sums the item counts rather than counting lines. Counts of 600 and 500 give
                    // 1100, which is shown as "999+"; a total of 42 shows "42".
                    long counter = 0;
                    for (int i = 0; i < getBasketData().getGoodItems().size(); i++) {
                        counter += getBasketData().getGoodItems().get(i).getCount();
                    }
                    if (counter > 999) {
                        tvCounter.setText("999+");
                    } else {
                        tvCounter.setText("" + counter);
                    }
                } else {
                    tvCounter.setVisibility(View.GONE);
                }
            } else {
                tvCounter.setVisibility(View.GONE);
            }
        }
    }

    public String getFullImagePath(String name) {
        File root = getFilesDir();
        File imgRootFile;
        imgRootFile = new File(root + "flipcat/images/");
        // mkdirs runs on every call and creates the image directory if it is absent. Its result is
        // ignored, so the path is returned even when creation fails.
        imgRootFile.mkdirs();
        File localImgFile = new File(imgRootFile + "/" + name);
        return localImgFile.getPath();
    }

    public String urlToFullImagePath(String url) {
        // Maps a remote image URL to its local cached path, using the file name that FlipcatUtils
        // extracts from the URL.
        return getFullImagePath(FlipcatUtils.getFilename(url));
    }

    /**
     * Text is drawn in the tabbar colour normally and in the button background colour while
     * pressed. Color.parseColor throws IllegalArgumentException on a malformed colour string.
     */
    public void setFlipcatStyleTextView(TextView tv) {

        int tabbarColor = 0;
        if (getShopResponse() != null && getShopResponse().getInfo() != null && getShopResponse().getInfo().getParams() != null && getShopResponse().getInfo().getParams().getTabbar_color() != null) {
            tabbarColor = Color.parseColor(getShopResponse().getInfo().getParams().getTabbar_color());
        }
        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable with only a pressed state draws nothing in any other state, so the
        // view has no visible background unless it is pressed.
        states.addState(new int[]{android.R.attr.state_pressed}, getButtonBackground());
        tv.setBackgroundDrawable(states);

        int[][] state = new int[][]{
                new int[]{android.R.attr.state_pressed},  // pressed
                new int[]{}  // default
        };

        int[] colors = new int[]{
                getButtonBackgroundColor(),
                tabbarColor
        };
        ColorStateList defaultColorStateList = new ColorStateList(state, colors);
        tv.setTextColor(defaultColorStateList);
    }

    /**
     * The view must be an ImageView with a drawable set, otherwise the cast or setColorFilter
     * fails.
     */
    public void setFlipcatStyle(View view) {
        int tabbarColor = 0;
        if (getShopResponse() != null && getShopResponse().getInfo() != null && getShopResponse().getInfo().getParams() != null && getShopResponse().getInfo().getParams().getTabbar_color() != null) {
            tabbarColor = Color.parseColor(getShopResponse().getInfo().getParams().getTabbar_color());
        }

        // Get our button drawable (with a color filter)
        StateListDrawable states = new StateListDrawable();
        Drawable drawable = ((ImageView) view).getDrawable();
        // SRC_ATOP paints the tabbar colour over the icon's opaque pixels and keeps its shape.
        // With no tabbar colour the filter colour is 0, which is transparent, so the icon is left
        // unchanged.
        drawable.setColorFilter(tabbarColor, PorterDuff.Mode.SRC_ATOP);
        states.addState(new int[]{android.R.attr.state_pressed}, getButtonBackground());
        view.setBackgroundDrawable(states);
    }

    /**
     * Builds a rounded top-to-bottom gradient from the tabbar colour. A light colour (average
     * above 128) fades darker: the colour, then minus 48, then minus 64 per channel. A dark colour
     * runs from lighter to the base: plus 64, plus 48, then the colour. For 0xFF336699 (average
     * 102) the stops are 0xFF73A6D9, 0xFF6396C9 and 0xFF336699.
     */
    public GradientDrawable getButtonBackgroundPressed() {

        int navbarColor = 0;
        if (getShopResponse() != null && getShopResponse().getInfo() != null && getShopResponse().getInfo().getParams() != null && getShopResponse().getInfo().getParams().getTabbar_color() != null) {
            navbarColor = Color.parseColor(getShopResponse().getInfo().getParams().getTabbar_color());
        }

        int[] colors;
        if (getAvgColorByte(navbarColor) > 128) {
            colors = new int[]{
                    navbarColor,
                    getOffsetColor(navbarColor, -buttonOffset1),
                    getOffsetColor(navbarColor, -buttonOffset2)
            };
        } else {
            colors = new int[]{
                    getOffsetColor(navbarColor, buttonOffset2),
                    getOffsetColor(navbarColor, buttonOffset1),
                    navbarColor
            };
        }
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setCornerRadius(getResources().getDimension(R.dimen.action_bar_button_corner_radius));
        return gd;
    }

    /**
     * Brightness is judged from the navbar colour alone: an average above 128 darkens by 48,
     * otherwise the colour is lightened by 48. Both parsed colours are also recorded in the Old
     * fields.
     */
    public int getButtonBackgroundColor() {

        int tabbarColor = 0;
        int navbarColor = 0;
        if (getShopResponse() != null && getShopResponse().getInfo() != null && getShopResponse().getInfo().getParams() != null && getShopResponse().getInfo().getParams().getTabbar_color() != null) {
            tabbarColor = Color.parseColor(getShopResponse().getInfo().getParams().getTabbar_color()); OldTabbarColor=tabbarColor;
        }
        if (getShopResponse() != null && getShopResponse().getInfo() != null && getShopResponse().getInfo().getParams() != null && getShopResponse().getInfo().getParams().getNavbar_color() != null) {
            navbarColor = Color.parseColor(getShopResponse().getInfo().getParams().getNavbar_color());OldNavbarColor=navbarColor;
        }
        int offsetColor;
        if (getAvgColorByte(navbarColor) > 128) {
            offsetColor = getOffsetColor(navbarColor + tabbarColor, -buttonOffset1);
        } else {
            offsetColor = getOffsetColor(navbarColor + tabbarColor, buttonOffset1);
        }
        return offsetColor;
    }

    public ColorDrawable getButtonBackground() {
        ColorDrawable cd = new ColorDrawable(getButtonBackgroundColor());
        return cd;
    }

    /**
     * Returns 0, which is fully transparent, when the shop defines no navbar colour.
     */
    public int getActionBarBackgroundColor() {
        int navbarColor = 0;
        if (getShopResponse() != null && getShopResponse().getInfo() != null && getShopResponse().getInfo().getParams() != null && getShopResponse().getInfo().getParams().getNavbar_color() != null) {
            navbarColor = Color.parseColor(getShopResponse().getInfo().getParams().getNavbar_color());
        }
        return navbarColor;
    }

    public ColorDrawable getActionBarBackground() {

        ColorDrawable cd = new ColorDrawable(getActionBarBackgroundColor());
        return cd;
    }

    /**
     * Plain mean of the RGB bytes, ignoring alpha, in the range 0–255. For 0xFF336699 it gives (51
     * + 102 + 153) / 3 = 102.
     */
    public int getAvgColorByte(int color) {
        int blue = color & 0xFF;
        int green = (color >> 8) & 0xFF;
        int red = (color >> 16) & 0xFF;
        return (red + green + blue) / 3;
    }

    /**
     * Adds offset to each RGB byte, clamps each to 0–255 and forces alpha to 0xFF whatever the
     * input alpha was. For example, 0xFF336699 with -48 gives 3, 54, 105, which is 0xFF033669;
     * 0xFFF0F0F0 with +64 clamps to 0xFFFFFFFF.
     */
    public int getOffsetColor(int color, int offset) {
        int colorAlpha = 0xFF;
        int blue = color & 0xFF;
        int green = (color >> 8) & 0xFF;
        int red = (color >> 16) & 0xFF;
        red += offset;
        green += offset;
        blue += offset;
        if (red > 255) {
            red = 255;
        }
        if (green > 255) {
            green = 255;
        }
        if (blue > 255) {
            blue = 255;
        }

        if (red < 0) {
            red = 0;
        }
        if (green < 0) {
            green = 0;
        }
        if (blue < 0) {
            blue = 0;
        }

        // Packs alpha, red, green and blue into the ARGB int one byte at a time.
        colorAlpha = (colorAlpha << 8) + red;
        colorAlpha = (colorAlpha << 8) + green;
        return (colorAlpha << 8) + blue;
    }

    public void updateActionBarColors() {

        actionBar.setBackgroundDrawable(getActionBarBackground());

        int iNavbarColor=Color.WHITE;
        ShopResponse shopResponse=getShopResponse();
        if (shopResponse!=null && shopResponse.getInfo()!=null && shopResponse.getInfo().getParams()!=null && shopResponse.getInfo().getParams().getNavbar_color()!=null) {
            ShopResponse.ShopInfo shopInfo = shopResponse.getInfo();
            ShopResponse.ShopInfo.Params params = shopInfo.getParams();
            String navbarColor = params.getNavbar_color();
            iNavbarColor=Color.parseColor(navbarColor);
        }

        // This last setBackgroundDrawable is the one that stays: the navbar colour, or white when
        // none is set.
        actionBar.setBackgroundDrawable(new ColorDrawable(iNavbarColor));
    }

    public void goBack() {
        this.onBackPressed();

    }

    /**
     * Starts from an empty basket so that loadBasketFromPreferences has an instance to parse with.
     * If nothing is stored under the sid, the basket stays empty.
     */
    public void createBasketData() {
        basketData = new BasketData();
        loadBasketFromPreferences();
    }

    public void loadBasketFromPreferences() {
        // Requires basketData to be non-null and sid to be set. The result of fromJsonString
        // replaces the current basket.
        String json = preferences.getBasket(getSid());
        if (json != null)
            basketData = basketData.fromJsonString(json);
    }

    public void saveBasketToPreferences() {
        // Does nothing when either the basket or the preferences object is missing.
        if (basketData != null && preferences != null) {
            String json = basketData.getJsonString();
            preferences.setBasket(getSid(), json);
        }
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    public ShopResponse getShopResponse() {
        return shopResponse;
    }

    public void setShopResponse(ShopResponse shopResponse) {
        this.shopResponse = shopResponse;
    }

    public BasketData getBasketData() {
        return basketData;
    }

    public void setBasketData(BasketData basketData) {
        this.basketData = basketData;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when some view has focus, because the window token comes from
        // that view.
        if(getCurrentFocus()!= null)
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Requires shopResponse with info and params. The currency code names a string resource, and
     * the leading space lets the result be appended directly to a number.
     */
    public String _getCurrentCurrency() {
        String curr = getShopResponse().getInfo().getParams().getDefault_currency();
        return " " + ru.lanvivan.vvvshop.other.FlipcatUtils.getResourceStringByName(this, curr);
    }

    public ImageCache<String, Bitmap> getImageCache() {
        return imageCache;
    }

    public void setImageCache(ImageCache<String, Bitmap> imageCache) {
        this.imageCache = imageCache;
    }

    /**
     * Returns null for null input. For example, "12.00" and "12.0" become "12", "12.5" becomes
     * "12.50", and "12" stays as it is. Locale.US fixes the dot as the decimal separator, and a
     * dotted string that is not a number makes Float.parseFloat throw NumberFormatException.
     */
    public String getPriceString(String s, boolean showCur) {
        if (s == null)
            return null;
        String currency = "";
        if (showCur) {
            currency = _getCurrentCurrency();
        }
        // Zero fractions are dropped, other fractions are shown with two decimals
        if (s.endsWith(".00") || s.endsWith(".0"))
            return s.replaceFirst("\\.\\d+$", "") + currency;
        if (s.contains("."))
            return String.format(Locale.US, "%.2f", Float.parseFloat(s)) + currency;
        return s + currency;
    }

    /**
     * Same as getPriceString(s, true), so the currency suffix is included.
     */
    public String getPriceString(String s) {
        return getPriceString(s, true);
    }

    /**
     * Base screens are never in city mode. Subclasses may override this, which changes how
     * updateActionBar treats the pda button.
     */
    public boolean isCityMode() {
        return false;
    }

    public void setHistoryResponse(HistoryResponse historyResponse) {
        this.historyResponse = historyResponse;
    }

    public HistoryResponse getHistoryResponse() {
        return historyResponse;
    }

    /**
     * Replaces the drawable's RGB with fixed values while keeping its alpha. In the 4x5 colour
     * matrix every RGB coefficient is 0 and only the offset column is set, while the alpha row
     * passes alpha through unchanged.
     */
    public static void setColorDrawable(Drawable drawable, int color) {

        int red = (0x00ff0000 & color) / 65535;
        int green = (0x0000ff00 & color) / 255;
        int blue = (0x000000ff & color);

        float[] colorTransform = {0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0, 0, blue, 0, 0, 0, 1, 0};

        ColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);

        drawable.setColorFilter(colorFilter);
    }

}
