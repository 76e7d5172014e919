/*
 * Lets the user sign in to a points account with a phone number and password, see the balance, and
 * hand a chosen amount back to the host through PointsListener. initViews shows the login panel
 * and formats the phone field while it is typed. When saved credentials fill both fields, it
 * fetches the balance at once. startGetPointsTask sends the phone digits and the password with the
 * activity's session id. On success it swaps to the balance panel, keeps the response for later
 * checks and saves the credentials. The exit item clears the saved credentials, sends null to the
 * listener and shows the login panel again.
 */
package ru.ellenia.in.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.androidquery.AQuery;

import ru.ellenia.in.net.points.PointsReceiver;
import ru.ellenia.in.net.points.PointsResponse;
import ru.ellenia.in.net.points.PointsTask;
import ru.ellenia.in.ui.BasketActivity;
import ru.lanvivan.vvvshop.R;

public class PointsFragment extends BaseFragment implements View.OnTouchListener {

    private BasketActivity activity;
    private AQuery aq;

    /**
     * Receives the chosen amount as a string, or null on logout; logout calls it without a check,
     * so it must be set by then.
     */
    private PointsListener listener;
    /**
     * Set only by a successful fetch; isPointsOK compares the requested amount against its
     * balance.
     */
    private PointsResponse pointsResult;

    /**
     * Matches a leading "()" or any run of non-digits, so replacing matches with "" leaves only
     * the digits.
     */
    private static final String PHONE_CLEANER_FORMAT = "^\\(\\)|\\D+";

    public interface PointsListener {
        void usePoints(String points);
    }

    public void setListener(PointsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The exit view belongs to the activity's bar, so its listener is attached on each start
        // and this fragment's onTouch routes it through barClick.
        activity.findViewById(R.id.tv_exit).setOnTouchListener(this);
        activity.updateActionBar(true, false, false, false, false, false, false, false, false, false, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_points, null);

        aq = new AQuery(view);

        // Cached before initViews, which reads the activity's preferences and colours.
        activity = (BasketActivity) getActivity();

        initViews();
        return view;
    }

    private void logout() {
        activity.getPreferences().setPointsLogin(null);
        activity.getPreferences().setPointsPassword(null);

        listener.usePoints(null);

        initViews();
    }

