/*
 * Shows a company "about" screen. onCreateView inflates the layout, records the screen name, sets
 * up the shared image loader and the action bar. onStart either runs an AboutTask to fetch the
 * data or, if a response is already held, redraws from it at once. updateViews fills the
 * description, logo and contact rows, underlines each non-empty link and wires clicks that open a
 * browser, the dialer or an email chooser. With no response it shows a problem dialog. The public
 * setters let outside code, such as the task and receiver that are handed this fragment, supply
 * the response, an error text or the loading view.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import igor.shutrov.LoadingView;

import java.io.File;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.DetectLastScreen;
import ru.lanvivan.vvvshop.net.about.AboutReceiver;
import ru.lanvivan.vvvshop.net.about.AboutResponse;
import ru.lanvivan.vvvshop.net.about.AboutTask;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

public class AboutFragment extends DetailFragment {

    /**
     * Root of the inflated layout. updateViews finds its children through it, so updateViews must
     * not run before onCreateView has set it.
     */
    private View view;
    private ActionBar actionBar;
    private LoadingView waitLoadingView;
    /**
     * Stays null until setAboutResponse is called. onStart uses that null to decide whether a
     * fetch is needed, and updateViews uses it to pick between filling the screen and showing a
     * problem dialog.
     */
    private AboutResponse aboutResponse;
    public ImageLoader imageLoader;
    private TextView DescCompanyTextView;
    private TextView sendMessageTextView;
    private TextView addCompanyTextView;
    private TextView ContactUs;
    private TextView urlTextView;


    /**
     * Message for the problem dialog in updateViews. When it is still null, the generic
     * AboutProblem string is shown instead.
     */
    private String error;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        // Stores "About" in the DetectLastScreen singleton as the screen most recently opened.
        DetectLastScreen.getInstance().setLastScreen("About");

        view = inflater.inflate(R.layout.about_fragment_agregator, container, false);

        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);
        initImageLoader();
        initActionBar();

        return view;
    }

    /**
     * Builds a two-entry list dialog. Index 0 dials the public phone, and index 1 reaches openSite
     * only when the response exists and getUrl returns a non-empty string.
     */
    private void addCompany() {
        final CharSequence[] items = {getResources().getString(R.string.call_developers), getResources().getString(R.string.move_to_site)};
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        callPhone();
                        break;
                    }
                    case 1: {
                        if (aboutResponse != null &&
                                aboutResponse.getUrl() != null &&
                                aboutResponse.getUrl().length() > 0) {
                            openSite(2);
                        }
                        break;
                    }
                }
            }
        });
        AlertDialog alert = adb.create();
        // Lets a tap outside the list close the dialog without choosing an entry.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }


    private void openSite(int type) {
        Intent browserIntent = null;

        if(type == 1){
            String websiteString = aboutResponse.getInfo().getSiteUrl();
            if(!websiteString.startsWith("http://") && !websiteString.startsWith("https://"))
                websiteString = "http://" + websiteString;
            if(websiteString != null)
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteString));
        }

        if(type == 0){
            String websiteString = aboutResponse.getInfo().getAddCompanyUrl();
            if(!websiteString.startsWith("http://") && !websiteString.startsWith("https://"))
                websiteString = "http://" + websiteString;
            if(websiteString != null)
                try {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteString));
                } catch (Exception e) {
                }
        }
        startActivity(browserIntent);
    }

    /**
     * ACTION_CALL places the call directly rather than only opening the dialer, which on Android
     * needs the CALL_PHONE permission. A public phone of "123" gives the URI "tel:123".
     */
    private void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + aboutResponse.getInfo().getPublicPhone()));
        startActivity(intent);
    }

    /**
     * Sends to the single public email address as the recipient. The chooser, titled from
     * send_message_email, lets the user pick which app sends it.
     */
    private void sendMessageDevelopers() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { aboutResponse.getInfo().getPublicEmail() });
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_message_email)));
    }


    /**
     * Configures the process-wide ImageLoader: 10 download threads at priority NORM_PRIORITY - 2
     * (5 - 2 = 3), a 2 * 1024 * 1024 = 2 MiB frequency-limited memory cache, a 15000 ms connect
     * and 60000 ms read timeout, and an unlimited disc cache. By default, images are cached both
     * in memory and on disc.
     */
    public void initImageLoader(){
//        imageloader init
        File root = getActivity().getFilesDir();
        File imgRootFile = new File(root + "flipcat/images/");
        // Creates the cache directory and any missing parents, so the disc cache has a place to
        // write.
        imgRootFile.mkdirs();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(10)
                .defaultDisplayImageOptions(options)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .imageDownloader(new BaseImageDownloader(getActivity(), 15000, 60000))
                .discCache(new UnlimitedDiscCache(imgRootFile))
                .build();

        // ImageLoader.getInstance returns a shared singleton, so init applies this configuration
        // to every user of that instance, not only to this fragment.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Shows the title and home icon, makes home clickable, sets the About title and icon, and
     * turns off any custom action bar view.
     */
    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.about);
        SetTitleColor((FlipcatActivity) getSherlockActivity());
        actionBar.setIcon(R.drawable.ic_buter2);
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches only when nothing is held yet. Coming back to a fragment that already has a
        // response reuses it and sends no new request.
        if (getAboutResponse() == null) {
            startAboutTask();
        } else {
            updateViews();
        }
    }

    private void startAboutTask() {
        // Each call builds a new receiver and task, both given the activity and this fragment, and
        // starts the task at once.
        AboutReceiver receiver = new AboutReceiver(getActivity(), this);
        AboutTask aboutTask = new AboutTask(getActivity(), this, receiver, R.string.loading);
        aboutTask.execute();
    }

    private void SpanTxt(String s1, TextView s2) {
        Spannable text = new SpannableString(s1);
        text.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s2.setText(text);

    }


    @Override
    public void updateViews() {
        if (aboutResponse != null) {

            String logoUrl = aboutResponse.getInfo().getLogotypeUrl();
            // Looked up through the activity rather than this fragment's view, so the logo
            // ImageView may sit anywhere in the activity's hierarchy.
            ImageView logo = (ImageView) getSherlockActivity().findViewById(R.id.itemImageViewLogotype);
            FlipcatModel.getInstance().displayImage(logoUrl, logo);

            TextView textViewDescCompany = (TextView) view.findViewById(R.id.textViewDescCompany);
            textViewDescCompany.setText(aboutResponse.getInfo().getDescCompany());

            TextView textViewURLCompany = (TextView) view.findViewById(R.id.textViewURLCompany);
            String UrlComp = aboutResponse.getInfo().getAddCompanyUrl();

            // Each contact row is underlined and made clickable only when its value is non-null
            // and non-empty. Otherwise the TextView keeps whatever the layout gave it and has no
            // click handler.
            if (UrlComp!=null && !UrlComp.isEmpty()) {
                SpanTxt(UrlComp, textViewURLCompany);
                textViewURLCompany.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The response is checked again at click time because the field can be
                        // replaced through setAboutResponse after this listener was bound.
                        if (aboutResponse != null &&
                                aboutResponse.getInfo().getAddCompanyUrl() != null &&
                                aboutResponse.getInfo().getAddCompanyUrl().length() > 0) {
                            openSite(0);
                        }

                    }
                });
            }

            TextView public_email = (TextView) view.findViewById(R.id.textViewPubEmail);
            String mail = aboutResponse.getInfo().getPublicEmail();
            if (mail!=null && !mail.isEmpty()) {
                SpanTxt(mail, public_email);
                public_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (aboutResponse != null) {
                            sendMessageDevelopers();
                        }

                    }
                });
            }



            TextView public_phone = (TextView) view.findViewById(R.id.textViewPubPhone);
            String phone = aboutResponse.getInfo().getPublicPhone();
            if (phone!=null && !phone.isEmpty()) {
                SpanTxt(phone, public_phone);
                public_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (aboutResponse != null) {
                            callPhone();
                        }

                    }
                });
            }

            TextView url_siye_TextView = (TextView) view.findViewById(R.id.url_siye_TextView);
            if (aboutResponse.getInfo().getSiteUrl() != null && !aboutResponse.getInfo().getSiteUrl().isEmpty()) {
                SpanTxt(aboutResponse.getInfo().getSiteUrl(), url_siye_TextView);
                url_siye_TextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (aboutResponse != null &&
                                aboutResponse.getInfo().getSiteUrl() != null &&
                                !aboutResponse.getInfo().getSiteUrl().isEmpty())
                        {
                            openSite(1);
                        }
                    }
                });
            }

            // A flag of 0 hides both the developer image and the developer text. Any other value
            // leaves them as the layout shows them.
            if (aboutResponse.getInfo().getIsShowCopyrightInfo() == 0) {
                ImageView iv = (ImageView) view.findViewById(R.id.imageViewDCity);
                iv.setVisibility(View.GONE);
                TextView tw = (TextView) view.findViewById(R.id.textViewDevDCity);
                tw.setVisibility(View.GONE);
            }

        } else{
            // Reached when no response is held. A specific message given through setError takes
            // priority over the generic one.
            if (error==null){
                CreateDialog(getString(R.string.problem), getString(R.string.AboutProblem));
            } else{
                CreateDialog(getString(R.string.problem), error);
            }

        }
    }

    /**
     * Exposes the spinner created in onCreateView so other code can show or hide it while a
     * request runs.
     */
    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }

    public void setWaitLoadingView(LoadingView waitLoadingView) {
        this.waitLoadingView = waitLoadingView;
    }


    /**
     * Returns null until a response has been supplied, which is how onStart tells a first visit
     * from a return.
     */
    public AboutResponse getAboutResponse() {
        return aboutResponse;
    }

    public void setAboutResponse(AboutResponse aboutResponse) {
        this.aboutResponse = aboutResponse;
    }


    /**
     * Only affects the dialog shown by a later updateViews call that finds no response.
     */
    public void setError(String error) {
        this.error = error;
    }
}
