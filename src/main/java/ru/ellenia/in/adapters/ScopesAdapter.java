package ru.ellenia.in.adapters;

import ru.ellenia.in.net.scopes.ScopesResponse;
import ru.ellenia.in.ui.ScopesActivity;

/**
 * Сетка товарных сфер (выбор сферы магазинов); id строки - id сферы
 */
public class ScopesAdapter extends AgregateScopesAdapter {

	public ScopesAdapter(ScopesActivity activity, int layoutItem, ScopesResponse scopes) {
		super(activity, layoutItem, scopes);
	}
}
