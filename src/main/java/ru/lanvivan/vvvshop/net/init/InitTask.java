/*
 * Fetches or restores the init response that carries the device stamp, using either an app-private
 * init.json cache or a data file on shared external storage. The constructor derives the storage
 * folder and fills the request parameters. doInBackground runs doTask, which returns a cached
 * value when one exists and otherwise calls the backend. onPostExecute then either persists the
 * result or falls back to the cache, and passes the outcome on. isNeedUseExternal is evaluated
 * again in each of these steps, so the mode can differ between them if storage state changes, and
 * each call may create directories and the data file.
 */
package ru.lanvivan.vvvshop.net.init;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.bugsense.trace.BugSenseHandler;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class InitTask extends LoadingTask<InitResponse> implements NetConstants {

    public final InitReceiver receiver;
    public final int messageId;
    private final InitConnection connection;
    private final Context context;
    private String uniqId;
    /**
     * Path segments under the hidden root folder, filled once in the constructor.
     */
    private List<String> folders = new ArrayList<>();
    private static final String ALIAS = "delivery.test";
    private static final String ACCOUNT_TYPE = "ru.ellenia.account";

    public InitTask(Context context, InitReceiver receiver, int messageId, String gen, String favorite, String owner) {
        super(new WeakReference<>(context), receiver, messageId);

        try {
            // For a package name a.b.c the split yields [a, b, c] and only c is added, so the data
            // file lives at .delivery.test/c/data under the external root.
            String[] arr = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName.split("\\.");
            if (arr != null && arr.length > 0) {
                folders.add(arr[arr.length - 1]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        // Per-device id from the platform. With the suffix it forms the stamp sent in set mode,
        // and it is also the fallback after a uniqueness error.
        uniqId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        connection = new InitConnection();

        // Without usable external storage the app builds its own stamp, records it in the model
        // and asks the backend to set it. With external storage it asks the backend to get one,
        // which is later saved to the shared data file.
        if (!isNeedUseExternal()) {
            connection.setParam("action", "set");
            connection.setParam("stamp", uniqId + "clondike");
            FlipcatModel.getInstance().stamp = uniqId + "clondike";
        } else {
            connection.setParam("action", "get");
        }

        connection.setParam("gen", gen);
        connection.setParam("platform", "AndroidV4");

        // favorite and owner are sent only when non-null, while gen and platform are set
        // unconditionally.
        if (favorite != null) {
            connection.setParam("favorite", favorite);
        }

        if (owner != null) {
            connection.setParam("owner", owner);
        }
    }

    @Override
    protected void onPostExecute(InitResponse response) {
        FlipcatModel.getInstance().init(context);


        // A failed request falls back to the cached init.json from app storage. An empty read
        // leaves response null.
        if (response == null) {
            String result = FlipcatUtils.readFromFile("init.json", context);
            if (!result.equals("")) {
                response = new InitResponse();
                response = response.fromJsonString(result);
            }
        } else {
            // A fresh response is stored where the next doTask looks for it: the full JSON in set
            // mode, only the stamp in get mode.
            if (!isNeedUseExternal()) {
                FlipcatUtils.writeToFile(response.getJsonString(), "init.json", context);
            } else {
                writeToFile(response.getStamp());
            }
        }

        // Tags crash reports with the stamp whenever one is known, whether it came from the
        // network or the cache.
        if (response !=null && response.getStamp()!=null) {
            BugSenseHandler.setUserIdentifier(response.getStamp());
        }
        super.onPostExecute(response);
    }

    @Override
    protected InitResponse doInBackground(Params... params) {
        return doTask(new InitReader(), connection, new InitResponse());
    }

    /**
     * Cache first. Set mode returns the parsed init.json, and get mode returns a response holding
     * only the stored stamp. Only when neither exists does it reach the network.
     */
    protected InitResponse doTask(InitReader reader, InitConnection connection, InitResponse response) {
        if (!isNeedUseExternal()) {
            String result = FlipcatUtils.readFromFile("init.json", context);
            if (!result.equals("")) {
                response = new InitResponse();
                response = response.fromJsonString(result);
                return response;
            }
        } else {
            // readFromFile returns null for a missing or empty data file. isNeedUseExternal
            // creates that file empty, so the first run goes on to the network.
            String stamp = readFromFile();
            if (stamp!=null) {
                response = new InitResponse();
                response.setStamp(stamp);
                return response;
            }

        }

        if (connection != null) {

            try {
                connection.open(reader, "backend.example", "GET", false);
                response = connection.request("/api/init", response);
                // When the backend reports the stamp as a duplicate under its uniqueness rule, a
                // response holding the locally built stamp replaces the error response.
                if ("true".equals(response.getError()) && response.getErrors().getStamp().contains("Validation rule unique failed for")) {
                    response = new InitResponse();
                    response.setStamp(uniqId + "clondike");
                }
                return response;
            } catch (NetworkException e) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        return null;
    }


    /**
     * Returns true only when storage is mounted read-write and the data file exists or was just
     * created. It builds .delivery.test/<folders>/data under the external root as a side effect.
     * If createNewFile throws, isNeed stays true.
     */
    private boolean isNeedUseExternal() {
        boolean isNeed = isExternalStorageReadable() && isExternalStorageWritable();

        if (isNeed) {
            File root = Environment.getExternalStorageDirectory();
            File f = new File(root, "." + ALIAS);
            if (!f.exists()) {
                f.mkdir();
            }
            for (String path : folders) {
                f = new File(f, path);
                if (!f.exists()) {
                    f.mkdir();
                }
            }

            f = new File(f, "data");
            if (!f.exists()) {
                try {
                    isNeed = f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return isNeed;
    }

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
     * Overwrites the data file with the stamp alone, relying on the directories built by
     * isNeedUseExternal.
     */
    public void writeToFile(String stamp) {
        File root = Environment.getExternalStorageDirectory();
        String path = "." + ALIAS + "/" + getPath() + "/data";
        File f = new File(root, path);

        FileWriter fw = null;

        try {
            fw = new FileWriter(f);
            fw.write(stamp);
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins folders with slashes, so [c] gives c and [b, c] gives b/c. The trailing slash is cut,
     * so at least one folder is needed.
     */
    private String getPath() {
        String out = "";
        for (String p : folders) {
            out+=p+"/";
        }

        out = out.substring(0, out.length()-1);

        return out;
    }

    /**
     * Concatenates all lines without separators. Returns null when the file cannot be opened, has
     * no lines, or fails mid-read.
     */
    public String readFromFile() {
        String result = null;
        File root = Environment.getExternalStorageDirectory();
        String path = "." + ALIAS + "/" + getPath() + "/data";
        File f = new File(root, path);

        FileReader fis = null;
        try {
            fis = new FileReader(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        BufferedReader bufRead = new BufferedReader(fis, 100);

        String cur = null;
        try {
            cur = bufRead.readLine();
            while (cur != null) {
                result = result == null ? cur : result + cur;
                cur = bufRead.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return result;

    }
}
