package com.brivano.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.brivano.privateshop.R;

/**
 * First-start guide: swipes through the guide pages, and the last page's button opens
 * LoginActivity.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	private int[] pages = new int[] { R.drawable.startpage, R.drawable.startpage1 };
	private View guide_enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_layout);
		guide_enter = findViewById(R.id.guide_enter);
		guide_enter.setOnClickListener(this);
		ViewPager guide_viewpager = (ViewPager) findViewById(R.id.guide_viewpager);
		guide_viewpager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(GuideActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setImageResource(pages[position]);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		guide_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				guide_enter.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
		finish();
	}

}
