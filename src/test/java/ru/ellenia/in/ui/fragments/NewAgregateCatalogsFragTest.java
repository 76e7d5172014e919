/*
 * Tests the aggregator's list of shops in a category. The test opens the food category from the
 * home grid, has the sub-category fragment show that category's shops, and checks their order, the
 * paging counters and that a row opens the shop. titles builds each row's view from the adapter
 * and reads its title, so it sees every row whether or not it is laid out. The sort field is set
 * to 2 before anything loads, which orders the shops by minimal order.
 */
package ru.ellenia.in.ui.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.FilterSettings;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.StartTest;
import ru.lanvivan.vvvshop.ui.fragments.SubCategoryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NewAgregateCatalogsFrag: the shops of a category in the aggregator, opened by SubCategoryFragment.showCatalogsFragment. */
public class NewAgregateCatalogsFragTest extends AppTest {

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.titleTextView)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aCategorysShopsSortedByMinimalOrderAndPagedOpenTheStoreFront() {
        FlipcatActivity activity = StartTest.startApp();
        // Set before the category is opened, so the shops request is made with this sort.
        FilterSettings.getInstance().setSortField(2);

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvMainCategory);
        // The grid is laid out at 1080x1920 so that its children exist. Then the child titled
        // "Еда" is clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.titleTextView);
            if (title != null && "Еда".contentEquals(title.getText())) {
                grid.getChildAt(i).performClick();
            }
        }
        waitFor("the sub-categories", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof SubCategoryFragment);
        SubCategoryFragment sub = (SubCategoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);

        Category food = null;
        for (Category category : FlipcatModel.getInstance().getCategoriesResponse()) {
            if (category.getTitle().equals("Еда")) food = category;
        }
        // The food category is taken from the model's categories response, the same data the grid
        // shows.
        sub.showCatalogsFragment(food);
        waitFor("the shops of the category", () -> activity.getCatalogsResponse() != null
                && activity.findViewById(R.id.listView) != null && activity.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
        NewAgregateCatalogsFrag catalogs = (NewAgregateCatalogsFrag) activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        ListView list = (ListView) catalogs.getView().findViewById(R.id.listView);
        // minimal orders 500 and 700
        assertEquals("[Пицца Рома, Суши Волна]", titles(list).toString());
        // Two shops in all. After the first page the offset stands at 15, and the next page moves
        // it on to 30.
        assertEquals(2, catalogs.getTotalCount());
        assertEquals(15, catalogs.getOffset());

        // the next page (from the offset the receiver moved on) is empty: the list keeps its shops once each
        catalogs.startCatalogsTask(catalogs.getScopeId(), catalogs.getOffset(), catalogs.getLimit(), false);
        waitFor("the next page", () -> catalogs.getOffset() == 30);
        // The empty page adds no rows, so each shop is still listed once.
        assertEquals("[Пицца Рома, Суши Волна]", titles(list).toString());

        // Activities started earlier are dropped, so the next one read is the one this click
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        // Row 1 is the second shop. Its click starts MainActivity with that shop's sid in the SID
        // extra.
        list.getAdapter().getView(1, null, list).findViewById(R.id.itemLinearLayout).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("sushiwave", shop.getStringExtra("SID"));
    }
}
