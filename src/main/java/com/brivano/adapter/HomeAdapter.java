/*
 * Binds a list of TuanGouEntity deals to home_list_item rows, reusing inflated rows through a
 * ViewHolder stored as each row's tag. Each bind loads the deal image through AQuery, shows a
 * countdown from the gap between the deal's end time and now, and fills the struck-through old
 * price, current price, title and sold-versus-minimum text. The countdown path turns both times
 * into strings with RealTime and refFormatNowDate, then into epoch milliseconds with getDateTime,
 * then into text with getTimeFormInt. Both strings have to match the yyyy-MM-dd HH:mm:ss pattern
 * to parse.
 */
package com.brivano.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.entity.TuanGouEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;
import com.brivano.until.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept by reference from the constructor, so the caller's later edits show up after
	 * notifyDataSetChanged.
	 */
	private List<TuanGouEntity> mList;
	private AQuery aQuery;
	
	public HomeAdapter(Context context, List<TuanGouEntity> mlist) {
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
			convertView = inflater.inflate(R.layout.home_list_item, null);
			holder.home_list_image = (ImageView) convertView.findViewById(R.id.home_list_image);
			holder.home_joinnumber = (TextView) convertView.findViewById(R.id.home_joinnumber);
			holder.home_list_title = (TextView) convertView.findViewById(R.id.home_list_title);
			holder.home_list_price = (TextView) convertView.findViewById(R.id.home_list_price);
			holder.home_list_oldprice = (TextView) convertView.findViewById(R.id.home_list_oldprice);
			holder.home_list_number = (TextView) convertView.findViewById(R.id.home_list_number);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Points the shared AQuery at this row, so the aQuery.id calls below find and change views
		// inside this row.
		aQuery.recycle(convertView);
		
		// The URL is cut at its first dash, searched over the whole string with the base included:
		// base + "p/42.jpg-thumb" becomes base + "p/42.jpg". A URL without a dash is used
		// unchanged.
		String imgUrl =  MainActivity.getImg(aQuery) +mList.get(position).getImages();
		String url ;
		int dashIndex = imgUrl.indexOf("-");
		if(dashIndex != -1){
		 url = imgUrl.substring(0,dashIndex);
		}else{
			url = imgUrl;
		}
		// Arguments are memory cache off, file cache on, no target width, and the noimage drawable
		// as fallback when loading fails.
		aQuery.id(holder.home_list_image).image(url, false, true, 0, R.drawable.noimage);
		String endtime=DateUtil.RealTime(mList.get(position).getEndTime());
		String nowtime=StringUtil.refFormatNowDate();
		
		SimpleDateFormat   formatter   =   new   SimpleDateFormat( "yyyy-MM-dd HH:mm:ss"); 
		Calendar cal1=Calendar.getInstance();
		Calendar cal2=Calendar.getInstance();
		try
	    {
	        cal1.setTime(formatter.parse(endtime));
	        cal2.setTime(formatter.parse(nowtime));
	    }
	    catch(ParseException  e)
	    {
	      System.err.println("格式不正确");
	    }
	      
		// The difference in milliseconds drives the countdown; if a string fails to parse,
		// getDateTime substitutes the current time instead of throwing.
		long endMillis = getDateTime(endtime);
		  long nowMillis = getDateTime(nowtime);
		aQuery.id(holder.home_joinnumber).text(getTimeFormInt(endMillis-nowMillis));
		
		aQuery.id(holder.home_list_oldprice).text("¥"+DateUtil.realPrice(mList.get(position).getOriginalPrice()));
		// setFlags replaces the paint's existing flags, leaving strike-through as the only one
		// set.
		holder.home_list_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		aQuery.id(holder.home_list_price).text("¥"+DateUtil.realPrice(mList.get(position).getCurrentPrice()));
		aQuery.id(holder.home_list_title).text(mList.get(position).getTitle());
		// Built as the prefix, sold count and unit, a slash, then the minimum count and the same
		// unit, e.g. 12 and 50 on either side.
		aQuery.id(holder.home_list_number).text("已拼"+ mList.get(position).getSold()+mList.get(position).getUnit()+"/"+mList.get(position).getMinProduct()+mList.get(position).getUnit());
		
		return convertView;
	}
	
	  /**
	   * Splits a span into whole days, then the hours, minutes and seconds left within each larger
	   * unit: 90061000 ms gives 1 day, 1 hour, 1 minute, 1 second. A negative span returns a fixed
	   * end message instead, while zero shows every field as 0.
	   */
	  public String getTimeFormInt(long millis){
		    if(millis<0) return "活动已结束";
		    long day = millis/(24*60*60*1000);
		    long hour = (millis/(60*60*1000) % 24);
		    long minute = (millis/(60*1000)%60);
		    long second = (millis/1000 % 60);
		    return "剩" + day + "天" + hour + "时" + minute +"分" +second + "秒";
		}
	  
		/**
		 * Parses with the shared dateTimeFormat; on ParseException it returns the current time, so
		 * callers get a number in either case.
		 */
		public static long getDateTime(String time){
			 try { 
		        return dateTimeFormat.parse(time).getTime(); 
		     } catch (ParseException e) { 
		        return new Date().getTime(); 
		     } 
		}
		
		/**
		 * Shared by getDateTime and formatTimes, with the same pattern as the local formatter in
		 * getView.
		 */
		public static DateFormat dateTimeFormat = new SimpleDateFormat( 
		        "yyyy-MM-dd HH:mm:ss"); 
		
		public static String formatTimes(long time) { 
		    return dateTimeFormat.format(new Date(time)); 
		} 


	class ViewHolder {
		ImageView home_list_image;
		TextView home_joinnumber;
		TextView home_list_title;
		TextView home_list_price;
		TextView home_list_oldprice;
		TextView home_list_number;
	}
}
