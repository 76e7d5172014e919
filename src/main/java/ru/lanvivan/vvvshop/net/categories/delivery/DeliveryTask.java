/*
 * Loads the shops of one category for stype "0" as a LoadingTask. The constructor fills a
 * ShopCategoryConnection with scope, stype, an optional sort, filters and a fixed page of offset 0
 * and limit 100. onPreExecute starts the fragment's loading animation. doInBackground then adds
 * the stamp and country id, plus lat and lng when the category's location flag is 1, all read from
 * the FlipcatModel singleton, and sends a GET to "/api/companies". A missing country gives an
 * empty catalog without a request, and any exception gives null with an error message set.
 */
package ru.lanvivan.vvvshop.net.categories.delivery;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.net.categories.ShopCategory;
import ru.lanvivan.vvvshop.net.categories.ShopCategoryConnection;
import ru.lanvivan.vvvshop.net.categories.ShopCategoryReader;
import ru.lanvivan.vvvshop.net.categories.ShopCategoryReceiver;
import ru.lanvivan.vvvshop.net.categories.ShopCategoryResponse;
import ru.lanvivan.vvvshop.net.country.Country;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.fragments.ShopCategoryFragment;

public class DeliveryTask extends LoadingTask<ShopCategoryResponse> implements NetConstants {

    public final ShopCategoryReceiver receiver;
    public final int messageId;
    private final Context context;
    private final ShopCategoryConnection connection;
    private String scope;
    private int allow_choose_shipping_type = 0;
    private int user_location_require;
    private String offset;

    private ShopCategoryFragment fragment;

    public DeliveryTask(final ShopCategoryFragment fragment,
                        final ShopCategoryReceiver receiver,
                        final int messageId,
                        final Category category,
                        final String sortArray, List<String> filters,
                        String sort
    ) {
        // LoadingTask receives the fragment's activity inside a WeakReference, together with the
        // receiver and messageId.
        super(new WeakReference(fragment.getSherlockActivity()), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        // Kept so that doTask can look up the network_error string when a NetworkException is
        // caught.
        this.context = fragment.getSherlockActivity();

        this.fragment = fragment;

        connection = new ShopCategoryConnection();
        // The category id is sent as text, so id 42 becomes "42". PickupTask sends stype "1" where
        // this task sends "0".
        connection.setParam("scope", "" + category.getId());
        connection.setParam("stype", "0");

        // Copied from the category. doTask adds coordinates only when user_location_require equals
        // 1.
        allow_choose_shipping_type = category.getAllowShipType();
        user_location_require = category.getULocReq();

        // sort must not be null. An empty string leaves the sort parameter unset.
        if (!sort.isEmpty()) {
            connection.setParam("sort", sort);
        }

        setFiltersParams(filters);

        // Paging is fixed: each request asks for at most 100 entries, starting at 0.
        connection.setParam("offset", "0");
        connection.setParam("limit", "100");
    }

    /**
     * Appends "&sort=" and sort to sortArray, so "a" and "price" give "a&sort=price". An empty
     * sort stores sortArray alone.
     */
    private void setSortParams(final String sortArray, final String sort) {
        String sort1 = sortArray;
        if (!sort.isEmpty()) {
            sort1 += "&sort=" + sort;
        }
        connection.setParam("sort", sort1);
    }

    /**
     * Joins all filters into one value under "filter[]", with "&filter[]=" between them, so
     * ["3","7"] becomes "3&filter[]=7". A null or empty list adds nothing.
     */
    void setFiltersParams(List<String> filters) {
        if (filters != null && filters.size() > 0) {
            String _filters = new String();
            for (int i = 0; i < filters.size(); i++) {
                if (i > 0) {
                    _filters += "&filter[]=";
                }
                _filters += filters.get(i);
            }
            connection.setParam("filter[]", _filters);
        }
    }

    @Override
    protected void onPreExecute() {
        // The fragment must still provide its wait-loading view when the task starts.
        fragment.getWaitLoadingView().startLoadingAnimation();
    }

    @Override
    protected void onPostExecute(final ShopCategoryResponse result) {
        // Both branches forward the result unchanged, so a null from a failed doTask reaches the
        // base class the same way as a real response.
        if (result == null) {
            super.onPostExecute(result);
        } else {
            super.onPostExecute(result);
        }
    }

    /**
     * The Params argument is ignored. Each run builds a new reader and an empty response for
     * doTask to fill through the connection prepared in the constructor.
     */
    @Override
    protected ShopCategoryResponse doInBackground(final com.evtato.android.commons.auth.Params... params) {
        final ShopCategoryReader reader = new ShopCategoryReader();
        return doTask(reader, connection, new ShopCategoryResponse());
    }

    /**
     * The connection parameter shadows the field. A null connection skips all work and returns
     * null.
     */
    protected ShopCategoryResponse doTask(ShopCategoryReader reader, ShopCategoryConnection connection,
                                          ShopCategoryResponse response) {
        if (connection != null) {
            try {
                // startCountryTask runs before getCountry, but the country can still be null
                // afterwards; the else branch handles that case.
                FlipcatModel.getInstance().startCountryTask();
                Country country = FlipcatModel.getInstance().getCountry();
                if (country != null) {
                    connection.setParam("stamp", FlipcatModel.getInstance().stamp);
                    double latt = FlipcatModel.getInstance().getLattitude();
                    double lng = FlipcatModel.getInstance().getLongitude();
                    // Coordinates are added by string concatenation, so 55.75 is sent as "55.75".
                    if (user_location_require == 1) {
                        connection.setParam("lat", "" + FlipcatModel.getInstance().getLattitude());
                        connection.setParam("lng", "" + FlipcatModel.getInstance().getLongitude());
                    }
                    connection.setParam("country", country.getId());
                    // The reader passed to open() parses the reply, and request() fills the given
                    // response from "/api/companies".
                    connection.open(reader, "api.store.example", "GET", false);
                    response = connection.request("/api/companies", response);
                } else {
                    // With no country, no request is made and the caller still gets a non-null
                    // response with an empty catalog array.
                    response.setCatalogs(new ShopCategory[]{});
                }
                return response;
            } catch (NetworkException ne) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", ne.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        return null;
    }

}
