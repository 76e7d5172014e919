/*
 * Runs the registration screen in two phases that share the fields and preferences of this
 * fragment. A button tap checks the email and the two password fields, then starts a registration
 * task whose receiver is given this fragment. Once a registration response is stored, updateViews
 * saves the credentials, marks the user as registered and starts an authentication task;
 * updateViews then reports the login result. The stored registration flag and regSuccess tell the
 * two phases apart. Separately, a Volley request fetches the terms-of-use link, which opens in a
 * browser when its label is tapped.
 */
package ru.lanvivan.vvvshop.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evtato.android.commons.auth.Params;

import org.json.JSONObject;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.DetectLastScreen;
import ru.lanvivan.vvvshop.net.Authentification.AuthTask;
import ru.lanvivan.vvvshop.net.Authentification.AuthentificationReceiver;
import ru.lanvivan.vvvshop.net.Authentification.AuthentificationResponse;
import ru.lanvivan.vvvshop.net.Registration.RegReceiver;
import ru.lanvivan.vvvshop.net.Registration.RegResponse;
import ru.lanvivan.vvvshop.net.Registration.RegTask;
import ru.lanvivan.vvvshop.other.Preferences;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;
import ru.lanvivan.vvvshop.ui.fragments.RestorePswFrag;

public class RegistrationActivityFragment extends DetailFragment {
    /**
     * Static, so it is shared by every instance of this fragment, and it is replaced with a fresh
     * Preferences each time onCreateView runs.
     */
    private static Preferences pref;
    private RegResponse response;
    private ActionBar actionBar;
    private View view;
    public FlipcatActivity activity;
    private String RegEmail;
    private String RegPsw;
    private String RegPsw2;
    private String error;
    /**
     * Set to 1 only after the authentication task starts; the registered-user branch of
     * updateViews shows a result only when it is 1.
     */
    private int regSuccess = 0;
    private TextView tvTOU;
    private RequestQueue queue;
    private JsonObjectRequest stringRequest;
    //проверка прошла ли авторизация после регистрации
    AuthentificationResponse ar_response;
    private JsonObjectRequest resp;
    private String siteTOU;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        DetectLastScreen.getInstance().setLastScreen("login/registration");
        sendMetrics();
        view = inflater.inflate(R.layout.fragment_registration, container, false);

        // The host must be a FlipcatActivity, because this reference is later used for the tasks,
        // toasts and navigation calls.
        activity = (FlipcatActivity) getSherlockActivity();
        pref = new Preferences(activity, null);

