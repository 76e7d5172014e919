/*
 * Builds the shop's contact screen in code from the shop info held by the activity. updateView
 * fills contactsLinearLayout with up to four fixed rows, for phone, e-mail, site and address
 * count, each tagged with its index 0 to 3. It then adds one row per info page, with one-pixel
 * gray lines between rows and a last line at the end. Clicks on the fixed rows come to onClick,
 * which reads the tag to dial, open mail, open the site or show the address list, while each
 * info-page row opens its page directly. onStart selects the tab, rebuilds the rows and updates
 * the action and bottom bars.
 */
package ru.ellenia.in.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.other.IntentUtils;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class ContactsFragment extends BaseFragment implements View.OnClickListener, NetConstants {
    private LinearLayout contactsLinearLayout;
    private TextView tv_info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contacts, null);
        contactsLinearLayout = (LinearLayout) v.findViewById(R.id.contactsLinearLayout);
        tv_info = (TextView) v.findViewById(R.id.tv_info);
        activity.setUnderlineTextView(tv_info);
        setOnClickListener(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_CONTACTS);
        // Rows are rebuilt on every start.
        updateView();
        activity.updateActionBar(
                false, false, true, true, false, false, false, false, true);
        activity.updateActionBar(
                true, false, true, true, false, false, false, false, true);

        activity.updateBottomBar(this, getView(), R.id.cLinearLayout);
    }

    private void setOnClickListener(View v) {
    }

    /**
     * Does nothing unless the view exists, the fragment is visible and the shop reply has arrived;
     * otherwise it removes all rows first, so repeated calls rebuild rather than duplicate them.
     */
    public void updateView() {
        if (getView() != null && isVisible() && activity.getShopResponse() != null) {
            int padding = activity.getWindowManager().getDefaultDisplay().getWidth() * 3 / 100;

            contactsLinearLayout.removeAllViews();
            LinearLayout.LayoutParams layoutParams;

            // Dimensions come back in pixels and are truncated to int; the text size is later
            // applied in pixel units so it is not scaled a second time.
            int horizontalPadding = (int) activity.getResources().getDimension(R.dimen.dip10);
            int verticalPadding = (int) activity.getResources().getDimension(R.dimen.dip13);
            int textViewTextSize = (int) activity.getResources().getDimension(R.dimen.shop_text_size);

            // Index i picks the field: 0 phone, 1 e-mail, 2 site, 3 addresses; the same index
            // becomes the row's tag for onClick.
            for (int i = 0; i < 4; i++) {
                // A field left empty produces no row.
                String field = "";
                int imageId = R.drawable.info_phone_white4;
                int actionTextId = R.string.call_office;

                if (i == 0) {
                    field = activity.getShopResponse().getInfo().getContact_phone();
                    actionTextId = R.string.Phone;
                    imageId = R.drawable.info_phone_white4;
                } else if (i == 1) {
                    field = activity.getShopResponse().getInfo().getContact_email();
                    actionTextId = R.string.Email;
                    imageId = R.drawable.info_email_white3;
                } else if (i == 2) {
                    field = activity.getShopResponse().getInfo().getCompany_url();
                    actionTextId = R.string.Site;
                    imageId = R.drawable.info_site_white3;
                } else if (i == 3) {
                    // The address text depends on the count's last digit. 1, 11 or 21 give
                    // one_address with no number. 2, 3 or 12 give two_address_d, and 5 or 10 give
                    // many_address_d, both with the count filled in. Zero addresses leave the
                    // field empty.
                    int length = activity.getShopResponse().getInfo().getAddresses().length;
                    if (length != 0) {
                        if (length % 10 == 1) {
                            field = activity.getString(R.string.one_address);
                        } else if (length % 10 >= 2 && length % 10 <= 4) {
                            field = String.format(activity.getString(R.string.two_address_d), length);
                        } else {
                            field = String.format(activity.getString(R.string.many_address_d), length);
                        }
                    }
                    actionTextId = R.string.address;
                    imageId = R.drawable.info_address_white3;
                }

                if (!field.isEmpty()) {
                    // A separator goes before every row except the phone row, so when the phone is
                    // empty the list opens with a line.
                    if (i != 0) {
                        View verticalView = new View(activity);
                        verticalView.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, 1));
                        verticalView.setBackgroundColor(Color.LTGRAY);
                        contactsLinearLayout.addView(verticalView);
                    }

                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                    // The tag is what onClick switches on.
                    linearLayout.setTag(i);
                    linearLayout.setOnClickListener(this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Gives the row a gray background while pressed.
                    setFlipcatContactsStyle(linearLayout);
                    contactsLinearLayout.addView(linearLayout);

                    ImageView imageView = new ImageView(activity);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    imageView.setImageResource(imageId);
                    Drawable basketImage = imageView.getDrawable();
                    // Tints the icon with the activity's button color; SRC_ATOP keeps the icon's
                    // shape.
                    basketImage.setColorFilter(activity.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    linearLayout.addView(imageView);

                    TextView actionTextView = new TextView(activity);
                    actionTextView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    actionTextView.setText(actionTextId);
                    actionTextView.setTypeface(actionTextView.getTypeface(), Typeface.NORMAL);
                    // Same pixel size as the value text next to it.
                    actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewTextSize);
                    actionTextView.setTextColor(Color.parseColor("#000000"));
                    actionTextView.setPadding(15, 0, 5, 0);
                    linearLayout.addView(actionTextView);

                    TextView fieldTextView = new TextView(activity);
                    fieldTextView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    fieldTextView.setText(field);
                    fieldTextView.setTypeface(fieldTextView.getTypeface(), Typeface.NORMAL);
                    fieldTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewTextSize);
                    fieldTextView.setTextColor(activity.getResources().getColor(R.color.info_field_color));
                    // The value fills the rest of the row and sits at its right edge.
                    fieldTextView.setGravity(Gravity.RIGHT);
                    linearLayout.addView(fieldTextView);
                }
            }

            // One clickable row per info page, listed after the fixed rows.
            for (int i = 0; i < activity.getShopResponse().getInfo().getInfo_pages().length; i++) {
                // Copied into a final local so each row's listener opens its own page.
                final int id = activity.getShopResponse().getInfo().getInfo_pages()[i].getId();
                if (i != 0) {
                    View verticalView = new View(activity);
                    verticalView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    verticalView.setBackgroundColor(Color.LTGRAY);
                    contactsLinearLayout.addView(verticalView);
                }
                LinearLayout linearLayout = new LinearLayout(activity);
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    layoutParams.setMargins(0, 0, 0, 0);
                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                }
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.showInfoPagesFragment(id);
                            }
                        });
                setFlipcatContactsStyle(linearLayout);
                linearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                contactsLinearLayout.addView(linearLayout);

                // Weight 1 lets the title column take the free width, which keeps the arrow at the
                // row's right end.
                LinearLayout linearLayout2 = new LinearLayout(activity);
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                layoutParams.setMargins(0, 0, 5, 0);
                linearLayout2.setLayoutParams(layoutParams);
                linearLayout2.setOrientation(LinearLayout.VERTICAL);
                linearLayout2.setGravity(Gravity.CENTER);
                linearLayout.addView(linearLayout2);


                TextView actionTextView = new TextView(activity);
                actionTextView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                actionTextView.setText(activity.getShopResponse().getInfo().getInfo_pages()[i].getTitle());
                actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewTextSize);
                // Long titles are cut to one line ending in an ellipsis.
                actionTextView.setEllipsize(TextUtils.TruncateAt.END);
                actionTextView.setLines(1);
                actionTextView.setSingleLine(true);
                actionTextView.setTypeface(actionTextView.getTypeface(), Typeface.NORMAL);
                actionTextView.setTextColor(activity.getResources().getColor(R.color.info_field_color2));

                linearLayout2.addView(actionTextView);

                ImageView imageView = new ImageView(activity);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The arrow is tinted with the button color using MULTIPLY.
                Drawable drawable = DrawableUtils.getFilteredDrawable(
                        R.drawable.info_arrow_white,
                        activity.getButtonColor(),
                        PorterDuff.Mode.MULTIPLY,
                        activity);

                imageView.setImageDrawable(drawable);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                linearLayout.addView(imageView);
            }

            // A closing line follows the last row, even when there are no info pages.
            View verticalView = new View(activity);
            verticalView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1));
            verticalView.setBackgroundColor(Color.LTGRAY);
            contactsLinearLayout.addView(verticalView);
        }
    }

    /**
     * Any exception in here is swallowed, including a view without an Integer tag or a failed
     * startActivity, so a failed tap does nothing visible.
     */
    @Override
    public void onClick(View v) {
        try {
            int tag = (Integer) v.getTag();
            switch (tag) {
                case 0:
                    // ACTION_CALL dials at once and needs the CALL_PHONE permission; without it
                    // startActivity throws and the catch below absorbs it.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + activity.getShopResponse().getInfo()
                            .getContact_phone()));
                    startActivity(callIntent);
                    break;
                case 1:
                    IntentUtils.openEmail(
                            activity,
                            activity.getShopResponse().getInfo().getContact_email(),
                            "",
                            "");
                    break;
                case 2:
                    String url = activity.getShopResponse().getInfo().getCompany_url();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    IntentUtils.openUrl(activity, url);
                    break;
                case 3:
                    // With no addresses the tap does nothing.
                    if (activity.getShopResponse().getInfo().getAddresses() != null
                            && activity.getShopResponse().getInfo().getAddresses().length > 0)
                        activity.showAddressesFragment();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a state list where the pressed state shows light gray and every other state has no
     * drawable. The catch-all empty state is added last because a state list uses the first entry
     * that matches.
     */
    public void setFlipcatContactsStyle(View v) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.LTGRAY));

        drawable.addState(new int[]{}, null);

        v.setBackgroundDrawable(drawable);
    }
}
