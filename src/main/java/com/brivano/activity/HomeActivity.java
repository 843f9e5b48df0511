/*
 * Builds the shop home screen: a rotating advertisement gallery, three group-buy tiles with live
 * countdowns, three recommended-product tiles and several shortcut entries. Every entry opens its
 * target screen only when a stored user exists, and opens login otherwise. onCreate reads the
 * saved shop id, asks the server whether a newer app version exists and binds the views. It then
 * fires three independent POST requests whose callbacks fill the shared lists and the tiles. Two
 * timers drive the screen: one posts a scroll message to mHandler every four seconds, and the
 * other posts a tick to mCountdownHandler every second to refresh the countdowns from TG_list.
 */
package com.brivano.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.manager.DocuManagerActivity;
import com.brivano.activity.product.AllGroupActivity;
import com.brivano.activity.product.AllProductActivity;
import com.brivano.activity.product.MoreGroupActivity;
import com.brivano.activity.product.ProductDetailActivity;
import com.brivano.activity.product.TuanGouDetailActivity;
import com.brivano.adapter.HomeAdapter;
import com.brivano.adapter.Home_headview_adapter;
import com.brivano.adapter.NewProductAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.Home_pic_entity;
import com.brivano.entity.MyStoreEntity;
import com.brivano.entity.ShopIdEvent;
import com.brivano.entity.TuanGouEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.register.LoginActivity;
import com.brivano.until.CustomProgressDialog;
import com.brivano.until.DateUtil;
import com.brivano.until.StringUtil;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.FlowIndicator;
import com.brivano.view.GuideGallery;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen activity; it is its own click listener, so every tile and shortcut registered in
 * initView is dispatched through the single switch in onClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class HomeActivity extends SherlockActivity implements View.OnClickListener {
	/**
	 * Message code that mHandler treats as a request to advance the gallery by one item.
	 */
	private static final int SCROLL_ACTION = 0;
	/**
	 * Shared pattern used both to parse end times in getDateTime and to format them back in
	 * formatTimes, so both directions use the same text layout.
	 */
	public static DateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private AQuery aQuery;
	/**
	 * Time in milliseconds of the last back press that only showed the exit toast; it starts at 0,
	 * so the first press always shows the toast.
	 */
	private long mExitTime;
	private MenuItem menu_manage;

	public static CustomProgressDialog progressDialog = null;

	private GuideGallery mGallery;
	private FlowIndicator mIndicator;

	private Home_headview_adapter mGalleryAdapter;

	//标志着当前手指是否在触摸Gallery
	private boolean mOnTouch = false;
	/**
	 * Shared with mGalleryAdapter by reference: getHomeSlider appends to this same list and then
	 * calls notifyDataSetChanged, so the gallery shows whatever is added here.
	 */
	private ArrayList<Home_pic_entity> home_piclist = new ArrayList<Home_pic_entity>();

	private Handler mHandler;

	private HomeAdapter homeadapter;

	private Timer mTimer;
	private MyTask myTask;
	/**
	 * Holds a value from -99999 to 0, used as the id of the single action-bar item and matched
	 * again in onOptionsItemSelected.
	 */
	private int menuItemId = 0 - (int) (Math.random() * 100000);
	private ListView listView_newproduct;
	private NewProductAdapter newproductadapter;

	private LinearLayout TG1, TG2, TG3, xp1, xp2, xp3;

	private List<MyStoreEntity> newproduct_list = new ArrayList<MyStoreEntity>();
	/**
	 * TuanGou_list collects the parsed group-buy entries; tuangou copies them into TG_list, which
	 * the countdown ticks and the TG1 to TG3 clicks read by index 0 to 2.
	 */
	private List<TuanGouEntity> home_list = new ArrayList<TuanGouEntity>();
	private List<TuanGouEntity> TuanGou_list = new ArrayList<TuanGouEntity>();
	private List<TuanGouEntity> TG_list = new ArrayList<TuanGouEntity>();

	/**
	 * Preferences file "test", the same store that onEventMainThread reads again when the shop
	 * changes.
	 */
	private SharedPreferences mySharedPreferences;
	private String shopsId = "";
	private String TextShopId="13000000000";

	private TextView TGtext1, TGtext2, TGtext3, XinPintext1, XinPintext2,XinPintext3;

	private ImageView TuanGou1, TuanGou2, TuanGou3, XinPinImg1, XinPinImg2,XinPinImg3;
	private TextView home_joinnumber1, home_joinnumber2, home_joinnumber3;
	/**
	 * Drives the one-second countdown ticks; it is separate from mTimer, which drives the gallery;
	 * onDestroy cancels both.
	 */
	private Timer timer = new Timer();
	private TimerTask timerTask;

	// 团购更多，新品更多
	private TextView moreTuanGou, morePruduct;
	private LinearLayout ordermanager;
	private LinearLayout newproduct, groupbuy;
	private View headView;
	private ListView homelist;
	String newversion;
	String version;
	private ImageView update_window_shutdown;

	/**
	 * Order matters here: aQuery must exist before UpdateVersion and the list requests use it. The
	 * request callbacks touch views that initView assigns, so initView must have run before any of
	 * them fires.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_headview);

		mySharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		// Falls back to an empty string when no shop has been saved; that id is later passed to
		// the group-buy list screens.
		shopsId = mySharedPreferences.getString("shopsId", "");
		 Log.v("shopsId", "" + shopsId);
		aQuery = new AQuery(this);
		// Stored in a static field, so the dialog stays reachable beyond this instance.
		progressDialog = CustomProgressDialog.createDialog(aQuery
				.getContext());
		EventBus.getDefault().register(this);

		// Runs on the main thread, because it is created in onCreate, so the Timer thread in
		// MyTask can only move the gallery through this handler.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				//处理滚动事件
				switch (msg.what) {
				case SCROLL_ACTION:
					// When the selection is at or past the adapter's last index, one left key step
					// moves it back one item; otherwise one right key step moves it forward. With
					// a count of 5, position 4 goes to 3 and position 3 goes to 4.
					int position = mGallery.getSelectedItemPosition();

					if (position >= mGallery.getCount() - 1) {
						mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
					} else {
						mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					}
					break;

				}
			}
		};
		// Reads the installed version code for pName; if the package cannot be found, versionCode
		// keeps its default 0 and that is what gets sent.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(pName,
					PackageManager.GET_CONFIGURATIONS);
			  versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		UpdateVersion(versionCode);
		initheadView();
		initView();
		// Runs on the Timer thread, so it only posts message code 1 to mCountdownHandler, which edits
		// TG_list and views on the main thread.
		timerTask = new TimerTask() {
			@Override
			public void run() {

				Message message = Message.obtain();
				message.what = 1;
				mCountdownHandler.sendMessage(message);
			}
		};
		// First tick after one second, then one every second until onDestroy cancels the timer.
		timer.schedule(timerTask, 1000, 1000);
	}


	/**
	 * The installed version code; UpdateVersion sends it as the "level" value.
	 */
	int versionCode;
	private String pName = "com.brivano.privateshop";

	/**
	 * Posts the installed version code with the label "android". The prompt is shown only when the
	 * reply has HTTP code 200 and state 73; any other reply does nothing, and a missing JSON field
	 * is only logged.
	 */
	private void UpdateVersion(int versionCode) {

		String url = MainActivity.getUrl(aQuery) + "appversion/check";

		JSONObject json = new JSONObject();
		try {
			json.put("level", String.valueOf(versionCode));
			json.put("label", "android");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						int code = status.getCode();
						try {
							if (code == 200 && object.getInt("state") == 73) {
								JSONObject json = object.getJSONObject("data").getJSONObject("version");
								version = json.optString("versionNote");
								// Each ';' in the note becomes a line break, so "Fix A;Fix B" is
								// shown on two lines.
								newversion = version.replace(';', '\n');
								Log.e("vvvvvvvvvvvsssssss", newversion);

								final Dialog dialog = new Dialog(
										HomeActivity.this,
										R.style.update_dialog);
								// The dialog layout follows the language resource: "chinese" picks
								// the Chinese layout, and any other value picks the English one.
								if (getString(R.string.language).equals(
										"chinese")) {
									dialog.setContentView(R.layout.my_update_window);
								} else {
									dialog.setContentView(R.layout.my_update_window_english);
								}
								update_window_shutdown = (ImageView) dialog
										.findViewById(R.id.shut_down);
								TextView theme = (TextView) dialog
										.findViewById(R.id.my_update_title);
								theme.setText(newversion);
								ImageView decide = (ImageView) dialog
										.findViewById(R.id.my_update_decide);
								// The confirm button opens the store page through ACTION_VIEW and
								// then closes the dialog; the close icon only dismisses it.
								decide.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										Uri uri = Uri
												.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.brivano.privateshop");
										startActivity(new Intent(
												Intent.ACTION_VIEW, uri));
										dialog.dismiss();
									}
								});
								update_window_shutdown
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
								dialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Parses time with dateTimeFormat and returns epoch milliseconds. Text that fails to parse is
	 * replaced by the current time, so a bad end time gives a countdown near zero rather than an
	 * exception.
	 */
	public static long getDateTime(String time) {

		Date date;
		try {
			date = dateTimeFormat.parse(time);
		} catch (ParseException e) {
			date = new java.util.Date();
		}
		return date.getTime();

	}

	/**
	 * Splits a duration in milliseconds into days, hours, minutes and seconds for the "remaining"
	 * label. For example, 90061000 gives day 1, hour 25 % 24 = 1, minute 1501 % 60 = 1 and second
	 * 90061 % 60 = 1. Any negative duration returns the "ended" text instead.
	 */
	public String getTimeFormInt(long time) {

		if (time < 0) {
			return "活动已结束";
		}

		long day = time / (24 * 60 * 60 * 1000);
		long hour = (time / (60 * 60 * 1000) % 24);
		long minute = (time / (60 * 1000) % 60);
		long second = (time / 1000 % 60);
		String result = "剩" + day + "天" + hour + "时" + minute + "分" + second
				+ "秒";

		return result;

	}

	/**
	 * Inverse of getDateTime: turns epoch milliseconds back into the dateTimeFormat text.
	 */
	public static String formatTimes(long when) {
		return dateTimeFormat.format(new Date(when));
	}

	/**
	 * Created as a field initializer, so it is bound to the main thread's looper. The timerTask
	 * from onCreate targets this handler, not mHandler.
	 */
	private Handler mCountdownHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Each tick rewrites every end time in TG_list into dateTimeFormat text after
				// passing it through DateUtil.RealTime. UpdateTime then reads those same strings.
				for (int i = 0; i < TG_list.size(); i++) {
					String realTime = DateUtil.RealTime(TG_list.get(i).getEndTime());
					long times = getDateTime(realTime);
					TG_list.get(i).setEndTime(formatTimes(times));
				}
				UpdateTime(TG_list.size());
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Refreshes up to three countdown labels, one per group-buy tile, as end time minus the
	 * current time. num is TG_list.size(), and each "num > k" guard keeps get(k) inside the list
	 * when fewer than three entries exist.
	 */
	private void UpdateTime(int num) {
		String today = StringUtil.refFormatNowDate();
		String time1;
		String time2;
		String time3;

		if (num > 0) {
			time1 = DateUtil.RealTime(TG_list.get(0).getEndTime());

			aQuery.id(home_joinnumber1).text(
					getTimeFormInt(getDateTime(time1) - getDateTime(today)));
		}

		if (num > 1) {
			time2 = DateUtil.RealTime(TG_list.get(1).getEndTime());
			aQuery.id(home_joinnumber2).text(
					getTimeFormInt(getDateTime(time2) - getDateTime(today)));
		}

		if (num > 2) {
			time3 = DateUtil.RealTime(TG_list.get(2).getEndTime());
			aQuery.id(home_joinnumber3).text(
					getTimeFormInt(getDateTime(time3) - getDateTime(today)));
		}
	}

	/**
	 * Holder type for an image and two text views.
	 */
	class Groups {
		ImageView image;

		TextView text;
		TextView time;
	}

	/**
	 * Binds every tile and shortcut view and makes this activity their click listener. TG1 to TG3
	 * and xp1 to xp3 are later hidden by tuangou and xinpin when fewer than three items arrive.
	 */
	private void initView() {

		moreTuanGou = (TextView) findViewById(R.id.moreTuanGou);
		moreTuanGou.setOnClickListener(this);

		morePruduct = (TextView) findViewById(R.id.morePruduct);
		morePruduct.setOnClickListener(this);

		newproduct = (LinearLayout) findViewById(R.id.newproduct);
		newproduct.setOnClickListener(this);

		groupbuy = (LinearLayout) findViewById(R.id.groupbuy);
		groupbuy.setOnClickListener(this);

		ordermanager = (LinearLayout) findViewById(R.id.ordermanager);
		ordermanager.setOnClickListener(this);

		TG1 = (LinearLayout) findViewById(R.id.TG1);
		TG1.setOnClickListener(this);
		TG2 = (LinearLayout) findViewById(R.id.TG2);
		TG2.setOnClickListener(this);
		TG3 = (LinearLayout) findViewById(R.id.TG3);
		TG3.setOnClickListener(this);

		xp1 = (LinearLayout) findViewById(R.id.xp1);
		xp1.setOnClickListener(this);
		xp2 = (LinearLayout) findViewById(R.id.xp2);
		xp2.setOnClickListener(this);
		xp3 = (LinearLayout) findViewById(R.id.xp3);
		xp3.setOnClickListener(this);

		XinPinImg1 = (ImageView) findViewById(R.id.XinPinImg1);
		XinPinImg2 = (ImageView) findViewById(R.id.XinPinImg2);
		XinPinImg3 = (ImageView) findViewById(R.id.XinPinImg3);

		TuanGou1 = (ImageView) findViewById(R.id.TuanGou1);
		TuanGou2 = (ImageView) findViewById(R.id.TuanGou2);
		TuanGou3 = (ImageView) findViewById(R.id.TuanGou3);

		TGtext1 = (TextView) findViewById(R.id.TGtext1);
		TGtext2 = (TextView) findViewById(R.id.TGtext2);
		TGtext3 = (TextView) findViewById(R.id.TGtext3);

		home_joinnumber1 = (TextView) findViewById(R.id.home_joinnumber1);
		home_joinnumber2 = (TextView) findViewById(R.id.home_joinnumber2);
		home_joinnumber3 = (TextView) findViewById(R.id.home_joinnumber3);

		XinPintext1 = (TextView) findViewById(R.id.XinPintext1);
		XinPintext2 = (TextView) findViewById(R.id.XinPintext2);
		XinPintext3 = (TextView) findViewById(R.id.XinPintext3);

	}

	/**
	 * Sets up the advertisement gallery, starts the auto-scroll timer, attaches the selection and
	 * click handlers, and then starts the three home-screen requests.
	 */
	private void initheadView() {

		mGallery = (GuideGallery) findViewById(R.id.home_headview_gallery);
		// Asks the parent not to take over touch events, so swipes reach the gallery instead of a
		// scrolling container.
		mGallery.getParent().requestDisallowInterceptTouchEvent(true);
		mIndicator = (FlowIndicator) findViewById(R.id.home_headview_indicator);

		mGalleryAdapter = new Home_headview_adapter(this, home_piclist);
		mGalleryAdapter.setAdv("1");
		// The count is 0 at this point because home_piclist is still empty; getHomeSlider sets it
		// again once the advertisements arrive.
		mIndicator.setCount(home_piclist.size());
		mGallery.setAdapter(mGalleryAdapter);
		//设置定时器，让图片自动旋转
		initTask();
		// 指定gallery是可以获取焦点的，从而能够响应一些点击事件
		mGallery.setFocusable(true);
		//设置选中项
		mGallery.setSelection(0);

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The gallery position can exceed the number of pictures, so it is reduced modulo
				// the list size: position 7 with 3 pictures selects indicator 1. The size check
				// prevents a division by zero before any advertisement has loaded.
				if (home_piclist.size() != 0) {
					int i = position % home_piclist.size();
					mIndicator.setSeletion(i);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		/**
		 * 点击图片作出相应事件
		 */
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Maps the clicked position to a picture the same way as the selection handler.
				// Type "YS" opens the group-buy list and type "GD" opens the order manager. Both
				// require a stored user, otherwise login opens, and the other branches, which
				// compare the url field, take no action.
				if (home_piclist.size() != 0) {
					int id = arg2 % home_piclist.size();
					if (home_piclist.get(id).getType().equals("YS")) {
						if (UserDbService.getInstance(HomeActivity.this)
								.loadAllUser().size() > 0) {
							Intent intent_group = new Intent(
									HomeActivity.this,
									MoreGroupActivity.class);
							intent_group.putExtra("shopsId", shopsId);
							startActivity(intent_group);
						} else {
							Intent intent = new Intent(HomeActivity.this,
									LoginActivity.class);
							startActivity(intent);
							getParent().overridePendingTransition(
									R.anim.translate_in, R.anim.translate_out);
						}

					} else if (home_piclist.get(id).getType().equals("GD")) {
						if (UserDbService.getInstance(HomeActivity.this)
								.loadAllUser().size() > 0) {
							Intent intent = new Intent(HomeActivity.this,
									DocuManagerActivity.class);
							startActivity(intent);
							getParent().overridePendingTransition(
									R.anim.translate_in, R.anim.translate_out);
						} else {
							Intent intent = new Intent(HomeActivity.this,
									LoginActivity.class);
							startActivity(intent);
							getParent().overridePendingTransition(
									R.anim.translate_in, R.anim.translate_out);
						}
					} else if (home_piclist.get(id).getUrl().equals("2")) {
					} else if (home_piclist.get(id).getUrl().equals("3")) {
					} else if (home_piclist.get(id).getUrl().equals("9")) {
					}
				}
			}
		});

		// Both requests use the shopsId read from preferences ("" before any shop was searched).
		getxinpin(shopsId);
		getTg(shopsId);

		getHomeSlider();

	}

	/**
	 * Fetches the group-buy list for a shop and shows at most its first three entries. A reply
	 * with state 0 fills TuanGou_list and calls tuangou; another state shows the server message,
	 * and a non-200 status shows the network toast.
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	public void getTg(String shopsId) {
		String url = MainActivity.getUrl(aQuery)+"group/list1";
		JSONObject json = new JSONObject();
		try {
			// The userId and token values are fixed in the request body, so the reply does not
			// depend on the stored user.
			json.put("userId", "864071ab27914252ae714701");
			json.put("token", "1");
			json.put("shopsId", shopsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						if (status.getCode() == 200) {
							// 成功
							try {
								int state = object.getInt("state");
								if (state == 0) {
									JSONArray jsonArray = object.getJSONObject(
											"data")
											.getJSONArray("groupPurchaseLsit");
									// The hint view tishi is hidden only when this list has
									// entries; getxinpin hides the same view, so either list being
									// non-empty removes it.
									if (jsonArray.length() > 0) {
										aQuery.id(R.id.tishi).visibility(
												View.GONE);
									}

									for (int i = 0; i < jsonArray.length(); i++) {
										// Stops after index 2, because the screen has only three
										// group-buy tiles.
										if (i == 3)
											break;
										JSONObject jsonobject = jsonArray
												.getJSONObject(i);
										
										TuanGouEntity tuangouentity = new TuanGouEntity();
										tuangouentity.setColorImage(jsonobject.getString("colorImage"));
										// phone is the only optional field. Every other getString
										// or getDouble throws JSONException when its key is
										// missing, which ends the loop, and tuangou is then not
										// called.
										if (!jsonobject.isNull("phone")) {
											tuangouentity.setPhone(jsonobject.getString("phone"));
										}
										tuangouentity.setColorNumber(jsonobject.getString("colorNumber"));
										tuangouentity.setComposition(jsonobject.getString("composition"));
										tuangouentity.setContent(jsonobject.getString("content"));
										tuangouentity.setCurrentPrice(jsonobject.getDouble("currentPrice"));
										tuangouentity.setEndTime(jsonobject.getString("endTime"));
										tuangouentity.setFeel(jsonobject.getString("feel"));
										tuangouentity.setGms(jsonobject.getString("gms"));
										tuangouentity.setGroupPurchaseId(jsonobject.getString("groupPurchaseId"));
										tuangouentity.setImages(jsonobject.getString("images"));
										if (jsonobject.getJSONObject("kind") != null) {
											tuangouentity.setKind(jsonobject.getJSONObject("kind").getString("kind"));
											tuangouentity.setKindId(jsonobject.getJSONObject("kind").getString("kindId"));
										}
										tuangouentity.setMinPay(jsonobject.getDouble("minPay"));
										tuangouentity.setMinProduct(jsonobject.getString("minProduct"));
										tuangouentity.setOriginalPrice(jsonobject.getDouble("originalPrice"));
										tuangouentity.setProductNumber(jsonobject.getString("productNumber"));
										tuangouentity.setRemarkContent(jsonobject.getString("remarkContent"));
										tuangouentity.setRemarkImage(jsonobject.getString("remarkImage"));
										tuangouentity.setScDescription(jsonobject.getString("scDescription"));
										tuangouentity.setStartTime(jsonobject.getString("startTime"));
										tuangouentity.setState(jsonobject.getString("state"));
										tuangouentity.setThickness(jsonobject.getString("thickness"));
										tuangouentity.setTitle(jsonobject
												.getString("title"));
										tuangouentity.setUnit(jsonobject.getString("unit"));
										tuangouentity.setWidth(jsonobject.getString("width"));
										tuangouentity.setSold(jsonobject.getString("nowProduct"));
										TuanGou_list.add(tuangouentity);

									}

									tuangou(TuanGou_list);
									if (homeadapter != null) {
										homeadapter.notifyDataSetChanged();
									}

								} else {
									String message = object.getString("message");
									Toast.makeText(HomeActivity.this, message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(HomeActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Shows the three tiles, then hides them by entry count: 0 hides all three, 1 hides TG2 and
	 * TG3, and 2 hides only TG3; case 2 falls into the empty default. It then copies the entries
	 * into TG_list and fills each visible tile's image and title.
	 */
	public void tuangou(List<TuanGouEntity> TuanGou_list) {
		aQuery = new AQuery(this);
		StringUtil.refFormatNowDate();
		aQuery.id(TG1).visibility(View.VISIBLE);
		aQuery.id(TG2).visibility(View.VISIBLE);
		aQuery.id(TG3).visibility(View.VISIBLE);
		switch (TuanGou_list.size()) {
		case 0:
			aQuery.id(TG3).visibility(View.GONE);
			aQuery.id(TG2).visibility(View.GONE);
			aQuery.id(TG1).visibility(View.GONE);
			break;
		case 1:
			aQuery.id(TG3).visibility(View.GONE);
			aQuery.id(TG2).visibility(View.GONE);
			break;
		case 2:
			aQuery.id(TG3).visibility(View.GONE);
		default:
			break;
		}

		for (int i = 0; i < TuanGou_list.size(); i++) {
			// Appends rather than replaces, so TG_list keeps the order of TuanGou_list, and index
			// 0 to 2 lines up with TG1 to TG3.
			TG_list.add(TuanGou_list.get(i));
		}

		if (TuanGou_list.size() > 0) {
			String img = MainActivity.getImg(aQuery)
					+ TG_list.get(0).getImages();
			// Keeps only the part before the first '-' in the image path, so "base/x.jpg-y.jpg"
			// loads "base/x.jpg". A path without '-' is used whole.
			int dashIndex = img.indexOf("-");
			String result;
			if (dashIndex != -1) {
				result = img.substring(0, dashIndex);
			} else {
				result = img;
			}
			// AQuery arguments: no memory cache, file cache on, no target width, and
			// R.drawable.noimage as the fallback image.
			aQuery.id(TuanGou1).image(result, false, true, 0, R.drawable.noimage);
			aQuery.id(TGtext1).text(TG_list.get(0).getTitle());
		}
		if (TuanGou_list.size() > 1) {
			String img1 = MainActivity.getImg(aQuery)
					+ TG_list.get(1).getImages();
			int dashIndex1 = img1.indexOf("-");
			String result1;
			if (dashIndex1 != -1) {
				result1 = img1.substring(0, dashIndex1);
			} else {
				result1 = img1;
			}
			aQuery.id(TuanGou2).image(result1, false, true, 0, R.drawable.noimage);
			aQuery.id(TGtext2).text(TG_list.get(1).getTitle());
		}
		if (TuanGou_list.size() > 2) {
			String img2 = MainActivity.getImg(aQuery)
					+ TG_list.get(2).getImages();
			int dashIndex2 = img2.indexOf("-");
			String result2;
			if (dashIndex2 != -1) {
				result2 = img2.substring(0, dashIndex2);
			} else {
				result2 = img2;
			}
			aQuery.id(TuanGou3).image(result2, false, true, 0, R.drawable.noimage);
			aQuery.id(TGtext3).text(TG_list.get(2).getTitle());
		}

	}

	/**
	 * 店铺新品接口
	 */
	@SuppressWarnings("rawtypes")
	public void getxinpin(String shopsId) {
		// Fetches the recommended goods for a shop, keeps at most three, and parses each one with
		// its full specification and colour tree, so the detail screen receives a complete
		// MyStoreEntity.
		String url = MainActivity.getUrl(aQuery)
				+ "goods/list/recommendation";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", "864071ab27914252ae714701");
			json.put("token", "1");
			json.put("shopsId", shopsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@SuppressLint("NewApi")
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						Log.v("new", "" + object);
						if (status.getCode() == 200) {
							// 成功
							try {
								int state = object.getInt("state");
								if (state == 0) {
									JSONArray jsonArray = object.getJSONObject(
											"data").getJSONArray("goods");
									if (jsonArray.length() > 0) {
										aQuery.id(R.id.tishi).visibility(
												View.GONE);
									}

									// Like getTg, only indexes 0 to 2 are kept, matching the three
									// tiles xp1 to xp3.
									for (int i = 0; i < jsonArray.length(); i++) {
										if (i == 3)
											break;
										JSONObject jsonobject = jsonArray
												.getJSONObject(i);
										MyStoreEntity mystoreentity = new MyStoreEntity();
										mystoreentity.setImage(jsonobject.getString("images"));
										mystoreentity.setPhone(jsonobject.getString("phone"));
										// The listed price is taken from the first specification,
										// so a good with an empty specificationsList throws here
										// and stops the parse.
										mystoreentity.setPrice(jsonobject.getJSONArray(
												"specificationsList")
												.getJSONObject(0)
												.getDouble("price"));
										// Both shopId and goodsId are set from the same "goodsId"
										// value.
										mystoreentity.setShopId(jsonobject
												.getString("goodsId"));
										mystoreentity.setTitle(jsonobject
												.getString("title"));
										mystoreentity.setContent(jsonobject
												.getString("content"));
										mystoreentity.setGoodsId(jsonobject
												.getString("goodsId"));
										mystoreentity.setImages(jsonobject
												.getString("images"));
										mystoreentity.setMinPay(jsonobject.getDouble("minPay"));
										mystoreentity.setRecommendationDs(jsonobject.getString("recommendationDs"));
										if (jsonobject.getJSONObject("kind") != null) {
											mystoreentity.setKind(jsonobject
													.getJSONObject("kind").getString("kind"));
											mystoreentity.setKindId(jsonobject.getJSONObject("kind").getString("kindId"));
										}
										mystoreentity.setRecommendation(jsonobject
												.getBoolean("recommendation"));
										mystoreentity.setRemarkContent(jsonobject
												.getString("remarkContent"));
										mystoreentity.setRemarkImage(jsonobject
												.getString("remarkImage"));
										// Each specification carries its own colour list; both
										// levels are built into fresh lists before they are
										// attached, so every entity owns its own nested lists.
										JSONArray jsonArray2 = jsonobject
												.getJSONArray("specificationsList");
										List<MyStoreEntity.SpecificationsList> specificationsLists = new ArrayList<MyStoreEntity.SpecificationsList>();
										for (int j = 0; j < jsonArray2.length(); j++) {
											MyStoreEntity.SpecificationsList entity_spec = new MyStoreEntity.SpecificationsList();
											JSONObject item = jsonArray2
													.getJSONObject(j);
											entity_spec.setPrice(item.getDouble("price"));
											entity_spec.setScDescription(item
													.getString("scDescription"));
											entity_spec.setSpecificationsId(item
													.getString("specificationsId"));
											entity_spec.setComposition(item
													.getString("composition"));
											entity_spec.setGms(item
													.getString("gms"));
											entity_spec.setProductNumber(item
													.getString("productNumber"));
											entity_spec.setUnit(item
													.getString("unit"));
											entity_spec.setWidth(item
													.getString("width"));
											entity_spec.setFeel(item
													.getString("feel"));
											entity_spec.setThickness(item
													.getString("thickness"));
											JSONArray jsonArray3 = item
													.getJSONArray("colorList");
											List<MyStoreEntity.ColorList> colorlist = new ArrayList<MyStoreEntity.ColorList>();
											for (int k = 0; k < jsonArray3
													.length(); k++) {
												MyStoreEntity.ColorList entity_color = new MyStoreEntity.ColorList();
												JSONObject roomJson = jsonArray3
														.getJSONObject(k);
												entity_color.setColorId(roomJson
														.getString("colorId"));
												entity_color.setColorImage(roomJson
														.getString("colorImage"));
												entity_color.setColorNumber(roomJson
														.getString("colorNumber"));
												entity_color.setStock(roomJson
														.getInt("stock"));
												entity_color.setSale(roomJson
														.getInt("sale"));
												colorlist.add(entity_color);

											}
											entity_spec.setColorList(colorlist);
											specificationsLists
													.add(entity_spec);
										}

										mystoreentity
												.setSpecificationsList(specificationsLists);
										newproduct_list.add(mystoreentity);

									}

									// Receives the field newproduct_list itself, so inside xinpin
									// the parameter and the field are the same list.
									xinpin( newproduct_list);

								} else {
									String message = object.getString("message");
									Toast.makeText(HomeActivity.this, message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(HomeActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Mirrors tuangou for the product tiles. The switch reads the field newproduct_list and the
	 * size checks read the parameter, and both agree because getxinpin passes the field.
	 */
	private void xinpin(List<MyStoreEntity> products) {
		aQuery = new AQuery(this);
		aQuery.id(xp1).visibility(View.VISIBLE);
		aQuery.id(xp2).visibility(View.VISIBLE);
		aQuery.id(xp3).visibility(View.VISIBLE);
		switch (newproduct_list.size()) {
		case 0:
			aQuery.id(xp1).visibility(View.GONE);
			aQuery.id(xp2).visibility(View.GONE);
			aQuery.id(xp3).visibility(View.GONE);
			break;
		case 1:
			aQuery.id(xp2).visibility(View.GONE);
			aQuery.id(xp3).visibility(View.GONE);
			break;
		case 2:
			aQuery.id(xp3).visibility(View.GONE);
		default:
			break;
		}

		if (products.size() > 0) {
			String img = MainActivity.getImg(aQuery)
					+ newproduct_list.get(0).getImages();
			int dashIndex = img.indexOf("-");
			String result;
			if (dashIndex != -1) {
				result = img.substring(0, dashIndex);
			} else {
				result = img;
			}
			aQuery.id(XinPinImg1).image(result, false, true, 0, R.drawable.noimage);
			aQuery.id(XinPintext1).text(newproduct_list.get(0).getTitle());
		}
		if (products.size() > 1) {
			String img1 = MainActivity.getImg(aQuery)
					+ newproduct_list.get(1).getImages();
			int dashIndex1 = img1.indexOf("-");
			String result1;
			if (dashIndex1 != -1) {
				result1 = img1.substring(0, dashIndex1);
			} else {
				result1 = img1;
			}
			aQuery.id(XinPinImg2).image(result1, false, true, 0, R.drawable.noimage);
			aQuery.id(XinPintext2).text(newproduct_list.get(1).getTitle());
		}
		if (products.size() > 2) {
			String img2 = MainActivity.getImg(aQuery)
					+ newproduct_list.get(2).getImages();
			int dashIndex2 = img2.indexOf("-");
			String result2;
			if (dashIndex2 != -1) {
				result2 = img2.substring(0, dashIndex2);
			} else {
				result2 = img2;
			}
			aQuery.id(XinPinImg3).image(result2, false, true, 0, R.drawable.noimage);
			aQuery.id(XinPintext3).text(newproduct_list.get(2).getTitle());
		}

	}

	/**
	 * 轮播图
	 */
	@SuppressWarnings("rawtypes")
	private void getHomeSlider() {
		String url = MainActivity.getUrl(aQuery)
				+ getString(R.string.getHomeSlider);
		JSONObject json = new JSONObject();
		try {
			if (getString(R.string.language).equals("chinese")) {
				json.put("lan", "0");
			} else {
				json.put("lan", "1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);

						if (status.getCode() == 200) {
							// 成功
							try {
								int state = object.getInt("state");
								if (state == 0) {
									JSONArray jsonArray = object.getJSONObject(
											"data").getJSONArray(
											"advertisements");

									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonobject = jsonArray
												.getJSONObject(i);
										Home_pic_entity home_pic_entity = new Home_pic_entity();
										home_pic_entity.setName(jsonobject
												.getString("name"));
										// The advertisement's "id" is stored through setUrl, and
										// the gallery click handler compares it with "2", "3" and
										// "9".
										home_pic_entity
												.setUrl(jsonobject
														.getString("id"));
										home_pic_entity.setType(jsonobject
												.getString("type"));
										home_pic_entity
												.setPosition(jsonobject
														.getInt("position"));
										home_piclist.add(home_pic_entity);

									}
									// Updates the indicator dots to the new count. With no
									// advertisements, a fixed background is shown in place of
									// pictures.
									mIndicator.setCount(home_piclist.size());
									if (home_piclist.size()<1) {
										mGallery.setBackgroundResource(R.drawable.top_bg);
									}
									mGalleryAdapter .notifyDataSetChanged();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(HomeActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Starts gallery auto-scroll: first step after four seconds, then every four seconds.
	 */
	private void initTask() {
		mTimer = new Timer();
		myTask = new MyTask();
		mTimer.schedule(myTask, 4000, 4000);
	}

	/**
	 * Runs on the Timer thread and never touches views; it only posts SCROLL_ACTION, and only
	 * while mOnTouch is false.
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
	 * Every branch first drops rapid repeat taps through TimeJudgmentUtils.isFastDoubleClick, then
	 * treats a non-empty user table as logged in, and opens login otherwise.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newproduct: // 新品
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(HomeActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent = new Intent(HomeActivity.this,
							AllProductActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.groupbuy: // 团购
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(HomeActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent_group = new Intent(HomeActivity.this,
							AllGroupActivity.class);
					intent_group.putExtra("shopsId", shopsId);
					startActivity(intent_group);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
			break;

		case R.id.ordermanager: // 订单
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(HomeActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent = new Intent(HomeActivity.this,
							DocuManagerActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.morePruduct: // 新品更多
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(HomeActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent = new Intent(HomeActivity.this,
							AllProductActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.xp1: // 新品编号1
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(HomeActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent = new Intent(HomeActivity.this,
							ProductDetailActivity.class);
					// Index n matches tile xpn; xinpin hides the tiles that have no entry, so a
					// visible tile always has a matching list element.
					intent.putExtra("mystorentity", newproduct_list.get(0));
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.xp2: // 新品编号2
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(HomeActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent = new Intent(HomeActivity.this,
							ProductDetailActivity.class);
					intent.putExtra("mystorentity", newproduct_list.get(1));
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.xp3: // 新品编号3
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(HomeActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent = new Intent(HomeActivity.this,
							ProductDetailActivity.class);
					intent.putExtra("mystorentity", newproduct_list.get(2));
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.moreTuanGou: // 团购更多
			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(HomeActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent_group = new Intent(HomeActivity.this,
							AllGroupActivity.class);
					intent_group.putExtra("shopsId", shopsId);
					startActivity(intent_group);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.TG1:

			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(HomeActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent = new Intent(HomeActivity.this,
							TuanGouDetailActivity.class);
					// Passes the entry from TG_list, the list tuangou fills, not TuanGou_list.
					intent.putExtra("tuangouEntity", TG_list.get(0));
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.TG2:

			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(HomeActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent = new Intent(HomeActivity.this,
							TuanGouDetailActivity.class);
					intent.putExtra("tuangouEntity", TG_list.get(1));
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.TG3:

			if (!TimeJudgmentUtils.isFastDoubleClick()) {
				if (UserDbService.getInstance(HomeActivity.this).loadAllUser()
						.size() > 0) {
					Intent intent = new Intent(HomeActivity.this,
							TuanGouDetailActivity.class);
					intent.putExtra("tuangouEntity", TG_list.get(2));
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}

	}

	// 按两次退出私铺

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back press is consumed. If more than 2000 ms have passed since the last toast, it
		// shows the toast and records the time; otherwise it finishes. Presses at t and t + 1500
		// exit, but presses at t and t + 2500 only show the toast twice.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(HomeActivity.this, "再按一次退出私铺",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				finish();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * EventBus delivers ShopIdEvent here on the main thread. It reloads shopsId from preferences
	 * and requests that shop's products and group buys again into the emptied lists, their tiles
	 * hidden until the replies fill them.
	 */
	public void onEventMainThread(ShopIdEvent event) {
		// 获取SharedPreferences对象
		mySharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
		shopsId = mySharedPreferences.getString("shopsId", "");
		newproduct_list.clear();
		xinpin(newproduct_list);
		getxinpin(shopsId);
		TuanGou_list.clear();
		TG_list.clear();
		tuangou(TuanGou_list);
		getTg(shopsId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.clear();
		// Adds a single always-visible action item whose id is menuItemId, so onOptionsItemSelected can
		// recognise it.
		menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
		menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu_manage.setTitle("完成");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The menuItemId item opens the search screen, and the home button acts as back; every item is
		// still passed on to the superclass.
		if (item.getItemId() == menuItemId) {
			Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Undoes the EventBus registration from onCreate, then stops the countdown and gallery
		// timers so no more ticks reach mCountdownHandler or mHandler.
		EventBus.getDefault().unregister(this);
		if (timer != null) {
			timer.cancel();
		}
		mTimer.cancel();
		super.onDestroy();
	}

}
