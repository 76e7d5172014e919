/*
 * Password reset screen: the e-mail field is prefilled with the stored registration e-mail.
 * ClickButtonRestore checks the address and starts RPTask with it, and an RPReceiver given this
 * fragment leads to updateViews. updateViews shows success and goes back when a response was set,
 * and shows the error otherwise.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.evtato.android.commons.auth.Params;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.RestorePsw.RPReceiver;
import ru.lanvivan.vvvshop.net.RestorePsw.RPResponse;
import ru.lanvivan.vvvshop.net.RestorePsw.RPTask;
import ru.lanvivan.vvvshop.other.Preferences;

/**
 * Password reset: the server sends a new password to the given e-mail.
 */
public class RestorePswFrag extends DetailFragment {

    private View view;
    private EditText emailEditText;
    private RPResponse response;
    private String error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.restore_psw_fragment, container, false);

        emailEditText = (EditText) view.findViewById(R.id.editTextEmailReg);
        // Prefilled from the preferences, so a registered user usually only has to press send.
        emailEditText.setText(new Preferences(getActivity(), null).getRegEmail());

        Button sendButton = (Button) view.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickButtonRestore();
            }
        });

        initBackActionBar(getString(R.string.PrivateCabinetRus));

        return view;
    }


    public void ClickButtonRestore() {
        HideKeyboard();
        String email = emailEditText.getText().toString();
        // CheckEmail rejects null and anything that does not match Patterns.EMAIL_ADDRESS, so text
        // with no @ or no domain part never reaches the server.
        if (!CheckEmail(email)) {
            CreateDialog(getString(R.string.Error), getString(R.string.EmailInvalid));
        } else {
            RPReceiver<RPResponse> receiver = new RPReceiver<RPResponse>(getActivity(), this);
            RPTask task = new RPTask(getActivity(), receiver, R.string.loading, email);
            // The task takes no parameters, so it is given an empty array.
            task.execute(new Params[0]);
        }
    }

    public void setResponse(RPResponse response) {
        this.response = response;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public void updateViews() {
        // The request may finish after the fragment has left its activity; in that case nothing is
        // shown.
        if (getActivity() == null) {
            return;
        }
        // A non-null response counts as success: a confirmation dialog is shown and the screen
        // goes back.
        if (response != null) {
            CreateDialog(getString(R.string.message), getString(R.string.success));
            getSherlockActivity().onBackPressed();
        } else {
            // Shows the error text set on the fragment when there is one, and R.string.FailRequest
            // otherwise.
            CreateDialog(getString(R.string.problem), error != null ? error : getString(R.string.FailRequest));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for any options item, before the item is checked.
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
