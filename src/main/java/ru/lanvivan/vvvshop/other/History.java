/*
 * Keeps an ordered list of recently opened shop ids and mirrors it in two stores. One is a
 * comma-joined string in preference settings under a key derived from the package name; the other
 * is Catalog records in the history database through HistoryDBFacade. Each save or remove updates
 * the in-memory list, writes the whole list to preferences, then updates the database. The list
 * starts empty, so loadHistoryList must run before get or getLength reflect earlier sessions. A
 * save made before loading replaces the stored list with only the ids added since.
 */
package ru.lanvivan.vvvshop.other;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evtato.android.commons.settings.PreferenceSettings;

import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;

import ru.lanvivan.vvvshop.db.HistoryDBFacade;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.favorite.FavoriteResponse;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.net.popular.PopularResponse;

public class History implements NetConstants{
	
	private Context context;
	
	/**
	 * Oldest id first, newest last.
	 */
	private LinkedList<String> historyList = new LinkedList<String>();  
		
	public History(Context context){
		this.context = context;
	}
	
	/**
	 * The database delete is given a Catalog that carries only the sid.
	 */
	public void removeFromHistory(String sid) {

		delete(sid);
		saveHistoryList();

		HistoryDBFacade favDB = new HistoryDBFacade();
		Catalog catalog = new Catalog();
		catalog.setSid(sid);
		favDB.deleteObject(catalog);
		
	}
	
    /**
     * shop_id is taken from sid.hashCode(), so different sids can share a shop_id. Deleting before
     * inserting makes the new record replace any earlier one.
     */
    public void saveToHistory(String sid, String name, String url, String logotype_thumbnail) {
		
		add(sid);
		saveHistoryList();
		
		HistoryDBFacade histDB = new HistoryDBFacade(); 
		PopularResponse pr = new PopularResponse();
		Catalog catalog = new Catalog(); 
		catalog.setCompany_name(name);
		int hashcode = sid.hashCode();
		catalog.setShop_id(hashcode);
		catalog.setCompany_url(url);
		catalog.setLogotype_thumbnail(logotype_thumbnail);
		catalog.setSid(sid);
		
		histDB.deleteObject(catalog);
		
		histDB.insertObject(catalog);

	}
    
    /**
     * Same as the four-argument overload, but also stores the full logo URL.
     */
    public void saveToHistory(String sid, String name, String url, String logotype_thumbnail, String logo) {
		
		add(sid);
		saveHistoryList();
		
		HistoryDBFacade histDB = new HistoryDBFacade(); 
		PopularResponse pr = new PopularResponse();
		Catalog catalog = new Catalog(); 
		catalog.setCompany_name(name);
		int hashcode = sid.hashCode();
		catalog.setShop_id(hashcode);
		catalog.setCompany_url(url);
		catalog.setLogotype_thumbnail(logotype_thumbnail);
		catalog.setSid(sid);
		catalog.setLogotype_url(logo);
		
		histDB.deleteObject(catalog);
		
		histDB.insertObject(catalog);

	}
    
	private void delete(String sid) {
		if (historyList.contains(sid)) {
			historyList.remove(historyList.indexOf(sid));
		}
	}
	
	// moves the id to the end, keeping at most 3 entries
	private void add(String sid) {
		
		if (historyList.indexOf(sid) < 0) {
			historyList.add(sid);
		} 
        else {
			historyList.remove(historyList.indexOf(sid));
			historyList.add(sid);
		}
        
		if (historyList.size() > 3) {
			// LinkedList.remove() drops the head, which is the oldest entry. For example, [a,b,c]
			// plus d becomes [a,b,c,d] and then [b,c,d].
			historyList.remove();
		}
	}
	
	/**
	 * The catalog is taken from content first, then contentSearch, then the record already in the
	 * database. If none has the sid, only the preference list changes.
	 */
	public void saveToHistory(String sid, PopularResponse content,PopularResponse contentSearch) {

		add(sid);
		saveHistoryList();

		HistoryDBFacade favDB = new HistoryDBFacade(); 
		Catalog catalog =null;
		if (content!=null){
			catalog= content.getCatalogById(sid);
		}

		if ((catalog == null)&&(contentSearch!=null)){
			catalog = contentSearch.getCatalogById(sid);
		}
		if (catalog == null){
			catalog = favDB.getSingleRecord(sid);
		}
		if (catalog != null) {
			favDB.deleteObject(catalog);
			favDB.insertObject(catalog);
		}
	}

	/**
	 * Same lookup order as the PopularResponse overload, but it searches the favourites response
	 * first.
	 */
	public void saveToHistory(String sid, FavoriteResponse content,PopularResponse contentSearch) {

		add(sid);
		saveHistoryList();

		HistoryDBFacade favDB = new HistoryDBFacade(); 
		Catalog catalog =null;
		if (content!=null){
			catalog= content.getFavoriteById(sid);
		}

		if ((catalog == null)&&(contentSearch!=null)){
			catalog = contentSearch.getCatalogById(sid);
		}
		if (catalog == null){
			catalog = favDB.getSingleRecord(sid);
		}
		if (catalog != null) {
			favDB.deleteObject(catalog);
			favDB.insertObject(catalog);
		}
	}
	
	private void saveHistoryList(){
		// Ids are stored comma-separated, so an id must not contain a comma or it will split into
		// two on load.
		String historyString = StringUtils.join(historyList, ",");
		
		PreferenceSettings pref = new PreferenceSettings(context);
		pref.set(getHistoryPreferenceName(), historyString);
	}
	
	public void loadHistoryList(){
		historyList.clear();
		PreferenceSettings pref = new PreferenceSettings(context);
		String history = pref.getString(getHistoryPreferenceName());
		// StringUtils.split drops empty tokens, so ",a,,b" loads as [a,b].
		String[] historyArray = StringUtils.split(history,",");
		for(int i = 0; i < historyArray.length; i++){
			historyList.add(historyArray[i]);
		}
	}
	
	private String getHistoryPreferenceName(){
		String packageName = "";
		try {
			// Uses the last dot-separated segment of the package name. For example,
			// "ru.lanvivan.vvvshop" gives the key "HISTORY for vvvshop", and a failed lookup gives
			// "HISTORY for ".
			String[] s = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName.split("\\.");
			if(null != s && s.length > 0){
				packageName = s[s.length - 1];
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return "HISTORY for " + packageName;

	}
	
	public int getLength(){
		return historyList.size();
	}
	
	/**
	 * Index 0 is the oldest entry; an out-of-range index throws IndexOutOfBoundsException.
	 */
	public String get(int i){
		return historyList.get(i);
	}


}
