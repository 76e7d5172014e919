/*
 * Handles the outcome of placing an order from the basket screen. On success it serialises the
 * current basket and saves it as a history entry under the returned order id, with today's date
 * and the shop id, then shows a modal dialog. The dialog offers to add the shop to favourites
 * unless its id already appears in the stored SID string, which the code extends with each shop id
 * followed by "&". Closing the dialog empties and saves the basket, then goes back two or three
 * screens. On failure it clears the current order snapshot and re-enables the info fragment's
 * button.
 */
package ru.ellenia.in.net.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.auth.Params;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.db.BasketDBFacade;
import ru.ellenia.in.db.BasketItem;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.fragments.InfoFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.favorite.FavoriteReceiver;
import ru.lanvivan.vvvshop.net.favorite.FavoriteTask;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.Preferences;

public class OrderReceiver<T extends OrderResponse> extends CommonResultReceiver<T> implements NetConstants {

    /**
     * Only the BasketActivity constructor sets this. onSuccess, onFailure and the dialog all use
     * it, so those paths need that constructor.
     */
    private BasketActivity activity;
    private String orderParams;
    /**
     * Working copy of the stored SID string, shared by CheckRec and the dialog's button handlers.
     */
    private String ssid;
    /**
     * Static, so all receivers share one Preferences. onSuccess replaces it before CheckRec and
     * the button handlers read it.
     */
    private static Preferences pref=null;
    

    public void setOrder(String orderParams) {
	this.orderParams = orderParams;
    }

    public OrderReceiver(@NotNull BasketActivity activity) {
	super(activity);
	this.activity = activity;
    }

    public OrderReceiver(@NotNull Context context) {
	super(context);
    }

    @Override
    public void onSuccess(T result) {
        
        // This is the basket that OrderTask.fillJsonItems stored on the activity before sending,
        // so the history entry matches what was ordered.
        BasketData basketData = activity.getCurrentBasketData();
        //Сериализиуем всю текущую корзину
        String basketJsonString=basketData.getJsonString();
        
        pref = new Preferences(activity,null);
        
        // работаем со списком истории заказов
        BasketItem item = new BasketItem();
        item.setJsonString(basketJsonString);
        item.setId(Long.valueOf(result.getOrder_id()));
        item.setDate(FlipcatUtils.createDateString(new Date(), FlipcatUtils.ShortDateFormat));
        if(activity.getShopId() != null){  
            // parseInt throws NumberFormatException for a non-numeric shop id. A null shop id
            // leaves shop_id unset.
            item.setShop_id(Integer.parseInt(activity.getShopId())); 
        }
        
        BasketDBFacade basketDb = new BasketDBFacade();
        basketDb.insertObject(item);
        // Inserted before the dialog, so the history entry exists whatever the user answers.
        show_RepeatDialog(result);
    }

    @Override
    public void onFailure(String errorMsg) {
	super.onFailure(errorMsg);
	activity.setCurrentBasketData(null);
    enableButton();
    }
    
    private void startCommandFavoriteTask(String id_shop) {
         // Fills a catalog from the model's cached shop response and hands it to a favourite task
         // in ADD mode, with its own receiver and loading message.
         Catalog catalog = new Catalog();
         catalog.Fill(FlipcatModel.getShopResponse());
         FavoriteReceiver favoriteReceiver = new FavoriteReceiver<>(activity);
         FavoriteTask popularTask = new FavoriteTask(activity, favoriteReceiver, R.string.loading, catalog, FavoriteTask.Command.ADD);
         popularTask.execute(new Params[0]);
    }
    
