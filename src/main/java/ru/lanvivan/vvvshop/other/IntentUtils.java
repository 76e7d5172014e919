/*
 * Hands work to other apps through implicit intents: viewing a URL, composing an email, dialling a
 * number, and opening a map at coordinates or at an address. Each method starts the activity at
 * once on the given context. The address variants first call getAddress, which blocks while
 * Geocoder resolves the text and may repeat the lookup several times.
 */
package ru.lanvivan.vvvshop.other;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ru.lanvivan.vvvshop.R;

public class IntentUtils {
		
	public static void openUrl(Context context, String url) throws Exception {
		Intent l_Intent = new Intent(Intent.ACTION_VIEW);
		l_Intent.setData(Uri.parse(url));
		context.startActivity(l_Intent);
	}

	public static void openEmail(Context context, String mail, String subject, String text) throws Exception {

	    // Subject and body go through Uri.encode, while the address is inserted as given.
	    // ACTION_SENDTO with a mailto URI offers only apps that handle mailto, shown in a chooser
	    // titled from a string resource.
	    Uri uri = Uri.parse("mailto:"+ mail+ "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(text));
	    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
	    sendIntent.setData(uri);
	    context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.sending_email)));
	}

	public static void openStore(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(url));
	    context.startActivity(intent);
	}
	
	public static void doCall(Context context, String phone_number) {
		// The number is formatted into the tel_s resource string. ACTION_DIAL opens the dialer
		// with the number filled in but does not place the call.
		String uri = String.format(context.getResources().getString(R.string.tel_s), phone_number);
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));
		context.startActivity(intent);
	}
	
	public static void openGoogleMaps(Context context, double lat, double lng) {
		
		Intent navigation = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("https://maps.google.com/maps?daddr=" + ("" + lat).replace(",","." )+","+("" + lng).replace(",","." )));
		context.startActivity(navigation);
	}
	
	/**
	 * Does nothing when the address cannot be geocoded; q= shows the point rather than a route.
	 */
	public static void openGoogleMaps(Context context, String address) throws Exception {
		Address coord = getAddress(context, address);
		if (coord != null) {
			Intent navigation = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("https://maps.google.com/maps?q=" + ("" + coord.getLatitude()).replace(",","." )+","+("" + coord.getLongitude()).replace(",","." )));
			context.startActivity(navigation);
		}
	}
	
	/**
	 * Same as openGoogleMaps(Context, String), but reports whether a map was opened.
	 */
	public static boolean opnGoogleMaps(Context context, String address) throws Exception {
		Address coord = getAddress(context, address);
		boolean result = false;
		if (coord != null) {
			Intent navigation = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("https://maps.google.com/maps?q=" + ("" + coord.getLatitude()).replace(",","." )+","+("" + coord.getLongitude()).replace(",","." )));
			context.startActivity(navigation);
			result = true;
		}
		return result;
	}

	// geocoder may return nothing on the first tries, so retry up to 10 times
	public static Address getAddress(Context context, String strAddress) {
		// Lookups use the ru_RU locale and ask for up to five matches. Only the first match is
		// returned, and null comes back after ten empty tries or an IOException.
		Geocoder coder = new Geocoder(context, new Locale("ru", "RU"));
        List<Address> address = null;
        Address location = null;
        try {
	        int i = 0;
       		do{
	            address = coder.getFromLocationName(strAddress, 5);
	            i++;
       		} while (i < 10 && (address == null || address.size() == 0));
        	
        	if (address == null || address.size() <= 0) return null;

            location = address.get(0);
            return location;

        } catch (IOException ex) {
            ex.printStackTrace();
        }
 		return null;
    }
}
