package ru.ellenia.in.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.evtato.android.commons.settings.PreferenceSettings;

import java.io.File;
import java.util.Arrays;

import ru.lanvivan.vvvshop.R;

/**
 * Base of the app's activities: action bar with a custom view, dialogs, network state and the JSON cache folder.
 */
public class BaseActivity extends SherlockFragmentActivity {

    private static final String PUSH_LIST = "push_list";

    protected ActionBar actionBar;

    /**
     * Shows the given layout as the action bar (no title, no home icon).
     */
    public void initActionBar(int customLayoutRes) {
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        View customView = getLayoutInflater().inflate(customLayoutRes, null);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    public void CreateDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

    public boolean internetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @return versionCode of the installed app, 0 if unknown
     */
    public int getCurrentVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * @return the path of a cached JSON file in the app's files dir; with "" the cache folder itself
     */
    public String getFullJSONPath(String name) {
        File jsonRoot = new File(getFilesDir(), "flipcat/json");
        jsonRoot.mkdirs();
        return jsonRoot.getPath() + "/" + name;
    }

    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Remembers the sid of an opened shop in the list of shops whose notifications the user gets.
     */
    public void addToPushList(String sid) {
        PreferenceSettings settings = new PreferenceSettings(this);
        String pushList = settings.getString(PUSH_LIST);
        if (pushList == null) {
            pushList = "";
        }
        if (!Arrays.asList(pushList.split(";")).contains(sid)) {
            settings.set(PUSH_LIST, pushList + sid + ";");
        }
    }
}