    public final void show_RepeatDialog(T result)  {
	  AlertDialog.Builder build = new AlertDialog.Builder(activity);
	  build.setCancelable(false);
	  ScrollView sc = new ScrollView(activity);
	  TextView tv=new TextView(activity);
      
      // CheckRec returns 0 when the shop id is found in the stored SID string. It returns -1
      // otherwise, or when there is no shop id, and only -1 shows the favourites prompt.
      if (CheckRec()<0) {
        build.setTitle(R.string.success);
        // The text is the server's success message, a blank line, then the favourites question.
        tv.setText(result.getSuccess()+"\n\n"+activity.getString(R.string.ConfirmFavorite));
        tv.setPadding(10, 10, 10, 10);                
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        sc.addView(tv);
        build.setView(sc);
        // The positive button carries the "no" answer. It still records the shop in the SID
        // string, so the prompt is not offered again for this shop.
        build.setPositiveButton(R.string.repeat_no, 
        new DialogInterface.OnClickListener() {
          
          public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ssid=pref.getSID();
            // Example: a stored "12&" with shop 7 becomes "12&7&".
            ssid=ssid+activity.getShopId();
            ssid=ssid+"&";                  
            pref.setSID(ssid);
            ClickResult();    
          }
        })
        .setNegativeButton(R.string.repeat_yes,
        new DialogInterface.OnClickListener() {
        // The "yes" answer records the shop the same way and starts the favourite-add task, but
        // only when a shop id is known. Both answers finish through ClickResult.
        public void onClick(DialogInterface dialog, int id) {
                
        if (activity.getShopId()!=null) {
            ssid=pref.getSID();
            ssid=ssid+activity.getShopId();
            ssid=ssid+"&";                  
            pref.setSID(ssid);
            startCommandFavoriteTask(activity.getShopId());
        }
        dialog.dismiss();
        ClickResult();
        }});
      }
      else {
        //активизируем надпись успешного заказа
        tv.setText(result.getSuccess());
        tv.setPadding(10, 10, 10, 10);                
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        sc.addView(tv);
        build.setTitle("");
        build.setView(sc);
        // With the shop already recorded, only an OK button is shown. The dialog cannot be
        // cancelled, so one of its buttons always leads to ClickResult.
        build.setPositiveButton(android.R.string.ok, //об успешном заказе
        new DialogInterface.OnClickListener() {
          
        public void onClick(DialogInterface dialog, int which) {
            ClickResult();
        }});
      }
      AlertDialog ad = build.create();
      ad.show();        
    }
    
    private void ClickResult(){
      //проверяем, что сверху стека четыре вкладки: инфо о заказе, корзина, заказ и история
        FragmentManager fm= activity.getSupportFragmentManager();
        // The three-step path is taken only when the top four back-stack entries, newest first,
        // are InfoFragment, BasketFragment, OrderFragment and HistoryFragment. For example, with a
        // count of 6 it checks entries 5, 4, 3 and 2. The >=4 test keeps count-4 from going
        // negative.
        int count=fm.getBackStackEntryCount();
      
        if ((fm.getBackStackEntryCount()>=4) 
           && (fm.getBackStackEntryAt(count-1)!=null)
           && (fm.getBackStackEntryAt(count-2)!=null) 
           && (fm.getBackStackEntryAt(count-3)!=null)
           && (fm.getBackStackEntryAt(count-4)!=null)
           && (fm.getBackStackEntryAt(count-1).getName().equals("InfoFragment"))
           && (fm.getBackStackEntryAt(count-2).getName().equals("BasketFragment")) 
           && (fm.getBackStackEntryAt(count-3).getName().equals("OrderFragment")) 
           && (fm.getBackStackEntryAt(count-4).getName().equals("HistoryFragment"))){
          
            //возвращаемся 3 раза - 3 вкладки: корзина, заказ, история
            activity.setBasketData(new BasketData());
            // Both branches clear and save the basket the same way. They differ only in how many
            // times they go back.
            activity.saveBasketToPreferences();
            activity.goBack();
            activity.goBack();
            activity.goBack();
        } else {
            //возвращаемся 2 раза - 2 вкладки: корзина, заказ
            activity.setBasketData(new BasketData());
            activity.saveBasketToPreferences();
            activity.goBack();
            activity.goBack();
        }  
    }
       
    private int CheckRec() {
        // Needs pref, which onSuccess sets before the dialog calls this.
        if (activity.getShopId()!=null) {
            int i; 
            String ss;
            ss=activity.getShopId();
            ssid=pref.getSID();
            // indexOf searches the whole string; for example, shop "7" in "12&7&" is found at
            // index 3, giving 0.
            i=ssid.indexOf(ss);
            return (i>=0) ? 0 : -1;
        }
        else return -1;
    }

    private void enableButton() {
	if (activity != null) {
	    FragmentManager fragmentManager = activity.getSupportFragmentManager();
	    // Only the last fragment in the manager's list is checked. Its button is re-enabled when
	    // it is an InfoFragment, so the user can submit again.
	    Fragment f = fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1);
	    if (f != null && f instanceof InfoFragment) {
		InfoFragment ioReqFragment = (InfoFragment) f;
		ioReqFragment.enabledButton(true);
	    }
	}
    }

}
