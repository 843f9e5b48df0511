/*
 * Shows one group-purchase offer, which it reads from the "tuangouEntity" intent extra, and lets
 * the user act on it. The screen has an auto-scrolling image gallery, detail fields, and a remark
 * image that opens enlarged in a dialog. A Timer thread wakes every 3 seconds and messages
 * mHandler, which moves the gallery on the UI thread. The add-to-cart button checks the
 * second-payment percentage against the entity's minimum pay before posting to "cart/submit". When
 * the "ifbianji" extra is "bianji", the menu offers an edit action and a refund bar that posts to
 * "order/refund/group"; otherwise the menu offers sharing.
 */
package com.brivano.activity.product;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brivano.entity.Home_pic_entity;
import com.brivano.entity.ShopCarEvent;
import com.brivano.entity.TuanGouEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;
import com.brivano.until.StringUtil;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.FlowIndicator;
import com.brivano.view.GuideGallery;
import com.brivano.view.MyImageView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TuanGouDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * What value handleMessage switches on to scroll; MyTask sends it.
	 */
	private static final int SCROLL_ACTION = 0;
	private AQuery aQuery;
	private TextView addProduct;// 添加购物车
	private LinearLayout dibu_sy;
	private GuideGallery mGallery;// 图片展示
	private FlowIndicator mIndicator;
	/**
	 * MyTask skips a scroll tick while this is true; nothing in this class assigns it, so it keeps
	 * its initial false.
	 */
	private boolean mOnTouch = false;
	private Home_headview_adapter mGalleryAdapter;
	/**
	 * Shared by the gallery adapter, the indicator count and showShare; getHomeSlider fills it
	 * with one entry per image name.
	 */
	private ArrayList<Home_pic_entity> home_piclist = new ArrayList<Home_pic_entity>();
	private Timer mTimer;// 设置定时器
	private MyTask myTask;
	private TextView productTitle;
	public String scDescription = "";
	public String price = "";
	public String colorNumber = "";
	private Handler mHandler; // 接收定时消息的Handler
	private MyImageView colorimage;
	private TuanGouEntity tuangouEntity;
	private TextView product_number;
	private MenuItem menu_manage;
	private EditText shoplast_number;
	private EditText shop_bili;
	/**
	 * Random menu item ids in the range -99999..0 (random*100000 truncates to 0..99999, then is
	 * negated); onOptionsItemSelected matches them to tell the edit item from the share item.
	 */
	private int menuItemId = 0
			- (int) (Math.random() * 100000);
	private int shareItemId = 0
			- (int) (Math.random() * 100000);
	/**
	 * Starts empty so the equals check in onCreateOptionsMenu never sees null; only the value
	 * "bianji" turns on edit/refund mode.
	 */
	private String ifbianji = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuangoudetail_layout);
		setTitle(getString(R.string.tuangoudetail));
		// Every later method dereferences this entity, so the screen must be started with the
		// extra set.
		tuangouEntity = (TuanGouEntity) getIntent().getSerializableExtra(
				"tuangouEntity");
		if (getIntent().getStringExtra("ifbianji") != null) {
			ifbianji = getIntent().getStringExtra("ifbianji");
		}
		aQuery = new AQuery(this);
		// Built on the main thread, so handleMessage runs there; the Timer thread cannot touch
		// views itself and goes through this handler.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SCROLL_ACTION:
					final int i = mGallery.getSelectedItemPosition();
					// Steps right until the last image, then one step left; with 3 images the
					// positions run 0,1,2,1,2,1… so once the end is reached it alternates between
					// the last two.
					if (i < mGallery.getCount() - 1)

					{
						mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					} else {
						mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
					}

					break;
				default:
					break;
				}
			}
		};
		initView();
	}

	private void initView() {
		product_number = (TextView) findViewById(R.id.product_number);
		shoplast_number = (EditText) findViewById(R.id.shoplast_number);
		shop_bili = (EditText) findViewById(R.id.shop_bili);
		// The hint shows the allowed second-payment percentage. For example, minPay 0.3 gives
		// "0~70"; the int cast truncates, so minPay 0.305 (30.5) also gives "0~70".
		shop_bili.setHint("0~"+(100-(int)(tuangouEntity.getMinPay()*100)));
		productTitle = (TextView) findViewById(R.id.productTitle);

		addProduct = (TextView) findViewById(R.id.addProduct);
		addProduct.setOnClickListener(this);
		dibu_sy = (LinearLayout) findViewById(R.id.dibu_sy);
		mGallery = (GuideGallery) findViewById(R.id.home_headview_gallery);
		// Stops the parent from intercepting touches, so horizontal swipes reach the gallery.
		mGallery.getParent().requestDisallowInterceptTouchEvent(true);
		mIndicator = (FlowIndicator) findViewById(R.id.home_headview_indicator);
		mGalleryAdapter = new Home_headview_adapter(this, home_piclist);
		// The list is still empty here; getHomeSlider resets the count once the names are added.
		mIndicator.setCount(home_piclist.size());

		mGallery.setAdapter(mGalleryAdapter);
		// The timer starts before the images are loaded; its first tick comes after a 3-second
		// delay.
		initTask();
		mGallery.setFocusable(true);
		mGallery.setSelection(0);
		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (home_piclist.size() != 0) {
					// The modulo keeps the indicator index below the image count, and the size
					// check avoids dividing by zero.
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

	public void getInitView() {

		aQuery.id(R.id.view1).clicked(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// isFastDoubleClick filters rapid repeated taps, so a double tap opens only one
				// activity.
				if (!TimeJudgmentUtils.isFastDoubleClick()) {
					Intent intent = new Intent(TuanGouDetailActivity.this,
							ShoppingListActivity.class);
					startActivity(intent);
				}
			}
		});
		aQuery.id(R.id.view2).clicked(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TimeJudgmentUtils.isFastDoubleClick()) {
					Intent intent = new Intent(TuanGouDetailActivity.this,
							ProductActivity.class);
					intent.putExtra("phone", tuangouEntity.getPhone());
					startActivity(intent);
				}
			}
		});

		// 致电供应商
		aQuery.id(R.id.call).clicked(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ACTION_CALL dials straight away without a confirmation screen; no call is made
				// when the phone is null.
				if (tuangouEntity.getPhone() != null) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + tuangouEntity.getPhone()));
					startActivity(intent);
				}

			}
		});

		colorimage = (MyImageView) findViewById(R.id.colorimage);
		colorimage.setColour(Color.RED);
		colorimage.setBorderWidth(5);
		// The URL is the image base from MainActivity.getImg plus the entity's relative name; the
		// AQuery arguments mean no memory cache, file cache on, no target width, and noimage as
		// the fallback.
		aQuery.id(colorimage)
				.image(MainActivity.getImg(aQuery) + tuangouEntity.getColorImage(),
						false, true, 0, R.drawable.noimage);
		aQuery.id(R.id.color_id).text(tuangouEntity.getColorNumber());
		aQuery.id(R.id.chengfenbili).text(tuangouEntity.getComposition());
		aQuery.id(R.id.kezhong).text(tuangouEntity.getGms());
		aQuery.id(R.id.menfu).text(tuangouEntity.getWidth());
		aQuery.id(R.id.bianhao).text(tuangouEntity.getProductNumber());
		aQuery.id(R.id.danwei).text(tuangouEntity.getUnit());
		aQuery.id(R.id.productTitle).text(tuangouEntity.getContent());
		// The literal text "null" marks a missing remark and shows the "unfilled" string instead;
		// getRemarkContent must not return a real null, because equals is called on it.
		if (tuangouEntity.getRemarkContent().equals("null")) {
			aQuery.id(R.id.beizhu).text(getString(R.string.unfilled));

		} else {
			aQuery.id(R.id.beizhu).text(tuangouEntity.getRemarkContent());

		}
		aQuery.id(R.id.shougan).text(tuangouEntity.getFeel());
		aQuery.id(R.id.houbo).text(tuangouEntity.getThickness());
		aQuery.id(R.id.biaoqian).text(tuangouEntity.getKind());
		aQuery.id(R.id.new_productPrice).text(
				"￥ " + DateUtil.realPrice(tuangouEntity.getOriginalPrice()));
		// Shows the progress as sold over minimum with units. For example, sold 40, minimum 100
		// and unit "米" give "已拼40米/100米".
		aQuery.id(product_number).text(
				"已拼" + tuangouEntity.getSold() + tuangouEntity.getUnit() + "/"
						+ tuangouEntity.getMinProduct()
						+ tuangouEntity.getUnit());
		aQuery.id(R.id.tuangouPrice).text(
				"￥ "
						+ DateUtil.realPrice(tuangouEntity
								.getCurrentPrice()));
		aQuery.id(R.id.tuangoutime).text(
				DateUtil.RealTime_hour(tuangouEntity.getStartTime()) + "~"
						+ DateUtil.RealTime_hour(tuangouEntity.getEndTime()));

		String img = MainActivity.getImg(aQuery) + tuangouEntity.getRemarkImage();
		// The remark image field can hold several names joined by "-"; only the part before the
		// first dash is kept. For example, base+"a.jpg-b.jpg" becomes base+"a.jpg".
		int dashIndex = img.indexOf("-");
		String result;
		if (dashIndex != -1) {
			result = img.substring(0, dashIndex);
		} else {
			result = img;
		}

		// When the remark image is the text "null", the image view is hidden and gets no click
		// handler.
		if (!tuangouEntity.getRemarkImage().equals("null")) {
			// Final copy so the click listener below can read the URL.
			final String imageUrl = result;
			aQuery.id(R.id.beizhu_image).image(result, false, true, 0,
					R.drawable.noimage).clicked(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 创建出dialog
					LayoutInflater li = LayoutInflater
							.from(TuanGouDetailActivity.this);
					View view = li.inflate(R.layout.dialog_photo_entry, null);
					final AlertDialog dialog = new AlertDialog.Builder(
							TuanGouDetailActivity.this).create();
					// 填充对话框的布局
					ImageView img = (ImageView) view
							.findViewById(R.id.large_image);
					// 初始化控件
					AQuery viewQuery = new AQuery(view);
					viewQuery.id(img).image(imageUrl, false, true, 0,
							R.drawable.noimage);
					dialog.setView(view);
					dialog.show();
					// Tapping the enlarged image closes the dialog.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View paramView) {
							dialog.cancel();
						}
					});
				}
			});
		} else {
			aQuery.id(R.id.beizhu_image).visibility(View.GONE);

		}
		
	}

	private void getHomeSlider() {
		String img = tuangouEntity.getImages();
		// Image names are joined by "-". For example, "a.jpg-b.jpg-c.jpg" gives three gallery
		// entries. StringTokenizer skips empty tokens, so "a--b" gives two.
		if (img.indexOf("-") != -1) {

			StringTokenizer st = new StringTokenizer(
					tuangouEntity.getImages(), "-");
			int numberOfToken = st.countTokens();
			String[] address = new String[numberOfToken];

			for (int i = 0; i < numberOfToken; i++) {
				address[i] = st.nextToken();
				Home_pic_entity entity = new Home_pic_entity();
				entity.setName(address[i]);
				entity.setUrl("url");
				home_piclist.add(entity);
			}
			mIndicator.setCount(home_piclist.size());
		} else {
			// With no dash, the whole string becomes the single gallery entry.
			Home_pic_entity entity = new Home_pic_entity();
			entity.setName(img);
			entity.setUrl("url");
			home_piclist.add(entity);
			mIndicator.setCount(home_piclist.size());
		}

		if (home_piclist.size() < 1) {
			mGallery.setBackgroundResource(R.drawable.top_bg);
		}

		// Needed because the entries are added after setAdapter was called; without it the gallery
		// would keep showing the empty list.
		mGalleryAdapter.notifyDataSetChanged();
	}

	/**
	 * 任务栏滚动的定时器
	 */
	private void initTask() {
		mTimer = new Timer();
		myTask = new MyTask();
		// First run after 3000 ms, then every 3000 ms, on the Timer's own background thread.
		mTimer.schedule(myTask, 3000, 3000);
	}

	@Override
	protected void onDestroy() {
		// Ends the timer's thread with the screen.
		mTimer.cancel();
		super.onDestroy();
	}

	/**
	 * 创建向左滚动的任务
	 * 
	 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			if (!mOnTouch) {
				mHandler.sendEmptyMessage(SCROLL_ACTION);
			}
		}
	}

	/**
	 * 团购购物车
	 * 
	 * @param goodId
	 * @param scDescription
	 * @param price
	 * @param colorNumber
	 * @param number
	 * @param secondPayProportion
	 */
	public void addcar(String goodId, String scDescription, String price,
			String colorNumber, int number, String secondPayProportion) {
		String url = MainActivity.getUrl(aQuery) + "cart/submit";
		JSONObject json = new JSONObject();
		try {
			json.put("groupPurchaseId", goodId);
			// The user is read from the local store with id 1; both userId and token come from
			// that record.
			json.put("userId", UserDbService.getInstance(this).loadUser(1)
					.getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1)
					.getToken());
			json.put("scDescription", scDescription);
			// Price and colour number come from the entity, not from the parameters.
			json.put("price", tuangouEntity.getCurrentPrice());
			json.put("colorNumber", tuangouEntity.getColorNumber());
			json.put("num", number);
			// Sent as a fraction string, so 50 entered in the field arrives here as "0.5".
			json.put("secondPayProportion", secondPayProportion);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);

				// Success needs HTTP 200 and "state" 0; any other state shows the server's
				// "message"; any non-200 code shows the check-network toast.
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							Toast.makeText(
									TuanGouDetailActivity.this,
									getResources().getString(
											R.string.AddShopingCar), Toast.LENGTH_SHORT).show();
							// Tells EventBus subscribers that the cart has changed.
							EventBus.getDefault().post(new ShopCarEvent());

						} else {
							String message = object.getString("message");
							Toast.makeText(TuanGouDetailActivity.this,
									message, Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					Toast.makeText(
							TuanGouDetailActivity.this,
							getResources().getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addProduct:
			String number = shoplast_number.getEditableText().toString().trim();
			String secondPayPercent= shop_bili.getEditableText().toString().trim();
			String secondPayProportion ="";
			if(!secondPayPercent.equals("")){
				// Turns the entered percentage into a fraction, e.g. "80" becomes "0.8".
				secondPayProportion = String.valueOf(Double.valueOf(secondPayPercent)/100);
			}
			// The dialog opens when the field is empty or the fraction exceeds 1 - minPay. For
			// example, with minPay 0.3, entering 80 (0.8 > 0.7) opens it, while entering 50 (0.5)
			// goes on to the quantity check.
			if (secondPayProportion.equals("") || Double.valueOf(secondPayProportion)>1|| Double.valueOf(secondPayProportion)>(1-tuangouEntity.getMinPay()) ) {
				final Dialog tishi_dialog = new Dialog(this,
						R.style.add_dialog);
				tishi_dialog.setContentView(R.layout.my_tishi_dialog);
				TextView tishi_title = (TextView) tishi_dialog
						.findViewById(R.id.my_tishi_dialog_title);
				// The title shows the maximum percentage, (1 - minPay) * 100 truncated to an int,
				// e.g. 70 for minPay 0.3.
				tishi_title.setText(getString(R.string.mydialog)
						+ (int)((1- tuangouEntity.getMinPay()) * 100) + getString(R.string.mydialog1));
				TextView tishi_queding = (TextView) tishi_dialog
						.findViewById(R.id.my_tishi_dialog_queding);
				tishi_queding.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tishi_dialog.dismiss();

					}
				});
				TextView tishi_quxiao = (TextView) tishi_dialog
						.findViewById(R.id.my_tishi_dialog_quxiao);
				tishi_quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tishi_dialog.dismiss();

					}
				});
				tishi_dialog.show();
			} else {
				// The quantity is checked only after the proportion passes; a non-empty quantity
				// is parsed with Integer.valueOf.
				if (number.equals("")) {
					Toast.makeText(this, getString(R.string.NumberEmpty), Toast.LENGTH_SHORT)
							.show();
				} else {
	
					addcar(tuangouEntity.getGroupPurchaseId(), scDescription,
							price, colorNumber, Integer.valueOf(number),secondPayProportion);
				}
			}
		}

	}

	private void showShare() {

		// ShareSDK must be initialised before the OnekeyShare dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("[" + getString(com.widget.time.R.string.app_name) + "]"
				+ tuangouEntity.getContent());
		// The share page URL carries the group purchase id as its query string.
		oks.setTitleUrl(MainActivity.getUrl(aQuery) + "fenxiang/GroupShare.html?"
				+ tuangouEntity.getGroupPurchaseId());
		// text是分享文本
		oks.setText(getString(R.string.share_text));
		oks.setUrl(MainActivity.getUrl(aQuery) + "fenxiang/GroupShare.html?"
				+ tuangouEntity.getGroupPurchaseId());
		// site是分享此内容的网站名称
		oks.setSite(getString(com.widget.time.R.string.app_name));
		oks.setImageUrl(MainActivity.getImg(aQuery)
				+ home_piclist.get(1 % home_piclist.size()).getName());
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so rebuilding the menu never adds a duplicate item.
		menu.clear();
		// Edit mode gets a text "edit" item and swaps the bottom bar for the refund bar; normal
		// mode gets a share icon item.
		if (ifbianji.equals("bianji")) {
			menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
			menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu_manage.setTitle(getString(R.string.bianji));
			(aQuery.id(R.id.bottom_ll)).visibility(View.GONE);
			(aQuery.id(R.id.bottom_tuidan)).visibility(View.VISIBLE);
			aQuery.id(R.id.sure_tuidan).clicked(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dindantuikuan(tuangouEntity.getGroupPurchaseId());
				}
			});
		} else {
			menu_manage = menu.add(Menu.NONE, shareItemId, Menu.NONE, null);
			menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu_manage.setIcon(R.drawable.product_share);
		}
		return super.onCreateOptionsMenu(menu);
	}

	// 菜单选项被点击
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matched against the random ids assigned in onCreateOptionsMenu.
		if (item.getItemId() == menuItemId) {
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				Intent intent = new Intent(this, EditTGtuangouActivity.class);
				intent.putExtra("tuangouEntity", tuangouEntity);
				intent.putExtra("state", this.getIntent().getStringExtra(
						"state"));
				startActivity(intent);
				// Closing this screen means the edit screen replaces it, instead of sitting on top
				// of it.
				finish();
			}

		} else if (item.getItemId() == shareItemId) {
			showShare();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 订金团购退款
	 * 
	 * @param goodId
	 */
	public void dindantuikuan(String goodId) {

		// Both times are formatted as "yyyy-MM-dd HH:mm:ss" so the SimpleDateFormat below can
		// parse them into calendars.
		String s1 = DateUtil.RealTime(tuangouEntity.getEndTime());//拼团结束时间
		String s2 = StringUtil.refFormatNowDate();//当前时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try 
		{ 
		c1.setTime(df.parse(s1)); 
		c2.setTime(df.parse(s2)); 
		} 
		catch(ParseException e){ 
		System.err.println("格式不正确"); 
		} 
		// A result of zero or more means the end time has not yet passed, so no refund is sent.
		// Otherwise a refund needs sold other than "0" and a state other than "revoke".
		int results=c1.compareTo(c2); 
		// 0是相等 1 是大于 -1 是小于；
		if (results == 0 ) { 
			Toast.makeText(this, "还在活动时间之间", Toast.LENGTH_SHORT).show();
		}else if (results >=0) {
			Toast.makeText(this, "还在活动时间之间", Toast.LENGTH_SHORT).show();
		} else if(tuangouEntity.getSold().equals("0")){
			Toast.makeText(this, "该商品没有订单", Toast.LENGTH_SHORT).show();
		}else if(tuangouEntity.getState().equals("revoke")){
			Toast.makeText(this, "未达到退款条件", Toast.LENGTH_SHORT).show();
		}else {
	
		String url = MainActivity.getUrl(aQuery)
				+ "order/refund/group";
		JSONObject json = new JSONObject();
		try {
			json.put("groupPurchaseId", goodId);
			json.put("userId", UserDbService.getInstance(this).loadUser(1)
					.getUserId());
			json.put("token", UserDbService.getInstance(this).loadUser(1)
					.getToken());
			// Unlike the cart request, the refund request also carries the user's shopsId.
			json.put("shopsId", UserDbService.getInstance(this).loadUser(1)
					.getShopId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);

				// Same response rules as addcar: HTTP 200 with state 0 is success, another state
				// shows the server message, and any other status shows the network toast.
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							Toast.makeText(TuanGouDetailActivity.this,
									getResources().getString(R.string.success),
									Toast.LENGTH_SHORT).show();
						} else {
							String message = object.getString("message");
							Toast.makeText(TuanGouDetailActivity.this,
									message, Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					Toast.makeText(
							TuanGouDetailActivity.this,
							getResources().getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	}
}
