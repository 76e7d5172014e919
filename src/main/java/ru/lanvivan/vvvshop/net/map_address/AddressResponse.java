/*
 * Holds geocoding results in two forms: the raw results array as parsed from geocode JSON, and a
 * flat list of short addresses with text, country and coordinates. getAddresses builds the flat
 * list from the raw results on first call and caches it. AddressTask also appends platform
 * geocoder hits to that same list. The nested classes mirror the JSON shape: each result has typed
 * components and a geometry holding a location.
 */
package ru.lanvivan.vvvshop.net.map_address;

import android.content.Context;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import ru.lanvivan.vvvshop.R;

public class AddressResponse implements AbstractResponse, Serializable {
    private String status;
    private MapAddress[] results;
    private List<MapShortAddress> addresses;
    /**
     * Needed only by getErrorMessage to load strings. AddressTask sets it again on the instance
     * returned by the connection.
     */
    private Context context;


    /**
     * status starts as OK, so isSuccess is true until something else sets it.
     */
    public AddressResponse(Context context) {
        this.context = context;
        status = "OK";
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public MapAddress[] getResults() {
        return results;
    }

    public void setResults(MapAddress[] results) {
        this.results = results;
    }

    @Override
    public boolean isSuccess() {
        return "OK".equals(status);
    }

    /**
     * Built once: later changes to results are not reflected. With null results the list is empty
     * but mutable, which is what AddressTask appends to.
     */
    public List<MapShortAddress> getAddresses() {
        if (addresses == null) {
            addresses = new ArrayList<>();
            if (results != null) {
                for (MapAddress map : results) {
                    MapShortAddress address = new MapShortAddress();
                    address.setAddress(map.toString());
                    address.setCountry(map.getCountry());
                    // Each raw result must have a geometry with a location here.
                    address.setLat(map.getGeometry().getLocation().lat);
                    address.setLng(map.getGeometry().getLocation().lng);
                    addresses.add(address);
                    address.setCountry(map.getCountry());
                }
            }

        }
        return addresses;
    }

    @Override
    @Nullable
    public String getErrorMessage() {
        // Any non-null status, OK included, yields the empty-result message. Only a null status
        // gives the undefined-error message.
        return status != null ? context.getResources().getString(R.string.result_empty) : context.getResources().getString(R.string.not_define_error);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Static nested, so unlike the inner classes below it holds no reference to an enclosing
     * response.
     */
    public static class MapShortAddress implements Serializable{
        private double lat;
        private double lng;
        private String address;
        private String country;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }
    }


    public class MapAddress implements Serializable {
        private MapAddressComponent[] address_components;
        private MapAddressGeometry geometry;


        public MapAddressComponent[] getAddress_components() {
            return address_components;
        }

        public void setAddress_components(MapAddressComponent[] address_components) {
            this.address_components = address_components;
        }

        public MapAddressGeometry getGeometry() {
            return geometry;
        }

        public void setGeometry(MapAddressGeometry geometry) {
            this.geometry = geometry;
        }

        /**
         * Classifies each component by its first type only, and a later component of the same type
         * overwrites an earlier one. Parts join as locality, route and number: Moscow, Tverskaya
         * and 7 give "Moscow, Tverskaya 7". Locality alone gives "Moscow, " with a trailing comma
         * and space. No matching parts give an empty string. address_components and each types
         * array must be non-null and non-empty.
         */
        @Override
        public String toString() {
            String route = "";
            String localität = "";
            String street_number = "";

            for (MapAddressComponent component : address_components) {
                if ("street_number".equals(component.getTypes()[0])) {
                    street_number = component.getShort_name();
                } else if ("locality".equals(component.getTypes()[0])) {
                    localität = component.getShort_name();
                } else if ("route".equals(component.getTypes()[0])) {
                    route = component.getShort_name();
                }
            }

            String address = "";
            if (!localität.isEmpty()) {
                address += localität + ", ";
            }

            if (!route.isEmpty()) {
                address += route + " ";
            }

            if (!street_number.isEmpty()) {
                address += street_number;
            }

            return address;
        }

        /**
         * Short name of the first component whose first type is country, or an empty string when
         * none matches.
         */
        public String getCountry() {
            for (MapAddressComponent component : address_components) {
                if ("country".equals(component.getTypes()[0])) {
                    return component.getShort_name();
                }
            }
            return "";
        }
    }

    /**
     * Plain coordinates read directly by getAddresses.
     */
    public class MapAddressLocation implements Serializable{
        public double lat;
        public double lng;

    }

    public class MapAddressComponent implements Serializable{
        private String long_name;
        private String short_name;
        private String[] types;

        public String getLong_name() {
            return long_name;
        }

        public void setLong_name(String long_name) {
            this.long_name = long_name;
        }

        public String getShort_name() {
            return short_name;
        }

        public void setShort_name(String short_name) {
            this.short_name = short_name;
        }

        public String[] getTypes() {
            return types;
        }

        public void setTypes(String[] types) {
            this.types = types;
        }
    }

    public class MapAddressGeometry implements Serializable{
        private MapAddressLocation location;


        public MapAddressLocation getLocation() {
            return location;
        }

        public void setLocation(MapAddressLocation location) {
            this.location = location;
        }
    }
}
