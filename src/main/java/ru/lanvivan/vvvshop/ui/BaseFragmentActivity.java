package ru.lanvivan.vvvshop.ui;

import android.support.v4.app.FragmentTransaction;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;

/**
 * Activity of the aggregator that shows DetailFragments one over another.
 */
public class BaseFragmentActivity extends ru.ellenia.in.ui.BaseActivity {

    /**
     * Shows the fragment in the content container (R.id.fl_main); back returns to the previous one.
     */
    public void openFragment(DetailFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_main, fragment, null).addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
