/*
 * Two-section list adapter for a header list view: section 0 shows the favorite catalogs handed to
 * the constructor, and section 1 shows the fragment's browsing history, newest first, loading each
 * record through HistoryDBFacade. Row views are inflated once and reused through a FlipcatHolder
 * kept in the view tag. When a section has no data, one placeholder row is shown instead: a
 * loading spinner while favorites are null, or an empty-state message. Each real row's overlay
 * button opens a menu, an AlertDialog list below Jelly Bean or a PopupMenu from Jelly Bean on. The
 * menu removes history entries directly and sends favorite add or delete requests through
 * startCommandFavoriteTask, while tapping the row body calls the subclass's openShop.
 */
package ru.lanvivan.vvvshop.adapters;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;

import igor.shutrov.LoadingView;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.HistoryDBFacade;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.favorite.FavoriteReceiver;
import ru.lanvivan.vvvshop.net.favorite.FavoriteResponse;
import ru.lanvivan.vvvshop.net.favorite.FavoriteTask;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.Preferences;
import ru.lanvivan.vvvshop.ui.fragments.FavoritesFragment;

public abstract class FavoritesAdapter extends SectionAdapter implements NetConstants {
    
    /**
     * Taken from the fragment's activity, so the fragment must be attached to an activity when the
     * adapter is built.
     */
    private final LayoutInflater mInflater; //надуватель соответсвующих вьюшек
    private final int layoutItem;
    private final int sectionLayoutItem;
    /**
     * Null means favorites are not loaded yet, which shows a spinner; an empty array means the
     * user has none, which shows a message.
     */
    private final Catalog[] favorites;
    private final FavoritesFragment fragment;
    
    /**
     * Static, so the instance built by each constructor call replaces the one read by every click
     * handler; getRegUser decides whether the menus open at all.
     */
    private static Preferences pref;
    
    public FavoritesAdapter(FavoritesFragment parentFragment, int layoutItem, int sectionLayoutItem, Catalog [] favorites, int tableColumnsNumber, int gridColumnsNumber)
    {
    	fragment = parentFragment; 
        mInflater = (LayoutInflater) parentFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        this.layoutItem = layoutItem;
        this.sectionLayoutItem = sectionLayoutItem;
        this.favorites = favorites;
        pref = new Preferences(parentFragment.getActivity(), null);
    }
    
    @Override
    public int numberOfSections() {
    	return 2;
    }

    /**
     * An empty section still reports 1 row so its placeholder is drawn; for example, favorites of
     * length 0 give 1 row, and getRowItem returns null for it.
     */
    @Override
    public int numberOfRows(int section) {
    	switch (section) {
		case 0:
			return (favorites == null || favorites.length == 0) ? 1 : favorites.length;
		case 1:
			// History length is read from the fragment on every call, so the count follows
			// removals once the fragment refreshes the list.
			return (fragment.getHistory().getLength() == 0) ? 1 : fragment.getHistory().getLength();
		}
		return 0;
    }

