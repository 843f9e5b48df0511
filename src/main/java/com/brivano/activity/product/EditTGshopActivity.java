/*
 * Lets the user edit or delete an existing goods record passed in the intent. The text fields, the
 * three spinners and two image grids (product pictures and color swatches) are filled from that
 * record, and a kind list is fetched to choose its kind. Picked photos arrive in onActivityResult,
 * which asks myHandler (what 0 or 1) to shrink each new local picture into a temp file in the
 * cache dir. On submit, a worker thread uploads the main temp files and, on success, the color
 * temp files as multipart posts; the second success sends message 3, which assembles all image
 * names and calls savesubmit to post the goods JSON. The static shopImage and colorImage carry
 * upload results between these steps, and a successful save or delete posts a MystoreShopEvent and
 * finishes.
 */
package com.brivano.activity.product;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.adapter.BiaoQianAdapter;
import com.brivano.adapter.ImageAdapter;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.MyStoreEntity;
import com.brivano.entity.MystoreShopEvent;
import com.brivano.entity.ProductClassifyEntity;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.photoselector.util.CommonUtils;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.CheckSwitchButton;
import com.brivano.until.GrapeGridview;
import com.brivano.view.SelectImagePopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTGshopActivity extends BaseActivity implements View.OnClickListener {
	private TextView xinzuzhi, xinchengfen, xinhuaxin, xingongneng, delete;
	private LinearLayout huase_xianshi;
	/**
	 * Intent extra: "alive" gives the submit button the update label and any other value the add
	 * label; initView calls equals on it, so a missing extra throws there.
	 */
	private String state;
	private AQuery aQuery;
	private BiaoQianAdapter classifyAdapter;
	private List<ProductClassifyEntity> biaoqian_list = new ArrayList<ProductClassifyEntity>();
	private EditText bianhao, shoufubili, chengfenbili, kezhong, menfu,
			danwei, danjia, beizhucontent, addshop_shopmiaoshu, shopfenlei;
	private TextView summit;

	private ImageAdapter adapter;
	private ImageAdapter adapter_choosecolor;

	private GrapeGridview topicImg_gv, colorImg_gv;
	private SelectImagePopWindow popwindow;

	private CheckSwitchButton mCheckSwithcButton;
	private boolean recommended;
	private Spinner houzhong, shougan, biaoqian;
	/**
	 * Kind sent to savesubmit. It stays null until the kind list response sets a default, and a
	 * spinner pick overwrites it.
	 */
	String kindId;
	private MyStoreEntity mystorentity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addshop_layout);
		setTitle(getString(R.string.shopdetail));
		// Must be present and hold at least one specification, because initEdit and initView read
		// getSpecificationsList().get(0) without checks.
		mystorentity = (MyStoreEntity) getIntent().getSerializableExtra("mystorentity");
		aQuery = new AQuery(EditTGshopActivity.this);
		// model and model_color are the trailing "addImg" entries of the two grids; they get their
		// flags here before initView appends them, and onActivityResult appends them again after
		// each new pick.
		model.setChecked(false);
		model.setOriginalPath("addImg");
		model_color.setChecked(false);
		model_color.setOriginalPath("addImg");

		state = getIntent().getStringExtra("state");

		// The kind request is asynchronous, so initspinner has set up biaoqian and classifyAdapter
		// by the time its callback fills the list and selects an entry.
		getproductClassify();
		initspinner();
		initView();
		initEdit();
	}

	/**
	 * Copies the record into the edit fields. Every per-spec value comes from the first
	 * specification only, which matches savesubmit sending a single specification block.
	 */
	public void initEdit() {
		addshop_shopmiaoshu = (EditText) findViewById(R.id.addshop_shopmiaoshu);
		addshop_shopmiaoshu.setText(mystorentity.getContent());
		chengfenbili = (EditText) findViewById(R.id.chengfenbili);
		chengfenbili.setText(mystorentity.getSpecificationsList().get(0).getComposition());
		kezhong = (EditText) findViewById(R.id.kezhong);
		kezhong.setText(mystorentity.getSpecificationsList().get(0).getGms());
		menfu = (EditText) findViewById(R.id.menfu);
		menfu.setText(mystorentity.getSpecificationsList().get(0).getWidth());
		bianhao = (EditText) findViewById(R.id.bianhao);
		bianhao.setText(mystorentity.getSpecificationsList().get(0).getProductNumber());
		danwei = (EditText) findViewById(R.id.danwei);
		danwei.setText(mystorentity.getSpecificationsList().get(0).getUnit());
		danjia = (EditText) findViewById(R.id.danjia);
		danjia.setText(mystorentity.getSpecificationsList().get(0).getPrice()+"");
		beizhucontent = (EditText) findViewById(R.id.beizhucontent);
		beizhucontent.setText(mystorentity.getRemarkContent());
		shoufubili = (EditText) findViewById(R.id.shoufubili);
		// minPay is kept as a fraction and shown as a percent, for example 0.5 shows "50.0"; case
		// 3 of myHandler divides the typed value by 100 again.
		shoufubili.setText(mystorentity.getMinPay()*100d+"");
		shopfenlei = (EditText) findViewById(R.id.shopfenlei);
		shopfenlei.setText(mystorentity.getClassification());
	}
	/**
	 * Binds the three spinners: houzhong sets thicknesss and shougan sets feels by position, and
	 * biaoqian is backed by biaoqian_list, which is empty until the kind response arrives.
	 */
	public void initspinner() {
		houzhong = (Spinner) findViewById(R.id.houzhong);
		shougan = (Spinner) findViewById(R.id.shougan);
		houzhong.setOnItemSelectedListener(new SpinnerSelectedListener());
		shougan.setOnItemSelectedListener(new SpinnerSelectedListener2());
		houzhong.setVisibility(Spinner.VISIBLE);
		shougan.setVisibility(Spinner.VISIBLE);

		biaoqian = (Spinner) findViewById(R.id.biaoqian);
		classifyAdapter = new BiaoQianAdapter(EditTGshopActivity.this,
				biaoqian_list);
		biaoqian.setVisibility(Spinner.VISIBLE);
		biaoqian.setAdapter(classifyAdapter);
		biaoqian.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 can index biaoqian_list directly because the spinner's adapter is built on
				// that same list.
				kindId = biaoqian_list.get(arg2).getKindId();
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	public static boolean if_miaoshu_image = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			int maximage = data.getIntExtra("maximage", 0);
			if (maximage == 8) {
				list.clear();
				list.addAll((ArrayList<PhotoModel>) data.getExtras()
						.getSerializable("photos"));
				model.setOriginalPath("addImg");
				list.add(model);
				adapter.notifyDataSetChanged();
				// The Handler was created on the main thread, so the compression for message 0 or
				// 1 runs there after this method returns.
				myHandler.sendEmptyMessage(0);
			} else {
				list_choosecolor.clear();
				list_choosecolor.addAll((ArrayList<PhotoModel>) data
						.getExtras().getSerializable("photos"));
				model_color.setOriginalPath("addImg");
				list_choosecolor.add(model_color);
				adapter_choosecolor.notifyDataSetChanged();
				myHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Shrinks a bitmap and writes it to tempPath. It first encodes at JPEG quality 100 and
	 * re-encodes at 80 when that exceeds 1024 KB. Then it decodes only the bounds to choose a
	 * sample size: a landscape image wider than 720 uses width/720, and a portrait image taller
	 * than 1280 uses height/1280. For example, 4000x3000 gives (int)(4000/720) = 5, and 1080x1920
	 * gives (int)1.5 = 1. Square images keep 1 at any size. The decoded result goes to
	 * saveBitmapFile.
	 */
	private void comp(Bitmap image, String tempPath) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();		
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);	
		// Integer division gives whole kilobytes, so the second encode happens only above 1 MB.
		if( baos.toByteArray().length / 1024>1024) {
			baos.reset();	
			image.compress(Bitmap.CompressFormat.JPEG, 80, baos);	
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());	
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream returns no pixels and only fills outWidth and
		// outHeight, which the sample size needs.
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 1280f;
		float ww = 720f;
		int be = 1;
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		// A new stream is needed because the bounds pass already consumed the first one.
		isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap1 = BitmapFactory.decodeStream(isBm, null, newOpts);
		saveBitmapFile(bitmap1,tempPath);
	}
	


	/**
	 * Creates the file if needed and overwrites it with a quality-100 JPEG. IOExceptions are only
	 * printed, so the caller cannot tell whether the file was written.
	 */
	public void saveBitmapFile(Bitmap bitmap, String tempPath) {
		File file = new File(tempPath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes the temp files that an earlier compression pass created for the main grid and
	 * empties tempLists. It is called before the grid is compressed again and in onDestroy. Only
	 * cache copies are listed, so the picked originals stay.
	 */
	private void free() {
		for (int i = 0; i < tempLists.size(); i++) {
			File file = new File(tempLists.get(i).getOriginalPath());
			if (file.exists())
				file.delete();
		}
		tempLists.clear();
	}
	/**
	 * Same as free, for the color grid's temp files.
	 */
	private void free_color() {
		for (int i = 0; i < tempLists_color.size(); i++) {
			File file = new File(tempLists_color.get(i).getOriginalPath());
			if (file.exists())
				file.delete();
		}
		tempLists_color.clear();
	}
	
	@SuppressLint("NewApi")
	private void initView() {

		delete = (TextView) findViewById(R.id.delete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(this);
		
		xinzuzhi = (TextView) findViewById(R.id.xinzuzhi);
		xinzuzhi.setOnClickListener(this);

		xinchengfen = (TextView) findViewById(R.id.xinchengfen);
		xinchengfen.setOnClickListener(this);

		xinhuaxin = (TextView) findViewById(R.id.xinhuaxin);
		xinhuaxin.setOnClickListener(this);

		xingongneng = (TextView) findViewById(R.id.xingongneng);
		xingongneng.setOnClickListener(this);

		huase_xianshi = (LinearLayout) findViewById(R.id.huase_xianshi);

		mCheckSwithcButton = (CheckSwitchButton) findViewById(R.id.mCheckSwithcButton);
		mCheckSwithcButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// The switch state is tracked in recommended, which starts false, rather
						// than from the callback's checked value. Each change flips it and shows
						// or hides the label row.
						if (recommended) {
							recommended = false;
							if_xinpin = 0;
							huase_xianshi.setVisibility(View.GONE);
						} else {
							recommended = true;
							if_xinpin = 1;
							huase_xianshi.setVisibility(View.VISIBLE);
						}
					}
				});

		summit = (TextView) findViewById(R.id.summit);
		if (state.equals("alive")) {
			summit.setText(getString(R.string.UpdateShopInfo));
		} else
			summit.setText(getString(R.string.addshop));
		summit.setOnClickListener(this);

		String[] images;
		
        // getImages holds server names joined by '-'. For example "a.jpg-b.jpg" gives two photos,
        // and a value without a dash gives one. Each name is prefixed with the MainActivity.getImg
        // base to form its path.
        if(!mystorentity.getImages().contains("-")){
        	images = new String[1];
        	images[0] = mystorentity.getImages();
        }else{
        	images = mystorentity.getImages().split("-");
        }			
        for(int i = 0;i<images.length;i++){
    		PhotoModel photo = new PhotoModel();
    		photo.setChecked(true);
    		photo.setOriginalPath(MainActivity.getImg(aQuery)+images[i]);
    		Log.i("shangpincscscscs", MainActivity.getImg(aQuery)+images[i]);
    		list.add(photo);
        }
		// The placeholder must stay last: myHandler and onClick rely on real entries coming before
		// it, and the onClick check stops at size()-1.
		list.add(model);
		adapter = new ImageAdapter(EditTGshopActivity.this, list,
				CommonUtils.getWidthPixels(EditTGshopActivity.this), "8", "image");
		topicImg_gv = (GrapeGridview) findViewById(R.id.topicImg_gv);
		topicImg_gv.setAdapter(adapter);
	
        if(!mystorentity.getImages().contains("-")){
        	images = new String[1];
        	images[0] = mystorentity.getImages();
        }else{
        	images = mystorentity.getImages().split("-");
        }	
        // One swatch per color of the first specification, carrying its number, full image path
        // and stock as a string; savesubmit later compares that string with "0".
        for(int i = 0;i<mystorentity.getSpecificationsList().get(0).getColorList().size();i++){
    		PhotoModel colorPhoto = new PhotoModel();
    		colorPhoto.setChecked(true);
    		colorPhoto.setColorNumber(mystorentity.getSpecificationsList().get(0).getColorList().get(i).getColorNumber());
    		colorPhoto.setOriginalPath(MainActivity.getImg(aQuery)+mystorentity.getSpecificationsList().get(0).getColorList().get(i).getColorImage());
    		colorPhoto.setColorCount(mystorentity.getSpecificationsList().get(0).getColorList().get(i).getStock()+"");
    		list_choosecolor.add(colorPhoto);
        }
		// As in the main grid, the placeholder goes last, after the existing swatches.
		list_choosecolor.add(model_color);
		adapter_choosecolor = new ImageAdapter(EditTGshopActivity.this,
				list_choosecolor, CommonUtils.getWidthPixels(EditTGshopActivity.this),
				"7", "color");
		colorImg_gv = (GrapeGridview) findViewById(R.id.colorImg_gv);
		colorImg_gv.setAdapter(adapter_choosecolor);
	}

	/**
	 * Sent as recommendation (0 or 1). It starts at 0 whatever the record holds, and only the
	 * switch listener changes it.
	 */
	private int if_xinpin = 0;

	/**
	 * Cache-dir folder for compressed copies; each file is named after System.currentTimeMillis()
	 * with a .jpg suffix.
	 */
	private String temp_path = com.brivano.application.MyApplication.getSugarContext().getCacheDir() + "/";

	/**
	 * Message codes: 0 recompresses the main grid, 1 recompresses the color grid, 3 assembles
	 * names and submits after both uploads succeed, and 2 (upload IOException) does nothing.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The old temp files go first because a new pick replaces the whole grid, so every
				// local picture still in it is compressed again.
				free();
				adapter.setList(list);
				int xx = 0;
				for (int i = 0; i < list.size(); i++) {
					Log.v("listpositon", list.get(i).getOriginalPath() + "");
					// Paths containing "/storage/" are local picks. Server images are skipped, so
					// tempLists holds only new pictures in grid order, and xx always indexes the
					// entry just added.
					if (list.get(i).getOriginalPath().contains("/storage/")) {
						Log.v("storage", list.get(i).getOriginalPath());
						PhotoModel entity = new PhotoModel();
						entity.setOriginalPath(temp_path
								+ System.currentTimeMillis() + ".jpg");
						tempLists.add(entity);	
						 comp(ImageLoader.getInstance().loadImageSync("file://"+list.get(i).getOriginalPath()),tempLists.get(xx++).getOriginalPath());			
					}
				}
				break;
			case 1:
				free_color();
				adapter_choosecolor.setList(list_choosecolor);

				int lenghs = 0;

				// Counts the swatches whose path contains "/MallImage/".
				for (int d = 0; d < list_choosecolor.size(); d++) {
					if (list_choosecolor.get(d).getOriginalPath()
							.contains("/MallImage/")) {
						lenghs++;

					}
				}
				int x = 0;
				// Local swatches and palette colors each get a new temp file in grid order, and x
				// indexes the entry just added. savesubmit later pairs colorImage by position with
				// grid entries, so names line up only when the existing swatches come before the
				// new ones in the grid.
				for (int i = 0; i < list_choosecolor.size(); i++) {
					Log.e("all color",list_choosecolor.get(i).getOriginalPath() + "");
					if (list_choosecolor.get(i).getOriginalPath()
							.contains("/storage/")) {
						PhotoModel entity = new PhotoModel();
						entity.setOriginalPath(temp_path
								+ System.currentTimeMillis() + ".jpg");
						tempLists_color.add(entity);		
						 comp(ImageLoader.getInstance().loadImageSync("file://"+list_choosecolor.get(i).getOriginalPath()),tempLists_color.get(x++).getOriginalPath());

						 
					}else if(list_choosecolor.get(i).getOriginalPath()
							.contains("color/")){
						// color picked from the palette: decode its bytes instead of a file
						PhotoModel entity = new PhotoModel();
						entity.setOriginalPath(temp_path
								+ System.currentTimeMillis() + ".jpg");
						tempLists_color.add(entity);
						comp(getBitmap(list_choosecolor.get(i).getSetPic()),tempLists_color.get(x++).getOriginalPath());

					}
				}
				break;
			case 3:
				// Runs on the main thread after the color upload reports success, so it can read
				// the views here.
				final String content = addshop_shopmiaoshu.getEditableText()
						.toString().trim();

				String images = "";
				String serverName = "";
				String image = "";
				// images already on the server keep their relative path
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getOriginalPath().contains("MallImage")) {
						serverName = list.get(i).getOriginalPath()
								.split("/MallImage/")[1];
						images = images + "-" + serverName;
					}
				}
				// Newly uploaded names come before existing ones. For example, shopImage "n1.jpg"
				// and images "-a.jpg-b.jpg" give "n1.jpg-a.jpg-b.jpg"; substring(1) drops the dash
				// that leads images.
				if (!shopImage.equals("")) {
					if (!images.equals(""))
						image = shopImage + "-" + images.substring(1);
					else
						image = shopImage;
				} else if (!images.equals("")) {
					image = images.substring(1);
				}

				// existing color images go first, newly uploaded ones after them
				List<String> uploadedColors = new ArrayList<String>();
				uploadedColors.addAll(colorImage);
				colorImage.clear();
				for (int i = 0; i < list_choosecolor.size(); i++) {
			        if(list_choosecolor.get(i).getOriginalPath().contains("MallImage")){
			        	Log.i("cscscscscscscscscs", list_choosecolor.get(i).getOriginalPath());
						// Color paths keep everything after the getImg base, whereas the main
						// images keep only the part after "/MallImage/".
						String color = list_choosecolor.get(i).getOriginalPath().replace(MainActivity.getImg(aQuery), "");
						colorImage.add(color);
			        }
				}
				colorImage.addAll(uploadedColors);
				// Percent back to a fraction, for example "30" becomes "0.3", sent as a string.
				final String minpay = Double.valueOf(
						shoufubili.getEditableText().toString().trim())
						/ 100. + "";
				final int recommendation = if_xinpin;
				final String remarkContent = beizhucontent.getEditableText()
						.toString().trim();
				final String classification = shopfenlei.getEditableText()
						.toString().trim();
				final String price = danjia.getEditableText().toString().trim();
				final String composition = chengfenbili.getEditableText()
						.toString().trim();
				final String gms = kezhong.getEditableText().toString().trim();
				final String width = menfu.getEditableText().toString().trim();
				final String unit = danwei.getEditableText().toString().trim();
				final String feel = feels;
				final String thickness = thicknesss;
				final String productNumber = bianhao.getEditableText()
						.toString().trim();
				// One specification block is sent, matching initEdit reading only the first one.
				final int size = 1;

				// Anything above 100% shows the range dialog and returns without submitting. Text
				// that is not a number never gets here: onClick refuses it.
				if (Double.valueOf(minpay) > 1d) {
					final Dialog tishi_dialog = new Dialog(
							EditTGshopActivity.this, R.style.add_dialog);
					tishi_dialog.setContentView(R.layout.my_tishi_dialog);
					TextView tishi_title = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_title);
					tishi_title.setText("首付比例在0～100之间");
					TextView tishi_queding = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_queding);
					tishi_queding
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									tishi_dialog.dismiss();
								}
							});
					TextView tishi_quxiao = (TextView) tishi_dialog
							.findViewById(R.id.my_tishi_dialog_quxiao);
					tishi_quxiao
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									tishi_dialog.dismiss();
								}
							});
					tishi_dialog.show();
					// The return skips the super call at the end of the switch, so it is called
					// here.
					super.handleMessage(msg);
					return;
				}
				// With an empty description nothing is submitted and no message is shown, although
				// both uploads have already run.
				if (!content.equals("")) {
					// size_color is taken from colorImage, so savesubmit writes one color entry
					// per name and reads the grid entry at the same index.
					savesubmit(content, image, kindId, minpay, recommendation,
							remarkContent, classification, price, composition,
							gms, width,
							unit, feel, thickness, productNumber, size,
							colorImage.size(), colorImage, colorbianhao);
				}
				break;
			case 2:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Keyed by temp path, which also becomes the multipart filename; LinkedHashMap keeps insertion
	 * order, so parts go out in grid order.
	 */
	Map<String, File> upfiles = new LinkedHashMap<String, File>();
	Map<String, File> upfiles_color = new LinkedHashMap<String, File>();

	/**
	 * Runs on the worker thread started by onClick. A main upload with state 0 chains into the
	 * color upload; any other state stops silently, and an IOException sends message 2. The
	 * request is still made when there are no new files, and then it carries only the closing
	 * boundary.
	 */
	public void uploadFile() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			String url = MainActivity.getImg(aQuery) + "goods/upload";
			int code = post(url, params, upfiles);
			if (code == 0) {
				uploadFile_color();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			myHandler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}

	/**
	 * Second step of the chain: a state of 0 sends message 3 to build and submit the goods on the
	 * main thread.
	 */
	public void uploadFile_color() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			String url = MainActivity.getImg(aQuery) + "goods/upload";
			int code = postColors(url, params, upfiles_color);
			if (code == 0) {
				myHandler.sendEmptyMessage(3);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			myHandler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}

	/**
	 * '-'-joined names from the last successful main upload. onClick resets it before each save,
	 * and case 3 reads it.
	 */
	static String shopImage = "";

	/**
	 * Builds a multipart/form-data body by hand. Each file becomes a part with the boundary line,
	 * a "file" field whose filename is the map key, a blank line, the raw bytes and a CRLF. After
	 * the closing boundary it reads the whole response as one JSON object and returns its "state".
	 * When state is 0, the names in data.goodsImages are joined into shopImage; an empty array
	 * leaves it as it was.
	 */
	public static int post(String actionUrl, Map<String, String> params,
			Map<String, File> files) throws IOException {
		// A random UUID boundary keeps the delimiter from occurring by chance inside the file
		// bytes.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";

		URL url = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(5 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
				+ ";boundary=" + BOUNDARY);

		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				StringBuilder sb1 = new StringBuilder();
				sb1.append(PREFIX);
				sb1.append(BOUNDARY);
				sb1.append(LINEND);
				sb1.append("Content-Disposition: form-data; name=\"file\";filename=\""
						+ file.getKey() + "\"" + LINEND);
				sb1.append("Content-Type: multipart/form-data; charset="
						+ CHARSET + LINEND);
				sb1.append(LINEND);

				outStream.write(sb1.toString().getBytes());
				InputStream is = new FileInputStream(file.getValue());
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				is.close();
				outStream.write(LINEND.getBytes());
			}
		}
		// The boundary with a trailing "--" marks the end of the body.
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		outStream.write(end_data);
		outStream.flush();

		int code = 0;
		// getInputStream sends the request and waits for the reply; an HTTP error status throws
		// IOException here, which the caller turns into message 2.
		InputStream in = conn.getInputStream();
		InputStreamReader isReader = new InputStreamReader(in);
		BufferedReader bufReader = new BufferedReader(isReader);
		String line = "";
		String data = "";
		while ((line = bufReader.readLine()) != null)
			data += line;
		try {
			JSONObject jsonObject = new JSONObject(data);
			code = jsonObject.getInt("state");
			if (code == 0) {
				Log.v("jsonObject", jsonObject + "");
				String names = "";
				JSONArray jsonArray = jsonObject.getJSONObject("data")
						.getJSONArray("goodsImages");
				for (int i = 0; i < jsonArray.length(); i++) {
					String image = jsonArray.get(i).toString();
					// For example ["x.jpg","y.jpg"] builds "-x.jpg-y.jpg", and substring(1) makes
					// shopImage "x.jpg-y.jpg".
					names = names + "-" + image;
				}
				if (names.length() > 0)
					shopImage = names.substring(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		outStream.close();
		conn.disconnect();
		return code;
	}

	/**
	 * Static lists shared by every instance. postColors appends the newly uploaded color image names to
	 * colorImage, and case 3 then reorders it.
	 */
	static List<String> colorImage = new ArrayList<String>();
	static List<String> colorbianhao = new ArrayList<String>();

	/**
	 * Same request as post. It differs only in appending each returned name to the static
	 * colorImage list in response order instead of joining them.
	 */
	public static int postColors(String actionUrl, Map<String, String> params,
			Map<String, File> files) throws IOException {
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";

		URL url = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(5 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
				+ ";boundary=" + BOUNDARY);

		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				StringBuilder sb1 = new StringBuilder();
				sb1.append(PREFIX);
				sb1.append(BOUNDARY);
				sb1.append(LINEND);
				sb1.append("Content-Disposition: form-data; name=\"file\";filename=\""
						+ file.getKey() + "\"" + LINEND);
				sb1.append("Content-Type: multipart/form-data; charset="
						+ CHARSET + LINEND);
				sb1.append(LINEND);

				outStream.write(sb1.toString().getBytes());
				InputStream is = new FileInputStream(file.getValue());
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				is.close();
				outStream.write(LINEND.getBytes());
			}
		}

		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		outStream.write(end_data);
		outStream.flush();

		int code = 0;
		InputStream in = conn.getInputStream();
		InputStreamReader isReader = new InputStreamReader(in);
		BufferedReader bufReader = new BufferedReader(isReader);
		String line = "";
		String data = "";
		while ((line = bufReader.readLine()) != null)
			data += line;
		try {
			JSONObject jsonObject = new JSONObject(data);
			code = jsonObject.getInt("state");
			if (code == 0) {
				{
					Log.v("jsonObject", jsonObject + "");
					JSONArray jsonArray = jsonObject.getJSONObject("data")
							.getJSONArray("goodsImages");

					Log.v("jsonObject.size", jsonArray.length() + "");
					for (int i = 0; i < jsonArray.length(); i++) {
						String image = jsonArray.get(i).toString();
						colorImage.add(image);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		outStream.close();
		conn.disconnect();
		return code;
	}

	private String recommendationDs = "";

	/**
	 * Removes both grids' temp files; they are not needed once the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		free();
		free_color();
		super.onDestroy();
	}

	/**
	 * The four label buttons act as one choice: the tapped one becomes filled with white text, the
	 * other three outlined with orange text, and its label goes to recommendationDs, which
	 * savesubmit sends only while recommendation is on. summit checks the input and starts the
	 * uploads, and delete removes the goods.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xinzuzhi:
			xinzuzhi.setBackgroundResource(R.drawable.button_orange2);
			xinzuzhi.setTextColor(Color.WHITE);
			xinchengfen
					.setBackgroundResource(R.drawable.button_white_orange2);
			xinchengfen.setTextColor(Color.rgb(242, 87, 44));
			xinhuaxin
					.setBackgroundResource(R.drawable.button_white_orange2);
			xinhuaxin.setTextColor(Color.rgb(242, 87, 44));
			xingongneng
					.setBackgroundResource(R.drawable.button_white_orange2);
			xingongneng.setTextColor(Color.rgb(242, 87, 44));
			recommendationDs = "新组织";
			break;
		case R.id.xinchengfen:
			xinchengfen
					.setBackgroundResource(R.drawable.button_orange2);
			xinchengfen.setTextColor(Color.WHITE);
			xinzuzhi
					.setBackgroundResource(R.drawable.button_white_orange2);
			xinzuzhi.setTextColor(Color.rgb(242, 87, 44));
			xinhuaxin
					.setBackgroundResource(R.drawable.button_white_orange2);
			xinhuaxin.setTextColor(Color.rgb(242, 87, 44));
			xingongneng
					.setBackgroundResource(R.drawable.button_white_orange2);
			xingongneng.setTextColor(Color.rgb(242, 87, 44));
			recommendationDs = "新成分";
			break;
		case R.id.xinhuaxin:
			xinhuaxin
					.setBackgroundResource(R.drawable.button_orange2);
			xinhuaxin.setTextColor(Color.WHITE);
			xinchengfen
					.setBackgroundResource(R.drawable.button_white_orange2);
			xinchengfen.setTextColor(Color.rgb(242, 87, 44));
			xinzuzhi
					.setBackgroundResource(R.drawable.button_white_orange2);
			xinzuzhi.setTextColor(Color.rgb(242, 87, 44));
			xingongneng
					.setBackgroundResource(R.drawable.button_white_orange2);
			xingongneng.setTextColor(Color.rgb(242, 87, 44));
			recommendationDs = "新花型";
			break;
		case R.id.xingongneng:
			xingongneng
					.setBackgroundResource(R.drawable.button_orange2);
			xingongneng.setTextColor(Color.WHITE);
			xinchengfen
					.setBackgroundResource(R.drawable.button_white_orange2);
			xinchengfen.setTextColor(Color.rgb(242, 87, 44));
			xinhuaxin
					.setBackgroundResource(R.drawable.button_white_orange2);
			xinhuaxin.setTextColor(Color.rgb(242, 87, 44));
			xinzuzhi
					.setBackgroundResource(R.drawable.button_white_orange2);
			xinzuzhi.setTextColor(Color.rgb(242, 87, 44));
			recommendationDs = "新功能";
			break;
		case R.id.summit:
			     // size()-1 skips the trailing placeholder, which never has a color number.
			     for(int i = 0;i<list_choosecolor.size()-1;i++){
			        if(list_choosecolor.get(i).getColorNumber() == null){
			        	   Toast.makeText(EditTGshopActivity.this, "您有颜色编号未填写，请点击相应图片填写", Toast.LENGTH_SHORT).show();
			        	   return;
			           }
			        }
			     // The field takes digits and one point: empty or a lone "." is no number.
			     if (shoufubili.getEditableText().toString().trim().replace(".", "").length() <= 0) {
			        Toast.makeText(EditTGshopActivity.this, getString(R.string.EnterFirstPay), Toast.LENGTH_SHORT).show();
			        return;
			     }
			    
				// Only this save's temp files are sent: an earlier save's, deleted by a new pick,
				// would stop the upload.
				upfiles.clear();
				upfiles_color.clear();
				// Each file is keyed by its own temp path, so every temp file appears once.
				for (int i = 0; i < tempLists.size(); i++) {
					File file = new File(tempLists.get(i).getOriginalPath());
					Log.v("file", file + "");
					upfiles.put(tempLists.get(i).getOriginalPath(), file);
				}
				for (int i = 0; i < tempLists_color.size(); i++) {
					File file = new File(tempLists_color.get(i)
							.getOriginalPath());

					Log.v("file", file + "");
					Log.e("file", file + "");
					Log.e("第几个", i + "");
					upfiles_color.put(tempLists_color.get(i).getOriginalPath(),
							file);

				}
				int i = 0;
				for (Map.Entry<String, File> file : upfiles_color.entrySet()) {

					Log.e("after file", file + "");
					Log.e("after 第几个", i + "");
				}
				// Network I/O runs on a background thread. Results come back through myHandler so
				// the UI is touched on the main thread. The static upload results start empty for
				// each save, so it sends only this good's pictures.
				shopImage = "";
				colorImage.clear();
				// Starts the upload chain: uploadFile, then uploadFile_color, then message 3.
				new Thread(new Runnable() {
					@Override
					public void run() {
						uploadFile();
					}
				}).start();
			break;
		case R.id.delete:
			// Deletes immediately using the record's goodsId, without a confirmation step.
			delete(mystorentity.getGoodsId());
			break;
			}
	}

	/**
	 * Builds the save request for the edited goodsId. It sends one specification holding the
	 * shared text fields and a color array that pairs imageColor[j] with list_choosecolor[j]'s
	 * number and stock. title repeats content, and token and userId come from the stored user with
	 * id 1. In the callback, HTTP 200 with state 0 shows a toast, posts MystoreShopEvent and
	 * finishes; any other state shows the server message, and any other HTTP code shows the
	 * network toast.
	 */
	public void savesubmit(String content, String image, String kindId,
			String minpay, int recommendation, String remarkContent,
			String classification, String price, String composition,
			String gms, String width, String unit, String feel,
			String thickness, String productNumber, int size, int size_color,
			List<String> imageColor, List<String> colornumber) {
		String url = MainActivity.getUrl(aQuery) + "goods/submit";
		JSONObject json = new JSONObject();
		try {
			json.put("goodsId", mystorentity.getGoodsId());
			json.put("content", content);
			json.put("images", image);
			json.put("kindId", kindId);
			json.put("minPay", minpay);
			json.put("recommendation", recommendation);
			// recommendationDs is added only when recommendation is non-zero, so a label chosen
			// while the switch is off is not sent.
			if(recommendation!=0){
			json.put("recommendationDs", recommendationDs);}
			json.put("remarkContent", remarkContent);
			json.put("classification", classification);
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < size; i++) {
				JSONObject colorContexts = new JSONObject();
				colorContexts.put("price", price);
				colorContexts.put("scDescription", "");
				colorContexts.put("composition", composition);
				colorContexts.put("gms", gms);
				colorContexts.put("width", width);
				colorContexts.put("unit", unit);
				colorContexts.put("feel", feel);
				colorContexts.put("thickness", thickness);
				colorContexts.put("productNumber", productNumber);
				JSONArray colorarray = new JSONArray();
				// j runs over the uploaded color names, so list_choosecolor must have at least
				// that many entries before its placeholder.
				for (int j = 0; j < size_color; j++) {
					JSONObject json_color = new JSONObject();
					json_color.put("colorImage", imageColor.get(j));
					json_color.put("colorNumber", list_choosecolor.get(j).getColorNumber());
					// a stock of 0 is sent as -1
					if(list_choosecolor.get(j).getColorCount().equals("0")){
						json_color.put("stock",-1 + "");
					}else{
						json_color.put("stock", list_choosecolor.get(j).getColorCount());
					}
					colorarray.put(j, json_color);
				}
				colorContexts.put("colorContexts", colorarray);
				jsonArray.put(i, colorContexts);
			}
			json.put("specificationsContexts", jsonArray);
			json.put("title", content);
			json.put("token", UserDbService.getInstance(this).loadUser(1L)
					.getToken());
			json.put("userId", UserDbService.getInstance(this).loadUser(1L)
					.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						if (status.getCode() == 200) {
							try {
								int state = object.getInt("state");
								if (state == 0) {
									Toast.makeText(EditTGshopActivity.this, "普通商品上传成功", Toast.LENGTH_SHORT).show();
									EventBus.getDefault().post(new MystoreShopEvent());
									finish();
								} else {
									String message = object.getString("message");
									Toast.makeText(EditTGshopActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(EditTGshopActivity.this,
									getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	private ArrayList<PhotoModel> list_choosecolor = new ArrayList<PhotoModel>();

	private ArrayList<PhotoModel> tempLists_color = new ArrayList<PhotoModel>();

	private ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();

	private ArrayList<PhotoModel> tempLists = new ArrayList<PhotoModel>();

	PhotoModel model = new PhotoModel();
	PhotoModel model_color = new PhotoModel();

	/**
	 * Requests the kind list with the stored user's id and token, fills biaoqian_list with kind
	 * and kindId pairs, and refreshes the spinner. A non-zero state shows the server message, and
	 * a non-200 status shows the network toast.
	 */
	public void getproductClassify() {

		String url = MainActivity.getUrl(aQuery) + "kind/list";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(EditTGshopActivity.this)
					.loadUser(1L).getUserId());
			json.put("token",
					UserDbService.getInstance(EditTGshopActivity.this).loadUser(1L)
							.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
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
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										entity.setKind(jsonObject
												.getString("kind"));
										entity.setKindId(jsonObject
												.getString("kindId"));
										// The first kind becomes the default until the user picks
										// one from the spinner; the goods' own kind is selected
										// instead, so an edit keeps it.
										if (i == 0)
											kindId = jsonObject
													.getString("kindId");
										// A match overrides the first-entry default because it is
										// checked after it in the same iteration.
										if (jsonObject.getString("kindId").equals(mystorentity.getKindId())) {
											kindId = jsonObject.getString("kindId");
											biaoqian.setSelection(i);
										}
										biaoqian_list.add(entity);
									}
									classifyAdapter.notifyDataSetChanged();
								} else {
									String message = object.getString("message");
									Toast.makeText(EditTGshopActivity.this,
											message, Toast.LENGTH_SHORT).show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(EditTGshopActivity.this,
									getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

	}
	
	/**
	 * Posts userId, token and goodsId. State 0 shows the delete toast, posts MystoreShopEvent and
	 * finishes, so the list screen can refresh; other outcomes only show a toast.
	 */
	private void delete(String goodsId) {
		String url = MainActivity.getUrl(aQuery) + "goods/delete";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(EditTGshopActivity.this)
					.loadUser(1L).getUserId());
			json.put("token",UserDbService.getInstance(EditTGshopActivity.this).loadUser(1L).getToken());
			json.put("goodsId",goodsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						super.callback(url, object, status);
						if (status.getCode() == 200) {
							try {
								int state = object.getInt("state");
								if (state == 0) {
									Toast.makeText(EditTGshopActivity.this,
											getString(R.string.deletesuccess),
											Toast.LENGTH_SHORT).show();
									EventBus.getDefault().post(new MystoreShopEvent());
									finish();
								} else {
									String message = object.getString("message");
									Toast.makeText(EditTGshopActivity.this,
											message, Toast.LENGTH_SHORT).show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(EditTGshopActivity.this,
									getString(R.string.checkNetwork), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

	}

	/**
	 * Default sent as thickness until the houzhong spinner reports a selection.
	 */
	String thicknesss = "小于0.5";

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			// pos indexes the array directly, so the spinner's entries must follow R.array.houbo
			// order.
			String[] houbo = getResources().getStringArray(R.array.houbo);
			thicknesss = houbo[pos];
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Default sent as feel until the shougan spinner reports a selection.
	 */
	String feels = "超软";

	class SpinnerSelectedListener2 implements Spinner.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			// pos indexes R.array.shougan, so the spinner's entries must follow that array's
			// order.
			String[] shouganArray = getResources().getStringArray(R.array.shougan);
			feels = shouganArray[pos];
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	/**
	 * Decodes an encoded image byte array (used for palette colors); data must not be null, and
	 * BitmapFactory returns null for bytes it cannot decode.
	 */
	public static Bitmap getBitmap(byte[] data){
	    return BitmapFactory.decodeByteArray(data, 0, data.length);
	    }
}
