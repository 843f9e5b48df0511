/*
 * Shows one shop's goods: a list of classifications beside a grid of goods for the selected
 * classification, plus buttons whose effect depends on the logged-in account type. A shop phone
 * arrives either as an intent extra or through a ShopIdEvent. getdetail turns that phone into
 * shopsId and saves it, then getproductClassify fills the classification list and loads the first
 * classification's goods through getshangpu. Every request is an AQuery POST whose JSON body is
 * built from the user stored under id 1, and the results go into list and son_list, which the two
 * adapters display. ifshen fills accountType asynchronously on every start, and onClick branches
 * on it.
 */
package com.brivano.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.manager.AddShopActivity;
import com.brivano.activity.manager.ApplyQiYeStoreActivity;
import com.brivano.activity.manager.ApplyStoreActivity;
import com.brivano.activity.product.ProductDetailActivity;
import com.brivano.adapter.MyStoreAdapter;
import com.brivano.adapter.ProductClassifyAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MyStoreEntity;
import com.brivano.entity.ProductClassifyEntity;
import com.brivano.entity.ShopIdEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.CustomProgressDialog;
import com.brivano.until.TimeJudgmentUtils;
import com.brivano.view.MyListView;
import com.brivano.view.PagingGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with EventBus from onCreate to onDestroy, so a posted ShopIdEvent can reload the page
 * for another shop. Both buttons share the onClick method below.
 */
