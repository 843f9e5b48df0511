/*
 * Shows a searchable grid of goods with a kind filter. On creation the header setup loads the
 * kinds into the spinner and runs a first search. Later searches come from the keyboard's search
 * action, the search button or a pull-to-refresh, and all of them go through getshangpu. The
 * fields serchcontent and kindId hold the current search text and chosen kind, and they are read
 * each time a request body is built. Each reply is parsed into MyStoreEntity objects, with their
 * nested specifications and colours, which fill the grid; tapping a tile opens the detail screen
 * for that entity.
 */
package com.brivano.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.BiaoQianAdapter;
import com.brivano.adapter.MyStoreAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MyStoreEntity;
import com.brivano.entity.ProductClassifyEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.PagingGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllProductActivity extends BaseActivity {

	private AQuery aQuery;
	private SwipeRefreshLayout srl;

	private ScrollView mystore_scrollview;
	private EditText search_content;
	private TextView search_textview;
	private Spinner biaoqian;
	/**
	 * Backs the spinner. Index 0 is the "all" entry with an empty kind id, and kinds from the
	 * server are appended after it, so spinner positions map straight onto this list.
	 */
	private List<ProductClassifyEntity> biaoqian_list = new ArrayList<ProductClassifyEntity>();
	private BiaoQianAdapter classifyAdapter;
	private PagingGridView shangpinPurchase_gv;
	/**
	 * Backs the grid and is shared by reference with adapter_shangpin, so it is changed in place
	 * and the adapter notified rather than replaced; grid tap positions index into it.
	 */
	private List<MyStoreEntity> list_shangpin = new ArrayList<MyStoreEntity>();
	private MyStoreAdapter adapter_shangpin;
	// 手感id
	private String kindId = "";
	/**
	 * Last trimmed search text, where empty means no keyword is sent. A pull-to-refresh reuses it,
	 * so it repeats the last submitted search rather than whatever is currently typed.
	 */
	private String serchcontent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allproduct_layout);
		setTitle(getString(R.string.allnew));
		// aQuery must exist before initheadView runs, because that method starts both network
		// requests through it.
		aQuery = new AQuery(this);
		initheadView();

		srl = (SwipeRefreshLayout) findViewById(R.id.srl);
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
            	getshangpu(serchcontent);
                // The indicator is cleared on a fixed 3-second timer, not when the reply arrives,
                // so it can hide before or after the grid refills.
                srl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 取消显示刷新
                    	srl.setRefreshing(false);
                    }
                }, 3000); // 3秒后取消刷新
            }
        });

	}

	private void initheadView() {
		biaoqian = (Spinner) findViewById(R.id.biaoqian);
		ProductClassifyEntity entity = new ProductClassifyEntity();
		entity.setKind(getString(R.string.all));
		// An empty kind id means getshangpu leaves kindId out of the request, so this entry
		// applies no kind filter.
		entity.setKindId("");

		biaoqian_list.add(entity);

		classifyAdapter = new BiaoQianAdapter(AllProductActivity.this,
				biaoqian_list);
		biaoqian.setVisibility(View.VISIBLE);
		biaoqian.setAdapter(classifyAdapter);

		biaoqian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only records the choice; the grid is not reloaded until the next search or
				// refresh. Android also reports the initial selection of position 0, which leaves
				// kindId empty.
				kindId = biaoqian_list.get(position).getKindId();

				Log.e("successsssssssssss", "选择的手感＝＝＝＝＝＝"+kindId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 編輯搜索框
		search_content = (EditText) findViewById(R.id.search_content);
		search_content
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean isSearch = false;
						// Only the IME search action is handled; returning false for any other
						// action leaves it to the default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) (search_content
									.getContext())
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							// 隐藏输入法
							imm.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// The field is set before the call because getshangpu builds its
							// request from the field, not from its argument.
							serchcontent = search_content.getEditableText()
									.toString().trim();
							getshangpu(serchcontent);
							isSearch = true;
						}
						return isSearch;
					}

				});

		// 搜索按鈕
		search_textview = (TextView) findViewById(R.id.search_textview);
		search_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serchcontent = search_content.getEditableText().toString()
						.trim();
				getshangpu(serchcontent);
			}
		});

		shangpinPurchase_gv = (PagingGridView) findViewById(R.id.shangpinPurchase_gv);
		adapter_shangpin = new MyStoreAdapter(this, list_shangpin);
		shangpinPurchase_gv.setAdapter(adapter_shangpin);
		shangpinPurchase_gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// isFastDoubleClick keeps rapid repeated taps from opening the detail
						// screen more than once.
						if (!TimeJudgmentUtils.isFastDoubleClick()) {
							Intent intent = new Intent(AllProductActivity.this,
									ProductDetailActivity.class);
							// arg2 is the tapped tile's position, which indexes list_shangpin
							// directly.
							intent.putExtra("mystorentity",
									list_shangpin.get(arg2));
							startActivity(intent);
						}
					}
				});

		// Kinds and goods are requested together; this first search is unfiltered because kindId
		// is still empty at this point.
		getproductClassify();
		getshangpu(serchcontent);

	}

	public void getshangpu(String content) {
		// The list is emptied and the grid notified before the request is sent, so the grid is
		// blank until the reply arrives; on a failed or non-zero reply it stays empty. The request
		// body reads the serchcontent field rather than the content argument, so callers must set
		// the field first.
		list_shangpin.clear();
		adapter_shangpin.notifyDataSetChanged();
		String url = MainActivity.getUrl(aQuery) + "goods/search";
		JSONObject json = new JSONObject();
		try {
			json.put("recommendation",true);
			// Credentials come from the locally stored user with id 1, loaded once for each field.
			json.put("userId", UserDbService.getInstance(this)
					.loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this)
					.loadUser(1L).getToken());
			json.put("searchGoods", 1);

			// Keyword and kindId are added only when non-empty, so an empty value widens the
			// search instead of matching an empty string.
			if (!serchcontent.equals("")) {
				json.put("searchKeyWord", serchcontent);
			}

			if (!kindId.equals("")) {
				json.put("kindId", kindId);
			}
			
			// Only the first page of 20 goods is requested. recommendation and searchGoods are
			// fixed values sent with every search.
			json.put("page", "1");
			json.put("size", "20");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// Any HTTP code other than 200 shows the network toast; a 200 with a
						// non-zero state shows the server's own message instead.
						if (status.getCode() == 200) {
							Log.v("xcc", object + "");
							try {
								int state = object.getInt("state");
								if (state == 0) {
									JSONArray jsonArray = object.getJSONObject(
											"data").getJSONArray("goodsList");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject item = jsonArray
												.getJSONObject(i);
										MyStoreEntity entity = new MyStoreEntity();
										entity.setImage(item
												.getString("images"));
										entity.setPhone(item.getString("phone"));
										// The tile price is taken from the first specification; an
										// item with an empty specificationsList makes
										// getJSONObject(0) throw.
										entity.setPrice(item
												.getJSONArray(
														"specificationsList")
												.getJSONObject(0)
												.getDouble("price"));
										// shopId and goodsId are both filled from goodsId.
										entity.setShopId(item
												.getString("goodsId"));
										entity.setTitle(item
												.getString("title"));
										entity.setContent(item
												.getString("content"));
										entity.setGoodsId(item
												.getString("goodsId"));
										entity.setImages(item
												.getString("images"));
										entity.setMinPay(item
												.getDouble("minPay"));
										entity.setRecommendationDs(item
												.getString("recommendationDs"));
										// kind is optional: optJSONObject returns null when it is
										// absent or not an object, which leaves the kind fields
										// unset. The other fields read with get are required.
										if (item.optJSONObject("kind") != null) {
											entity.setKind(item.getJSONObject(
													"kind").getString("kind"));
											entity.setKindId(item
													.getJSONObject("kind")
													.getString("kindId"));
										}
										entity.setRecommendation(item
												.getBoolean("recommendation"));
										entity.setRemarkContent(item
												.getString("remarkContent"));
										entity.setRemarkImage(item
												.getString("remarkImage"));

										// Each specification carries its own colour list, so the
										// parse nests three levels: goods, specifications,
										// colours.
										JSONArray jsonArray2 = item
												.getJSONArray("specificationsList");
										List<MyStoreEntity.SpecificationsList> specificationsLists = new ArrayList<MyStoreEntity.SpecificationsList>();
										for (int j = 0; j < jsonArray2.length(); j++) {
											MyStoreEntity.SpecificationsList entity_spec = new MyStoreEntity.SpecificationsList();
											JSONObject item2 = jsonArray2
													.getJSONObject(j);
											entity_spec.setPrice(item2
													.getDouble("price"));
											entity_spec.setScDescription(item2
													.getString("scDescription"));
											entity_spec.setSpecificationsId(item2
													.getString("specificationsId"));
											entity_spec.setComposition(item2
													.getString("composition"));
											entity_spec.setGms(item2
													.getString("gms"));
											entity_spec.setProductNumber(item2
													.getString("productNumber"));
											entity_spec.setUnit(item2
													.getString("unit"));
											entity_spec.setWidth(item2
													.getString("width"));
											entity_spec.setFeel(item2
													.getString("feel"));
											entity_spec.setThickness(item2
													.getString("thickness"));

											JSONArray jsonArray3 = item2
													.getJSONArray("colorList");
											List<MyStoreEntity.ColorList> colorlist = new ArrayList<MyStoreEntity.ColorList>();
											for (int k = 0; k < jsonArray3
													.length(); k++) {
												MyStoreEntity.ColorList entity_color = new MyStoreEntity.ColorList();
												JSONObject item3 = jsonArray3
														.getJSONObject(k);
												entity_color.setColorId(item3
														.getString("colorId"));
												entity_color.setColorImage(item3
														.getString("colorImage"));

												entity_color.setColorNumber(item3
														.getString("colorNumber"));
												entity_color.setStock(item3
														.getInt("stock"));
												entity_color.setSale(item3
														.getInt("sale"));

												colorlist.add(entity_color);
											}

											entity_spec.setColorList(colorlist);
											specificationsLists.add(entity_spec);
										}

										entity.setSpecificationsList(specificationsLists);

										list_shangpin.add(entity);
									}
									// A single notify after the loop redraws the grid with every
									// parsed good at once.
									adapter_shangpin.notifyDataSetChanged();

								} else {
									String message = object.getString("message");
									Toast.makeText(AllProductActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A missing or mistyped field in any item lands here and ends the
								// loop; goods parsed before it stay in the list, but the adapter
								// is not notified.
								e.printStackTrace();
							}
						} else {
							Toast.makeText(AllProductActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * Appends the server's kinds after the "all" entry without clearing the list; the shown code
	 * calls it once, from initheadView.
	 */
	public void getproductClassify() {
		String url = MainActivity.getUrl(aQuery) + "kind/list";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(this)
					.loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(this)
					.loadUser(1L).getToken());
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
							try {
								int state = object.getInt("state");
								if (state == 0) {
									JSONArray jsonArray = object.getJSONObject(
											"data").getJSONArray("kindes");
									for (int i = 0; i < jsonArray.length(); i++) {
										ProductClassifyEntity entity = new ProductClassifyEntity();
										JSONObject item = jsonArray
												.getJSONObject(i);
										entity.setKind(item.getString("kind"));
										entity.setKindId(item
												.getString("kindId"));
										biaoqian_list.add(entity);
									}
									// Notifying the spinner adapter makes the new kinds
									// selectable; kindId keeps its current value until the user
									// picks again.
									classifyAdapter.notifyDataSetChanged();

								} else {
									String message = object.getString("message");
									Toast.makeText(AllProductActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(AllProductActivity.this,
									getString(R.string.checkNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
