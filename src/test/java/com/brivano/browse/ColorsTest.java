/*
 * Exercises the two colour-swatch pickers: the multi-select screen, whose swatches ask for a
 * quantity in a dialog, and the single-select screen. Each picker starts with an empty "select"
 * list. Choosing 完成 must return one PhotoModel in the result intent, along with the screen's
 * maximum-selection count.
 */
package com.brivano.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brivano.Shop;
import com.brivano.activity.ChooseColorActivity;
import com.brivano.activity.ChooseColorsActivity;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.privateshop.R;

@RunWith(RobolectricTestRunner.class)
public class ColorsTest {

	@Test
	public void colourPickersReturnTheChosenSwatches() {
		ChooseColorActivity many = Shop.open(new Intent(RuntimeEnvironment.getApplication(), ChooseColorActivity.class)
				.putExtra("select", new ArrayList<PhotoModel>()));
		// The multi-select grid must list 72 swatches.
		assertEquals(72, ((GridView) many.findViewById(R.id.choosecolor_gridview)).getCount());
		String label = tap(many, 2);
		assertEquals("黄色12-0643TPX", label);
		Dialog stock = ShadowDialog.getLatestDialog();
		((TextView) stock.findViewById(R.id.yi)).setText("30");
		Shop.confirm();
		// The multi-select screen reports a maximum of 7; the swatch at position 2 returns its
		// label, the count 30 and the asset path color/03.png.
		PhotoModel chosen = done(many, 7);
		assertEquals("黄色12-0643TPX 30 color/03.png", chosen.getColorNumber() + " " + chosen.getColorCount() + " "
				+ chosen.getOriginalPath());

		ChooseColorsActivity one = Shop.open(new Intent(RuntimeEnvironment.getApplication(), ChooseColorsActivity.class)
				.putExtra("select", new ArrayList<PhotoModel>()));
		label = tap(one, 5);
		// The single-select screen reports a maximum of 1 and returns the label of the tapped
		// swatch.
		assertEquals(label, done(one, 1).getColorNumber());
	}

	/** Taps the swatch; returns its label. */
	private static String tap(Activity a, int position) {
		View swatch = Shop.row((GridView) a.findViewById(R.id.choosecolor_gridview), position);
		Shop.tap(swatch.findViewById(R.id.mygrid_image));
		// The label is every text in the swatch cell, trimmed.
		return Shop.texts(swatch).trim();
	}

	/** Taps 完成; returns the one swatch handed back. */
	@SuppressWarnings("unchecked")
	private static PhotoModel done(Activity a, int max) {
		Shop.menu(a);
		Intent result = shadowOf(a).getResultIntent();
		// A result intent without maximage yields 0 and fails the check.
		assertEquals(max, result.getIntExtra("maximage", 0));
		List<PhotoModel> photos = (List<PhotoModel>) result.getSerializableExtra("photos");
		assertEquals(1, photos.size());
		return photos.get(0);
	}
}
