/*
 * Abstract activity that wraps the subclass's layout in a MenuDrawer side menu, fills the menu
 * with seven entries that each hold their own fragment, and swaps that fragment into R.id.fl_main
 * when an entry is picked. It also builds one single-line EditText, which
 * addSearchCategoryListener places in the action bar. Every edit of that field is passed to all
 * registered listeners. Picking a menu entry or opening a detail fragment empties the field
 * without notifying them. Back and the home button deal with the drawer first: back closes an open
 * or opening drawer, and home toggles it only when no fragment is stacked over the entry's screen.
 */
package ru.lanvivan.vvvshop.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.MenuAdapter;
import ru.lanvivan.vvvshop.other.Preferences;
import ru.lanvivan.vvvshop.ui.fragments.AboutFragment;
import ru.lanvivan.vvvshop.ui.fragments.CategoriesFragment;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;
import ru.lanvivan.vvvshop.ui.fragments.FavoritesFragment;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;
import ru.lanvivan.vvvshop.ui.fragments.List_NewsFragment;
import ru.lanvivan.vvvshop.ui.fragments.OrderHistoryFragment;
import ru.lanvivan.vvvshop.ui.fragments.SettingsFragment;
import ru.lanvivan.vvvshop.ui.menu.Item;

/**
 * Aggregator activity with a side menu (MenuDrawer): each menu entry shows its fragment in R.id.fl_main.
 * It also owns the action-bar search field that the shop lists of a category listen to.
 */
public abstract class BaseActivity extends BaseFragmentActivity implements View.OnClickListener, MenuAdapter.MenuListener {

    /**
     * Gets the text of the action-bar search field on every change.
     */
    public interface SearchCategoryListener {

        /**
         * Called with the whole text after every change, deletions down to an empty string
         * included, but not when the activity empties the field itself.
         */
        void search(String text);
    }

    protected MenuDrawer mMenuDrawer;

    private ListView menuListView;
    private MenuAdapter menuAdapter;
    private List<Object> menuItems;
    /**
     * Stays -1 until the first selectItem; each rebuilt adapter is given the current value, so
     * rebuilding the menu keeps the selected position.
     */
    private int activePosition = -1;

