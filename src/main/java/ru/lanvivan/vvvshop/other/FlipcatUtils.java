/*
 * Static helpers shared across the app. They format numbers and dates, show toasts and an OK
 * dialog, size a ListView to fit all its rows, and sort or price-filter item arrays. Others build
 * a URL or a cache file name from a path plus request parameters, read and write text files, look
 * up strings by resource name, and produce random ids and MD5 hex strings. Most methods stand
 * alone: getPaymentError builds on getResourceStringByName, and the two JSONPath methods build the
 * same query string. The only shared state is a static ShopResponse set and read through its
 * accessors, visible to every caller in the process.
 */
package ru.lanvivan.vvvshop.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class FlipcatUtils implements NetConstants {
    
	public final static String IMAGE_DOWNLOADED = "ru.ellenia.iklondike.IMAGE_DOWNLOADED";
	public final static String IMAGE_DOWNLOADED_FAILURE = "ru.ellenia.iklondike.IMAGE_DOWNLOADED_FAILURE";

    /**
     * SimpleDateFormat patterns used by the date helpers. These fields are not final, so
     * reassigning one changes the output of every later call that uses it.
     */
    public static String FlipcatDateFormat = "EEE, dd MMM yyyy HH:mm:ss zzz";
	public static String SQLDateFormat = "yyyy-MM-dd HH:mm:ss";
	
    public static String ShortDateFormat = "dd.MM.yyyy";
    public static String FullTimeFormat = "dd MMMM, HH:mm";
    public static String ShortTimeFormat = "HH:mm";
    
	public static String getFilename(String url) {
		Pattern pattern = Pattern.compile("/([^/]+)$"); // ignoring left parts, get last
		Matcher matcher = pattern.matcher(url);
		if (matcher.find())
			return matcher.group(1);
		else
			return null;
	}

	/**
	 * Returns a new array one element longer with the element in the last slot, e.g. length 2
	 * becomes length 3 with the element at index 2. The array passed in is not changed, so callers
	 * must keep the returned one.
	 */
	public static <T> T[] append(T[] arr, T element) {
		final int N = arr.length;
		arr = Arrays.copyOf(arr, N + 1);
		arr[N] = element;
		return arr;
	}

	/**
	 * Rounds to two decimals and compares the result with the truncated integer. Equal values
	 * print without decimals, others with two. For example, 3.001 rounds to 3.0 and prints "3",
	 * while 3.5 prints "3.50" using the default locale's decimal separator.
	 */
	public static String fmtDoubleNumber(double num) {
		if (Math.round(num * 100) / 100.0 == (int) num)
			return String.format("%d", (int) num);
		else
			return String.format("%.2f", num);
	}
	
	public static String createDateString(Date date, String buildDateFormat) {
		// A new SimpleDateFormat is built on every call, using the default locale and time zone.
		DateFormat df = new SimpleDateFormat(buildDateFormat);
		return df.format(date);
	}

	/**
	 * The argument is in seconds, hence the multiplication by 1000. If the date falls on the
	 * current calendar day (same year and day of year), only "HH:mm" is shown. Otherwise the day,
	 * the month name and the time are shown.
	 */
	public static String dateToString(long date_time) {
		Calendar cal1 = Calendar.getInstance();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal2.setTimeInMillis(date_time * 1000);
		if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
			return FlipcatUtils.createDateString(cal2.getTime(), ShortTimeFormat);
		} else {
			return FlipcatUtils.createDateString(cal2.getTime(), FullTimeFormat);
		}
	}

	/**
	 * Returns null when the input does not match parseDateFormat; the ParseException is only
	 * printed.
	 */
	public static String parseAndBuildDateString(String datetime, String parseDateFormat, String buildDateFormat) {

		SimpleDateFormat format = new SimpleDateFormat(parseDateFormat);
		Date parseDate;
		String s = null;
		try {
			parseDate = format.parse(datetime);
		    DateFormat df = new SimpleDateFormat(buildDateFormat);
		    s = df.format(parseDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * Unlike the other overloads, this one pins the toast to the top, centred horizontally and
	 * offset 300 pixels down.
	 */
	public static void showToastMsg(Context context, android.content.res.Resources res, int resno, int duration) {
		String msg = res.getString(resno);
		Toast toast = Toast.makeText(context, msg, duration);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 300);
		toast.show();
	}
	
	public static void showToastMsg(Context context, String msg, int duration) {
		Toast toast = Toast.makeText(context, msg, duration);
		toast.show();
	}

	public static void showToastMsg(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToastMsg(Context context, int msgResNo) {
		Toast toast = Toast.makeText(context, context.getString(msgResNo), Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Measures every adapter row at exactly screenWidth and unbounded height, then sums the
	 * heights. It adds one divider height per row and sets the total as the list's layout height,
	 * so the list is tall enough for all rows. For example, three rows of 100 px with a 2 px
	 * divider give 306. It needs an adapter and layout params to be set already.
	 */
	public static void setTotalHeightOfListView(ListView listView, int screenWidth) {
	    ListAdapter mAdapter = listView.getAdapter();

	    int totalHeight = 0;

	    for (int i = 0; i < mAdapter.getCount(); i++) {
	        View mView = mAdapter.getView(i, null, listView);

	        mView.measure(
	                View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), 
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

	        totalHeight += mView.getMeasuredHeight();
	        AppLog.d("HEIGHT_" + i,  String.valueOf(totalHeight));

	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight
	            + (listView.getDividerHeight() * (mAdapter.getCount() ));
	    listView.setLayoutParams(params);
	    listView.requestLayout();

	}
	
	public static void showMessage(Activity activity, String msg, int titleMsgId, DialogInterface.OnClickListener listener){

		// Skips the dialog when the activity is finishing, so no window is attached to an activity
		// that is going away.
		if (!activity.isFinishing()){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	
	    	builder.setTitle(titleMsgId);
	    	

		    builder
			    .setMessage(msg)
			    .setPositiveButton(android.R.string.ok, listener
			    ).create().show();
		}	
    }
    
	/**
	 * Works on a copy, so the input array keeps its order. A sort value of 0 sorts by name
	 * (case-sensitive compareTo) and 1 sorts by price parsed as float. Any other value returns the
	 * items in their original order, and null input gives null. A price that is not a number makes
	 * parseFloat throw during the sort.
	 */
	public static ItemsResponse.Item[] sortItems(ItemsResponse.Item[] items,final Preferences prefs){

		if (items == null) return null;

		Comparator<ItemsResponse.Item> NameItemComparator
				= new Comparator<ItemsResponse.Item>() {

		    public int compare(ItemsResponse.Item s1, ItemsResponse.Item s2) {
		        return s1.getName().compareTo(s2.getName());
		    }

		};
		
		Comparator<ItemsResponse.Item> PriceItemComparator
		= new Comparator<ItemsResponse.Item>() {

		    public int compare(ItemsResponse.Item s1, ItemsResponse.Item s2) {
		    	Float left = Float.parseFloat(s1.getPrice());  
		    	Float right = Float.parseFloat(s2.getPrice());  
		    			    			    
		        return left.floatValue() == right.floatValue() ? 0 : left < right ? -1 : 1;
		    }

		};
		
		// Collections.sort is stable, so items with equal names or prices keep their relative
		// order.
		List<ItemsResponse.Item> itms = new ArrayList<ItemsResponse.Item>(Arrays.asList(items));
		
		// 0 - sort by name, 1 - sort by price
		if (prefs.getSort() == 0){
			Collections.sort(itms, NameItemComparator);
		} else if (prefs.getSort() == 1){
			Collections.sort(itms, PriceItemComparator);
		}
		
		
		return itms.toArray(new ItemsResponse.Item[items.length]);
		
	}

	/**
	 * Builds "?k=v&k2=v2" in the map's iteration order, then makes the path file-safe. For
	 * example, "items/list" with {page=2} becomes "items/list?page=2" and then
	 * "items_list.page_2.txt". The same parameters iterated in another order give another name.
	 */
	public static String JSONPathToFilename(String jsonpath,Params params){
		String querystring = "";
		Map<String, String> paramsMap = params.asMap();
		Set paramsSet = paramsMap.entrySet();
		Iterator i = paramsSet.iterator();
		
		int cnt = 0;
		while(i.hasNext()){
			Map.Entry me = (Map.Entry)i.next();
			
			if (cnt == 0)
				querystring += "?";
			else
				querystring += "&"; 
			
			querystring +=  me.getKey() + "=" + me.getValue();
			cnt ++;
		}

		String filename = (jsonpath + querystring)
							.replace("/", "_")
							.replace("?", ".")
							.replace("=", "_")
							.replace("&", "_");
		return filename + ".txt";
	}
	
	/**
	 * Same query-string building as JSONPathToFilename, but returned as a path. Keys and values
	 * are appended as they are, without URL encoding.
	 */
	public static String JSONPathToUrl(String jsonpath,Params params){
		String querystring = "";
		Map<String, String> paramsMap = params.asMap();
		Set paramsSet = paramsMap.entrySet();
		Iterator i = paramsSet.iterator();
		
		int cnt = 0;
		while(i.hasNext()){
			Map.Entry me = (Map.Entry)i.next();
			
			if (cnt == 0)
				querystring += "?";
			else
				querystring += "&"; 
			
			querystring +=  me.getKey() + "=" + me.getValue();
			cnt ++;
		}

		String path = jsonpath + querystring;
		return path;
	}
	
	/**
	 * Reads the whole file in 1024-character chunks using the platform default charset.
	 */
	public static String readFileAsString(String filePath) throws IOException {
	    StringBuffer fileData = new StringBuffer();
	    BufferedReader reader = new BufferedReader(
	            new FileReader(filePath));
	    char[] buf = new char[1024];
	    int numRead=0;
	    while((numRead=reader.read(buf)) != -1){
	        String readData = String.valueOf(buf, 0, numRead);
	        fileData.append(readData);
	    }
	    reader.close();
	    return fileData.toString();
	}
	
	// filter items by price
	public static ItemsResponse.Item[] filterItemsbyPrice(ItemsResponse.Item[] items,ShopResponse.ShopInfo.Filter filter){

		List<ItemsResponse.Item> res_items = new ArrayList<ItemsResponse.Item>();
		// Keeps only items strictly between the bounds. With left "100" and right "500", prices
		// 100 and 500 are dropped and 250 is kept. A price or bound that is not a number throws
		// NumberFormatException.
		for(int i = 0; i < items.length;i ++){

			Float price = Float.parseFloat(items[i].getPrice());
			
			Float left = Float.parseFloat(filter.getLeft());
			Float right = Float.parseFloat(filter.getRight());
			
			if (left < price && price < right){
				res_items.add(items[i]);
			}
		}
		
		return res_items.toArray(new ItemsResponse.Item[res_items.size()]);

	}
	
	public static void writeToFile(String data,String filename,Context ctx) {
		try {
			// MODE_PRIVATE creates or overwrites the file in the app's private storage; a failure
			// is only logged.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(ctx.openFileOutput(filename,Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		}
		catch (IOException ex) {
			AppLog.e("flipcat", "File write failed: " + ex.toString());
		} 
	}

	/**
	 * Joins lines without separators, so "a\nb" is returned as "ab". A missing or unreadable file
	 * is logged and gives "".
	 */
	public static String readFromFile(String filename,Context ctx) {
		
		String ret = "";
		
		try {
			InputStream inputStream = ctx.openFileInput(filename);
			
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}
				
				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {
			AppLog.e("flipcat", "File not found: " + e.toString());
		} catch (IOException e) {
			AppLog.e("flipcat", "Can not read file: " + e.toString());
		}
		
		return ret;
	}
	
	// returns the name itself when no string resource with that name exists
	public static String getResourceStringByName(Context aContext, String aString) {
		  if( null == aContext) return "";
		  if(null == aString) return "";
		  Resources res = aContext.getResources();
		  // getIdentifier returns 0 when no string resource has that name.
		  int resId = res.getIdentifier(aString, "string", aContext.getPackageName());
		  if (0 != resId) {
		    aString = res.getString(resId);
		  }
		  return aString;
	}
	
	/**
	 * Removes the four hyphens of a random UUID's text form, leaving 32 hex characters. The loop
	 * test index > 0 works here because a hyphen never sits at position 0.
	 */
	public static String generateUUID() {
		 
		UUID uuid = UUID.randomUUID();
		StringBuilder str = new StringBuilder(uuid.toString());
		int index = str.indexOf("-");
	    while ( index > 0 ) {
	       	str.deleteCharAt(index);
	        index = str.indexOf("-");
	    }
	    
		return str.toString();
	}
	
	/**
	 * Looks up the string resource named "error_payment_<code>", e.g. "error_payment_5". If the
	 * lookup hands back the name unchanged, there is no such resource, so a generic message
	 * formatted with the code is used instead.
	 */
	public static String getPaymentError(Context context, int reasonCode) {
		
		String error_code = "error_payment_" + reasonCode;
		String error = FlipcatUtils.getResourceStringByName(context, error_code);
		if (error_code.equals(error)) {
			error = context.getString(R.string.error_payment_with_code, reasonCode);
		}
		
		return error;
	}
	
	public static String MD5(String md5) {

		   try 
		   {
			  java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			  // getBytes uses the platform default charset, so the digest depends on it for
			  // non-ASCII input.
			  byte[] array = md.digest(md5.getBytes());
			  StringBuffer sb = new StringBuffer();
			  for (int i = 0; i < array.length; ++i) 
			  {
				   // OR-ing with 0x100 forces three hex digits, and substring keeps the last two,
				   // so leading zeros survive. For example, byte 0x0A gives "10a", which becomes
				   // "0a"; the result is 32 lowercase hex characters.
				   sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));  
			  }
			 
			  return sb.toString();
		  } 
		  catch (java.security.NoSuchAlgorithmException e) {}
		  // Reached only when no MD5 provider exists.
		  return null;
	  }
	
	public static String convertStreamToString(java.io.InputStream is) {

		String str_log = "";

		// The delimiter \A matches only at the start of input, so the first token is the whole
		// stream. An empty stream gives "".
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
		if (s.hasNext()) 
			str_log = s.next();

		return str_log;
	}
	
	/**
	 * Shared by every caller in the process; null until setShopResponse is called.
	 */
	private static ShopResponse shopResponse;

	public static ShopResponse getShopResponse() {
		return shopResponse;
	}

	public static void setShopResponse(ShopResponse shopResponse) {
		FlipcatUtils.shopResponse = shopResponse;
	}
}
