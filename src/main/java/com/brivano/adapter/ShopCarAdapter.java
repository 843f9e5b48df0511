/*
 * Shows shopping cart items as rows with an image, product id, title, quantity, spec, color
 * number, price and a select toggle, and lets the user change an item's quantity. Tapping the
 * toggle flips the item's select flag, redraws the list and calls setData on the hosting
 * ShoppingListActivity. Tapping the edit control opens a numeric dialog, and non-blank input goes
 * to updateNum. updateNum posts the new count to the server and, on success, posts a ShopCarEvent
 * to the default EventBus instead of changing the list itself. setList swaps in a new list and
 * redraws.
 */
package com.brivano.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.ShoppingListActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.ShopCar;
import com.brivano.entity.ShopCarEvent;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarAdapter extends BaseAdapter {
	private Context context;
	private List<ShopCar> list;
	private LayoutInflater inflater;
	private AQuery aQuery;

	/**
	 * Holds a row's child views in its tag so they are looked up once per inflated row.
	 */
	class ViewHolder {
		TextView cart_title;
		TextView shopcar_list_number;
		TextView shopcar_list_specifications;
		TextView shopcar_list_price;
		TextView shopcar_list_goodsnum;
		TextView shopcar_list_sehao;
		TextView xiugai_num;
		ImageView cart_list_image;
		ImageView cart_select;
	}

	/**
	 * The context must be a ShoppingListActivity, because the select toggle casts it to call
	 * setData.
	 */
	public ShopCarAdapter(Context context, List<ShopCar> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		aQuery = new AQuery(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shopcar_list_item, null);
			holder.cart_select = (ImageView) convertView.findViewById(R.id.cart_select);
			holder.cart_list_image = (ImageView) convertView.findViewById(R.id.cart_list_image);
			holder.cart_title = (TextView) convertView.findViewById(R.id.cart_title);
			holder.shopcar_list_goodsnum = (TextView) convertView.findViewById(R.id.shopcar_list_goodsnum);
			holder.shopcar_list_specifications = (TextView) convertView
					.findViewById(R.id.shopcar_list_specifications);
			holder.shopcar_list_price = (TextView) convertView.findViewById(R.id.shopcar_list_price);
			holder.shopcar_list_number = (TextView) convertView.findViewById(R.id.shopcar_list_number);
			holder.shopcar_list_sehao = (TextView) convertView.findViewById(R.id.shopcar_list_sehao);
			holder.xiugai_num = (TextView) convertView.findViewById(R.id.xiugai_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebinds the shared AQuery to this row before the id() calls.
		aQuery.recycle(convertView);
		String img = MainActivity.getImg(aQuery) + list.get(position).getImages();
		// Keeps only the part before the first dash. For example, images "a.jpg-b.jpg" yields the
		// prefix plus "a.jpg" when the prefix has no dash.
		int dashIndex=img.indexOf("-");
		String result=img;
		if(dashIndex!=-1){
			result=img.substring(0, dashIndex);
		}
		aQuery.id(holder.cart_list_image).image(result, false, true, 0, R.drawable.noimage);
		aQuery.id(holder.shopcar_list_goodsnum).text(context.getString(R.string.ProductID) + list.get(position).getShoppingCartId());
		aQuery.id(holder.cart_title).text(list.get(position).getContent());
		aQuery.id(holder.shopcar_list_number).text("x" + String.valueOf(list.get(position).getNumber()));
		aQuery.id(holder.shopcar_list_specifications)
				.text(context.getString(R.string.Specification) + list.get(position).getComposition());
		aQuery.id(holder.shopcar_list_sehao).text(context.getString(R.string.colorID) + list.get(position).getColorNumber());
		aQuery.id(holder.shopcar_list_price).text("¥" + DateUtil.realPrice(list.get(position).getPrice()));
		// The drawable is set on every bind, so a reused row always shows its current item's
		// selection.
		if (list.get(position).isSelect()) {
			holder.cart_select.setImageDrawable(context.getResources().getDrawable(R.drawable.select_all));
		} else {
			holder.cart_select.setImageDrawable(context.getResources().getDrawable(R.drawable.select_none));
		}
		// Listeners are reassigned on each bind, replacing those from the row's previous item so
		// the captured position matches.
		holder.cart_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag in the shared list, then redraws, then lets the activity
				// recompute from the updated list.
				list.get(position).setSelect(!list.get(position).isSelect());
				notifyDataSetChanged();
				((ShoppingListActivity) context).setData();
			}
		});
		holder.xiugai_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final EditText edit = new EditText(context);
				// A number-class input offers only digits, with no sign or decimal point.
				edit.setInputType(InputType.TYPE_CLASS_NUMBER);
				new AlertDialog.Builder(context).setTitle(context.getString(R.string.UpdateGoodsNumber))
						.setIcon(android.R.drawable.ic_dialog_info).setView(edit)
						.setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Blank or whitespace-only input is ignored; otherwise the trimmed
								// text is sent as a string without being parsed.
								if (!edit.getText().toString().trim().equals("")) {
									updateNum(list.get(position).getShoppingCartId(), edit.getText().toString().trim());
								}
							}
						}).setNegativeButton(context.getString(R.string.quxiao), null).show();
			}
		});
		return convertView;
	}

	/**
	 * 加载数据
	 * 
	 * @param list
	 */
	public void setList(List<ShopCar> list) {
		// Replaces the reference rather than copying, so later edits to the caller's list show
		// after a redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 修改数量
	 * 
	 * @param shoppingCartId
	 * @param num
	 */
	public void updateNum(String shoppingCartId, String num) {
		// Posts userId and token from the user loaded with id 1L, plus shoppingCartId and num, to
		// the base URL plus "cart/update". A JSONException is only printed, and the request is
		// still sent.
		String url = MainActivity.getUrl(aQuery) + "cart/update";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(context).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(context).loadUser(1L).getToken());
			json.put("shoppingCartId", shoppingCartId);
			json.put("num", num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				// Only a 200 status gives feedback; other statuses end the callback without a
				// message. A missing "state" or "message" key is printed as a JSONException.
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							Toast.makeText(context, "商品数量修改成功", Toast.LENGTH_SHORT).show();
							// The adapter leaves the item's count untouched; any EventBus
							// subscriber to ShopCarEvent must reload the cart to show the new
							// number.
							EventBus.getDefault().post(new ShopCarEvent());
						} else {
							String message = object.getString("message");
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
