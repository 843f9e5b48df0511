/*
 * Drives five wheel views from R.layout.timepicker as a date-time picker, hiding hour and minute
 * when hasTime is false. initDateTimePicker fills each wheel with zero-padded labels and sets its
 * starting index, then keeps the day wheel as long as the chosen month. getTime turns the wheel
 * indices back into a date string.
 */
package com.widget.time;

import java.util.Calendar;

import android.view.View;

/**
 * Date-time picker on the wheels of R.layout.timepicker: year, month, day and, when hasTime,
 * hour and minute, started at the given moment (month from 0, as Calendar.MONTH). The day wheel
 * follows the days of the chosen month. getTime() gives "yyyy-MM-dd HH:mm" (no time: "yyyy-MM-dd").
 */
public class WheelMain {

	public int screenheight;
	private final boolean hasTime;
	private final WheelView year, month, day, hour, min;
	private int startYear;

	public WheelMain(View view, boolean hasTime) {
		this.hasTime = hasTime;
		year = (WheelView) view.findViewById(R.id.year);
		month = (WheelView) view.findViewById(R.id.month);
		day = (WheelView) view.findViewById(R.id.day);
		hour = (WheelView) view.findViewById(R.id.hour);
		min = (WheelView) view.findViewById(R.id.min);
		if (!hasTime) {
			hour.setVisibility(View.GONE);
			min.setVisibility(View.GONE);
		}
	}

	public void initDateTimePicker(int y, int m, int d, int h, int minute) {
		// screenheight must be set before this call. The division is integer, e.g. 1920 px gives
		// 19 * 3 = 57. TEXT_SIZE is static, so every wheel shares it.
		WheelView.TEXT_SIZE = (screenheight / 100) * 3;
		startYear = y - 10;
		// Holds 21 years centred on y: startYear is y - 10, so index 10 selects y.
		init(year, range(startYear, 21), "年", y - startYear);
		year.setCyclic(false);
		init(month, range(1, 12), "月", m);
		init(day, range(1, 31), "日", d - 1);
		init(hour, range(0, 24), "时", h);
		init(min, range(0, 60), "分", minute);
		WheelView.OnChangedListener days = new WheelView.OnChangedListener() {
			public void onChanged(WheelView wheel) {
				Calendar c = Calendar.getInstance();
				// The month index counts from 0 like Calendar.MONTH, so it is passed as is.
				// setAdapter clamps the day index when the month is shorter, e.g. index 30 (31st)
				// becomes 27 (28th) for a 28-day February.
				c.set(startYear + year.getCurrentItem(), month.getCurrentItem(), 1);
				day.setAdapter(new ArrayWheelAdapter<String>(range(1, c.getActualMaximum(Calendar.DAY_OF_MONTH))));
			}
		};
		year.setOnChangedListener(days);
		month.setOnChangedListener(days);
		// Run once so the start month's length applies before any wheel moves.
		days.onChanged(day);
	}

	public String getTime() {
		String date = String.format("%d-%02d-%02d", startYear + year.getCurrentItem(),
				month.getCurrentItem() + 1, day.getCurrentItem() + 1);
		return hasTime ? date + String.format(" %02d:%02d", hour.getCurrentItem(), min.getCurrentItem()) : date;
	}

	private void init(WheelView wheel, String[] items, String label, int current) {
		wheel.setAdapter(new ArrayWheelAdapter<String>(items));
		wheel.setCyclic(true);
		wheel.setLabel(label);
		wheel.setCurrentItem(current);
	}

	private static String[] range(int from, int count) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++)
			items[i] = String.format("%02d", from + i);
		return items;
	}
}
