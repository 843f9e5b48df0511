package com.brivano.view;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brivano.entity.ColorsEntity;
import com.brivano.privateshop.MainActivity;

/**
 * Tag cloud of colours: each tag shows the colour's image (loaded from the image server) over
 * its number, the checked one on an orange ground.
 */
public class TagCloudView2 extends TagCloudView1 {

	public TagCloudView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTags(List<ColorsEntity> tags, AQuery aQuery) {
		removeAllViews();
		for (ColorsEntity tag : tags) {
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			item.setPadding(gap / 2, gap / 2, gap / 2, gap / 2);
			item.setBackgroundColor(tag.isChecked() ? 0xFFFF6600 : 0xFFEEEEEE);
			ImageView image = new ImageView(getContext());
			item.addView(image, new LinearLayout.LayoutParams(gap * 6, gap * 6));
			aQuery.id(image).image(MainActivity.getImg(aQuery) + tag.getLogo());
			TextView text = new TextView(getContext());
			text.setText(tag.getLogoName());
			item.addView(text);
			addTag(item);
		}
	}
}
