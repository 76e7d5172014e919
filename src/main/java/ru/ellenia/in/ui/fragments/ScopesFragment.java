/*
 * Shows the product scopes held by ScopesActivity in a grid and opens the catalogs for the tapped
 * scope. onCreate caches the activity. onCreateView inflates the grid and sets up a custom action
 * bar with a logo loaded over the network. onStart builds the adapter from the activity's scopes
 * response. Because updateViews runs on every start, the grid shows whatever response the activity
 * holds at that moment.
 */
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import ru.ellenia.in.adapters.ScopesAdapter;
import ru.ellenia.in.ui.ScopesActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

/**
 * Фрагмент с товарными сферами
 */
public class ScopesFragment extends SherlockFragment implements NetConstants {

    private ScopesActivity activity;
    private GridView scopesGridView;
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so that the adapter and the click handler can later reach the scopes data
        // and showCatalogsFragment.
        activity = (ScopesActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.scopes_fragment, null);
        scopesGridView = (GridView) view.findViewById(R.id.scopesGridView);

        initActionBar();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        updateViews();
    }

    /**
     * Replaces the default title, home and up controls with the scope_bar custom view on a dark
     * blue background.
     */
    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.dark_blue));

        actionBar.setCustomView(R.layout.scope_bar);
        ImageView logo = (ImageView) actionBar.getCustomView().findViewById(R.id.scopeLogoImageView);
        // The logo is loaded into the custom view's image through FlipcatModel's shared instance.
        FlipcatModel.getInstance().displayImage("http://logos.example/app/logo.png", logo);
    }


    /*
    * Обновить все view на форме
    */
    public void updateViews() {

        // A new adapter is built on each call, so every start binds the grid to the activity's
        // current response.
        ScopesAdapter scopesAdapter = new ScopesAdapter(activity, R.layout.scopes_item, activity.getScopesResponse());
        scopesGridView.setAdapter(scopesAdapter);

        scopesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row id the adapter reports for the tapped cell, not its position.
                activity.showCatalogsFragment(id);
            }
        });
    }


}
