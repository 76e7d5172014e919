/*
 * Screen for changing the registered user's password: it shows the stored e-mail, checks the three
 * password fields and starts ChangePswTask with the e-mail, the new password and the current one.
 * The result comes back through a ChangePswReceiver that is given this fragment. updateViews then
 * reads chpr_response and error, and saves the new password locally only when a response is
 * present.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.evtato.android.commons.auth.Params;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.ChangePsw.ChangePswReceiver;
import ru.lanvivan.vvvshop.net.ChangePsw.ChangePswResponse;
import ru.lanvivan.vvvshop.net.ChangePsw.ChangePswTask;
import ru.lanvivan.vvvshop.other.Preferences;

/**
 * Change of the registered user's password: current password and the new one twice.
 */
public class ChangePswFragment extends DetailFragment {

    private View view;
    private Preferences pref;
    private ChangePswResponse chpr_response;
    private String error;
    private String email;
    /**
     * Kept between the click and updateViews, so that the accepted password can be stored with
     * pref.setPSW.
     */
    private String newPsw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.change_psw_fragment, container, false);

        pref = new Preferences(getActivity(), null);
        // Read once when the view is built; the same value is shown and sent with the request.
        email = pref.getRegEmail();
        ((TextView) view.findViewById(R.id.textViewCurMail)).setText(email);

        Button buttonChangePsw = (Button) view.findViewById(R.id.buttonChangePsw);
        buttonChangePsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickButtonChangePsw();
            }
        });

        initBackActionBar(getString(R.string.PrivateCabinetRus));

        return view;
    }


    public void ClickButtonChangePsw() {
        HideKeyboard();

        String curPsw = ((EditText) view.findViewById(R.id.editTextEnterCurPsw)).getText().toString();
        String psw = ((EditText) view.findViewById(R.id.editTextPsw)).getText().toString();
        String psw2 = ((EditText) view.findViewById(R.id.editTextPsw2)).getText().toString();

        // All three fields are required. The check is equals(""), so a field holding only spaces
        // counts as filled.
        if (curPsw.equals("") || psw.equals("") || psw2.equals("")) {
            CreateDialog(getString(R.string.Error), getString(R.string.NoFillField));
        } else if (!psw.equals(psw2)) {
            CreateDialog(getString(R.string.Error), getString(R.string.DiffField));
        } else {
            newPsw = psw;
            startChangePswTask(curPsw);
        }
    }

    private void startChangePswTask(String curPsw) {
        ChangePswReceiver<ChangePswResponse> receiver = new ChangePswReceiver<ChangePswResponse>(getActivity(), this);
        ChangePswTask task = new ChangePswTask(getActivity(), receiver, R.string.loading, email, newPsw, curPsw);
        // The task takes no parameters, so it is given an empty array.
        task.execute(new Params[0]);
    }

    public void setCHPR_Response(ChangePswResponse response) {
        this.chpr_response = response;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public void updateViews() {
        // The request may end after the fragment has left its activity; in that case nothing is
        // shown.
        if (getActivity() == null) {
            return;
        }
        // A non-null response means success, so only then is the new password saved and the screen
        // left.
        if (chpr_response != null) {
            pref.setPSW(newPsw);
            CreateDialog(getString(R.string.message), getString(R.string.success));
            getSherlockActivity().onBackPressed();
        } else {
            // The error text set on the fragment is shown when there is one, and
            // R.string.FailRequest otherwise.
            CreateDialog(getString(R.string.problem), error != null ? error : getString(R.string.FailRequest));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for any item, before the item is checked.
        HideKeyboard();
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getSherlockActivity().onBackPressed();
                handled = true;
                break;
        }
        // Items other than home return false, so other handlers still get them.
        return handled;
    }
}
