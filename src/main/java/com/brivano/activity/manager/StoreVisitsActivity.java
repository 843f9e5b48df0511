/*
 * Shows four visit counts for the current user's shop: today, yesterday and two weekly figures.
 * initView fires four independent POSTs in a fixed order, each carrying userId and shopsId from
 * the locally saved user with key 1 plus a formatted date. The two daily requests go to access/day
 * and the two weekly ones to access/week. Each asynchronous callback writes its own TextView, so
 * the replies can arrive in any order. Each date string is built with the pattern yyyy-MM-dd
 * HH:mm:ss, and the current time of day is kept.
 */
package com.brivano.activity.manager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.BaseActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class StoreVisitsActivity extends BaseActivity{
	
	private AQuery aQuery;
	private TextView jinri,zuori,benzhou,shangzhou;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_visits);
		
		aQuery = new AQuery(this);
		
		
		initView();
	}
	
	/**
	 * The mapping from date to label is fixed: the Monday of the current week fills shangzhou, and
	 * the following Monday fills benzhou.
	 */
	private void initView(){
		jinri = (TextView) findViewById(R.id.jinri);
		zuori = (TextView) findViewById(R.id.zuori);
		benzhou = (TextView) findViewById(R.id.benzhou);
		shangzhou = (TextView) findViewById(R.id.shangzhou);
		getTodayVisits(getTime());
		
		getYesterdayVisits(zuotian_time());
		
		getLastWeekVisits(getMondayOfThisWeek());
		
		getThisWeekVisits(getNextMonday());
	}
	
	/**
	 * Posts the date to access/day and shows data.count followed by the ci string in jinri.
	 * Nothing is shown on a non-200 status, a nonzero state or a JSON error.
	 */
	public void getTodayVisits(String time) {
		String url =MainActivity.getUrl(aQuery)+"userinfo/access/day";
		JSONObject json = new JSONObject();
		try {
			
			// The user record is loaded twice per request, once for each field.
			json.put("userId",  UserDbService.getInstance(this).loadUser(1l).getUserId());
			json.put("shopsId",  UserDbService.getInstance(this).loadUser(1l).getShopId());
			json.put("date", time);
			
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							
												
							Log.v("xcc", ""+object);
							
							int number = object.getJSONObject("data").getInt("count");
							
							
							jinri.setText(number+getString(R.string.ci));
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					}
		});
	}
	
	
	
	
	/**
	 * Same request as getTodayVisits, but the count is written to zuori.
	 */
	public void getYesterdayVisits(String time) {
		String url =MainActivity.getUrl(aQuery)+"userinfo/access/day";
		JSONObject json = new JSONObject();
		try {
			
			json.put("userId",  UserDbService.getInstance(this).loadUser(1l).getUserId());
			json.put("shopsId",  UserDbService.getInstance(this).loadUser(1l).getShopId());
			json.put("date", time);
			
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							
												
							Log.v("xcc", ""+object);
							
							int number = object.getJSONObject("data").getInt("count");
							
							
							zuori.setText(number+getString(R.string.ci));
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					}
		});
	}
	
	
	/**
	 * Posts the given date to access/week, and the count goes to shangzhou.
	 */
	public void getLastWeekVisits(String time) {
		String url =MainActivity.getUrl(aQuery)+"userinfo/access/week";
		JSONObject json = new JSONObject();
		try {
			
			json.put("userId",  UserDbService.getInstance(this).loadUser(1l).getUserId());
	        json.put("shopsId",  UserDbService.getInstance(this).loadUser(1l).getShopId());
			json.put("date", time);
			
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							
												
							Log.v("xcc", ""+object);
							
							int number = object.getJSONObject("data").getInt("count");
							
							
							shangzhou.setText(number+getString(R.string.ci));
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					}
		});
	}
	
	/**
	 * Posts the given date to access/week, and the count goes to benzhou.
	 */
	public void getThisWeekVisits(String time) {
		String url =MainActivity.getUrl(aQuery)+"userinfo/access/week";
		JSONObject json = new JSONObject();
		try {
			
		
			json.put("userId",  UserDbService.getInstance(this).loadUser(1l).getUserId());
	        json.put("shopsId",  UserDbService.getInstance(this).loadUser(1l).getShopId());
			json.put("date", time);
			
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							
												
							Log.v("xcc", ""+object);
							
							int number = object.getJSONObject("data").getInt("count");
							
							
							benzhou.setText(number+getString(R.string.ci));
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					}
		});
	}
	
	
	


	
	@SuppressLint("SimpleDateFormat")
    public  String getTime() {
		Date date = new Date();
		DateFormat  sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		return sdf.format(date);
	}
	
	
    /**
     * Calendar.add handles month and year rollover, so the first day of a month yields the last
     * day of the previous month at the same clock time.
     */
    public String zuotian_time(){

    	Date dNow = new Date();   
        Date dBefore = new Date();   
    
        Calendar calendar = Calendar.getInstance(); 
        calendar.setTime(dNow);
        calendar.add(Calendar.DATE, -1);  
        dBefore=calendar.getTime();   
    
        String defaultStartDate = "";

        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        defaultStartDate = sdf.format(dBefore);
        
        
       return defaultStartDate;

    }
	
    /**
     * DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 1 and mapping Sunday to 7 gives
     * Monday=1 through Sunday=7. Adding 1 minus that value steps back to Monday. For example,
     * Wednesday gives 3, so the step is -2. Sunday gives 7, so the step is -6, which is the Monday
     * six days earlier rather than the next day.
     */
    public static String getMondayOfThisWeek() {  
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        Calendar c = Calendar.getInstance();  
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;  
        if (day_of_week == 0)  
         day_of_week = 7;  
        c.add(Calendar.DATE, -day_of_week + 1);  
        return df.format(c.getTime());
    } 
   
    public String getNextMonday() {
        Calendar strDate = Calendar.getInstance();
        // (DAY_OF_WEEK+5)%7 counts the days since Monday, so 7 minus that value is the distance to
        // the next Monday. For example, Monday gives 0, so the step is 7. Wednesday gives 2, so
        // the step is 5. Sunday gives 6, so the step is 1.
        strDate.add(Calendar.DATE, 7 - (strDate.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        GregorianCalendar currentDate = new GregorianCalendar();
        // The three-argument set changes only year, month and day, so the hour, minute and second
        // of the new calendar stay at the current time.
        currentDate.set(strDate.get(Calendar.YEAR),strDate.get(Calendar.MONTH),strDate.get(Calendar.DAY_OF_MONTH));
        Date monday = currentDate.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(monday);
    }
	
	
}
