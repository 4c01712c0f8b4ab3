/*
 * Shows the in-app store dialog for three products and runs their purchase through the billing
 * helper shared in ObjectiveSquare.mHelper. onCreateDialog starts a price query and builds one row
 * per product; the query callback later writes the prices into the TextViews returned by
 * addArticle. Tapping a row starts a purchase with a fresh random payload kept in controlKey. The
 * purchase callback checks that the payload matches before granting. The ad-free product is
 * granted at once, while the two hint products are consumed first and only granted in the consume
 * callback.
 */
package com.zenvetor.objectivesquare;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SalesDialog extends DialogFragment {
	
	/**
	 * Product IDs used for the price query, for launching purchases and for choosing what to
	 * grant.
	 */
	public static  String SKU_ad_free_version = "ad_free_version";
	public static String SKU_fill_hint_stock = "fill_hint_stock";
	public static String SKU_stock_plus5 = "stock_plus5";
	LinearLayout root = null;
	/**
	 * Payload of the latest purchase launch; the purchase callback compares it with the payload
	 * returned in the purchase.
	 */
	private String controlKey = "";
	private TextView price_ad_free_version = null ;
	private TextView price_fill_hint_stock = null;
	private TextView price_stock_plus5 = null;
	/**
	 * Refreshed by updateDialog from the stored ad-free preference.
	 */
	private boolean is_ad_free_bought = false ;
	
    public static SalesDialog newInstance() {
    	SalesDialog sd = new SalesDialog();
        return sd;
    }
    
   
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setStyle(STYLE_NORMAL, android.R.style.Theme_Dialog);
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	Dialog dialog = new Dialog(getActivity());
    	
		dialog.setCanceledOnTouchOutside(true);
    
    	// The flags and no-title feature are requested before setContentView, because Android
    	// refuses feature requests once content is set.
    	dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_sales_dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	    // Dims the screen behind the dialog to 30%.
	    lp.dimAmount=0.3f;
	    dialog.getWindow().setAttributes(lp);
	    TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setTypeface(ObjectiveSquare.getFontRegular());
		root = (LinearLayout) dialog.findViewById(R.id.root);
		
    	//------------ QUERY INVENTORY ---------------
    	
    	List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(SKU_ad_free_version);
		additionalSkuList.add(SKU_fill_hint_stock);
		additionalSkuList.add(SKU_stock_plus5);
		// Clears the helper's async-in-progress mark so the inventory query below can start.
		if (ObjectiveSquare.mHelper != null) ObjectiveSquare.mHelper.flagEndAsync();
		IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = 
				new IabHelper.QueryInventoryFinishedListener() {
			// Runs asynchronously and reads the three price fields, which are assigned further
			// down in this method.
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				// Is it a failure?
				if (result.isFailure()) {
					// The toast needs an attached activity, so it is shown only while the fragment
					// is added; the dialog closes either way.
					if(isAdded())Toast.makeText(getActivity(),getResources().getString(R.string.play_store_unavailable),Toast.LENGTH_SHORT).show();
					dismiss();       	     
				}
				else {
					// update the UI
					String ad_free_version_Price = inventory.getSkuDetails(SKU_ad_free_version).getPrice();
					String fill_hint_stock_Price = inventory.getSkuDetails(SKU_fill_hint_stock).getPrice();
					String stock_plus5_Price =  inventory.getSkuDetails(SKU_stock_plus5).getPrice();
					price_ad_free_version.setText(ad_free_version_Price);
		        	price_fill_hint_stock.setText(fill_hint_stock_Price);
		            price_stock_plus5.setText(stock_plus5_Price);
					
					// Runs after the prices are written so an owned ad-free version shows the
					// bought label instead of its price.
					updateDialog();
				}
			}
		};
		ObjectiveSquare.mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
		
        //------------ ADD ITEMS ---------------
		Resources r = getResources();
		int green = r.getColor(R.color.green);
		int red = r.getColor(R.color.red);
		price_ad_free_version = addArticle(SKU_ad_free_version,r.getString(R.string.ad_free_version), r.getString(R.string.ad_free_version_description),"com.zenvetor.objectivesquare.prefs_ad_free", green);
		addTitle(r.getString(R.string.hints), red);
        price_fill_hint_stock = addArticle(SKU_fill_hint_stock,r.getString(R.string.fill_hint_stock),"", "", red);
        price_stock_plus5 = addArticle(SKU_stock_plus5,r.getString(R.string.stock_plus5),
        		r.getString(R.string.stock_plus5_description),"", red);
        updateDialog();
		dialog.show();
        return dialog;
    }
    
    private void addTitle(String name, int color) {
    	// Inflated against root for its layout params but not attached, then added at the end.
    	RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.article_title, root, false);
		TextView t = (TextView) layout.findViewById(R.id.title);
		t.setText(name);
		t.setTextColor(color);
		t.setTypeface(ObjectiveSquare.getFontBold());
		root.addView(layout);
    }

    /**
     * Returns the price view so the query callback can fill it in later. prefName names the
     * preference that marks a permanent purchase; the consumable rows pass an empty name.
     */
    private TextView addArticle(String SKU, String name, String description,final String prefName, int color) {
    	RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.article, root, false);
		TextView articleName = (TextView) layout.findViewById(R.id.articleName);
		TextView articleDescription = (TextView) layout.findViewById(R.id.articleDescription);
		TextView articlePrice = (TextView) layout.findViewById(R.id.articlePrice);
		articleName.setTextColor(color);
		articleDescription.setTextColor(color);
		articlePrice.setTextColor(color);
		articleName.setTypeface(ObjectiveSquare.getFontRegular());
		articleDescription.setTypeface(ObjectiveSquare.getFontRegular());
		articlePrice.setTypeface(ObjectiveSquare.getFontRegular());
		articleName.setText(name);
		articleDescription.setText(description);
		// An empty description hides its view, so the row shows only the name and the price.
		if(description.compareTo("")==0)articleDescription.setVisibility(View.GONE);
		StateListDrawable states = new StateListDrawable();
		
		states.addState(new int[] {android.R.attr.state_pressed},
			    new ColorDrawable(getResources().getColor(R.color.grey_tile_selected)));
		states.addState(new int[] {}, 
			    new ColorDrawable(getResources().getColor(R.color.grey_tile)));
		ObjectiveSquare.setBackground(layout,states);
	    layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An already-owned product only shows an alert; a missing helper shows the
				// store-unavailable alert.
				if(ObjectiveSquare.isProductBought(prefName)){
					ObjectiveSquare.alert(getResources().getString(R.string.already_bought),getActivity());
				}
				else{
					if (ObjectiveSquare.mHelper == null) {
						ObjectiveSquare.alert(getResources().getString(R.string.play_store_unavailable),getActivity());
					}
					else{
						ObjectiveSquare.mHelper.flagEndAsync();
						purchaseItem(SKU);
					}
				}
			}
		});	
	    // Returns false so the click listener still receives the touch. Once the row is touched,
	    // these drawables replace the state-list background set above.
	    layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {

				case android.view.MotionEvent.ACTION_DOWN:		
	
					ObjectiveSquare.setBackground(v, getResources().getDrawable(R.drawable.thumbails_pressed));
					break;
	
				case android.view.MotionEvent.ACTION_UP:
					ObjectiveSquare.setBackground(v, getResources().getDrawable(R.drawable.thumbails_not_pressed));
					break;
				case android.view.MotionEvent.ACTION_MOVE:
					break;
	
				case android.view.MotionEvent.ACTION_CANCEL:
				case android.view.MotionEvent.ACTION_OUTSIDE:
				case android.view.MotionEvent.ACTION_SCROLL:
					ObjectiveSquare.setBackground(v, getResources().getDrawable(R.drawable.thumbails_not_pressed));
					break;
				}
				return false;
			}	
			
		});

		root.addView(layout);
		return articlePrice;
    }
    
    
    private void purchaseItem(String SKU){

    	// A new payload is made for each purchase, so an older purchase's payload does not match
    	// the check in the callback.
    	controlKey = random(20);
		Log.d("ObjectiveSquare","Lancement d'un achat : SKU="+SKU);
		ObjectiveSquare.mHelper.launchPurchaseFlow(getActivity(), SKU, 10001, mPurchaseFinishedListener, controlKey);
		
    }
    
    
    private void updateDialog(){
    	// Runs from async callbacks too; getResources needs an attached fragment, so nothing
    	// happens once it is detached.
    	if(isAdded()){
    		is_ad_free_bought = ObjectiveSquare.isProductBought("com.zenvetor.objectivesquare.prefs_ad_free");
    		String isBought =getResources().getString(R.string.is_bought);
    		if(is_ad_free_bought)price_ad_free_version.setText(isBought);
    	}
    }
    
    /**
     * The length is drawn from 0 to lenght-1 (0 to 19 for 20), so the result can be empty. Each
     * character lies in 32 to 127. lenght must be positive or nextInt throws
     * IllegalArgumentException.
     */
    public static String random(int lenght) {
 	   Random generator = new SecureRandom();
 	   StringBuilder randomStringBuilder = new StringBuilder();
 	   int randomLength = generator.nextInt(lenght);
 	   char tempChar;
 	   for (int i = 0; i < randomLength; i++){
 	       tempChar = (char) (generator.nextInt(96) + 32);
 	       randomStringBuilder.append(tempChar);
 	   }
 	   return randomStringBuilder.toString();
 	}

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A null helper means it was disposed of while the flow ran, so nothing is done.
            Resources r = getResources();
            
            if (ObjectiveSquare.mHelper == null) {
            	Log.d("ObjectiveSquare","we were disposed of in the meantime -> quit");
            }
            else if (result.isFailure()) {
            	
            	int responseCode = result.getResponse();
                
            	 switch (responseCode) {
                 // -1005 is handled like a user cancel: it is only logged, with no message to the
                 // user.
                 case -1005:
                 case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
                 	Log.i("ObjectiveSquare", "Billing response received: User Canceled");
                     break;
             
                 default:
                	 ObjectiveSquare.complain(r.getString(R.string.error_sale),getActivity());
                     String message = result.getMessage();
     				Log.e("ObjectiveSquare", "Unable to purchase item: "+purchase.getSku()+" due to error: "+responseCode+" with message: "+ message );
     				break;
                 }
            }
            else {
            	Log.d("ObjectiveSquare","Controle d'authenticité");
            	// A purchase is granted only when the returned payload equals the key stored by
            	// purchaseItem; otherwise an authenticity error is shown.
            	if (purchase.getDeveloperPayload().compareTo(controlKey)!= 0) {
					Log.d("ObjectiveSquare","Problème d'authenticité : controlKey!=payload");
					ObjectiveSquare.complain(r.getString(R.string.error_authenticity),getActivity());
				}
            	else
            	{
            		Log.d("ObjectiveSquare","Achat de "+purchase.getSku());
            	
            		// The ad-free version grants at once: five more stock slots, a full hint stock
            		// and two stored product flags, then one alert that sums it up.
            		if(purchase.getSku().equals(SKU_ad_free_version)){        
            			ObjectiveSquare.extendStockNumber(5);
            			ObjectiveSquare.fillHints();
            			ObjectiveSquare.buyProduct("com.zenvetor.objectivesquare.prefs_ad_free");
            			ObjectiveSquare.buyProduct("com.zenvetor.objectivesquare.prefs_packs_other_apps");
            			ObjectiveSquare.alert(getResources().getString(R.string.ad_free_bought)+"\n"+
            				String.format(r.getString(R.string.update_num_hints),ObjectiveSquare.getHintStockNumber())+"\n"+r.getString(R.string.stock_hints_filled),getActivity());
            		}
            		
            		// The hint products are only consumed here; the hints are given in
            		// mConsumeFinishedListener once consumption succeeds.
            		if(purchase.getSku().equals(SKU_fill_hint_stock)){
            			ObjectiveSquare.mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            		}
            		else if(purchase.getSku().equals(SKU_stock_plus5)){
            			ObjectiveSquare.mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            		}
      
            		((MainActivity)getActivity()).updateScreens();
            		updateDialog();
            	}
            }
		}
		
	};
	
	//Called when a consumption has finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	
		@Override
		public void onConsumeFinished(Purchase purchase,IabResult result) {
			Log.d("ObjectiveSquare","Consommation finie : Purchase="+purchase+", SKU="+
					purchase.getSku()+"result="+result);
			Resources r = getResources();
			// A failed consumption matches neither branch, so nothing is granted.
			if (ObjectiveSquare.mHelper == null){
				Log.d("ObjectiveSquare","we were disposed of in the meantime -> quit"); 
			}
			else if (result.isSuccess()) {
				Log.d("ObjectiveSquare","Consommation réussie -> provisionnement");   
				// A full hint stock or five extra slots are granted by SKU; any other consumed SKU
				// is reported as an error with the result text.
				if(purchase.getSku().equals(SKU_fill_hint_stock)){
					ObjectiveSquare.fillHints();
					ObjectiveSquare.alert(r.getString(R.string.stock_hints_filled),getActivity());
				}
				else if(purchase.getSku().equals(SKU_stock_plus5)){
					ObjectiveSquare.extendStockNumber(5);
					ObjectiveSquare.alert(String.format(r.getString(R.string.update_num_hints),ObjectiveSquare.getHintStockNumber()),getActivity());
				}
				else{
					ObjectiveSquare.complain(r.getString(R.string.error_consommation)+" (code "+result+")",getActivity());
				}
        		((MainActivity)getActivity()).updateScreens();
        		Log.d("ObjectiveSquare","Fin du flux de consommation");
			}
		}
	};
	
	@Override
	public void onDismiss(DialogInterface frag) {
		super.onDismiss(frag);
		
	}
}
