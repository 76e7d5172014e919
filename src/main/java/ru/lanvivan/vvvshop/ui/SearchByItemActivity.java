/*
 * Hosts a search screen. On creation it puts a SearchCategoryFragment into the fragment container.
 * Hosted fragments can read the search term from the launching intent through getTerm. They move
 * to further screens through openFragment, which swaps the container and records each step on the
 * back stack.
 */
package ru.lanvivan.vvvshop.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;
import ru.lanvivan.vvvshop.ui.fragments.SearchCategoryFragment;

public class SearchByItemActivity extends BaseFragmentActivity {
    public static final String PARAM_TERM = "PARAM_TERM";
    private String term;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_by_items_activity);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, new SearchCategoryFragment(), null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public String getTerm() {
        // The term is read from the intent extras once and cached. The launching intent must carry
        // extras, or getExtras returns null.
        if (term == null)
            term = getIntent().getExtras().getString(PARAM_TERM);
        return term;
    }

    @Override
    public void openFragment(DetailFragment fragment) {
        // A null fragment is ignored and no transaction is committed.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            try {
                // Adding to the back stack lets Back return to the fragment that was replaced.
                fragmentTransaction.replace(R.id.fragment_container, fragment, null).addToBackStack(null);
            } catch (Exception e) {

            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

}