public class ProductActivity extends SherlockActivity implements View.OnClickListener {
    // 商铺分类数组
    private List<ProductClassifyEntity> list = new ArrayList<ProductClassifyEntity>();
    // 当前分类下的商品列表
    private List<MyStoreEntity> son_list = new ArrayList<MyStoreEntity>();
    /**
     * Menu item id that onOptionsItemSelected compares against, so both must use this same field.
     * Math.random() is in [0,1), so the id falls in (-100000, 0]; for example 0.4567 gives -45670
     * after truncation.
     */
    private int menuItemId = (int) (Math.random() * -100000);
    private PagingGridView produtListView;
    /**
     * Wraps son_list, so the grid shows whatever son_list holds once notifyDataSetChanged is
     * called.
     */
    private MyStoreAdapter adapter;
    // 商品分类列表
    private MyListView productClassify_lv;
    /**
     * Wraps list and keeps the highlighted row through setSelectedPosition.
     */
    private ProductClassifyAdapter classifyAdapter;
    // 开启自己的商铺
    private Button OpenStore;
    // 增加新的商品
    private Button AddNewProduct;
    /**
     * Writes shopsId into the "test" preferences in getdetail, so later launches start from the
     * last shop looked up.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences mySharedPreferences;
    private AQuery aQuery;
    // 判断登录用户的账号身份
    private String accountType;
    /**
     * loadUser(1L) on this service supplies the userId, token and password for every request in
     * this class.
     */
    private UserDbService userDbService;
    private MenuItem menu_manage;
    /**
     * Static, so each onCreate replaces it with a dialog bound to the newest instance's context.
     * getdetail shows it and its callback dismisses it.
     */
    public static CustomProgressDialog progressDialog = null;
    // 店铺电话
    private String phone;
    /**
     * Starts empty and is filled from preferences, then from the stored user, then from a
     * getdetail response. getshangpu calls read it.
     */
    private String shopsId = "";
    /**
     * Set by ItemClick from the tapped classification.
     */
    private String kindId = "";
    /**
     * Name of the first classification in the latest classification response.
     */
    private String Classification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_layout);
        // Paired with unregister in onDestroy; without it onEventMainThread never receives
        // ShopIdEvent.
        EventBus.getDefault().register(this);
        aQuery = new AQuery(this);
        userDbService = UserDbService.getInstance(this);
        // Created before initView, because initView may call getdetail, which shows this dialog.
        progressDialog = CustomProgressDialog.createDialog(aQuery.getContext());
        mySharedPreferences = getSharedPreferences("test",
                Activity.MODE_PRIVATE);
        editor = mySharedPreferences.edit();
        // Saved preference wins. An empty value falls back to the shopId of the stored user, but
        // only if at least one user row exists, since loadUser(1L) is read.
        shopsId = mySharedPreferences.getString("shopsId", "");
        if (shopsId.equals("") && UserDbService.getInstance(this).loadAllUser().size() > 0) {
            shopsId = UserDbService.getInstance(this).loadUser(1L)
                    .getShopId();
        }
        // Runs last because it may start a request that needs aQuery, userDbService and
        // progressDialog.
        initView();
    }

    @Override
    protected void onStart() {
        // Skipped when no user is stored, because ifshen reads loadUser(1L). Running on every
        // start refreshes accountType after the user returns from an application screen.
        if (userDbService.loadAllUser().size() > 0) {
            ifshen();
        }
        super.onStart();
    }

    /**
     * 判断用户是否需要申请商铺
     */
    public void ifshen() {
        // Re-fetches the user record to learn the account type.
        String url = MainActivity.getUrl(aQuery) + "userinfo/refreshuser";
        JSONObject json = new JSONObject();
        try {
            // Builds the body from the stored user's id and password. A JSONException from put is
            // only logged, and the request is still sent.
            json.put("userId", userDbService.loadUser(1L).getUserId());
            json.put("password", userDbService.loadUser(1L).getPassWord());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                // accountType changes only on HTTP 200 with state 0. Any other outcome leaves it
                // at its previous value, which is null before the first success.
                if (status.getCode() == 200) {
                    try {
                        int state = object.getInt("state");
                        if (state == 0) {
                            // Read from data.user.accountType. onClick treats "user" as no shop,
                            // "review" as pending, and any other value as owning a shop.
                            accountType = object.getJSONObject("data").getJSONObject("user").getString("accountType");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 1、清除所有的子菜单
        menu.clear();
        // 2、创建子菜单
        menu_manage = menu.add(Menu.NONE, menuItemId, Menu.NONE, null);
        // 3、设置显示风格
        menu_manage.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu_manage.setTitle("完成");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menuItemId item opens SearchActivity and the home button goes back. Both paths still
        // return the superclass result.
        if (item.getItemId() == menuItemId) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 本方法主要初始化组件
     */
    private void initView() {
        // The page loads on creation only when the caller passes a "phone" extra. Otherwise the
        // lists stay empty until a ShopIdEvent arrives.
        if (getIntent().getStringExtra("phone") != null) {
            phone = getIntent().getStringExtra("phone");
            getdetail(phone);
        }
        OpenStore = (Button) this.findViewById(R.id.OpenStore);
        AddNewProduct = (Button) this.findViewById(R.id.AddNewProduct);
        OpenStore.setOnClickListener(this);
        AddNewProduct.setOnClickListener(this);
        productClassify_lv = (MyListView) this
                .findViewById(R.id.productClassify_lv);
        produtListView = (PagingGridView) findViewById(R.id.produtListView);

        // Row 0 is preselected to match getproductClassify, which loads goods for the first
        // classification.
        classifyAdapter = new ProductClassifyAdapter(this, list);
        classifyAdapter.setSelectedPosition(0);
        productClassify_lv.setAdapter(classifyAdapter);
        productClassify_lv.setOnItemClickListener(new ItemClick());

        // The adapter holds this list object, so the code always clears and adds to son_list
        // rather than replacing it.
        adapter = new MyStoreAdapter(this, son_list);
        produtListView.setAdapter(adapter);
        produtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                // Ignores rapid repeat taps so one tap cannot open two detail screens.
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(ProductActivity.this,
                            ProductDetailActivity.class);
                    // position indexes son_list directly, so son_list must match what the adapter
                    // last displayed.
                    intent.putExtra("mystorentity", son_list.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 方法用于获取商品的分类
     */
    public void getproductClassify(String shopId) {
        // Emptied before the request, so on failure list stays empty. The adapter is only notified
        // in the success branch.
        list.clear();
        String url = MainActivity.getUrl(aQuery) + "goods/classification/list";
        JSONObject json = new JSONObject();
        try {
            // Every field comes from stored user 1 plus the requested shop id.
            json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
            json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
            json.put("shopsId", shopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject object,
                                 AjaxStatus status) {
                super.callback(url, object, status);
                if (status.getCode() == 200) {
                    try {
                        int state = object.getInt("state");
                        if (state == 0) {
                            JSONObject data = object.getJSONObject("data");
                            JSONArray array = data
                                    .getJSONArray("classificationList");
                            // The hint is hidden and the list layout shown only when at least one
                            // classification exists. An empty array leaves visibility unchanged.
                            if (array.length() > 0) {
                                aQuery.id(R.id.product_tishi).visibility(View.GONE);
                                aQuery.id(R.id.product_linearlayout).visibility(View.VISIBLE);
                            }
                            for (int i = 0; i < array.length(); i++) {
                                ProductClassifyEntity entity = new ProductClassifyEntity();
                                // Each array element is a plain string that becomes the entity's
                                // kind. No kindId is set on these entities.
                                String item = array.getString(i);
                                entity.setKind(item);
                                // Only index 0 triggers a goods load. It passes the field shopsId,
                                // which getdetail has set to the same value before calling this
                                // method.
                                if (i == 0) {
                                    Classification = item;
                                    // 获得第一个商品分类后获取该分类的商品数据
                                    getshangpu(shopsId, Classification);
                                }
                                list.add(entity);
                            }
                            // Refreshes the classification list once, after all entities are
                            // added.
                            classifyAdapter.notifyDataSetChanged();
                        } else {
                            // A non-zero state shows the server's message text as a toast.
                            String message = object.getString("message");
                            Toast.makeText(ProductActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any non-200 HTTP status shows the generic network message.
                    Toast.makeText(ProductActivity.this, getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 这个方法主要获取点击的控件
     */
    @Override
    public void onClick(View v) {
        // accountType is unknown (null) with no user stored and until ifshen's first good reply.
        if (accountType == null) {
            return;
        }
        switch (v.getId()) {
            // 当用户点击开启商铺按钮时，便将其跳转到申请商铺界面
            case R.id.OpenStore:
                // A "user" account has no shop yet, so a dialog offers the two application types.
                if (accountType.equals("user")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ProductActivity.this);

                    // Index 0 opens ApplyStoreActivity and index 1 opens ApplyQiYeStoreActivity.
                    // The 0 passed to setSingleChoiceItems only pre-checks the first entry;
                    // nothing opens until a row is tapped.
                    String[] item = {getString(R.string.Personal),getString(R.string.Enterprise)};
                    builder.setTitle(getString(R.string.chooseshenqingleixing))
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setSingleChoiceItems(item, 0,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            if (which == 0) {
                                                Intent intent = new Intent(
                                                        ProductActivity.this,
                                                        ApplyStoreActivity.class);
                                                startActivity(intent);
                                                overridePendingTransition(
                                                        R.anim.translate_in,
                                                        R.anim.translate_out);
                                            } else if (which == 1) {
                                                Intent intent = new Intent(
                                                        ProductActivity.this,
                                                        ApplyQiYeStoreActivity.class);
                                                startActivity(intent);
                                                overridePendingTransition(
                                                        R.anim.translate_in,
                                                        R.anim.translate_out);
                                            }
                                            // Closes the dialog after a choice so it is gone when
                                            // the user returns. The negative button has a null
                                            // listener, so it just closes.
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.quxiao), null)
                            .show();
                } else if (accountType.equals("review")) {
                    // "review" means an application is pending, so only a message is shown.
                    Toast.makeText(ProductActivity.this, getString(R.string.shenhezhong),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Any other account type already owns a shop.
                    Toast.makeText(ProductActivity.this, getString(R.string.HasStore),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.AddNewProduct:
                // Mirrors the OpenStore checks: only accounts that are neither "user" nor "review"
                // reach AddShopActivity.
                if (accountType.equals("user")) {
                    Toast.makeText(ProductActivity.this, getString(R.string.meiyoudianp),
                            Toast.LENGTH_SHORT).show();
                } else if (accountType.equals("review")) {
                    Toast.makeText(ProductActivity.this, getString(R.string.shenhezhong),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ProductActivity.this,
                            AddShopActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.translate_in,
                            R.anim.translate_out);
                }
                break;
        }
    }

    // 网络查询商铺详情
    public void getdetail(String phone) {
        // Shown here and dismissed at the end of the callback on both the HTTP 200 and non-200
        // paths.
        progressDialog.show();
        String url = MainActivity.getUrl(aQuery) + "userinfo/find/shops";
        JSONObject json = new JSONObject();
        try {
            json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
            json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
            // The shop is looked up by its phone number, not by id.
            json.put("shopPhone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                if (status.getCode() == 200) {
                    try {
                        int code = json.getInt("state");
                        if (code == 0) {
                            JSONObject data = json.getJSONObject("data");
                            JSONObject shops = data.getJSONObject("shops");
                            // The resolved id replaces the field and is committed synchronously to
                            // preferences, so getshangpu and later launches use it.
                            shopsId = shops.getString("shopsId");
                            editor.putString("shopsId", shopsId);
                            editor.commit();
                            // Both lists are emptied, and their views told, so items from the
                            // previous shop are not mixed with the new one. getproductClassify
                            // clears list again.
                            son_list.clear();
                            list.clear();
                            adapter.notifyDataSetChanged();
                            classifyAdapter.notifyDataSetChanged();
                            getproductClassify(shopsId);
                        } else {
                            String message = json.getString("message");
                            Toast.makeText(ProductActivity.this, message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ProductActivity.this, getString(R.string.checkNetwork),
                            Toast.LENGTH_SHORT).show();
                }
                // Also reached after a caught JSONException, because that catch falls through to
                // here.
                progressDialog.dismiss();
            }
        });
    }

    // 网络获取商铺的数据
    public void getshangpu(String shopsId, String kindId) {
        // Loads the goods of one classification.
        String url = MainActivity.getUrl(aQuery)
                + "goods/list/byClassification";
        JSONObject json = new JSONObject();
        try {
            json.put("userId", UserDbService.getInstance(this).loadUser(1L).getUserId());
            json.put("shopsId", shopsId);
            json.put("token", UserDbService.getInstance(this).loadUser(1L).getToken());
            json.put("classification", kindId);
            // Page 1 with size 10000 asks for the whole classification in one response; nothing
            // here requests further pages.
            json.put("page", "1");
            json.put("size", "10000");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                if (status.getCode() == 200) {
                    try {
                        int code = json.getInt("state");
                        if (code == 0) {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray array = data
                                    .getJSONArray("goodsList");
                            // Results are appended to son_list. Callers clear it first: ItemClick
                            // and getdetail do, while the first load from getproductClassify
                            // relies on the list starting empty.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                MyStoreEntity entity = new MyStoreEntity();
                                entity.setImage(item.getString("images"));
                                entity.setPhone(item.getString("phone"));
                                JSONArray array2 = item.getJSONArray("specificationsList");
                                // The entity's displayed price is the first specification's price.
                                // An empty specificationsList throws a JSONException here, and the
                                // rest of the response is abandoned.
                                JSONObject object2 = array2.getJSONObject(0);
                                double price = object2.getDouble("price");
                                entity.setPrice(price);
                                entity.setShopId(item.getString("goodsId"));
                                entity.setTitle(item.getString("title"));
                                entity.setContent(item.getString("content"));
                                entity.setGoodsId(item.getString("goodsId"));
                                entity.setImages(item.getString("images"));
                                entity.setMinPay(item.getDouble("minPay"));
                                entity.setRecommendationDs(item.getString("recommendationDs"));

                                // kind is a nested object holding both the name and the kindId.
                                JSONObject kindObject = item.getJSONObject("kind");
                                //获取商品类别
                                entity.setKind(kindObject.getString("kind"));
                                // 获取商品的kindId
                                entity.setKindId(kindObject.getString("kindId"));
                                //是否推荐.
                                entity.setRecommendation(item.getBoolean("recommendation"));
                                //备注的内容
                                entity.setRemarkContent(item.getString("remarkContent"));
                                //备注的描述图片
                                entity.setRemarkImage(item.getString("remarkImage"));

                                // Re-reads the same array to build the full specification list.
                                // Every specification must carry every field read below, or the
                                // JSONException ends parsing.
                                JSONArray specificationsListArray = item.getJSONArray("specificationsList");
                                List<MyStoreEntity.SpecificationsList> specificationsLists = new ArrayList<>();
                                for (int j = 0; j < specificationsListArray.length(); j++) {
                                    MyStoreEntity.SpecificationsList entity_spec = new MyStoreEntity.SpecificationsList();
                                    JSONObject item2 = specificationsListArray.getJSONObject(j);
                                    entity_spec.setPrice(item2.getDouble("price"));
                                    entity_spec.setScDescription(item2.getString("scDescription"));
                                    entity_spec.setSpecificationsId(item2.getString("specificationsId"));
                                    entity_spec.setComposition(item2.getString("composition"));
                                    entity_spec.setGms(item2.getString("gms"));
                                    entity_spec.setProductNumber(item2.getString("productNumber"));
                                    entity_spec.setUnit(item2.getString("unit"));
                                    entity_spec.setWidth(item2.getString("width"));
                                    entity_spec.setFeel(item2.getString("feel"));
                                    entity_spec.setThickness(item2.getString("thickness"));

                                    // Colors are nested inside each specification; stock and sale
                                    // are read as ints.
                                    JSONArray colorListArray = item2.getJSONArray("colorList");
                                    List<MyStoreEntity.ColorList> colorlist = new ArrayList<>();
                                    for (int k = 0; k < colorListArray.length(); k++) {
                                        MyStoreEntity.ColorList entity_color = new MyStoreEntity.ColorList();
                                        JSONObject item3 = colorListArray.getJSONObject(k);
                                        entity_color.setColorId(item3.getString("colorId"));
                                        entity_color.setColorImage(item3.getString("colorImage"));
                                        entity_color.setColorNumber(item3.getString("colorNumber"));
                                        entity_color.setStock(item3.getInt("stock"));
                                        entity_color.setSale(item3.getInt("sale"));

                                        colorlist.add(entity_color);
                                    }

                                    entity_spec.setColorList(colorlist);

                                    specificationsLists.add(entity_spec);
                                }
                                // Specifications and colors are attached before the entity is
                                // added, so the detail screen receives them complete.
                                entity.setSpecificationsList(specificationsLists);
                                son_list.add(entity);
                            }
                            // Refreshes the grid once, after the whole goods array is parsed.
                            adapter.notifyDataSetChanged();
                        } else {
                            String message = json.getString("message");
                            Toast.makeText(ProductActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ProductActivity.this, getString(R.string.checkNetwork),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 这个是接受消息
     */
    public void onEventMainThread(ShopIdEvent event) {
        // Reloads shopsId from preferences, and getdetail replaces it once its response arrives.
        mySharedPreferences = getSharedPreferences("test",
                Activity.MODE_PRIVATE);
        // 获取当前的店铺信息id
        shopsId = mySharedPreferences.getString("shopsId", "");
        // 判断数据库是否存在登录信息
        if (UserDbService.getInstance(this).loadAllUser().size() > 0) {
            getdetail(event.getPhone());
        }
    }

    @Override
    protected void onDestroy() {
        // Stops event delivery to this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handles a tap on a classification row by loading that classification's goods.
     */
    private class ItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Highlights the tapped row and scrolls it to the top of the list.
            classifyAdapter.setSelectedPosition(position);
            classifyAdapter.notifyDataSetChanged();
            productClassify_lv.smoothScrollToPositionFromTop(position, 0);
            // Clears before the request so the previous classification's goods are replaced; the
            // grid is emptied now and filled when the response arrives.
            son_list.clear();
            adapter.notifyDataSetChanged();
            kindId = list.get(position).getKindId();
            // Sends the classification name, matching the string getproductClassify used for the
            // first load.
            getshangpu(shopsId, list.get(position).getKind());
        }
    }
}