        Button buttonEnter = (Button) view.findViewById(R.id.buttonRegistration);
        buttonEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickButtonEnterReg();
            }
        });

        Typeface tfRR = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"); //установка шрифта

        EditText editTextEmailReg = (EditText) view.findViewById(R.id.editTextEmailReg);//@+id/editTextEmailReg
        editTextEmailReg.setTypeface(tfRR);

        EditText editTextPsw = (EditText) view.findViewById(R.id.editTextPsw);
        editTextPsw.setTypeface(tfRR);

        EditText editTextPsw2 = (EditText) view.findViewById(R.id.editTextPsw2);
        editTextPsw2.setTypeface(tfRR);

        tvTOU = (TextView) view.findViewById(R.id.tvTOU);
        tvTOU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the link has loaded, it opens in a browser. Otherwise any pending "tou"
                // request is cancelled before a new fetch starts, so repeated taps leave only one
                // request in the queue.
                if(siteTOU != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(siteTOU));
                    startActivity(i);

                } else if(queue != null) {
                    queue.cancelAll("tou");
                    getTOU();
                }
            }
        });

        view.findViewById(R.id.tvRestorePsw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openFragment(new RestorePswFrag());
            }
        });

        getTOU();
        initActionBar();

        return view;
    }

    private void sendMetrics() {

    }

    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.RegistrButText);
        actionBar.setIcon(R.drawable.ic_back);
        SetTitleColor((FlipcatActivity) getSherlockActivity());
        actionBar.setDisplayShowCustomEnabled(false);

    }

    /**
     * The checks run in order: email format, then empty fields, then whether the passwords match.
     * The empty-email test is reached only if CheckEmail accepted the text. For example, a valid
     * email with passwords "abc" and "abd" shows the DiffField dialog and starts no task.
     */
    public void ClickButtonEnterReg() {
        HideKeyboard();

        EditText email = (EditText) view.findViewById(R.id.editTextEmailReg);
        EditText psw = (EditText) view.findViewById(R.id.editTextPsw);
        EditText psw2 = (EditText) view.findViewById(R.id.editTextPsw2);

        RegEmail = email.getText().toString();
        if (CheckEmail(RegEmail) == false) {
            CreateDialog(getString(R.string.Error), getString(R.string.EmailInvalid));
        } else {
            RegPsw = psw.getText().toString();
            RegPsw2 = psw2.getText().toString();

            if (RegEmail.equals("") || RegPsw.equals("") || RegPsw2.equals("")) {
                CreateDialog(getString(R.string.Error), getString(R.string.NoFillField));
            } else {
                if (RegPsw.equals(RegPsw2)) {
                    // Only the first password goes to the server; the second serves only the match
                    // check.
                    startRegTask();

                } else {
                    CreateDialog(getString(R.string.Error), getString(R.string.DiffField));
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        HideKeyboard();
        boolean result = false;
        // Only the home item is handled, by acting as Back; any other item returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                getSherlockActivity().onBackPressed();
                result = true;
                break;
        }
        return result;
    }

    //получаем тут результат регистрации
    public void setResponse(RegResponse response) {

        this.response = response;
    }

    public void setARResponse(AuthentificationResponse response) {

        this.ar_response = response;
    }

    /*
    * получаем ссылку на пользовательское соглашение
    * */
    private void getTOU() {
        // The queue is created on first use and reused for retries; onDestroy stops it and sets it
        // to null, so a later call would build a new one.
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        stringRequest = new JsonObjectRequest(Request.Method.GET,
                "http://api.shopservice.example/api/agregate_public_info.json?owner=vvvshop",
                null,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null && response.has("info")) {
                                JSONObject json = response.getJSONObject("info");

                                if (json.has("site_url")) {
                                    siteTOU = json.getString("site_url");
                                    siteTOU = siteTOU + "/info/agreement";
                                }
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, "Ошибка загрузки Пользовательского соглашения", Toast.LENGTH_SHORT).show();
                    }
                });

        // This tag is what the label's click handler uses to cancel a pending request.
        stringRequest.setTag("tou");
        queue.add(stringRequest);
    }

    @Override
    public void updateViews() {
        // A false flag means this device has not recorded a registration, so response is read as
        // the registration result.
        if (pref.getRegUser()== false) {
            if (response != null) {
                // The credentials are stored and the flag is set before the login task starts. As
                // a result, the next updateViews call takes the other branch and reads
                // ar_response.
                pref.setRegEmail(RegEmail);
                pref.setPSW(RegPsw);
                pref.setRegUser(true);

                startAuthTask();

                //вот начинается проверка авторизации было ли прошло
                regSuccess = 1;


            } else {
                if (error == null) {
                    CreateDialog(getString(R.string.problem), getString(R.string.RegProblem));

                } else {
                    CreateDialog(getString(R.string.problem), error);

                }
            }
        } else {
            // If the user was already marked as registered but this instance never started a
            // login, regSuccess is 0 and nothing is shown.
            if (regSuccess == 1) {
                //проверяем статуса выполнения авторизации в методе обработчки.. ар
                if (ar_response != null) {
                    CreateDialog(getString(R.string.message), getString(R.string.SuccessRegEndAuth));
                    activity.Prepare_Options_Menu();
                    activity.selectItem(4);

                } else {
                    if (error == null) {
                        CreateDialog(getString(R.string.problem), getString(R.string.AuthProblem));

                    } else {
                        CreateDialog(getString(R.string.problem), error);

                    }
                }
            }
        }
    }

    public void setError(String error) {
        this.error = error;
    }

    private void startRegTask() {
        RegReceiver receiver = new RegReceiver(activity, this);
        RegTask rTask = new RegTask(activity, receiver, R.string.loading, RegEmail, RegPsw);
        // No parameters are passed to the task itself; the email and password go in through its
        // constructor.
        rTask.execute(new Params[0]);
    }

    private void startAuthTask() {
        AuthentificationReceiver receiver = new AuthentificationReceiver(activity, this);
        AuthTask aTask = new AuthTask(activity, receiver, R.string.loading, RegEmail, RegPsw);
        aTask.execute(new Params[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue is stopped and released when the fragment is destroyed.
        if (queue != null) {
            queue.stop();
            queue = null;
        }
    }
}
