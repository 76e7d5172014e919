/*
 * Edits the review of one order history item. The item comes from setItem or the saved state, the
 * five star views set a rating of 1 to 5, and an earlier review preloads the stars and comment.
 * Sending needs a rating above zero; it passes the order id, comment and rating to
 * OrderReviewTask, whose OrderReviewReceiver holds this fragment, and isReviewComplete writes the
 * review back onto the item so reopening shows it.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.evtato.android.commons.auth.Params;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.order_history.OrderHistoryResponse;
import ru.lanvivan.vvvshop.net.order_review.OrderReviewReceiver;
import ru.lanvivan.vvvshop.net.order_review.OrderReviewResponse;
import ru.lanvivan.vvvshop.net.order_review.OrderReviewTask;

/**
 * Review of a past order: a rating of one to five stars and a comment, sent to the server.
 */
public class ReviewOrderFragment extends DetailFragment {

    private OrderHistoryResponse.OrderHistoryItem item;
    private ImageView[] stars;
    private EditText commentEditText;
    /**
     * 0 means no star chosen yet; sendReview refuses to send while it is still 0.
     */
    private int rating;

    public void setItem(OrderHistoryResponse.OrderHistoryItem item) {
        this.item = item;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("item", item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must be restored before the item is read below, since setItem is not called again for a
        // recreated fragment.
        if (item == null && savedInstanceState != null) {
            item = (OrderHistoryResponse.OrderHistoryItem) savedInstanceState.getSerializable("item");
        }
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.review_order_fragment, container, false);

        stars = new ImageView[] {
                (ImageView) view.findViewById(R.id.ivStar1),
                (ImageView) view.findViewById(R.id.ivStar2),
                (ImageView) view.findViewById(R.id.ivStar3),
                (ImageView) view.findViewById(R.id.ivStar4),
                (ImageView) view.findViewById(R.id.ivStar5)};
        for (int i = 0; i < stars.length; i++) {
            // Copied into a final local so each listener keeps its own value: the third star sets
            // 3.
            final int starRating = i + 1;
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(starRating);
                }
            });
        }

        commentEditText = (EditText) view.findViewById(R.id.editText);

        // a review sent before is shown for editing
        OrderHistoryResponse.OrderHistoryItem.Review review = item.getReview();
        if (review != null) {
            if (review.getReview_rating() != null && !review.getReview_rating().isEmpty()) {
                // The stored rating is a string and may be fractional: "3.5" rounds to 4 and "2.4"
                // to 2; a null or empty string leaves rating unchanged.
                rating = Math.round(Float.parseFloat(review.getReview_rating()));
            }
            commentEditText.setText(review.getReview_comment());
        }
        // Called even without a review so every star gets an image; with no earlier review, a
        // rating kept in the field from a previous view is redrawn.
        setRating(rating);

        Button sendButton = (Button) view.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReview();
            }
        });

        initBackActionBar(getString(R.string.order) + " №" + item.getSys_order_id());

        return view;
    }


    private void setRating(int rating) {
        this.rating = rating;
        // Stars below index rating are full: rating 3 fills stars 0 to 2 and empties 3 and 4, and
        // rating 0 empties all five.
        for (int i = 0; i < stars.length; i++) {
            stars[i].setImageResource(i < rating ? R.drawable.star_full : R.drawable.star_empty);
        }
    }

    private void sendReview() {
        HideKeyboard();
        if (rating == 0) {
            CreateDialog(getString(R.string.Error), getString(R.string.NoFillField));
            return;
        }
        OrderReviewReceiver<OrderReviewResponse> receiver = new OrderReviewReceiver<OrderReviewResponse>(getSherlockActivity());
        // The receiver is given this fragment to report the request's outcome to.
        receiver.setFragment(this);
        OrderReviewTask task = new OrderReviewTask(getSherlockActivity(), receiver, R.string.loading);
        // The order id and rating are sent as strings, the rating as a whole number such as "4".
        task.fillJson(String.valueOf(item.getSys_order_id()), commentEditText.getText().toString(), String.valueOf(rating));
        task.execute(new Params[0]);
    }

    /**
     * The server took the review: the order keeps it (shown again when the review is reopened).
     */
    public void isReviewComplete() {
        // Review is an inner class of the history item, so it is created through the item it
        // belongs to.
        OrderHistoryResponse.OrderHistoryItem.Review review = item.new Review();
        // Stored as the same whole-number string that was sent, so reopening parses it back to the
        // same number of stars.
        review.setReview_rating(String.valueOf(rating));
        review.setReview_comment(commentEditText.getText().toString());
        item.setReview(review);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for any menu item; only home is consumed, and every other item
        // returns false to the host.
        HideKeyboard();
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getSherlockActivity().onBackPressed();
                handled = true;
                break;
        }
        return handled;
    }
}
