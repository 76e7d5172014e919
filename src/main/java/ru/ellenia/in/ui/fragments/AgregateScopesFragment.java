/*
 * Shows scopes in a grid as a tree the user can walk down. It starts at the activity's top-level
 * list. Tapping a scope whose count is positive swaps currentScope for its children, appends the
 * id to currentScopePath and asks the activity to show the scopes fragment again. Tapping any
 * other scope opens its catalogs. The path's length also decides whether the up button is shown.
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

import java.util.List;

import ru.ellenia.in.adapters.AgregateScopesAdapter;
import ru.ellenia.in.net.scopes.AgregateScope;
import ru.ellenia.in.ui.AgregateScopesActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class AgregateScopesFragment extends SherlockFragment implements NetConstants {

    private AgregateScopesActivity activity;
    private GridView scopesGridView;
    private ActionBar actionBar;

	/**
	 * Scope level being shown: null until the first updateViews, then the activity's top-level
	 * list or a chosen scope's children.
	 */
	public List<AgregateScope> currentScope;
	/**
	 * Ids of the scopes entered, each followed by ";": entering 12 and then 40 gives "12;40;". It
	 * is null or empty at the top level.
	 */
	public String currentScopePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AgregateScopesActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scopes_fragment, null);

        scopesGridView = (GridView) view.findViewById(R.id.scopesGridView);
        scopesGridView.setVerticalSpacing(30);
        
        initActionBar();
        
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on every start, so showing this fragment again displays whatever level
        // currentScope now holds.
        updateViews();
    }
    
    private void initActionBar(){
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
	    
        setBackButton();
	    
        actionBar.setBackgroundDrawable(activity.getActionBarBackground());
        actionBar.setCustomView(R.layout.scope_bar);
        ImageView logo = (ImageView) actionBar.getCustomView().findViewById(R.id.scopeLogoImageView);
		String logoUrl = "http://api.shopservice.example/logos/shop/logo.png";
		FlipcatModel.getInstance().displayImage(logoUrl, logo);
		actionBar.setIcon(android.R.color.transparent);
    }

    public void updateViews() {
    	//Если переход на дочерние разделы, то берем для нового раздела scopes>ScopeChildren
    	initCurrentScope();
    	
        AgregateScopesAdapter scopesAdapter = new AgregateScopesAdapter(activity, R.layout.scopes_item, currentScope);
        scopesGridView.setAdapter(scopesAdapter);
        scopesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
            	//Если переход на дочерние разделы, то берем для нового раздела scopes>ScopeChildren>ScopeChildren
            	boolean levelIn = false;
            	if (currentScope != null) {
            		if (currentScopePath == null){
            			currentScopePath = "";
            		}
                    for (AgregateScope scope : currentScope){
                    	// Matching requires the adapter's item id to be the scope id; a positive
                    	// count is what marks a scope as having children.
                    	if(scope.getId() == id && scope.getCount()> 0){
							currentScope = scope.getChildren();
	            			Long Id = (Long) id;
	            			currentScopePath = currentScopePath + Id.toString()+";";
	            			levelIn = true;
							setBackButton();
							
							// Stops at the first match. The loop still walks the old list, because
							// for-each keeps its original iterator.
							activity.showScopesFragment();
                            break;
                        }
                    }
                 }
				// No child level was entered, so the tapped id is treated as a leaf scope and its
				// catalogs are opened.
				if(!levelIn){
					activity.showCatalogsFragment(id);
				}
            }
        });
    }
    
    /**
     * Fills the level only when it is null, so a deeper level chosen earlier survives later
     * updateViews calls.
     */
    private void initCurrentScope(){
    	if (currentScope == null) {
			currentScope = activity.getScopesResponse();
		}
    }
    
    public void setBackButton(){
    	//Если зашли на дочерние разделы, то показываем кнопку back
        if(currentScopePath == null || currentScopePath.length() <= 1){
        	actionBar.setDisplayHomeAsUpEnabled(false);
        	actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }else{
	    	actionBar.setDisplayHomeAsUpEnabled(true);
	    	actionBar.setHomeButtonEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(true);
    	}
    }
    
}
