/*
 * Binds each order in the list to a row showing its first cart item, its total, the buyer's phone
 * and a payment label, and wires a call button and a settle button. getView reads the OrderShop at
 * a position. The settle button gets a click handler only when the first transaction's pay way is
 * "tt" or "lc" and the last transaction is not "finish". That handler calls getjiezhan, which
 * posts the shop id and the last transaction id along with the stored user's id and token. On a
 * server state of 0, the order's transactions are replaced by an empty list and the list is
 * redrawn, which hides the button.
 */
package com.brivano.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.OrderShop;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesOrderListAdapter extends BaseAdapter {
	private List<OrderShop> mList;
	private Context context;
	private AQuery aQuery;
	private LayoutInflater inflater; 
	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder{
		TextView salesorder_tousu;//投诉
		TextView salesorder_jiezhang;//结款
		TextView salesorder_all;//合计
		TextView salesorder_huohao;//货号
		TextView salesorder_miaoshu;//描述
		TextView salesorder_shuliang;//数量
		TextView salesorder_jiage;//价格
		TextView salesorder_guige;//色号
		TextView salesorder_kehu;//客户
		TextView salesorder_fukuan;//付款
		ImageView salesorder_list_image;
		TextView salesorder_callmaijia;
		TextView salesorder_xxx;
		TextView salesorder_gui;//规格
	}
	
	/**
	 * Stores the given list without copying it, so edits made through the caller's reference, or
	 * by getjiezhan, appear after the next notifyDataSetChanged.
	 */
	public SalesOrderListAdapter(Context context,List<OrderShop> mList){
		this.mList=mList;
		this.context=context;
		inflater=LayoutInflater.from(context);
		aQuery=new AQuery(context);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the orders
		// themselves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.salesorder_item, null);
			holder.salesorder_list_image=(ImageView)convertView.findViewById(R.id.salesorder_list_image);
			holder.salesorder_kehu=(TextView)convertView.findViewById(R.id.salesorder_kehu);
			holder.salesorder_fukuan=(TextView)convertView.findViewById(R.id.salesorder_fukuan);
			holder.salesorder_miaoshu=(TextView)convertView.findViewById(R.id.salesorder_miaoshu);
			holder.salesorder_huohao=(TextView)convertView.findViewById(R.id.salesorder_huohao);
			holder.salesorder_guige=(TextView)convertView.findViewById(R.id.salesorder_guige);
			holder.salesorder_jiage=(TextView)convertView.findViewById(R.id.salesorder_jiage);
			holder.salesorder_shuliang=(TextView)convertView.findViewById(R.id.salesorder_shuliang);
			holder.salesorder_all=(TextView)convertView.findViewById(R.id.salesorder_all);
			holder.salesorder_tousu=(TextView)convertView.findViewById(R.id.salesorder_tousu);
			holder.salesorder_callmaijia=(TextView)convertView.findViewById(R.id.salesorder_callmaijia);
			holder.salesorder_jiezhang=(TextView)convertView.findViewById(R.id.salesorder_jiezhang);
			holder.salesorder_gui=(TextView)convertView.findViewById(R.id.salesorder_gui);
			holder.salesorder_xxx=(TextView)convertView.findViewById(R.id.salesorder_xxx);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Points the shared AQuery at this row's view before the id() calls below, since one
		// AQuery serves every row.
		aQuery.recycle(convertView);
		// An order with no cart items skips the image and item fields; only the total, buyer and
		// status below are written.
		if(mList.get(position).getShoppingCartList().size()!=0){
			String img=MainActivity.getImg(aQuery)+mList.get(position).getShoppingCartList().get(0)
					.getImages();
			// Everything from the first dash in the combined URL is dropped. For example, images
			// "a.jpg-b.jpg" leaves the prefix plus "a.jpg" when the prefix has no dash.
			int dashIndex=img.indexOf("-");
			String result=img;
			if(dashIndex!=-1){
				result=img.substring(0, dashIndex);
			}
			// Arguments are: no memory cache, file cache on, no target width, and the noimage
			// drawable as fallback.
			aQuery.id(holder.salesorder_list_image).image(result, false, true,0,R.drawable.noimage);
			aQuery.id(holder.salesorder_miaoshu).text(mList.get(position).getShoppingCartList().get(0).getContent());
			aQuery.id(holder.salesorder_huohao).text("货号："+mList.get(position).getShoppingCartList().get(0).getShoppingCartId());
			aQuery.id(holder.salesorder_gui).text("规格："+mList.get(position).getShoppingCartList().get(0).getComposition());
			aQuery.id(holder.salesorder_guige).text("色号："+mList.get(position).getShoppingCartList().get(0).getColorNumber());
			aQuery.id(holder.salesorder_jiage).text("¥"+DateUtil.realPrice(mList.get(position).getShoppingCartList().get(0).getPrice()));
			aQuery.id(holder.salesorder_shuliang).text("x"+String.valueOf(mList.get(position).getShoppingCartList().get(0).getNumber()));
		}
		aQuery.id(holder.salesorder_all).text("共1件商品 合计：¥"+DateUtil.realPrice(mList.get(position).getTotlePrice()));
		//拨打买家电话
		aQuery.id(holder.salesorder_callmaijia).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone is read when the button is tapped. ACTION_CALL dials directly and
				// needs the CALL_PHONE permission.
				String number=mList.get(position).getUserPhone();
				Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
				context.startActivity(intent);
			}
		});
		// Hidden by default; the branches below only switch it to INVISIBLE, which still hides it
		// but keeps its space.
		aQuery.id(holder.salesorder_xxx).visibility(View.GONE);
		aQuery.id(holder.salesorder_kehu).text("客户 : "+mList.get(position).getUserPhone());
		Log.v("fffffffffffff",mList.get(position).getState()+"");
		// "unpay", "first" and "second" show the settle button for now; any other state shows 已完成
		// and hides it. The transaction checks that follow run afterwards and can hide it again.
		if(mList.get(position).getState().equals("unpay")){
			aQuery.id(holder.salesorder_fukuan).text("未付款");
			aQuery.id(holder.salesorder_jiezhang).visibility(View.VISIBLE);
		}else if(mList.get(position).getState().equals("first")){
			aQuery.id(holder.salesorder_fukuan).text("一付");
			aQuery.id(holder.salesorder_jiezhang).visibility(View.VISIBLE);
		}else if(mList.get(position).getState().equals("second")){
			Log.v("ssecccccccc",mList.get(position).getState());
			aQuery.id(holder.salesorder_fukuan).text("二付");
			aQuery.id(holder.salesorder_jiezhang).visibility(View.VISIBLE);
		}else{
			aQuery.id(holder.salesorder_fukuan).text("已完成");
			aQuery.id(holder.salesorder_jiezhang).visibility(View.GONE);
		}
		
		Log.v("sizeeeeeeeee",mList.get(position).getTransactions().size()+" "+position+"");
		int size=mList.get(position).getTransactions().size();
		// With no transactions there is nothing to settle. This is also the state getjiezhan
		// leaves an order in after a successful settle.
		if(mList.get(position).getTransactions().size()<1){
			aQuery.id(holder.salesorder_jiezhang).visibility(View.GONE);
			aQuery.id(holder.salesorder_xxx).visibility(View.INVISIBLE);
		}else{
			
			// Only the first transaction's pay way decides whether settling is offered.
			if(mList.get(position).getTransactions().get(0).getPayWay().equals("tt")||mList.get(position).getTransactions().get(0).getPayWay().equals("lc")){
				for(int i=0;i<mList.get(position).getTransactions().size();i++){
					Log.v("uuuuuuu",mList.get(position).getTransactions().get(i).getType()+"");
					Log.v("tttttttttttt"+i,mList.get(position).getTransactions().get(i).getState()+"");
				}
				// If the last transaction is finished, the method returns early, so no click
				// handler is attached in that case.
				if(mList.get(position).getTransactions().get(size-1).getState().equals("finish")){
					//已经结款
					aQuery.id(holder.salesorder_jiezhang).visibility(View.GONE);
					aQuery.id(holder.salesorder_xxx).visibility(View.INVISIBLE);
					return convertView;
				}
				aQuery.id(holder.salesorder_jiezhang).visibility(View.VISIBLE);
				/**
				 * 判断点击确认收款条件
				 * */
				Log.v("zzzzzzzz",size+" "+position);
				aQuery.id(holder.salesorder_jiezhang).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The count is read at click time, so the handler uses the list as it
						// stands then. For example, with 3 transactions it sends the id at index
						// 2.
						int transactionCount=mList.get(position).getTransactions().size();
						Log.v("zzzzzzzz",transactionCount+" "+position);
						getjiezhan(mList.get(position).getShopsId(), mList.get(position).getTransactions().get(transactionCount-1).getTransactionId(),position);
					}
				});
			}else{
				aQuery.id(holder.salesorder_jiezhang).visibility(View.GONE);//只有tt或lc可结款
				aQuery.id(holder.salesorder_xxx).visibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	/**
	 * 确认结账
	 */
	public void getjiezhan(String shopId,String transactionId,final int position){
		String url= MainActivity.getUrl(aQuery)+"order/ttlc/done";
		JSONObject json=new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(context).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(context).loadUser(1L).getToken());
			json.put("shopsId", shopId);
			json.put("transactionId", transactionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object,	AjaxStatus status) {
				super.callback(url, object, status);
				// A non-200 status shows the checkNetwork string. A 200 with a non-zero state
				// shows the server's "message". A missing "state" or "message" key throws
				// JSONException, which is printed with no toast.
				if(status.getCode() == 200){
					try {
						int state=object.getInt("state");
						if(state==0){
							Toast.makeText(context, "已确认收款", Toast.LENGTH_SHORT).show();
							/**
							 * 更新数据
							 */
							mList.get(position).setTransactions(new ArrayList<OrderShop.Transactions>());
							notifyDataSetChanged();
						}else{
							String message=object.getString("message");//错误
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(context, context.getString(R.string.checkNetwork), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
