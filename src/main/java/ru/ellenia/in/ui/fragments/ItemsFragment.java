/*
 * Shows a list of shop items, either as results of a catalogue-wide text search or as the products
 * of the item id held by MainActivity; onResume picks the mode by whether that id is empty. Typed
 * text reaches afterTextChanged through the TextWatcher, and at three or more characters it starts
 * SearchItemsTask, while the category path starts ItemsTask. updateViews takes a response and
 * passes the items to setListViewData, which builds or extends the adapter and keeps items ordered
 * by their loyalty flag through SortArray. Other code asks for a fresh load, paging or a restored
 * scroll position by setting needRequest, offset and lastPosition through their accessors.
 */
package ru.ellenia.in.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.android.commons.log.AppLog;

import java.util.HashMap;

import org.apache.commons.lang.ArrayUtils;

import ru.ellenia.in.adapters.Items2TileAdapter;
import ru.ellenia.in.adapters.ItemsAdapter;
import ru.ellenia.in.adapters.ItemsBaseAdapter;
import ru.ellenia.in.net.items.ItemsReceiver;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.net.items.ItemsTask;
import ru.ellenia.in.net.items.SearchItemsTask;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class ItemsFragment extends BaseFragment implements TextWatcher, NetConstants {
	/**
	 * Счётчик обращений
	 */
	public int searchCounter;

	/**
	 * Смещение и количество загружаемых товаров
	 */
	private String offset;
	/**
	 * The limit read from the arguments in onCreate is overwritten with "10" by both request paths
	 * before anything is sent.
	 */
	private String limit;

	/*
	 * Обработчик для запросов к серверу
	 */
	private SearchItemsTask searchItemsTask;

	EditText itemsSearchEditText;
	private TextView titleTextView;
	private ListView itemsListView;
	private ImageView waitImageView;
	private TextView min3TextView;
	/**
	 * Built once in onCreate and attached only when the list adapter is used, because the tile
	 * adapter handles taps itself through openItem.
	 */
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Флаг того, что необходимо сделать новый запрос
	 */
	private boolean needRequest;
	/**
	 * позиция в списке
	 */
	private int lastPosition;

	/**
	 * Значение текста в строке поиска
	 */
	private String term;

	/**
	 * Адаптер товаров
	 */
	private ItemsBaseAdapter itemsAdapter;
	/**
	 * Анимации
	 */
	private Animation animationRotateCenter;
	private ImageView wait2ImageView;

	/**
	 * Последнее значение прокрутки
	 */
	private int lastScrollY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();

		searchCounter = 0;

		Bundle b = getArguments();

		offset = "0";
		// The fragment needs arguments: if getArguments() returns null, this line throws.
		limit = b.getString("limit");
		lastPosition = 0;

		createOnItemListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.items, null);

		setOnClickListener(view);
		createAnimations();

		itemsSearchEditText = (EditText) view.findViewById(R.id.itemsSearchEditText);
		// The new EditText has no watcher attached yet, so clearing it here does not start a
		// search.
		clearSearchField();
		
		titleTextView = (TextView)view.findViewById(R.id.tv_title);
		itemsListView = (ListView)view.findViewById(R.id.lv_items);
		waitImageView = (ImageView)view.findViewById(R.id.iv_wait);
		min3TextView = (TextView)view.findViewById(R.id.et_minimum3);

		activity.setUnderlineTextView(titleTextView);

		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// The watcher added in onResume is still attached, so clearing the text runs
		// afterTextChanged with an empty string. That shows the minimum-length hint and stops the
		// spinner.
		clearSearchField();
		activity.hideKeyboard();
	}

	public void clearSearchField(){
		if (itemsSearchEditText != null) {
			itemsSearchEditText.setText("");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		activity.setSelectedTab(MainActivity.TAB_HOME);
		activity.setUnderlineTextView(titleTextView);

		if(activity.getItemsResponse() != null && itemsAdapter != null){
			titleTextView.setText(activity.getItemsResponse().getTitle());
			// Reapplies the activity's stored response, so returning to the fragment shows its
			// latest title and items, sorted again.
			itemsAdapter.setItms(SortArray(activity.getItemsResponse().getItems()));
		}

		View view = getView();

		if (itemsSearchEditText != null){
			itemsSearchEditText.removeTextChangedListener(this);
			// Removing the watcher before adding it keeps exactly one registration, even though
			// onResume runs every time the fragment returns.
			itemsSearchEditText.addTextChangedListener(this);
			itemsSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					itemsSearchEditText.setHint("");
				}
			});
		}
		
		// A null or empty item id means catalogue search; any other id lists that item's products.
		if (activity.getItemId() == null || activity.getItemId().equalsIgnoreCase("") ) {
			//поиск по всему каталогу

			hideAllViews(view);

			if (activity.getTerm() != null && !activity.getTerm().isEmpty()) {
				if (itemsSearchEditText != null){
					// The watcher is already attached, so putting the activity's pending term into
					// the field starts a search. The term is then cleared so it is applied only
					// once.
					itemsSearchEditText.setText(activity.getTerm());
				}
				activity.setTerm("");
			}else if (itemsSearchEditText != null){
				itemsSearchEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(itemsSearchEditText, 0);
			}

			if (needRequest){
				// Replays the current field text through afterTextChanged, which forces either a
				// new search or the minimum-length hint.
				afterTextChanged(new SpannableStringBuilder(itemsSearchEditText.getText().toString()));
				setNeedRequest(false);
			}else{
				if (itemsSearchEditText != null){
					// The watcher is detached while the saved term is restored, so the restore
					// does not launch a new search.
					itemsSearchEditText.removeTextChangedListener(this);
					itemsSearchEditText.setText(getTerm());
					itemsSearchEditText.addTextChangedListener(this);
				}

				showItemsListView(false, view);
				itemsListView.setAdapter(itemsAdapter);
				if (itemsAdapter instanceof ItemsAdapter) itemsListView.setOnItemClickListener(itemClickListener);
				// Restores the row remembered by openBuyFragment when an item was opened.
				itemsListView.setSelection(lastPosition);
				if(itemsAdapter != null)
					itemsAdapter.notifyDataSetChanged();
				stopRotateImageAnimation();
			}
		}else{
			//список продуктов

			if (itemsSearchEditText != null){
				itemsSearchEditText.setVisibility(View.GONE);
			}

			showItemsListView(true, view);
			if (!needRequest){
				itemsListView.setAdapter(itemsAdapter);
				if (itemsAdapter instanceof ItemsAdapter) itemsListView.setOnItemClickListener(itemClickListener);
				itemsListView.setSelection(lastPosition);
				if(itemsAdapter != null)
					itemsAdapter.notifyDataSetChanged();
				stopRotateImageAnimation();
			}else{
				setNeedRequest(false);

				offset = "0";
				
				limit = String.valueOf(10);

				String order = null;
				String sort = null;
				
				// Maps the sort preference to order and direction. For example, 0 gives name asc,
				// 1 gives price asc, 2 gives name desc and 3 gives price desc. 10 sends neither
				// value, and any other value falls through to price desc.
				if(activity.getPreferences().getSort() != 0 && 
						activity.getPreferences().getSort() != 2)
					order = "price";
				else
					order = "name";
				
				if(activity.getPreferences().getSort() != 0 && 
						activity.getPreferences().getSort() != 1)
					sort = "desc";
				else
					sort = "asc";
				
				// 10 - без сортировки
				if(activity.getPreferences().getSort() == 10)
					order = null;
				
				if(activity.getPreferences().getSort() == 10)
					sort = null;

				startItemsTask(activity.getItemId(), offset, limit, order, sort, true, activity.getFilterPriceStart(),
						activity.getFilterPriceEnd(), activity.getParamFilters());
			}
		}

		activity.updateBottomBar(this, view, R.id.ll_items);
		activity.updateActionBar(true, true, false, true, false, false, false, false);

		System.gc();
	}

	public void startItemsTask(String itemId, String offset, String limit, String order, String sort, boolean animation,
			Float priceFilterStart, Float priceFilterEnd, HashMap<String, HashMap<String, Boolean>> filterParams) {
		searchCounter++;

		ItemsTask itemsTask = new ItemsTask(activity, new ItemsReceiver<ItemsResponse>(activity), R.string.loading, itemId,
				offset, limit, order, sort, animation, priceFilterStart, priceFilterEnd, filterParams);
		itemsTask.execute();
	}

	private void setOnClickListener(View view) {

	}

	/**
	 * With offset "0" the adapter is replaced. Otherwise the page is appended to the existing
	 * items and the whole merged array is sorted again, so the loyalty ordering holds across
	 * pages.
	 */
	public void setListViewData(ItemsResponse.Item[] items){
		// если offset исходно равен или стал равен 0, заново заполняем контент
		if (offset.equalsIgnoreCase("0")) {
			if (activity.getShopResponse().isUse2TileItems()){
				itemsAdapter = new Items2TileAdapter(activity, R.layout.items_tile_item, SortArray(items)){
					/**
					 * Метод открытия информации о товаре.
					 */
					public void openItem(int position, ItemsResponse.Item item) {
						// Tile taps open the item by its own id, while list taps go through
						// itemClickListener with the row id.
						openBuyFragment(position, item.getId());
					}
					
				};
			}else{
				itemsAdapter = new ItemsAdapter(activity, R.layout.items_item, SortArray(items));
				itemsListView.setOnItemClickListener(itemClickListener);
			}
			
			itemsListView.setAdapter(itemsAdapter);
		} else {
		// дозаполняем контент
			if (itemsAdapter != null){
				// Without an adapter, a follow-up page is dropped.
				if (items.length == 0){
					// An empty follow-up page sets the response total to 0.
					activity.getItemsResponse().setTotal(items.length);
				}
				
				ItemsResponse.Item[] is = itemsAdapter.getItms();
				// addAll returns a new array holding the old items followed by the new ones. For
				// example, 10 existing plus 10 loaded gives 20, which SortArray then reorders in
				// place.
				ItemsResponse.Item[] ds = (ItemsResponse.Item[]) ArrayUtils.addAll(is, items);
				itemsAdapter.setItms(SortArray(ds));
				itemsAdapter.notifyDataSetChanged();
			}
		}
	}

	public void updateViews(ItemsResponse itemsResponse) {
		// Nothing happens unless the view exists and is visible, so a response that arrives while
		// the fragment is off screen is ignored.
		if (getView() != null && isVisible()) {
			// Items are read from the activity's stored response; only the title is taken from the
			// argument.
			ItemsResponse.Item[] items = activity.getItemsResponse().getItems();

			String category_name = activity.getItemsResponse().getTitle();

			for (ItemsResponse.Item item : items) {
				item.setCategory_name(category_name);
			}

			setListViewData(items);
			// Writes the merged, sorted array back to the activity, so onResume can restore the
			// full list later.
			activity.getItemsResponse().setItems(itemsAdapter.getItms());

			titleTextView.setText(itemsResponse.getTitle());

			if (itemsListView.getViewTreeObserver() != null) {
				itemsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					private int mLastFirstVisibleItem;

					public void onScrollStateChanged(final AbsListView view, final int scrollState) {
					}

					public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
							final int totalItemCount) {
						if (mLastFirstVisibleItem < firstVisibleItem) {
						}
						if (mLastFirstVisibleItem > firstVisibleItem) {
						}
						mLastFirstVisibleItem = firstVisibleItem;
					}
				});
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// With fewer than three characters, no request is sent and only the minimum-length hint is
		// shown.
		if (s.length() < 3) {
			titleTextView.setVisibility(View.GONE);
			itemsListView.setVisibility(View.GONE);
			waitImageView.setVisibility(View.GONE);
			min3TextView.setVisibility(View.VISIBLE);
			stopRotateImageAnimation();
		} else {
			titleTextView.setVisibility(View.GONE);
			itemsListView.setVisibility(View.GONE);
			waitImageView.setVisibility(View.VISIBLE);
			min3TextView.setVisibility(View.GONE);

			offset = "0";
			
			limit = String.valueOf(10);

			// Saved so that onResume can put the term back into the field without searching again.
			term = s.toString();

			String order = null;
			String sort = null;
			
			// Same preference-to-order mapping as the category branch of onResume.
			if(activity.getPreferences().getSort() != 0 && 
					activity.getPreferences().getSort() != 2)
				order = "price";
			else
				order = "name";
			
			if(activity.getPreferences().getSort() != 0 && 
					activity.getPreferences().getSort() != 1)
				sort = "desc";
			else
				sort = "asc";
			
			// 10 - без сортировки
			if(activity.getPreferences().getSort() == 10)
				order = null;
			
			if(activity.getPreferences().getSort() == 10)
				sort = null;

			startSearchItemsTask(s.toString(), order, sort, true);
		}
	}

	public void startSearchItemsTask(String text, String order, String sort, boolean animation){
		if(animation)
			startRotateImageAnimation();
		searchCounter++;
		// The shop id comes from the shop info and the filter id from the preferences. The offset
		// and limit come from this fragment's fields.
		searchItemsTask = new SearchItemsTask(activity, new ItemsReceiver<ItemsResponse>(activity), R.string.loading, text,
				"" + activity.getShopResponse().getInfo().getId(), 
				activity.getPreferences().getFilterId(), 
				offset, limit, order, sort);
		searchItemsTask.execute();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		AppLog.d("flipcat", "beforeTextChanged");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		AppLog.d("flipcat", "onTextChanged");
	}

	private void startRotateImageAnimation() {
		if (waitImageView != null){
			waitImageView.startAnimation(animationRotateCenter);
			// animationRotateCenter must already be loaded by createAnimations, which onCreateView
			// calls.
			waitImageView.setScaleType(ImageView.ScaleType.CENTER);
		}
	}

	public void stopRotateImageAnimation() {
		// Requires an attached view, and hides the wait image as well as stopping its animation.
		if (getView() != null && waitImageView!= null){
			waitImageView.clearAnimation();
			waitImageView.setVisibility(View.GONE);
		}
	}

	// инициализация анимаций
	public void createAnimations() {
		animationRotateCenter = AnimationUtils.loadAnimation(activity, R.anim.rotate_center);
	}
	
	/**
	 * показать view с полученными данными
	 * @param visible флаг заголовка
	 */
	public void showItemsListView(boolean visible, View view) {
		// The flag controls only the title; the list itself is always shown.
		titleTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
		itemsListView.setVisibility(View.VISIBLE);
		waitImageView.setVisibility(View.GONE);
		min3TextView.setVisibility(View.GONE);
	}

	/**
	 * скрыть все view
	 */
	public void hideAllViews(View view) {
		titleTextView.setVisibility(View.GONE);
		itemsListView.setVisibility(View.GONE);
		waitImageView.setVisibility(View.GONE);
		min3TextView.setVisibility(View.GONE);
	}

	/**
	 * сортировка массива товаров пузырьком: товары программы лояльности переносятся в конец
	 * @param array массив товаров
	 * @return тот же массив после сортировки
	 */
	public ItemsResponse.Item[] SortArray(ItemsResponse.Item[] array) {
		// Bubble sort in place, ascending by getIs_loyalty_product. Items swap only on a strict
		// greater-than, so items with equal flags keep their order. Each pass settles the largest
		// remaining value at the end, so unplaced shrinks by one, and a pass without swaps ends
		// the loop. For example, flags 1,0,0 become 0,1,0 and then 0,0,1 in the first pass, and
		// the second pass swaps nothing.
		boolean placed = false;
		int unplaced = array.length;
		if (array.length == 0) { // если массив пустой, то ничего не делаем
			placed = true;
		}

		while (!placed) {
			placed = true;
			for (int i = 1; i < unplaced; i++) {
				if (array[i - 1].getIs_loyalty_product() > array[i].getIs_loyalty_product()) {
					placed = false;
					// меняем элементы местами
					ItemsResponse.Item temp = array[i - 1];
					array[i - 1] = array[i];
					array[i] = temp;

				}
			}
			--unplaced;
		}
		return array;
	}
	
	/**
	 * @return the itemsListView
	 */
	public ListView getItemsListView(){
		return itemsListView;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	/**
	 * @return the needRequest
	 */
	public boolean isNeedRequest() {
		return needRequest;
	}

	/**
	 * @param needRequest the needRequest to set
	 */
	public void setNeedRequest(boolean needRequest) {
		this.needRequest = needRequest;
	}

	/**
	 * @return the lastPosition
	 */
	public int getLastPosition() {
		return lastPosition;
	}

	/**
	 * @param lastPosition the lastPosition to set
	 */
	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	/**
	 * Создание лисенера для значения в списке
	 */
	private void createOnItemListener() {
		// For list rows, the adapter's row id is used as the item id.
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openBuyFragment(position, id);
			}
		};
	}
	
	/**
	 * Метод открытия информации о товаре.
	 */
	public void openBuyFragment(int position, long id) {
		// Converts the numeric row id to its decimal string.
		openBuyFragment(position, id+"");
	}
	
	public void openBuyFragment(int position, String id) {
		// Positions at or beyond the adapter's real count are ignored. Otherwise the position is
		// kept so that onResume can scroll back to it.
		if (position < itemsAdapter.getRealCount()) {
			lastPosition = position;
			activity.showBuyFragment(id, itemsAdapter.getItem(position), activity.getItemId(), false);
		}
	}
}