    private EditText searchCategoryEditText;
    /**
     * Holds no duplicates, because addSearchCategoryListener checks before adding.
     */
    private final List<SearchCategoryListener> searchCategoryListeners = new ArrayList<SearchCategoryListener>();
    private final TextWatcher searchCategoryWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Iterates over a copy, so a listener may add or remove listeners inside search
            // without a ConcurrentModificationException.
            for (SearchCategoryListener listener : new ArrayList<SearchCategoryListener>(searchCategoryListeners)) {
                listener.search(text);
            }
        }
    };

    /**
     * @return the layout shown in the drawer's content; it has to hold R.id.fl_main
     */
    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass layout becomes the drawer's content, and the bezel touch mode lets the menu
        // be dragged open only from the screen edge.
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND);
        mMenuDrawer.setContentView(getContentView());
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);

        // The adapter is attached later by Prepare_Options_Menu, which calls setAdapter on this
        // list and so has to run after it exists.
        menuListView = new ListView(this);
        menuListView.setBackgroundColor(getResources().getColor(android.R.color.white));
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        mMenuDrawer.setMenuView(menuListView);

        Prepare_Options_Menu();

        // Created once here, but it only appears in the action bar once a listener registers.
        searchCategoryEditText = new EditText(this);
        searchCategoryEditText.setSingleLine(true);
        searchCategoryEditText.setHint(R.string.search_or_url);
        searchCategoryEditText.addTextChangedListener(searchCategoryWatcher);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Builds the menu entries; the cabinet entry depends on whether the user is registered.
     */
    public void Prepare_Options_Menu() {
        // Every call creates new fragment instances, so rebuilding the menu replaces the fragments
        // held by the entries. The order matters: DetailFragment.show_RepeatDialog selects
        // position 4, which is the cabinet entry.
        menuItems = new ArrayList<Object>();
        menuItems.add(new Item(getString(R.string.application_name), R.drawable.ic_home, new HomeFragment()));
        menuItems.add(new Item(getString(R.string.FAVORITES), R.drawable.bottom_bar_favorites, new FavoritesFragment()));
        menuItems.add(new Item(getString(R.string.categories), R.drawable.bottom_bar_catalog, new CategoriesFragment()));
        menuItems.add(new Item(getString(R.string.order_history), R.drawable.cart, new OrderHistoryFragment()));
        // Same title and icon either way: a registered user gets SettingsFragment, anyone else
        // gets RegistrationActivityFragment.
        if (new Preferences(this, null).getRegUser()) {
            menuItems.add(new Item(getString(R.string.PrivateCabinetRus), R.drawable.bottom_bar_loyalty, new SettingsFragment()));
        } else {
            menuItems.add(new Item(getString(R.string.PrivateCabinetRus), R.drawable.bottom_bar_loyalty,
                    new RegistrationActivityFragment()));
        }
        menuItems.add(new Item(getString(R.string.news), R.drawable.bottom_bar_news, new List_NewsFragment()));
        menuItems.add(new Item(getString(R.string.about), R.drawable.bottom_bar_info, new AboutFragment()));

        menuAdapter = new MenuAdapter(this, menuItems);
        menuAdapter.setListener(this);
        menuAdapter.setActivePosition(activePosition);
        menuListView.setAdapter(menuAdapter);

        supportInvalidateOptionsMenu();
    }

    /**
     * Shows the fragment of the menu entry at position, dropping the fragments opened over the current one.
     */
    public void selectItem(int position) {
        // The position indexes menuItems directly, because the list has no header rows.
        Item item = (Item) menuItems.get(position);
        activePosition = position;
        menuAdapter.setActivePosition(position);
        // Emptied before the switch, so the new screen starts with no search text and no listener
        // gets a search call for it.
        clearSearchCategoryText();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every fragment that openFragment stacked, so the chosen entry's screen sits on an
        // empty back stack and the home button opens the menu again.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The same fragment instance stored in the Item is reused each time the entry is chosen.
        // commitAllowingStateLoss still commits after the state is saved, but the change may then
        // be lost on restore.
        fragmentManager.beginTransaction().replace(R.id.fl_main, item.mFragment).commitAllowingStateLoss();

        mMenuDrawer.closeMenu();
    }

    @Override
    public void openFragment(DetailFragment fragment) {
        clearSearchCategoryText();
        super.openFragment(fragment);
    }

    @Override
    public void onActiveViewChanged(View v) {
        // Passes the selected position with the row's view, so the drawer can mark the active
        // entry.
        mMenuDrawer.setActiveView(v, activePosition);
    }

    public void addSearchCategoryListener(SearchCategoryListener listener) {
        // Registering the same listener twice is ignored, so one edit calls it only once.
        if (!searchCategoryListeners.contains(listener)) {
            searchCategoryListeners.add(listener);
        }
        ActionBar actionBar = getSupportActionBar();
        // This only places the field. It is shown only while the bar displays custom views, and
        // DetailFragment.initBackActionBar switches that off.
        if (actionBar.getCustomView() != searchCategoryEditText) {
            actionBar.setCustomView(searchCategoryEditText, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        }
    }

    public void removeSearchCategoryListener(SearchCategoryListener listener) {
        // The field stays in the action bar even after the last listener is removed.
        searchCategoryListeners.remove(listener);
    }

    /**
     * @return the text of the search field, "" when empty
     */
    public String getSearchCategoryText() {
        return searchCategoryEditText.getText().toString();
    }

    private void clearSearchCategoryText() {
        // The watcher is detached around setText("") so that clearing does not reach the listeners
        // as a search for "".
        searchCategoryEditText.removeTextChangedListener(searchCategoryWatcher);
        searchCategoryEditText.setText("");
        searchCategoryEditText.addTextChangedListener(searchCategoryWatcher);
    }

    @Override
    public void onClick(View v) {
        // Goes through onBackPressed, so an open drawer is closed before anything is popped.
        if (v.getId() == R.id.backImageView) {
            onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // on a menu entry's own screen the home button opens the menu; deeper, the fragments handle it
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            mMenuDrawer.toggleMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        int drawerState = mMenuDrawer.getDrawerState();
        // While the drawer is open or opening, back only closes it and neither pops a fragment nor
        // leaves the activity.
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            mMenuDrawer.closeMenu();
        } else {
            super.onBackPressed();
        }
    }
}
