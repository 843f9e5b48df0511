/*
 * Shows one store product passed in the intent as a MyStoreEntity: an auto-scrolling image
 * gallery, specification and color tags, descriptive fields and an add-to-cart form. onCreate
 * reads the intent and builds the scroll Handler, then initView wires the views and fills the
 * gallery, and color_and_guige builds the tag rows. Tag taps rewrite shared selection fields
 * (scDescription, price, colorNumber, stock counts), which the add-to-cart click later reads and
 * sends through addcar. A Timer posts scroll messages to the main-thread Handler every three
 * seconds, and the action bar shows either an edit item or a share item depending on the ifbianji
 * extra.
 */
package com.brivano.activity.product;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.activity.ProductActivity;
import com.brivano.activity.ShoppingListActivity;
import com.brivano.adapter.Home_headview_adapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.ColorsEntity;
import com.brivano.entity.Home_pic_entity;
import com.brivano.entity.MyStoreEntity;
import com.brivano.entity.ShopCarEvent;
import com.brivano.entity.SpecificationEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.FlowIndicator;
import com.brivano.view.GuideGallery;
import com.brivano.view.TagCloudView1;
import com.brivano.view.TagCloudView2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener{
    
	private GuideGallery mGallery;
	/**
	 * Checked by MyTask before each auto-scroll; while true, the timer tick is skipped.
	 */
	private boolean mOnTouch = false;
	/**
	 * Receives SCROLL_ACTION messages from the timer thread so the gallery is only moved on the
	 * thread that created the Handler.
	 */
	private Handler mHandler; 
	private static final int SCROLL_ACTION = 0;
	private FlowIndicator mIndicator;  
	private AQuery aQuery;
	private Timer mTimer;   
	private MyTask myTask;
	private ArrayList<Home_pic_entity> home_piclist = new ArrayList<Home_pic_entity>();
	private Home_headview_adapter mGalleryAdapter;
	private TextView productTitle;
	private TextView addProduct;
	private ImageView v1;
	private ImageView v2;
    private TagCloudView2 colors_gv;//颜色
	private TagCloudView1 guige_gv;//规格
	private List<ColorsEntity> colorsList = new ArrayList<ColorsEntity>();
	private List<SpecificationEntity> guiGeList = new ArrayList<SpecificationEntity>();

	private EditText shoplast_number;//商品数量
	private EditText shop_bili;//商品首付比例
	private MyStoreEntity mystorentity;
	private MenuItem menu_manage;
	/**
	 * Holds the "ifbianji" intent extra; the value "bianji" switches the action bar to the edit
	 * item and hides the bottom bar.
	 */
	private String ifbianji = "";
	/**
	 * Random negative numbers used as the menu item ids of the edit and share items;
	 * onOptionsItemSelected compares against them to tell which was tapped.
	 */
	private int menuItemId = 0-((int)(Math.random()*100000));
	private int shareItemId = 0-((int)(Math.random()*100000));
	private String currentColorId = "";//颜色Id
	private String currentSpecId = "";//规格Id
	/**
	 * Indexes of the selected specification and color tags, kept between taps so tapping one row
	 * keeps the other row's choice.
	 */
	public int colorposition = 0;
	public int specposition = 0;
	/**
	 * Selection values written by getchooseguige_color and read by the add-to-cart click; they
	 * start empty and are filled on the first tag build.
	 */
	public String scDescription = "";
	public String price = "";
	public String colorNumber = "";
	private int sale;//销量
	private int stock;//库存
	/**
	 * Stock minus sales for the selected color; -1 is treated as a made-to-order item.
	 */
	private int laststock;
	private TextView productStock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdetail_layout);
		setTitle(getString(R.string.shopdetail));
		productStock = (TextView)findViewById(R.id.productKc);
		// The whole screen reads from this entity; it must be present in the intent, since every
		// later step dereferences it.
		mystorentity = (MyStoreEntity)getIntent().getSerializableExtra("mystorentity");
	    if(getIntent().getStringExtra("ifbianji") != null){
	    	ifbianji = getIntent().getStringExtra("ifbianji");
	    }
		aQuery = new AQuery(this);
		// Created before initView, which starts the timer whose ticks post to this Handler three
		// seconds later.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SCROLL_ACTION:
					int position = mGallery.getSelectedItemPosition();
					// At the last item the gallery steps left instead of right, so on reaching the
					// end it moves back one item rather than wrapping.
					if (position >= mGallery.getCount() - 1) {
						mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
					} else {
						mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					}
					break;
				default:
					break;
				}
			}
		};
		initView();
		// Runs after initView, so the price and stock labels set here overwrite whatever the
		// layout held.
		color_and_guige();
	}
	public void color_and_guige(){
		colors_gv = (TagCloudView2) findViewById(R.id.colors_gv);
		guige_gv = (TagCloudView1) findViewById(R.id.guige_gv);
		// First build of both tag rows, using index 0 for both, before any tap listener exists, so
		// the lists start empty.
		getchooseguige_color(specposition,colorposition);
		
		guige_gv.setOnTagClickListener(new TagCloudView1.OnTagClickListener() {
			@Override
			public void onTagClick(int position) {
				// Both lists are cleared before rebuilding because getchooseguige_color only
				// appends; without this each tap would duplicate every tag.
				guiGeList.clear();
				colorsList.clear();
				specposition = position;
				getchooseguige_color(position,colorposition);
			}
		});
		colors_gv.setOnTagClickListener(new TagCloudView2.OnTagClickListener() {
			@Override
			public void onTagClick(int position) {
				guiGeList.clear();
				colorsList.clear();
				colorposition = position;
				getchooseguige_color(specposition,position);
			}
		});
	
	}
	/**
	 * Rebuilds both tag rows, marking the given indexes as checked, and copies the checked
	 * entries' data into the selection fields and price and stock labels. The colorposition
	 * parameter shadows the field of the same name.
	 */
	public void getchooseguige_color(int guigeposition,int colorposition){
		for(int i=0;i<mystorentity.getSpecificationsList().size();i++){
			SpecificationEntity entity = new SpecificationEntity();
			if (i == guigeposition) {
				entity.setChecked(true);
				currentSpecId = mystorentity.getSpecificationsList().get(i).getSpecificationsId();
				scDescription = mystorentity.getSpecificationsList().get(i).getScDescription();
				// Price is kept as a string for the cart request, while the label shows
				// DateUtil.realPrice of the same value with a yuan sign.
				price = mystorentity.getSpecificationsList().get(i).getPrice()+"";
				aQuery.id(R.id.new_productPrice).text("￥" + DateUtil.realPrice(mystorentity.getSpecificationsList().get(i).getPrice()));
			} else {
				entity.setChecked(false);
			}
			entity.setName(mystorentity.getSpecificationsList().get(i).getScDescription());
			entity.setSpecificationsId(mystorentity.getSpecificationsList().get(i).getSpecificationsId());
			guiGeList.add(entity);
		}
		guige_gv.setTags(guiGeList);
		
		// Colors always come from the first specification's color list, whichever specification is
		// selected, so the color row is the same for every spec.
		for(int i=0;i<(mystorentity.getSpecificationsList().get(0)).getColorList().size();i++){
			ColorsEntity entity = new ColorsEntity();
			if (i == colorposition) {
				entity.setChecked(true);
				currentColorId = mystorentity.getSpecificationsList().get(0).getColorList().get(i).getColorId();
				colorNumber = mystorentity.getSpecificationsList().get(0).getColorList().get(i).getColorNumber();
				sale = mystorentity.getSpecificationsList().get(0).getColorList().get(i).getSale();
				stock = mystorentity.getSpecificationsList().get(0).getColorList().get(i).getStock();
				// For example stock 10 and sale 4 give 6 shown as the quantity; stock 5 and sale 6
				// give -1, which hides the stock label and shows the customization text instead.
				laststock = stock - sale;
				Log.e("stock",laststock+"");
				if(laststock == -1){
					productStock.setVisibility(View.INVISIBLE);
					aQuery.id(R.id.product_number).text(getString(R.string.customization));
				}else{
					productStock.setVisibility(View.VISIBLE);
					aQuery.id(R.id.product_number).text(String.valueOf(laststock));
				}
			} else {
				entity.setChecked(false);
			}
			Log.i("cccccc", mystorentity.getSpecificationsList().get(0).getColorList().get(i).getColorImage());
			Log.i("ddddd", mystorentity.getSpecificationsList().get(0).getColorList().get(i).getColorNumber());
			entity.setColor_id(mystorentity.getSpecificationsList().get(0).getColorList().get(i).getColorId());
			entity.setLogo(mystorentity.getSpecificationsList().get(0).getColorList().get(i).getColorImage());
			entity.setLogoName(mystorentity.getSpecificationsList().get(0).getColorList().get(i).getColorNumber());
			colorsList.add(entity);
		}
		// TagCloudView2 also gets the AQuery, with which it loads each color's image set through
		// setLogo.
		colors_gv.setTags(colorsList,aQuery);
	}
    
	private void initView() {
		shoplast_number = (EditText)findViewById(R.id.shoplast_number);
		shop_bili = (EditText)findViewById(R.id.shop_bili);
		// Hint shows the allowed second-payment percentage range; with getMinPay() of 0.25 the
		// hint reads "0~75".
		shop_bili.setHint("0~"+(100 - ((int)(mystorentity.getMinPay()*100))));
		productTitle = (TextView)findViewById(R.id.productTitle);
		addProduct = (TextView) findViewById(R.id.addProduct);
		addProduct.setOnClickListener(this);
	
		v1 = (ImageView) findViewById(R.id.view1);
		v2 = (ImageView) findViewById(R.id.view2);
		if(shopOpened==1){
			v1.setImageResource(R.drawable.details_btn_car);
			flag = 0;
		}

		mGallery = (GuideGallery) findViewById(R.id.home_headview_gallery);
		// Asks the parent not to intercept touch events, so horizontal swipes stay with the
		// gallery.
		mGallery.getParent().requestDisallowInterceptTouchEvent(true);
		mIndicator = (FlowIndicator) findViewById(R.id.home_headview_indicator);
		// The adapter holds home_piclist itself, which is still empty here; getHomeSlider fills
		// that same list later and calls notifyDataSetChanged.
		mGalleryAdapter = new Home_headview_adapter(ProductDetailActivity.this, home_piclist);
		mIndicator.setCount(home_piclist.size());
          
		mGallery.setAdapter(mGalleryAdapter);
		// Starts the auto-scroll timer; it keeps running on its own thread until onDestroy.
		initTask();
		mGallery.setFocusable(true); 
		mGallery.setSelection(0);
		// 事件监听
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(home_piclist.size()!=0) {
				// Gallery positions are mapped onto the indicator with a modulo, e.g. position 7
				// with 3 images selects dot 1; the size check avoids dividing by zero.
				int i = position % home_piclist.size();
				mIndicator.setSeletion(i);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		getHomeSlider();

		getInitView();
		
		
		
	}
	int flag = 0;
	int shopOpened = 0;
	public void getInitView(){
		aQuery.id(R.id.view1).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Fast repeated taps are ignored, so only one activity is opened per tap burst.
				if (!TimeJudgmentUtils.isFastDoubleClick()){
					v1.setImageResource(R.drawable.details_btn_car_selected);
					Intent intent = new Intent(ProductDetailActivity.this,ShoppingListActivity.class);
					startActivity(intent);
				}
			}
		});
		aQuery.id(R.id.view2).clicked(new View.OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
				if (!TimeJudgmentUtils.isFastDoubleClick()){
					// shopOpened becomes 1 after the first store tap, so the selected icon is only set
					// on that first tap.
					if(shopOpened==0){
						v2.setImageResource(R.drawable.details_btn_shop_selected);
					}
					Intent intent = new Intent(ProductDetailActivity.this,ProductActivity.class);
					intent.putExtra("phone", mystorentity.getPhone());
					startActivity(intent);
					shopOpened=1;
				}
			}
		});
		aQuery.id(R.id.chengfenbili).text(mystorentity.getSpecificationsList().get(0).getComposition());
		aQuery.id(R.id.kezhong).text(mystorentity.getSpecificationsList().get(0).getGms());
		aQuery.id(R.id.menfu).text(mystorentity.getSpecificationsList().get(0).getWidth());
		aQuery.id(R.id.bianhao).text(mystorentity.getSpecificationsList().get(0).getProductNumber());
		aQuery.id(R.id.danwei).text(mystorentity.getSpecificationsList().get(0).getUnit());
		aQuery.id(R.id.productTitle).text(mystorentity.getContent());
		// The remark arrives as the literal text "null" when absent, so it is compared with that
		// string rather than with a null reference.
		if(mystorentity.getRemarkContent().equals("null")){
			aQuery.id(R.id.beizhu).text(getString(R.string.unfilled));
		}else{
		aQuery.id(R.id.beizhu).text(mystorentity.getRemarkContent());
		}
		aQuery.id(R.id.shougan).text(mystorentity.getSpecificationsList().get(0).getFeel());
		aQuery.id(R.id.houbo).text(mystorentity.getSpecificationsList().get(0).getThickness());
		aQuery.id(R.id.biaoqian).text(mystorentity.getKind());
		aQuery.id(R.id.call).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL dials at once instead of opening the dialer, which needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mystorentity.getPhone()));//拨打电话
				startActivity(intent);
			}
		});
		// The remark image path is appended to the image base URL and cut at the first dash, so
		// for a dash-separated list only the first image is loaded.
		String img = MainActivity.getImg(aQuery)+mystorentity.getRemarkImage();
		int dashIndex=img.indexOf("-");
		 String result;
		 if(dashIndex!=-1){
		  result = img.substring(0, dashIndex);
		 }else{
		  result = img;
		 }
		if(!mystorentity.getRemarkImage().equals("null")){
			final String imageUrl = result;
	       // Loads the thumbnail with memory cache off and file cache on, falling back to noimage;
	       // tapping it opens the same URL enlarged in a dialog.
	       aQuery.id(R.id.beizhu_image).image(result, false, true, 0, R.drawable.noimage).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final View view = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.dialog_photo_entry, null);
				final AlertDialog dialog = new AlertDialog.Builder(ProductDetailActivity.this).create();
				ImageView img = (ImageView)view.findViewById(R.id.large_image);
			    new AQuery(view).id(img).image(imageUrl, false, true, 0, R.drawable.noimage);
				dialog.setView(view);
				dialog.show();
				// Tapping anywhere on the enlarged image's view closes the dialog.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						dialog.cancel();
					}
				});
			}
		});
		}else{
			aQuery.id(R.id.beizhu_image).visibility(View.GONE);
		}
		
		if(mystorentity.isRecommendation()){
			Drawable newIcon=getResources().getDrawable(R.drawable.newproducts);
			// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
			// drawable's minimum size first.
			newIcon .setBounds(0, 0, newIcon.getMinimumWidth(), newIcon.getMinimumHeight()); //设置图片位置及大小
            productTitle.setCompoundDrawables(newIcon,null,null,null);//设置左图标
            // Replaces the plain title set earlier with a version prefixed by the recommendation
            // text in brackets.
            aQuery.id(R.id.productTitle).text("["+mystorentity.getRecommendationDs()+"]"+mystorentity.getContent());
    	}
	}
	/**
	 * Runs on the Timer thread and so only posts a message; the Handler does the actual gallery
	 * move on the main thread.
	 */
	private class MyTask extends TimerTask {       
		public void run() {
			if (!mOnTouch) {
				mHandler.sendEmptyMessage(SCROLL_ACTION);
			}
		}
	}
	/**
	 * Splits the dash-separated image string into gallery entries, e.g. "a.jpg-b.jpg" gives two
	 * entries named a.jpg and b.jpg. Empty tokens are dropped by StringTokenizer, so a string of
	 * only dashes gives no entries.
	 */
	private void getHomeSlider(){
	       String img= mystorentity.getImages();
	       if(img.indexOf("-")!=-1){
	    	StringTokenizer st = new StringTokenizer(mystorentity.getImages(), "-");
			int numberOfToken = st.countTokens();
			String[] address = new String[numberOfToken];
			for (int i = 0; i < numberOfToken; i++) {
				address[i] = st.nextToken();
				Home_pic_entity entity = new Home_pic_entity();
				entity.setName(address[i]);
				// The url field always gets the fixed text "url"; the image path lives in the name
				// field.
				entity.setUrl("url");
				home_piclist.add(entity);
			}
			// The indicator count has to be updated here because initView set it while the list
			// was still empty.
			mIndicator.setCount(home_piclist.size());
	       }else{
	    	 Home_pic_entity entity = new Home_pic_entity(); 
	    	 entity.setName(img);
	    	 entity.setUrl("url");
	    	 home_piclist.add(entity);
	    	 mIndicator.setCount(home_piclist.size());  
	       }

			// With no entries the gallery gets a fallback background instead of images.
			if(home_piclist.size()<1){
				mGallery.setBackgroundResource(R.drawable.top_bg);
			} 
			mGalleryAdapter.notifyDataSetChanged();
	}
	private void initTask() {
			mTimer = new Timer();
			myTask = new MyTask();
			// First scroll after three seconds, then one every three seconds until the timer is
			// cancelled.
			mTimer.schedule(myTask, 3000, 3000);
	}

	@Override
	protected void onDestroy() {
		// Ends the auto-scroll timer's thread with the screen.
		mTimer.cancel();
		super.onDestroy();
	}
	/**
	 * 添加购物车
	 */
	public void addcar(String goodId,String scDescription,String price,String colorNumber,int number,String secondPayProportion){
		// Sends the chosen product, selection and quantity to the cart endpoint as JSON, using the
		// user stored under id 1 for userId and token. A 200 status with state 0 shows a success
		// toast and posts a ShopCarEvent on EventBus so other screens can refresh the cart; any
		// other state shows the server's message, and a non-200 status shows the network-check
		// toast.
		String url = MainActivity.getUrl(aQuery)+"cart/submit";
		JSONObject json = new JSONObject();
		try {
			json.put("goodsId", goodId);
			json.put("userId", UserDbService.getInstance(this).loadUser(1l).getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1l).getToken());
			json.put("scDescription", scDescription);
			json.put("price", price);
			json.put("colorNumber", colorNumber);
			json.put("num", number);
			json.put("secondPayProportion", secondPayProportion);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
            	super.callback(url, json, status);
            	if(status.getCode() == 200){
            		try {

            			int state = json.getInt("state");
            			if(state == 0){
            				 Toast.makeText(ProductDetailActivity.this,getString(R.string.AddShopingCar),Toast.LENGTH_SHORT).show();
            				 EventBus.getDefault().post(new ShopCarEvent());
            			}else{
                            String message = json.getString("message");
                            Toast.makeText(ProductDetailActivity.this, message,Toast.LENGTH_SHORT).show();
            			}
                       
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}else{
            		Toast.makeText(ProductDetailActivity.this,getString(R.string.checkNetwork),Toast.LENGTH_SHORT).show();
            	}
            }
        });	
	}

	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		case R.id.addProduct://加入购物车
			

			String number = shoplast_number.getEditableText().toString().trim();
			String secondPayPercent = shop_bili.getEditableText().toString().trim();
			String secondPayProportion = "";
			if(!secondPayPercent.equals("")){
				 // The percentage entered is turned into a fraction string, e.g. "20" becomes
				 // "0.2".
				 secondPayProportion = String.valueOf(Double.valueOf(secondPayPercent)/100);
			}
			
			// Rejects an empty proportion, one above 1, or one above 1 minus the minimum payment;
			// with getMinPay() of 0.25, an entry of 80 gives 0.8, which exceeds 0.75 and opens the
			// dialog.
			if(secondPayProportion.equals("") || Double.valueOf(secondPayProportion) > 1 || Double.valueOf(secondPayProportion) > 1-mystorentity.getMinPay()){
				 final Dialog tishi_dialog = new Dialog(this,R.style.add_dialog);  
				 tishi_dialog.setContentView(R.layout.my_tishi_dialog);
				 TextView tishi_title = (TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_title);
				 // The dialog text shows the allowed maximum as a whole percent, e.g. 75 for a
				 // minimum payment of 0.25.
				 tishi_title.setText(getString(R.string.mydialog)+((int)((1-mystorentity.getMinPay())*100))+getString(R.string.mydialog1));
				 
				 TextView tishi_queding = (TextView)tishi_dialog.findViewById(R.id.my_tishi_dialog_queding);
				 tishi_queding.setOnClickListener(new View.OnClickListener() { 
					 @Override
					 public void onClick(View v) {
						 tishi_dialog.dismiss();
					 }
				 });
				 
				 TextView tishi_quxiao = (TextView)tishi_dialog.findViewById(R.id.my_tishi_dialog_quxiao); 
				 tishi_quxiao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tishi_dialog.dismiss();
						
					}
				});
				tishi_dialog.show(); 
			}else{
				// The quantity is only checked for emptiness after the proportion passes, so an
				// empty proportion shows the dialog even when the quantity is also empty.
				if(number.equals("")){
					Toast.makeText(this, getString(R.string.NumberEmpty),Toast.LENGTH_SHORT).show();
				}else{
				    
					// The spec and color values sent come from the fields last set by
					// getchooseguige_color, not from the tag views.
					addcar(mystorentity.getGoodsId(),scDescription,price,colorNumber,Integer.valueOf(number),secondPayProportion);
				}
			}
		
		default:
			break;
		}
	}
	
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); 
		oks.setTitle("["+getString(com.widget.time.R.string.app_name)+"]"+ mystorentity.getContent());
		// Both the title link and the share link end with the goods id as the query string.
		oks.setTitleUrl(MainActivity.getUrl(aQuery) + "fenxiang/GoodShare.html?" + mystorentity.getGoodsId());
		oks.setText(getString(R.string.share_text));
		oks.setUrl(MainActivity.getUrl(aQuery) + "fenxiang/GoodShare.html?" + mystorentity.getGoodsId());
		oks.setSite(getString(com.widget.time.R.string.app_name));
		// Uses the second gallery image when there are two or more, and the first when there is
		// exactly one, since 1 % 1 is 0.
		oks.setImageUrl(MainActivity.getImg(aQuery) + home_piclist.get(1% home_piclist.size()).getName());
		oks.show(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is cleared first so only one item is ever added, the edit item or the share
		// item.
		menu.clear();
		if(ifbianji.equals("bianji")){
			menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
			menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu_manage.setTitle(getString(R.string.bianji));
			// In edit mode the bottom bar with the cart controls is hidden.
			aQuery.id(R.id.bottom_ll).visibility(View.GONE);
		}else{
			menu_manage = menu.add(Menu.NONE, shareItemId, Menu.NONE, null);
			menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu_manage.setIcon(R.drawable.product_share);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() ==  menuItemId){
			if (!TimeJudgmentUtils.isFastDoubleClick()){
			// Opens the edit screen with the same entity and the passed-through "state" extra,
			// then closes this screen so the details are not left showing old data.
			Intent intent = new Intent(this, EditTGshopActivity.class);
			intent.putExtra("mystorentity", mystorentity);
			intent.putExtra("state", getIntent().getStringExtra("state"));
			startActivity(intent);
			finish();
			}
		}else if(item.getItemId() ==  shareItemId){
			showShare();
		}
		return super.onOptionsItemSelected(item);
	}
	
}