    /**
     * Binds one row: it reuses the holder from the view tag, then either shows a placeholder when
     * getRowItem returns null or fills in the catalog and wires its click handlers; every
     * visibility is set on each bind because views are recycled across both sections.
     */
    @Override
    public View getRowView(final int section, final int row, View convertView,
            ViewGroup parent) {

        FlipcatHolder holder;

        if (convertView == null) 
        {
        	convertView = mInflater.inflate(layoutItem, null);
        	
        	// The font is loaded from assets only when a new row view is inflated; recycled views
        	// keep the typeface already set on the address text.
        	Typeface tfLight = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/Roboto-Light.ttf");
            
            holder = new FlipcatHolder();
            holder.itemLinearLayout = (LinearLayout)convertView.findViewById(R.id.itemLinearLayout);
            
            holder.logoImageView = (ImageView)convertView.findViewById(R.id.itemImageViewLogotype);
            holder.titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
            holder.addressTextView = (TextView)convertView.findViewById(R.id.addressTextView);
            holder.addressTextView.setTypeface(tfLight);
            holder.didntVisitLinearLayout = (LinearLayout)convertView.findViewById(R.id.didntVisitLinearLayout);
            holder.didntVisitTextView = (TextView)convertView.findViewById(R.id.didntVisitTextView);
            holder.waitLinearLayout = (LoadingView)convertView.findViewById(R.id.waitLoadingView);
            // The loading drawable is set once per inflated view; the animation itself is started
            // and stopped per bind in the placeholder branch.
            holder.waitLinearLayout.setLoadingImage(R.drawable.loading36);
            holder.overlayButton = (ImageButton)convertView.findViewById(R.id.overlayButton);
            holder.shadow = convertView.findViewById(R.id.itemShadow);     
            convertView.setTag(holder);

		} else {
			holder = (FlipcatHolder) convertView.getTag();
		}
        
        final Catalog item = (Catalog)getRowItem(section, row);
        
        if (item == null)
        {
        	
        	// Hides the item body and clears the logo, so a recycled view that showed a catalog
        	// does not leak its content into the placeholder.
        	holder.itemLinearLayout.setVisibility(LinearLayout.GONE);
        	holder.logoImageView.setImageBitmap(null);
        	switch (section)
        	{
        	case 0:
        		// Only a null array reaches the spinner; an empty array falls to the else branch
        		// and shows the no-favorites message.
        		if(favorites == null)
				{
					holder.waitLinearLayout.setVisibility(LinearLayout.VISIBLE);
					holder.waitLinearLayout.startLoadingAnimation();
				}
				else
				{
					holder.waitLinearLayout.setVisibility(LinearLayout.GONE);
					holder.waitLinearLayout.stopLoadingAnimation();
		        	holder.didntVisitLinearLayout.setVisibility(LinearLayout.VISIBLE);
		        	holder.didntVisitTextView.setText(fragment.getString(R.string.you_didnt_favorite_companies));
				}
        		break;
        	case 1:
        		// A null item on any row other than 0 returns the view unchanged, skipping the
        		// shadow handling below.
        		if(row == 0)
        		{
		        	holder.didntVisitLinearLayout.setVisibility(LinearLayout.VISIBLE);
		        	holder.didntVisitTextView.setText(fragment.getString(R.string.you_didnt_visit));
        		}
        		else
        			return convertView;
        		break;
			default:
				break;
        	}
        	// a recycled view may already have had its shadow removed
        	if (holder.shadow.getParent() != null)
        		((ViewGroup) holder.shadow.getParent()).removeView(holder.shadow);        	
		}
		else
		{
	    	// Both placeholders are hidden again because this view may last have been used as an
	    	// empty-section row.
	    	holder.didntVisitLinearLayout.setVisibility(LinearLayout.GONE);
	    	holder.waitLinearLayout.setVisibility(LinearLayout.GONE);
	    	
	    	if (holder.itemLinearLayout != null)
	    	{
	    		// The listener is replaced on every bind so it captures the current row's item; a
	    		// recycled view would otherwise open the previous shop.
	    		holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						openShop(item.getSid());						
					}
				});    	
	    		holder.itemLinearLayout.setVisibility(LinearLayout.VISIBLE);
	    	}
	    	
	    	// Clearing the bitmap first stops a recycled row from showing the previous logo before
	    	// displayImage sets the new one.
	    	holder.logoImageView.setImageBitmap(null);
			  
			FlipcatModel.getInstance().displayImage(item.getLogotype_thumbnail(), holder.logoImageView);	
			
	        holder.titleTextView.setText(item.getCompany_name());
	        holder.addressTextView.setText(item.getCompany_url());
	        final FlipcatHolder finalHolder = holder;
			// The button stays selected while its menu is open; each dialog and popup clears the
			// selection in its dismiss listener.
			holder.overlayButton.setOnClickListener(new View.OnClickListener() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public void onClick(final View v) {				
					finalHolder.overlayButton.setSelected(true);
					switch (section)
					{
					case 0:
				        // Unregistered users get the fragment's repeat dialog instead of the
				        // favorites menu.
				        if (pref.getRegUser())
				        {
				        	// Below Jelly Bean a single-entry AlertDialog offers deletion;
				        	// otherwise a PopupMenu anchored to the tapped button does.
				        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				        	{
					        	final CharSequence[] items = {fragment.getResources().getString(R.string.delete_from_favorites)};
					    		final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
					            builder.setItems(items, new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int index) {
					                	startCommandFavoriteTask(item, FavoriteTask.Command.DELETE);
					                }
					            });
					            AlertDialog alert = builder.create();
					            alert.setCanceledOnTouchOutside(true);
					            alert.show();
					    		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {					    			
					    			public void onDismiss(DialogInterface dialog) {
					    				finalHolder.overlayButton.setSelected(false);				    				
					    			}
					    		});
					    	}
					    	else
					    	{
					        	final PopupMenu popup = new PopupMenu(fragment.getSherlockActivity(), v);
					        	MenuInflater inflater = popup.getMenuInflater();
								inflater.inflate(R.menu.favorite_popup, popup.getMenu());
								popup.show(); 
								popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
									public boolean onMenuItemClick(MenuItem menuItem) {
										switch (menuItem.getItemId()) {
										case R.id.delete_from_favorites:
											startCommandFavoriteTask(item, FavoriteTask.Command.DELETE);
											break;
										}
										return true;				
									}
								});
								popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
									public void onDismiss(PopupMenu menu) {
										finalHolder.overlayButton.setSelected(false);
									}
								});
					    	}
				        }
				        else
				        	fragment.show_RepeatDialog();
						break;
					// History rows offer two actions, removing the entry and toggling its favorite
					// state; the toggle's label and command depend on whether the shop is already
					// a favorite.
					case 1:
				        if (pref.getRegUser())
				        {
				        	finalHolder.overlayButton.setSelected(true);
				    		// Membership is checked by comparing sid against the favorites cached
				    		// in FlipcatModel; if no response is cached yet, the shop counts as
				    		// not a favorite, so the menu offers Add.
				    		boolean isContaint = false;
					        FavoriteResponse favResp = FlipcatModel.getInstance().getFavoriteResponse();
				            if (favResp != null)
				            {
				            	Catalog [] catalogs = favResp.getFavorites();
				            	for (Catalog catalog : catalogs)
				            	{
				            		if(catalog.getSid().equals(item.getSid()))
				            		{
				            			isContaint = true;
				            			break;
				            		}
				            	}
				            }
				            
				        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				        	{
				        		int idString;
				        		if (isContaint)
						    		idString = R.string.delete_from_favorites;
						    	else
						    		idString = R.string.add_to_favorites;
					        	// Item order matters: index 0 must stay the history removal and
					        	// index 1 the favorite toggle, to match the switch in the click
					        	// handler.
					        	final CharSequence[] items = {fragment.getResources().getString(R.string.delete_from_history),
					        								  fragment.getResources().getString(idString)};
					    		final boolean finalIsContaint = isContaint;
								final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
					            builder.setItems(items, new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int index) {
					                	switch (index)
					                	{
					                	case 0:
				        					// The history entry is removed first, then updateViews
				        					// is called so the list recounts rows; with the last
				        					// entry gone, the section drops back to its
				        					// placeholder row.
				        					fragment.getHistory().removeFromHistory(item.getSid());
				        					fragment.updateViews();
				        					break;
					                	case 1:
											startCommandFavoriteTask(item, finalIsContaint ? FavoriteTask.Command.DELETE : FavoriteTask.Command.ADD);
											break;
					                	}
					                }
					            });
					            AlertDialog alert = builder.create();
					            alert.setCanceledOnTouchOutside(true);
					            alert.show();
					    		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {					    			
					    			public void onDismiss(DialogInterface dialog) {
					    				finalHolder.overlayButton.setSelected(false);				    				
					    			}
					    		});
					    	}
					    	else
					    	{
					    		int titleRes;
					    		if (isContaint)
					    			titleRes = R.string.delete_from_favorites;
					    		else
					    			titleRes = R.string.add_to_favorites;
					    		final boolean finalIsContaint = isContaint;
					        	final PopupMenu popup = new PopupMenu(fragment.getSherlockActivity(), v);
					        	MenuInflater inflater = popup.getMenuInflater();
								inflater.inflate(R.menu.history_popup, popup.getMenu());
								// The menu item keeps the add_to_favorites id even when retitled
								// to delete, so the handler below picks the command from
								// finalIsContaint rather than from the id.
								popup.getMenu().findItem(R.id.add_to_favorites).setTitle(fragment.getResources().getString(titleRes));
								popup.show();			
								popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
									public boolean onMenuItemClick(MenuItem menuItem) {
										switch (menuItem.getItemId()) {
										case R.id.delete_from_history:
											fragment.getHistory().removeFromHistory(item.getSid());
											fragment.updateViews();
											break;
										case R.id.add_to_favorites:
											startCommandFavoriteTask(item, finalIsContaint ? FavoriteTask.Command.DELETE : FavoriteTask.Command.ADD);
											break;
										}
										return true;
									}
								});
								popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
									public void onDismiss(PopupMenu menu) {
										finalHolder.overlayButton.setSelected(false);
									}
								});
					    	}				    	
				        } 
				        else
				        	fragment.show_RepeatDialog();
						break;
					}
				}
			});
		}

        return convertView;
    }

    /**
     * Starts one favorite add or delete request per call: a new receiver is bound to the fragment
     * so the fragment can react to the response, and the task shows the loading string while it
     * runs.
     */
    private void startCommandFavoriteTask(Catalog catalog, FavoriteTask.Command command)
	{
		FavoriteReceiver<FavoriteResponse> receiver = new FavoriteReceiver<FavoriteResponse>(fragment.getActivity());
		receiver.setFragment(fragment);
		FavoriteTask popularTask = new FavoriteTask(fragment.getActivity(), receiver, R.string.loading, catalog, command);
		popularTask.execute();
	}
    
    /**
     * Two header view types, one for each section.
     */
    @Override
    public int getSectionHeaderViewTypeCount() {
    	return 2;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
    	return true;
    }

    /**
     * Builds or reuses a section header; the "more" button is hidden once at inflation, and the
     * title is set on every call because headers are recycled.
     */
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        FlipcatHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(sectionLayoutItem, null);

            holder = new FlipcatHolder();
            holder.sectionTextView = (TextView)convertView.findViewById(R.id.sectionTextView);
            Typeface tfLight = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            holder.sectionTextView.setTypeface(tfLight);
            holder.sectionMoreTextView = (TextView)convertView.findViewById(R.id.sectionMoreButton);
            holder.sectionMoreTextView.setVisibility(View.INVISIBLE);

            convertView.setTag(holder);

        } else {
            holder = (FlipcatHolder) convertView.getTag();
        }

        switch (section)
        {
        case 0:
            holder.sectionTextView.setText(fragment.getString(R.string.FAVORITES));
            break;
        case 1:
            holder.sectionTextView.setText(fragment.getString(R.string.HISTORY));
            break;
        }

        return convertView;
    }

    /**
     * Maps a section and row to a catalog, or to null for an empty section. History is reversed:
     * with 3 entries, row 0 reads get(2) and row 2 reads get(0), and each call creates a fresh
     * HistoryDBFacade to load the record.
     */
    public Object getRowItem(int section, int row) {
    	switch (section) {
    	case 0:
    		return (favorites == null || favorites.length == 0) ? null : favorites[row];
    	case 1:
    		if(fragment.getHistory().getLength() == 0)
    			return null;
    		else
    		{
    			HistoryDBFacade historyDBFacade = new HistoryDBFacade();
    			Catalog catalogs = historyDBFacade.getSingleRecord(fragment.getHistory().get((fragment.getHistory().getLength() - 1 - row)));
    			return catalogs;
    		}
    	}
        return 0; 
    }

    /**
     * Flat positions resolve to a section and row; when getRowInSection returns -1 the id stays
     * -1. Favorite rows use the shop id, and every history row gets 0.
     */
    @Override
    public long getItemId(int position) {
    	long result = -1;
    	if (getRowInSection(position) != -1)
    	{
	    	switch (getSection(position)) {
	    	case 0:
	    		result = (favorites == null || favorites.length == 0) ? -1 : favorites[getRowInSection(position)].getShop_id();
	    		break;
	    	case 1:
	    		if(fragment.getHistory().getLength() == 0)
	    			result = -1;
	    		else
	    			result = 0;
	    		break;
	    	}
    	}
        return result;
    }
    
    /**
     * Same mapping as getItemId(int), except the caller gives the section directly and position is
     * the row within it.
     */
    public long getItemId(int position, int section) {
    	long result = -1;
    	switch (section) {
    	case 0:
    		result = (favorites == null || favorites.length == 0) ? -1 : favorites[position].getShop_id();
    		break;
    	case 1:
    		if(fragment.getHistory().getLength() == 0)
    			result = -1;
    		else
    			result = 0;
    		break;
    	}
        return result;
    }
    
    /**
     * One holder type serves both rows and headers; row binds fill the item and placeholder
     * fields, and header binds fill only the section fields.
     */
    private class FlipcatHolder {
        public LinearLayout itemLinearLayout;
        public ImageView logoImageView;
        public TextView titleTextView;
        public TextView addressTextView;
        public LinearLayout didntVisitLinearLayout;
        public TextView didntVisitTextView;
        public LoadingView waitLinearLayout;
        public TextView sectionTextView;
        public TextView sectionMoreTextView;
        public ListView contentListView;
        public ImageButton overlayButton;
        public View shadow;
    }
    
	/**
	 * Called with the tapped catalog's sid when a row body in either section is clicked.
	 */
	public abstract void openShop(String shopId);
}
