/*
 * Launches other apps through implicit intents: a viewer for web or market URLs, an email chooser,
 * the phone dialer, and a maps view either from coordinates or from an address geocoded by
 * getAddress. The address-based variants geocode first and start nothing when no match is found.
 */
package ru.ellenia.in.other;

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

    /**
     * If no installed app can handle the URL, startActivity throws ActivityNotFoundException,
     * which the throws clause passes on to the caller.
     */
    public static void openUrl(Context context, String url) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void openEmail(Context context, String email, String subject, String body) throws Exception {
        // Subject and body are percent-encoded so spaces and ampersands survive in the mailto
        // query, while the address itself is inserted as given.
        String uri = "mailto:" + email + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body);
        Uri emailUri = Uri.parse(uri);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(emailUri);
        // Shows a chooser titled with the sending_email string instead of launching a default mail
        // app directly.
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.sending_email)));
    }

    public static void openStore(Context context, String marketUrl){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(marketUrl));
        context.startActivity(intent);
    }

    public static void doCall(Context context, String phoneNumber) {
        // The tel_s resource is used as a format string that receives the number. ACTION_DIAL
        // opens the dialer with the number filled in but does not place the call.
        String uri = String.format(context.getResources().getString(R.string.tel_s), phoneNumber);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    public static void openGoogleMaps(Context context, double lat, double lng){
        // The coordinates go into the daddr parameter, while the address-based overloads use q.
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://maps.google.com/maps?daddr="+(""+lat).replace(",",".")+","+(""+lng).replace(",",".")));

        context.startActivity(intent);
    }

    public static void openGoogleMaps(Context context, String addressString) throws Exception{
        // When geocoding finds no match, nothing is started and the caller gets no signal;
        // opnGoogleMaps reports that case through its return value.
        Address address = getAddress(context, addressString);
        if(address != null){
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://maps.google.com/maps?q="+(""+address.getLatitude()).replace(",",".")+","+(""+address.getLongitude()).replace(",",".")));

            context.startActivity(intent);
        }
    }

    // This snippet returns true on success and false otherwise.
    public static boolean opnGoogleMaps(Context context, String addressString) throws Exception{
        Address address = getAddress(context, addressString);
        if(address != null){
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://maps.google.com/maps?q="+(""+address.getLatitude()).replace(",",".")+","+(""+address.getLongitude()).replace(",",".")));
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Geocodes with a Geocoder set to the ru_RU locale, asking for up to 5 matches and returning
     * the first. An empty result is retried, up to 10 calls in all. Null is returned when the
     * geocoder returns null, when every attempt stays empty, or when an IOException occurs. Each
     * call blocks until the geocoder answers.
     */
    public static Address getAddress(Context context, String strAddress){

        Geocoder coder = new Geocoder(context, new Locale("ru", "RU"));
        List<Address> address;
        Address location = null;
        int i = 0;

        try {
            // May throw an IOException
            do{
                address = coder.getFromLocationName(strAddress, 5);
                i++;
            }
            while(i < 10 && address != null && address.size() == 0);

            if (address == null) {
                return null;
            }
            if (address.size() > 0) {
                location = address.get(0);
            }

        } catch (IOException ex) {

            ex.printStackTrace();
        }

        return location;
    }
}
