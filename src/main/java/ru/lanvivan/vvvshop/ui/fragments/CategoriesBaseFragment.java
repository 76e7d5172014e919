/*
 * Declares an UpdatedBaseFragment contract for fragments that hold a CategoriesResponse, exposing
 * a getter and a setter for it.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import ru.ellenia.in.ui.fragments.UpdatedBaseFragment;
import ru.lanvivan.vvvshop.net.categories.CategoriesResponse;

public interface CategoriesBaseFragment extends UpdatedBaseFragment {


    public CategoriesResponse getCategoriesResponse();

    public void setCategoriesResponse(CategoriesResponse categoriesResponse);

}
