/*
 * Loads, adds or removes favorites on the server and keeps a local copy in favorites.json. The
 * constructor chosen sets path, and path selects the mode. The list constructor fetches the whole
 * list. The two item constructors add sid and action parameters, which makes doTask edit the saved
 * list locally and then send the change. Item commands that fail with a network error are queued
 * in shared preferences, and resendSavedCommand replays them at the start of later doTask runs.
 * onPostExecute writes each non-null result to the file and falls back to the saved copy when the
 * result is null.
 */
package ru.lanvivan.vvvshop.net.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class FavoriteTask extends LoadingTask<FavoriteResponse> implements NetConstants {

    public final FavoriteReceiver receiver;
    public final int messageId;
    private final Context context;
    private final FavoriteConnection connection;
    /**
     * Holds either the list path or the single-item path; doTask compares it with the list path to
     * choose its branch.
     */
    private String path;
    private Command command;
    private Catalog catalog;
    /**
     * False by default, which keeps onPreExecute from running the base class step.
     */
    private boolean needBaseBehaviour;

    public FavoriteTask(Context context, FavoriteReceiver receiver, int messageId) {
        super(new WeakReference<>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new FavoriteConnection<>();
        // The stamp parameter is added only when the model holds one; otherwise requests go out
        // without it.
        if (FlipcatModel.getInstance().stamp != null) {
            connection.setParam("stamp", FlipcatModel.getInstance().stamp);
        }
        path = "/api/favorites";
    }

    public FavoriteTask(Context context, FavoriteReceiver receiver, int messageId, Catalog catalog, Command command) {
        super(new WeakReference<>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.catalog = catalog;
        this.command = command;
        connection = new FavoriteConnection<>();
        if (FlipcatModel.getInstance().stamp != null) {
            connection.setParam("stamp", FlipcatModel.getInstance().stamp);
        }
        connection.setParam("sid", catalog.getSid());

        switch (command) {
            case DELETE:
                connection.setParam("action", "delete");
                break;
            case ADD:
                connection.setParam("action", "add");
                break;
        }

        path = "/api/favorite";
    }

    /**
     * Same as the Catalog constructor, but it builds a Catalog that carries only the given sid, so
     * an entry added locally has no other fields filled.
     */
    public FavoriteTask(Context context, FavoriteReceiver receiver, int messageId, String sid, Command command) {
        super(new WeakReference<>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.command = command;
        this.catalog = new Catalog();
        this.catalog.setSid(sid);
        connection = new FavoriteConnection<>();
        if (FlipcatModel.getInstance().stamp != null) {
            connection.setParam("stamp", FlipcatModel.getInstance().stamp);
        }
        connection.setParam("sid", sid);

        switch (command) {
            case DELETE:
                connection.setParam("action", "delete");
                break;
            case ADD:
                connection.setParam("action", "add");
                break;
        }

        path = "/api/favorite";
    }

    public void sendIfNeedRemove(Context context, Catalog catalog) {

    }

    public void sendIfNeedAdd(Context context, Catalog catalog) {

    }

    public void setNeedBaseBehaviour(boolean needBaseBehaviour) {
        this.needBaseBehaviour = needBaseBehaviour;
    }

    /**
     * Returns the queue counter kept by saveCommand and resendSavedCommand. Entries that were
     * already removed still count until every queued entry has been resent and the counter goes
     * back to zero.
     */
    public static int getResendCommandCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences("com.delivery.test.favorites", 0);
        int count = pref.getInt("count", 0);
        return count;
    }

    @Override
    protected void onPreExecute() {
        if (needBaseBehaviour) {
            super.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(FavoriteResponse response) {

        // A null result is replaced by the last saved list, with the task's error message set as
        // both its error and its message. isSuccess then reports false whenever that message is
        // non-null. If the file read gives an empty string, null is passed on.
        if (response == null) {

            // Get saved response
            String savedResponseStr = FlipcatUtils.readFromFile("favorites.json", context);

            if (!savedResponseStr.equals("")) {
                response = new FavoriteResponse();
                response = response.fromJsonString(savedResponseStr);
                response.setError(getErrorMsg());
                response.setMessage(getErrorMsg());
            }
        } else {
            // Successful results become the new saved copy, and for item commands that copy is the
            // locally edited list.
            FlipcatUtils.writeToFile(response.getJsonString(), "favorites.json",
                    context);
        }
        super.onPostExecute(response);
    }

    @Override
    protected FavoriteResponse doInBackground(Params... params) {
        return doTask(new FavoriteReader(), connection, new FavoriteResponse());
    }

    protected FavoriteResponse doTask(FavoriteReader converter, FavoriteConnection connection,
                                      FavoriteResponse scheme) {
        // Because the scheme is the starting point, an item command with no saved file edits an
        // empty list.
        FavoriteResponse response = scheme;

        if (connection != null) {
            try {
                // Queued commands are replayed first; their failures are caught inside and do not
                // stop the current request.
                resendSavedCommand();
                Catalog[] favorites;

                // Item mode applies the change to the saved list here and returns that edited
                // list, not the server's reply.
                if (!path.equals("/api/favorites")) {
                    favorites = new Catalog[0];
                    String savedResponseStr = FlipcatUtils.readFromFile("favorites.json",
                            context);

                    if (!savedResponseStr.equals("")) {
                        FavoriteResponse savedResponse = new FavoriteResponse();
                        response = savedResponse.fromJsonString(savedResponseStr);
                    }

                    boolean contained;
                    int count = 0;

                    switch (command) {
                        case DELETE:
                            sendIfNeedRemove(context, catalog);
                            // Copies every entry except those with the deleted sid, stops at the
                            // first null, and trims the array to the number kept. For saved [A, B,
                            // C] and deleting B, tempCount ends at 2 and the list becomes [A, C].
                            favorites = new Catalog[response.getFavorites().length];
                            int tempCount = 0;
                            for (Catalog c : response.getFavorites()) {
                                if (c == null) {
                                    break;
                                } else {
                                    // не добавлять удаляемую запись
                                    if (!c.getSid().equals(catalog.getSid())) {
                                        favorites[tempCount] = c;
                                        tempCount++;
                                    }
                                }
                            }
                            favorites = Arrays.copyOf(favorites, tempCount);
                            break;
                        case ADD:
                            sendIfNeedAdd(context, catalog);
                            // Slot 0 is kept for the new entry and existing entries move one place
                            // right, so saved [A, B] plus C gives [C, A, B].
                            favorites = new Catalog[response.getFavorites().length + 1];
                            count++;
                            contained = false;
                            for (Catalog c : response.getFavorites()) {
                                if (c == null) {
                                    break;
                                } else {
                                    if (c.getSid().equals(catalog.getSid())) {
                                        contained = true;
                                    }
                                    favorites[count] = c;
                                    count++;
                                }
                            }
                            // не добавлять запись, если она уже была добавлена
                            if (!contained) {
                                favorites[0] = catalog;
                            } else {
                                // If the entry is already present, the saved list is returned
                                // unchanged without contacting the server or queuing anything.
                                return response;
                            }
                            break;
                    }

                    // no catalog to store the favorites with
                    if (catalog == null) {
                        return null;
                    }

                    response.setFavorites(favorites);
                    // The parsed server reply is discarded; only an exception from open or request
                    // changes the outcome.
                    connection.open(converter, "api.catalog.example", "GET", false);
                    connection.request(path, response);

                    return response;

                } else {
                    // List mode returns the server's list as parsed, in place of the scheme.
                    connection.open(converter, "api.catalog.example", "GET", false);
                    response = new FavoriteResponse();
                    response = connection.request(path, response);
                    return response;
                }
            } catch (NetworkException e) {
                // Only item commands are queued for resend; a failed list load is not queued.
                if (catalog != null && command != null) {
                    saveCommand(catalog, command);
                }
                response = null;
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } catch (Exception e) {
                response = null;
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        // Reached only after a caught exception or with a null connection. List mode always gives
        // null here. Item mode gives null after an exception, or the untouched scheme when there
        // was no connection.
        return (!path.equals("/api/favorites") ? response : null);
    }

    // just save the command
    private void saveCommand(Catalog catalog, Command command) {
        // Entries are numbered from 1: with a stored count of 2, this writes sid3 and command3 and
        // sets count to 3. The command is stored by ordinal, and commit writes synchronously
        // before returning.
        SharedPreferences pref = context.getSharedPreferences("com.delivery.test.favorites", 0);
        int count = pref.getInt("count", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("count", ++count);
        editor.putString("sid" + count, catalog.getSid());
        editor.putInt("command" + count, command.ordinal());
        editor.commit();
    }

    // start resend saved commands
    private void resendSavedCommand() {
        SharedPreferences pref = context.getSharedPreferences("com.delivery.test.favorites", 0);
        // Walks indices 1 to count. An index whose keys were removed earlier counts as resent, so
        // only entries still present are sent again.
        int count = pref.getInt("count", 0);
        int countResend = 0;
        if (count > 0) {
            SharedPreferences.Editor editor = pref.edit();
            int i = 1;
            while (i <= count) {
                try {
                    String sid = pref.getString("sid" + i, "");
                    int commandInt = pref.getInt("command" + i, -1);
                    if (!sid.isEmpty() && commandInt != -1) {
                        Command tmp = Command.values()[commandInt];
                        FavoriteConnection connection = new FavoriteConnection<>();
                        // Each replay uses its own connection with the stamp, sid and action,
                        // separate from this task's connection.
                        connection.setParam("stamp", FlipcatModel.getInstance().stamp);
                        connection.setParam("sid", sid);
                        switch (tmp) {
                            case DELETE:
                                connection.setParam("action", "delete");
                                break;
                            case ADD:
                                connection.setParam("action", "add");
                                break;
                        }
                        connection.open(new FavoriteReader(), "api.catalog.example", "GET", false);
                        FavoriteResponse favoriteResponse = new FavoriteResponse();
                        connection.request("/api/favorite", favoriteResponse);
                        // Keys are removed only after request returns without throwing, so an
                        // entry that fails stays queued for the next run.
                        countResend++;
                        editor.remove("sid" + i);
                        editor.remove("command" + i);
                        editor.commit();
                    } else {
                        countResend++;
                    }
                } catch (NetworkException e) {
                    setErrorMsg(context.getResources().getString(R.string.network_error));
                    AppLog.e("flipcat", e.getMessage());
                } catch (Exception e) {
                    setErrorMsg(e.getMessage());
                    AppLog.e("flipcat", e.getMessage());
                }
                i++;
            }
            // The counter resets only when every index counted as resent; otherwise it stays at
            // count, and all slots are walked again next time. With count 3 and entry 2 failing,
            // entries 1 and 3 are removed and count stays 3, so the next run sends only entry 2.
            editor.putInt("count", countResend == count ? 0 : count);
            editor.commit();
        }
    }

    private Catalog getCatalogFromShopInfo(ShopResponse.ShopInfo shopInfo) {
        // Builds a Catalog from the shop info by copying the sid, shop id, company name and URL,
        // contact city, address, email and phone, scope and both logo URLs.
        Catalog catalog = new Catalog();
        catalog.setSid(shopInfo.getSid());
        catalog.setShop_id(shopInfo.getShop_id());
        catalog.setCompany_name(shopInfo.getCompany_name());
        catalog.setCompany_url(shopInfo.getCompany_url());
        catalog.setContact_city(shopInfo.getContact_city());
        catalog.setScope(shopInfo.getScope());
        catalog.setContact_address(shopInfo.getContact_address());
        catalog.setContact_email(shopInfo.getContact_email());
        catalog.setContact_phone(shopInfo.getContact_phone());
        catalog.setLogotype_url(shopInfo.getLogotype_url());
        catalog.setLogotype_thumbnail(shopInfo.getLogotype_thumbnail());
        return catalog;
    }

    /**
     * Queued commands are stored by ordinal, so reordering or inserting values would change what
     * entries already queued mean.
     */
    public enum Command {
        DELETE, ADD
    }

}
