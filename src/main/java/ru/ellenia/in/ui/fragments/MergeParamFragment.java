/*
 * Lets the user choose a value for one merge parameter of an item and switches the item's current
 * merged variant to match. onCreate finds the item by id in the activity's loaded items and reads
 * the parameter name. onStart then lists that parameter's merge values. On a pick, the fragment
 * looks for a merged item with that value plus the current variant's value of the other merged
 * parameter; a match becomes current and the screen closes. Otherwise a dialog offers to list the
 * merged items with the chosen value, so the user picks the other parameter's value instead.
 */
package ru.ellenia.in.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import ru.ellenia.in.adapters.ParamAdapter;
import ru.ellenia.in.adapters.ParamAdapter.ParamListener;
import ru.ellenia.in.adapters.ParamOtherAdapter;
import ru.ellenia.in.adapters.ParamOtherAdapter.ParamOtherListener;
import ru.ellenia.in.net.items.ItemsResponse.Item;
import ru.ellenia.in.net.items.ItemsResponse.Item.MergeParam;
import ru.ellenia.in.net.items.ItemsResponse.Item.MergeValue;
import ru.ellenia.in.net.items.ItemsResponse.Item.Param;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class MergeParamFragment extends BaseFragment implements NetConstants {
	public static final String PARAM_ITEM = "PARAM_ITEM";
	public static final String PARAM_PARAM = "PARAM_PARAM";
	private AQuery aq;	
	private Item item;
	private String param;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before getItemById, which reads the item list from the activity.
		activity = (MainActivity) getActivity();	
		item = getItemById(getArguments().getString(PARAM_ITEM));
		param = getArguments().getString(PARAM_PARAM);
	}
	
	/**
	 * Gathers the values of every MergeParam named like param, in order; an empty list when the
	 * item has no merge params.
	 */
	private List<String> getParamValues() {
		List<String> list = new ArrayList<String>();
		if (item.getMerge_params() != null) {
			for (MergeParam mergeParam : item.getMerge_params()) {
				if (mergeParam.getParam().equals(param)) {
					for (MergeValue mValue : mergeParam.getValues()) {
						list.add(mValue.getValue());
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Linear scan returning the first item whose id equals the argument, or null when none
	 * matches.
	 */
	private Item getItemById(String id) {
		Item ret = null;
		for (Item i : activity.getItemsResponse().getItems()) {
			if (id.equals(i.getId())) {
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret =  inflater.inflate(R.layout.fragment_merge_param, null);
		// AQuery is bound to the inflated root so later aq.id lookups find this layout's views.
		aq = new AQuery(ret);
		return ret;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		activity.updateActionBar(true, false, false, false, false, false, false, false);

		// The adapter is rebuilt on each onStart, so returning to the fragment restores the
		// first-level value list.
		aq.id(R.id.listView).adapter(new ParamAdapter(activity, item, param,
				getParamValues(), new ParamListener() {

			@Override
			public void select(String paramValue) {
				Item selectItem = findItem(paramValue);
				if (selectItem != null) {
					item.setMergeCurrent(selectItem);
					activity.onBackPressed();
				} else {
					showSelectWithOtherParamDialog(paramValue);
				}
			}
		}));
		
		aq.id(R.id.textViewVerApp).text(getString(R.string.param_title_format, param));
	}	
 	
	/**
	 * The dialog is built only when getSecondParam finds a value; with no second parameter a
	 * missed value does nothing.
	 */
	private void showSelectWithOtherParamDialog(final String paramValue) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		builder.setTitle(R.string.not_find_item_by_param);
		final Param secondParam = getSecondParam();
		if (secondParam != null) {
			String text = getString(R.string.find_other_item_for_param, secondParam.getParam(), param, paramValue);
			builder.setMessage(text)
		       .setPositiveButton(R.string.repeat_yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   initSelectWithOtherParam(secondParam, paramValue);
		           }
		       })
		       .setNegativeButton(R.string.repeat_no, new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
		    		   dialog.dismiss();
		    	   }
		       });
			builder.create().show();
		}
	}
	
	private void initSelectWithOtherParam(Param secondParam, String paramValue) {
		// The candidates are merged items whose param already has the chosen value; the same list
		// view then shows them labelled by the second parameter.
		List<Item> list = findItemsWithParam(param, paramValue);
		if (list != null && !list.isEmpty()) {
			aq.id(R.id.textViewVerApp).text(getString(R.string.param_title_format,
					secondParam.getParam()));
			aq.id(R.id.listView).adapter(new ParamOtherAdapter(activity, list,
					secondParam.getParam(), new ParamOtherListener() {

				@Override
				public void select(Item item) {
					MergeParamFragment.this.item.setMergeCurrent(item);
					activity.onBackPressed();
				}
			}));
		} else {
			FlipcatUtils.showToastMsg(getSherlockActivity(),
					getString(R.string.not_find_item_with_params, param, paramValue));
		}
	}
	
	private List<Item> findItemsWithParam(String p, String pValue) {
		List<Item> list = new ArrayList<Item>();
		// An item is added once per matching Param entry, so it can appear twice if it repeats
		// that parameter.
		for (Item item : item.getMergeItems()) {
			for (Param iP : item.getParams()) {
				if (p.equals(iP.getParam())) {
					if (pValue.equals(iP.getValue())) {
						list.add(item);
					}
				}
			}
		}
		return list;
	}
	
	// Finds the merged item matching the selected value and the current value of the other parameter
	private Item findItem(String paramValue) {
		Item ret = null;
		Param secondParam = getSecondParam();
		for (Item item : item.getMergeItems()) {
			boolean find1 = false;
			// With no second parameter, find2 starts true and only the chosen value decides.
			// Example: param color, value red, current size M: a variant with color red and size M
			// matches, while red with size L does not.
			boolean find2 = secondParam == null ? true : false;
			for (Param iP : item.getParams()) {
				if (iP.getParam().equals(param)) {
					if (iP.getValue().equals(paramValue)) {
						find1 = true;
					}
				} else {
					if (secondParam != null) {
						if (iP.getParam().equals(secondParam.getParam())
								&& iP.getValue().equals(secondParam.getValue())) {
							find2 = true;
						} 
					} else {
						find2 = true;
					}
				}
			}
			if (find1 && find2) {
				ret = item;
				break;
			}
		}
		return ret;
	}
	
	private Param getSecondParam() {
		// Takes the first merged parameter name other than param and returns the current variant's
		// entry for it, holding the value to keep. Example: merged color and size, param color, so
		// the current variant's size entry is returned.
		for (Param mP : item.getMerged_params()) {
			if (!param.equals(mP.getParam())) {
				for (Param p : item.getMergeCurrent().getParams()) {
					if (p.getParam().equals(mP.getParam())) {
						return p;
					}
				}
			}
		}
		return null;
	}

}
