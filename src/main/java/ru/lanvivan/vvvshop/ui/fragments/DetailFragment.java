package ru.lanvivan.vvvshop.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.ui.BaseActivity;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

/**
 * Base of the screens shown in the aggregator: dialogs, keyboard, title colour and a view refresh hook.
 */
public class DetailFragment extends SherlockFragment {

    /** true while the network-error dialog is shown, so that a second failure does not stack another one */
    protected boolean needShowRepeat;

    /**
     * Shows the data the fragment holds; called by the receivers when a request ends.
     */
    public void updateViews() {
    }

    /**
     * Colours the action bar title like the aggregator's bar text.
     */
    public void SetTitleColor(android.app.Activity activity) {
        int titleId = activity.getResources().getIdentifier("action_bar_title", "id", "android");
        View title = activity.findViewById(titleId);
        if (title == null) {
            title = activity.findViewById(R.id.abs__action_bar_title);
        }
        if (title instanceof TextView) {
            ((TextView) title).setTextColor(activity.getResources().getColor(R.color.flipcat_bar_text));
        }
    }

    /**
     * The action bar of a screen opened over a menu entry: its title and the back icon.
     */
    protected void initBackActionBar(CharSequence title) {
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(title);
        actionBar.setIcon(R.drawable.ic_back);
        SetTitleColor(getSherlockActivity());
    }

    public void HideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void CreateDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public boolean CheckEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Network error: offers to load the screen again (its view is built anew and onStart starts the request again).
     */
    public void showRepeatDialog() {
        if (getActivity() == null || needShowRepeat) {
            return;
        }
        needShowRepeat = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.network_error) + "\n" + getString(R.string.FailRequest));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isAdded()) {
                    getFragmentManager().beginTransaction().detach(DetailFragment.this).attach(DetailFragment.this)
                            .commitAllowingStateLoss();
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                needShowRepeat = false;
            }
        });
        dialog.show();
    }

    /**
     * The action needs a registered user: offers to open the registration (the cabinet menu entry).
     */
    public void show_RepeatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Warn);
        builder.setMessage(R.string.error_login_points);
        builder.setPositiveButton(R.string.RegistrButText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (getSherlockActivity() instanceof BaseActivity) {
                    ((BaseActivity) getSherlockActivity()).selectItem(4);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
