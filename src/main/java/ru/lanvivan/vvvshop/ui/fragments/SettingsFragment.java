/*
 * Personal cabinet screen: it shows the bonus points balance, the registered e-mail address and
 * three notification switches (push, SMS, e-mail), with buttons to change the password and to log
 * out. onStart starts a SettingsTask that loads the current settings. Each switch click records
 * which request is pending in flagPushFavoriteClick and then starts its own task. Every task gets
 * a receiver bound to this fragment, and updateViews uses the flag to choose which stored response
 * to check. The host must be a FlipcatActivity.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Watson;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.ChangePsw.ChangePswResponse;
import ru.lanvivan.vvvshop.net.EmailNotify.EmailReceiver;
import ru.lanvivan.vvvshop.net.EmailNotify.EmailResponse;
import ru.lanvivan.vvvshop.net.EmailNotify.EmailTask;
import ru.lanvivan.vvvshop.net.PushNotify.PushReceiver;
import ru.lanvivan.vvvshop.net.PushNotify.PushResponse;
import ru.lanvivan.vvvshop.net.PushNotify.PushTask;
import ru.lanvivan.vvvshop.net.SmsNotify.SmsReceiver;
import ru.lanvivan.vvvshop.net.SmsNotify.SmsResponse;
import ru.lanvivan.vvvshop.net.SmsNotify.SmsTask;
import ru.lanvivan.vvvshop.net.settings.SettingsReceiver;
import ru.lanvivan.vvvshop.net.settings.SettingsResponse;
import ru.lanvivan.vvvshop.net.settings.SettingsTask;
import ru.lanvivan.vvvshop.other.Preferences;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

public class SettingsFragment extends DetailFragment implements Watson.OnPrepareOptionsMenuListener {

    private View view;
    private CheckBox pushFavorite;
    private TextView favoriteDescription;
    private ActionBar actionBar;
    private SettingsResponse response;
    private TextView tvBonusAmount;
    private CheckBox smsCheckBox;
    private CheckBox emailCheckBox;
    /**
     * Static, so it is shared by all instances; each onCreateView replaces it with a new
     * Preferences for the current activity.
     */
    private static Preferences pref;
    private TextView title,favorite,tvHistory;
    PushResponse push_response;
    SmsResponse sms_response;
    EmailResponse email_response;
    /**
     * Tells updateViews which request it is handling: 0 is the settings load, 2 is push, 3 is SMS
     * and 4 is e-mail. updateViews resets it to 0 after every case.
     */
    private int flagPushFavoriteClick=0;
    private int flagButSaveClick=0;
    private String error;
    /**
     * Assigned later in onCreateView than the click listeners that use it; this works because no
     * click can arrive before the view is returned.
     */
    public FlipcatActivity activity;
    private EditText cur_psw;
    private ChangePswResponse chpr_response;
    private String CurPsw;
    private String NewPsw;
    private String RepNewPsw;
    private String E_mail;
    private String siteTOU;
    private JsonObjectRequest stringRequest;
    private RequestQueue queue;

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);


        view = inflater.inflate(R.layout.settings_fragment, container, false);
        final Typeface tfRR = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
        final Typeface tfRB = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Bold.ttf");


        title = (TextView) view.findViewById(R.id.titleTextView);
        title.setTypeface(tfRB);
        favorite = (TextView) view.findViewById(R.id.favoriteTextView);
        tvBonusAmount = (TextView) view.findViewById(R.id.tvBonusAmount);
        tvHistory= (TextView) view.findViewById(R.id.tvHistory);
        tvHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openFragment(new HistoryBonusFragment());
            }
        });
        favorite.setTypeface(tfRR);

        pushFavorite = (CheckBox) view.findViewById(R.id.favoriteCheckBox);

        // The flag is set before the task starts, so the update after the task sees case 2 and
        // checks push_response. The new checked state is the value sent.
        pushFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pushFavorite.isChecked()){
                }
                flagPushFavoriteClick=2;
                startPushTaskNotify(pushFavorite.isChecked());
            }
        });

        smsCheckBox = (CheckBox) view.findViewById(R.id.checkBoxSMS);

        // Same pattern as the push switch, using case 3 and sms_response.
        smsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(smsCheckBox.isChecked()){
                }
                flagPushFavoriteClick=3;
                startSmsTaskNotify(smsCheckBox.isChecked());
            }
        });

        emailCheckBox = (CheckBox) view.findViewById(R.id.checkBoxEmail);

        // Same pattern again, using case 4 and email_response.
        emailCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(emailCheckBox.isChecked()){
                }
                flagPushFavoriteClick=4;
                startEmailTaskNotify(emailCheckBox.isChecked());
            }
        });

       // Throws ClassCastException if the host is not a FlipcatActivity.
       activity = (FlipcatActivity) getSherlockActivity();


        pref = new Preferences(activity, null);
           cur_psw = (EditText) view.findViewById(R.id.editTextEnterCurPsw);

        // Shows the registered address stored in preferences.
        final String mail = pref.getRegEmail();
        final TextView CurEmail=(TextView) view.findViewById(R.id.textViewCurMail);
        CurEmail.setText(mail);

        Button button_ChangePsw = (Button) view.findViewById(R.id.buttonChangePsw);
        button_ChangePsw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickButtonChangePsw();
            }
        });
        Button button_Exit = (Button) view.findViewById(R.id.buttonExit);
        button_Exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickButtonExit();
            }          
        });

      initActionBar();

            return view;
    }

    /**
     * The registered-user flag is cleared first. Then a success dialog appears, the activity
     * rebuilds its options menu and selects item 4.
     */
    public void ClickButtonExit()
    {
        HideKeyboard();
        pref.setRegUser(false);
        CreateDialog(getString(R.string.success), getString(R.string.TextQuit));
        activity.Prepare_Options_Menu();
        activity.selectItem(4);
    }

      /**
       * Hides the keyboard before the password screen replaces this one.
       */
      public void ClickButtonChangePsw()
    {
        HideKeyboard();
        final ChangePswFragment rpFragment = new ChangePswFragment();

        activity.openFragment(rpFragment);
    }

    /**
     * Runs a SettingsTask (not PushTask) and passes false. It is called from onStart while the
     * flag is normally 0, so updateViews treats the result as the initial load and syncs all three
     * switches.
     */
    private void startPushTask(boolean isChecked) {
        final SettingsReceiver<SettingsResponse> receiver =
                new SettingsReceiver<SettingsResponse>(getActivity(), this);
        final SettingsTask settingPushTask = new SettingsTask(getActivity(), receiver, R.string.save_settings, isChecked);
        settingPushTask.execute();
    }

    /**
     * Each of the three notify methods builds a fresh receiver bound to this fragment and a
     * single-use task with the save_settings string and the requested state.
     */
    private void startPushTaskNotify(boolean isChecked) {
        final PushReceiver<PushResponse> receiver =
                new PushReceiver<PushResponse>(getActivity(), this);
        final PushTask pushTask = new PushTask(getActivity(), receiver, R.string.save_settings, isChecked);
        pushTask.execute();
    }

    private void startSmsTaskNotify(boolean isChecked) {
        final SmsReceiver<SmsResponse> receiver =
                new SmsReceiver<SmsResponse>(getActivity(), this);
        final SmsTask smsTask = new SmsTask(getActivity(), receiver, R.string.save_settings, isChecked);
        smsTask.execute();
    }

    private void startEmailTaskNotify(boolean isChecked) {
        final EmailReceiver<EmailResponse> receiver =
                new EmailReceiver<EmailResponse>(getActivity(), this);
        final EmailTask emailTask = new EmailTask(getActivity(), receiver, R.string.save_settings, isChecked);
        emailTask.execute();
    }

    /**
     * Sets the cabinet title and its color, swaps in a custom icon and turns off any custom
     * action-bar view left by an earlier screen.
     */
    private void initActionBar() {
        //get action bar and initialize
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.PrivateCabinetRus);
        SetTitleColor((FlipcatActivity) getSherlockActivity());
        actionBar.setIcon(R.drawable.ic_buter2);
        actionBar.setDisplayShowCustomEnabled(false);
    }

    /**
     * Runs on every start, so returning to this screen reloads the settings from the server.
     */
    @Override
    public void onStart() {
        HideKeyboard();
        super.onStart();
        startPushTask(false);
            }

    /**
     * The stored responses are read by updateViews; each setter only replaces the reference.
     */
    public SettingsResponse getResponse(){
        return response;
    }

    public void setResponse(SettingsResponse response){
        this.response = response;
    }
    public void setPushResponse(PushResponse response){
        this.push_response = response;
    }

    public void setSmsResponse(SmsResponse response){
        this.sms_response = response;
    }

    public void setEmailResponse(EmailResponse response){
        this.email_response = response;
    }

    /**
     * The points balance is shown only when both the response and its count are non-null.
     * setChecked fires no OnClickListener, so syncing the switches here starts no new task.
     * Example: after an SMS click the flag is 3; if sms_response is null, a FailRequest dialog
     * appears and the flag returns to 0. A flag of 1 matches no case.
     */
    @Override
    public void updateViews() {
        if (response != null && response.getLoyalty_client_points_count() != null) {
            tvBonusAmount.setText(response.getLoyalty_client_points_count().toString());
        }
        switch(flagPushFavoriteClick) {

            case 0:
                if ((response != null)) {
                    // An allow value of 1 checks the switch; any other value clears it.
                    if (response.get_push_allow() == 1)
                        pushFavorite.setChecked(true);
                    else {
                        pushFavorite.setChecked(false);
                    }
                    if (response.get_sms_allow() == 1)
                        smsCheckBox.setChecked(true);
                    else {
                        smsCheckBox.setChecked(false);
                    }
                    if (response.get_email_allow() == 1)
                        emailCheckBox.setChecked(true);
                    else {
                        emailCheckBox.setChecked(false);
                    }
                } else
                    CreateDialog(getString(R.string.error), getString(R.string.FailRequest));
                flagPushFavoriteClick = 0;
                break;

            case 2:
                if ((push_response == null)) {
                    CreateDialog(getString(R.string.error), getString(R.string.FailRequest));
                }
                flagPushFavoriteClick = 0;
                break;

            case 3:
                if ((sms_response == null)) {
                    CreateDialog(getString(R.string.error), getString(R.string.FailRequest));
                }
                flagPushFavoriteClick = 0;
                break;

            case 4:
                if ((email_response == null)) {
                    CreateDialog(getString(R.string.error), getString(R.string.FailRequest));
                }
                flagPushFavoriteClick = 0;
                break;
        }

    }

    /**
     * Each call creates a new Volley queue and sends a GET request for JSON. On success,
     * info.site_url followed by /info/agreement is stored in siteTOU; if either key is missing,
     * siteTOU keeps its old value. Parse exceptions are only printed. Network errors show a short
     * toast.
     */
    public void getPoints() {
        queue = Volley.newRequestQueue(getActivity());

        stringRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, "http://api.example/api/agregate_public_info.json?owner=shop", null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                if (response.has("info")) {
                                    JSONObject res = response.getJSONObject("info");
                                    if (res.has("site_url")) {
                                        siteTOU = res.getString("site_url");
                                        siteTOU = siteTOU + "/info/agreement";
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity,"Ошибка загрузки количества баллов",Toast.LENGTH_SHORT).show();
                    }
                });


        // The tag lets a queue cancel this request with cancelAll("points").
        stringRequest.setTag("points");
        queue.add(stringRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for every menu item, including ones this method does not handle.
        HideKeyboard();
        boolean handled=false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getSherlockActivity().onBackPressed();
                handled = true;
                break;
        }

        return handled;
    }
}
