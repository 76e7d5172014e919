/*
 * Favourites screen: one FavoritesAdapter list combines the registered user's favourite shops from
 * the server with the shops kept in the local History. Every onStart reloads the history and, for
 * a registered user, starts FavoriteTask. It then draws at once, and the receiver is given this
 * fragment for the refresh when the request ends. The response is read from the shared
 * FlipcatModel. The loadingFavorites flag decides whether a missing response shows as a loading
 * row or as an empty section. Tapping a shop opens MainActivity with its id.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.FavoritesAdapter;
import ru.lanvivan.vvvshop.net.favorite.FavoriteReceiver;
import ru.lanvivan.vvvshop.net.favorite.FavoriteResponse;
import ru.lanvivan.vvvshop.net.favorite.FavoriteTask;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.History;
import ru.lanvivan.vvvshop.other.Preferences;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

/**
 * Favourite shops of the registered user (server list) and the shops visited on this device, in two sections.
 */
public class FavoritesFragment extends DetailFragment {

    private ListView listView;
    private ActionBar actionBar;
    private History history;
    /**
     * True from the start of FavoriteTask until the receiver's onSuccess or onFailure. It is
     * cleared before the super calls, so any refresh they cause sees the request as finished.
     */
    private boolean loadingFavorites;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.favorites_history_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.listView);

        // Created with each view and exposed through getHistory.
        history = new History(getActivity());

        initActionBar();

        return view;
    }

    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.FAVORITES);
        actionBar.setIcon(R.drawable.ic_buter2);
        // The cast requires the host to be a FlipcatActivity; any other host throws
        // ClassCastException here.
        SetTitleColor((FlipcatActivity) getSherlockActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloaded on every start, so shops visited elsewhere show up when the user comes back.
        history.loadHistoryList();

        // An unregistered user triggers no request, so loadingFavorites stays false and the
        // section is drawn empty rather than loading.
        if (new Preferences(getActivity(), null).getRegUser()) {
            startFavoriteTask();
        }
        // Draws straight away; for a registered user with no stored response this shows the
        // loading row while the request runs.
        updateViews();
    }

    private void startFavoriteTask() {
        FavoriteReceiver<FavoriteResponse> receiver = new FavoriteReceiver<FavoriteResponse>(getActivity()) {
            @Override
            public void onSuccess(FavoriteResponse response) {
                loadingFavorites = false;
                super.onSuccess(response);
            }

            @Override
            public void onFailure(String errorMessage) {
                loadingFavorites = false;
                super.onFailure(errorMessage);
            }
        };
        receiver.setFragment(this);
        FavoriteTask task = new FavoriteTask(getActivity(), receiver, 0);
        // Set before execute, so the updateViews call in onStart already sees the request as
        // running.
        loadingFavorites = true;
        task.execute();
    }

    @Override
    public void updateViews() {
        if (getActivity() == null) {
            return;
        }

        // null makes the adapter show the loading row of the favourites section
        Catalog[] favorites = null;
        // The response lives in the FlipcatModel singleton, so one from an earlier load is shown
        // at once, even while a new request runs. Example: registered, no earlier response,
        // request running gives null and a loading row; after a failure it gives an empty array
        // and an empty section.
        FavoriteResponse favoriteResponse = FlipcatModel.getInstance().getFavoriteResponse();
        if (favoriteResponse != null && favoriteResponse.getFavorites() != null) {
            favorites = favoriteResponse.getFavorites();
        } else if (!loadingFavorites) {
            favorites = new Catalog[0];
        }

        // A new adapter is built on every refresh, and the history is read again through this
        // fragment.
        FavoritesAdapter adapter = new FavoritesAdapter(this, R.layout.favorites_history_item,
                R.layout.favorites_history_section, favorites, 1, 1) {
            @Override
            public void openShop(String shopId) {
                startMainActivity(shopId);
            }
        };
        listView.setAdapter(adapter);
    }

    private void startMainActivity(String sid) {
        HideKeyboard();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // The shop id is passed under the extra key "SID".
        intent.putExtra("SID", sid);
        // The shop screen opens without a transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public History getHistory() {
        return history;
    }
}