    private void initViews() {

        aq.id(R.id.ll_points_login).visible();
        aq.id(R.id.ll_points_get).gone();

        aq.id(R.id.points_total).textColor(activity.getSelectColor());

        final EditText text = aq.id(R.id.points_login).getEditText();
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // A leading plus is noted before cleaning, because the cleaner drops it along with
                // the other non-digits.
                boolean startWithPlus = false;
                String sText = s.toString();
                if(sText.length()>0){
                    char firstCh = sText.charAt(0);
                    if(firstCh=='+'){
                        startWithPlus = true;
                    }
                }

                String str = s.toString().replaceAll(PHONE_CLEANER_FORMAT, "");

                String newStr = (startWithPlus)?"+":"";

                String part1 = "";
                String part2 = "";
                String part3 = "";
                String part4 = "";

                // Groups the digits as 1, 3, 3, 2 and the rest. For "+79161234567", the cleaned
                // "79161234567" gives "+7", "916", "123", "45" and "67", which join below into "+7
                // (916) 123-45-67".
                for(int i=0; i<str.length(); i++) {
                    if(i<1) {
                        newStr += str.charAt(i);
                    }
                    else if (i<4) {
                        part1 += str.charAt(i);
                    } else if (i<7) {
                        part2 += str.charAt(i);
                    } else if (i<9) {
                        part3 += str.charAt(i);
                    } else {
                        part4 += str.charAt(i);
                    }
                }

                // Each separator is added only once its group has a digit, so partial input such
                // as "7916" becomes "7 (916" with no trailing punctuation.
                if(!part1.isEmpty()) newStr += " (" + part1;
                if(!part2.isEmpty()) newStr += ") " + part2;
                if(!part3.isEmpty()) newStr += "-" + part3;
                if(!part4.isEmpty()) newStr += "-" + part4;

                // The watcher is detached while the formatted text is written back; otherwise
                // setText would trigger afterTextChanged again on its own output. The cursor is
                // then moved to the end of the new text.
                text.removeTextChangedListener(this);
                text.setText(newStr);
                text.setSelection(newStr.length());
                text.addTextChangedListener(this);
            }

        });

        // Restores the saved credentials, which are written only after a successful fetch.
        aq.id(R.id.points_login).text(activity.getPreferences().getPointsLogin());
        aq.id(R.id.points_password).text(activity.getPreferences().getPointsPassword());

        // When both fields are filled, a fetch starts immediately, so a returning user reaches the
        // balance panel once it succeeds.
        if (isFieldsOK()) {
            startGetPointsTask(aq.id(R.id.points_login).getEditText().getText().toString(), aq.id(R.id.points_password).getText().toString());
        }

        // Same pressed-state handling as the other buttons: the parent FrameLayout is tinted on
        // DOWN and restored on UP. On UP the fetch starts, or the empty-field error is shown.
        // Returning true keeps the UP event coming.
        aq.id(R.id.text_get_points).getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((FrameLayout) v.getParent()).setBackgroundColor(activity.getSelectColor());
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        ((FrameLayout) v.getParent()).setBackgroundColor(activity.getResources().getColor(R.color.back_send_order));
                        v.invalidate();

                        if (isFieldsOK()) {
                            startGetPointsTask(aq.id(R.id.points_login).getEditText().getText().toString(), aq.id(R.id.points_password).getText().toString());
                            activity.hideKeyboard();
                        } else {
                            showError();
                        }

                        break;
                }

                return true;
            }
        });

        // On UP, a valid amount is parsed, sent to the listener as a string, and the screen is
        // closed with onBackPressed. An invalid amount leaves the screen open after isPointsOK
        // shows its error.
        aq.id(R.id.text_points_use).getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((FrameLayout) v.getParent()).setBackgroundColor(activity.getSelectColor());
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        ((FrameLayout) v.getParent()).setBackgroundColor(activity.getResources().getColor(R.color.back_send_order));
                        v.invalidate();

                        if (isPointsOK()) {
                            if (listener != null) {
                                int inputCode = Integer.valueOf(aq.id(R.id.count_points).getText().toString());
                                listener.usePoints(inputCode + "");
                            }

                            activity.onBackPressed();
                        }
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Rejects an empty amount and an amount above the fetched balance, each with its own message.
     * For example, 150 against a balance of 100 gives points_error_many.
     */
    private boolean isPointsOK() {
        if (aq.id(R.id.count_points).getText().toString().isEmpty()) {
            showError(R.string.points_error_empty);
            return false;
        } else {
            int points = Integer.valueOf(aq.id(R.id.count_points).getText().toString());
            if (points > pointsResult.getPoints()) {
                showError(R.string.points_error_many);
                return false;
            }
        }

        return true;
    }

    private void startGetPointsTask(final String login, final String password) {
        // digits only, without the leading country code digit
        String login0 = login.replaceAll(PHONE_CLEANER_FORMAT, "");
        // A login with no digits shows the empty-field error instead of sending a request.
        if (login0.isEmpty()) {
            showError();
            return;
        }
        // For example, "+7 (916) 123-45-67" is cleaned to "79161234567" and sent as "9161234567".
        login0 = login0.substring(1);

        aq.id(R.id.waitLayout).visible();

        PointsReceiver<PointsResponse> receiver = new PointsReceiver<PointsResponse>(getSherlockActivity()) {
            @Override
            public void onSuccess(PointsResponse result) {

                aq.id(R.id.ll_points_login).gone();
                aq.id(R.id.ll_points_get).visible();
                aq.id(R.id.points_total).text(result.getPoints() + "");

                // The formatted login and the password are saved only here, after the fetch
                // succeeded.
                pointsResult = result;
                activity.getPreferences().setPointsLogin(login);
                activity.getPreferences().setPointsPassword(password);
            }

            @Override
            public void onFailure(String e) {
                super.onFailure(e);
            }
        };

        // The wait overlay is shown before the request and hidden when the task finishes, before
        // the base onPostExecute runs.
        PointsTask asyncTask = new PointsTask(getSherlockActivity(), receiver) {
            @Override
            protected void onPreExecute() {
                aq.id(R.id.waitLayout).visible();
            }

            @Override
            protected void onPostExecute(PointsResponse o) {
                aq.id(R.id.waitLayout).gone();
                super.onPostExecute(o);
            }
        };

        // The session id, trimmed login and password go through fillJson before execute starts the
        // task.
        asyncTask.fillJson(activity.getSid(), login0, password);
        asyncTask.execute();
    }

    /**
     * Checks only that both fields are non-empty; their format is not validated here.
     */
    public boolean isFieldsOK() {
        return !aq.id(R.id.points_login).getText().toString().isEmpty() &&
                !aq.id(R.id.points_password).getText().toString().isEmpty();
    }

    public void showError() {
        showError(R.string.error_empty_field_exists);
    }

    /**
     * Shows a modal alert with an empty title, the given message resource and an OK button that
     * dismisses it.
     */
    public void showError(int msgId) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("");
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setMessage(msgId);
        dialogBuilder.create().show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the release triggers an action, and false is returned so the view's own touch
        // handling still runs.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            barClick(v);
        }

        return false;
    }

    /**
     * Dispatches by view id: exit logs out, back closes the screen, and any other id is ignored.
     */
    public void barClick(View v) {
        if (v.getId() == R.id.tv_exit) {
            logout();
        } else if (v.getId() == R.id.iv_back) {
            activity.onBackPressed();
        }
    }
}
