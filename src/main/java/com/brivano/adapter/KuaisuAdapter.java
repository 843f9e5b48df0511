/*
 * Binds KuaisuInfo records to kuaisu_list_item rows, reusing rows through a ViewHolder kept in
 * each row's tag. Each bind loads the record's image through AQuery and fills four labels with the
 * contract id, name, specification and gms values.
 */
package com.brivano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.entity.KuaisuInfo;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;

import java.util.List;

public class KuaisuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<KuaisuInfo> mList;
	private AQuery aQuery;
	
	public KuaisuAdapter(Context context, List<KuaisuInfo> mlist) {
		this.mList = mlist;
		this.inflater = LayoutInflater.from(context);
		this.aQuery = new AQuery(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.kuaisu_list_item, null);
			holder.newproduct_list_image = (ImageView) convertView.findViewById(R.id.newproduct_list_image);
			holder.hetongbianhao = (TextView) convertView.findViewById(R.id.hetongbianhao);
			holder.chanpinmingchen =(TextView) convertView.findViewById(R.id.chanpinmingchen);
			holder.chengfenguige = (TextView) convertView.findViewById(R.id.chengfenguige);
			holder.kezhongmenfu = (TextView) convertView.findViewById(R.id.kezhongmenfu);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Points the shared AQuery at this row before any aQuery.id lookups.
		aQuery.recycle(convertView);
		// The base from MainActivity.getImg plus the record's image path, cut at the first dash
		// anywhere in the string: base + "a/7.png-x" becomes base + "a/7.png".
		String imgUrl =  MainActivity.getImg(aQuery) +mList.get(position).getImage();
		String url ;
		int dashIndex = imgUrl.indexOf("-");
		if(dashIndex != -1){
		 url = imgUrl.substring(0,dashIndex);
		}else{
			url = imgUrl;
		}
		// Memory cache off, file cache on, no target width, and noimage as fallback.
		aQuery.id(holder.newproduct_list_image).image(url, false, true, 0, R.drawable.noimage);
		// Every label is rewritten on each bind, so a reused row keeps none of the previous
		// record's text.
		holder.hetongbianhao.setText(mList.get(position).getContractId());
		holder.chanpinmingchen.setText(mList.get(position).getName());
		holder.chengfenguige.setText(mList.get(position).getSpecification());
		holder.kezhongmenfu.setText(mList.get(position).getGms());
		return convertView;
	}
	class ViewHolder{
		ImageView newproduct_list_image;
		TextView hetongbianhao;
		TextView chanpinmingchen;
		TextView chengfenguige;
		TextView kezhongmenfu;
	}
}
