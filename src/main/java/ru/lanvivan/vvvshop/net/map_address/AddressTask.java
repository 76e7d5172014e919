/*
 * Resolves a text address to places or coordinates to addresses. Each constructor fixes one query
 * and sets the matching request parameter. doTask first tries the platform Geocoder with a Russian
 * locale and copies up to 20 hits into the response's short-address list. It falls back to the
 * geocode HTTP endpoint only when the geocoder throws an IOException or no usable query is set.
 * doInBackground and doTaskOnMainThread both run doTask with a fresh reader and response.
 */
package ru.lanvivan.vvvshop.net.map_address;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class AddressTask extends LoadingTask<AddressResponse> implements NetConstants {

    public final AddressReceiver receiver;
    public final int messageId;
    private final AddressConnection connection;
    private final Context context;
    /**
     * -1 marks unset coordinates. The address constructor leaves them so, and a real coordinate of
     * exactly -1 also skips the geocoder.
     */
    private double lat = -1;
    private double lng = -1;
    private String address;

    public AddressTask(Context context, AddressReceiver receiver, int messageId, double lat, double lng) {
        super(new WeakReference<>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.lat = lat;
        this.lng = lng;
        connection = new AddressConnection();
        // For example, 55.75 and 37.62 give latlng 55.75,37.62.
        connection.setParam("latlng", lat + "," + lng);
    }

    public AddressTask(Context context, AddressReceiver receiver, int messageId, String address) {
        super(new WeakReference<>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.address = address;
        connection = new AddressConnection();
        connection.setParam("address", address);
    }


    /**
     * Empty body without a super call, so the base class's pre-execute step does not run.
     */
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected AddressResponse doInBackground(Params... params) {
        return doTask(new AddressReader(), connection, new AddressResponse(context));
    }

    protected AddressResponse doTask(AddressReader reader, AddressConnection connection, AddressResponse response) {
        Geocoder geocoder = new Geocoder(context, new Locale("ru", "RU"));

        // An address query takes priority over coordinates.
        if (address != null) {
            try {
                List<android.location.Address> addressList = geocoder.getFromLocationName(address, 20);

                if (addressList != null && addressList.size() > 0) {
                    for (android.location.Address adr : addressList) {
                        AddressResponse.MapShortAddress address = new AddressResponse.MapShortAddress();

                        address.setAddress(FlipcatModel.getAddressString(adr));
                        address.setLat(adr.getLatitude());
                        address.setLng(adr.getLongitude());
                        address.setCountry(adr.getCountryName());
                        response.getAddresses().add(address);
                    }
                    return response;
                }
                // No geocoder matches ends the task with null instead of trying HTTP.
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (lat != -1 && lng != -1) {
            try {
                List<android.location.Address> addressList = geocoder.getFromLocation(lat, lng, 20);

                if (addressList != null && addressList.size() > 0) {
                    for (android.location.Address adr : addressList) {
                        AddressResponse.MapShortAddress address = new AddressResponse.MapShortAddress();

                        address.setAddress(FlipcatModel.getAddressString(adr));
                        address.setLat(adr.getLatitude());
                        address.setLng(adr.getLongitude());
                        address.setCountry(adr.getCountryName());
                        response.getAddresses().add(address);
                    }
                    return response;
                }
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (connection != null) {

            try {
                // language is set again on each run, before the connection opens.
                connection.setParam("language", "ru");

                connection.open(reader, "maps.google.com", "GET", false);
                AddressResponse result = connection.request("/maps/api/geocode/json", response);
                // The parsed response needs the context so getErrorMessage can load strings.
                result.setContext(context);
                return result;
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
     * Runs the same lookup synchronously on the calling thread, geocoder and network calls
     * included, outside the task's background execution.
     */
    public AddressResponse doTaskOnMainThread() {
        return doTask(new AddressReader(), connection, new AddressResponse(context));
    }
}
