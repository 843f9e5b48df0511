/*
 * Runs a picture picker. onCreate reads every image path from MediaStore, newest first, into paths
 * and shows them in a grid whose tiles are a third of the screen wide. Picked pictures are kept in
 * selected, which the adapter, the tap handler and indexOf all share. A tap toggles a path in or
 * out of selected, refusing to add past max, and then redraws the grid so the highlights match.
 * The OK button returns selected as it stands.
 */
package com.brivano.photoselector.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.brivano.photoselector.model.PhotoModel;
import com.brivano.photoselector.util.CommonUtils;
import com.brivano.privateshop.R;

/**
 * Grid of the device's pictures (MediaStore). Starts with the "selectedList" extra selected, lets
 * the user check up to "max_img" pictures, and returns them under "photos" (ArrayList of
 * PhotoModel) with "maximage" = max_img.
 */
public class PhotoSelectorActivity extends Activity {

	/**
	 * Holds the PhotoModels passed in plus those tapped, in the order they were added. Entries
	 * from selectedList keep their own fields; new ones get only a path and the checked flag.
	 */
	private final ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();
	private final List<String> paths = new ArrayList<String>();
	/**
	 * The maximum number of pictures; it is 8 when the intent carries no max_img extra.
	 */
	private int max;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoselector_layout);
		max = getIntent().getIntExtra("max_img", 8);
		// The cast is unchecked; a missing extra gives null, which the next line handles.
		List<PhotoModel> old = (List<PhotoModel>) getIntent().getSerializableExtra("selectedList");
		// Earlier picks are kept even if their paths are no longer in MediaStore, and they still
		// count toward max.
		if (old != null)
			selected.addAll(old);
		// Only the DATA column, the file path, is read. Sorting by DATE_ADDED descending puts the
		// newest picture first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves paths empty, so the grid shows nothing and no error is raised.
		if (cursor != null) {
			while (cursor.moveToNext())
				paths.add(cursor.getString(0));
			cursor.close();
		}
		// The tile side is one third of the screen width in pixels; a width of 1080 gives 360. The
		// same value is the target width handed to AQuery, which limits the size it decodes.
		final int size = CommonUtils.getWidthPixels(this) / 3;
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return paths.size();
			}

			public Object getItem(int position) {
				return paths.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view is reused as is; only newly made views get their size, crop mode
				// and padding.
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(PhotoSelectorActivity.this);
					image.setLayoutParams(new AbsListView.LayoutParams(size, size));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setPadding(8, 8, 8, 8);
				}
				// The 8-pixel padding lets the background show as a frame: orange for a path found
				// in selected, transparent (0) otherwise. It is set on every call because a
				// recycled view keeps the colour of its previous tile.
				image.setBackgroundColor(indexOf(paths.get(position)) >= 0 ? 0xFFFF6600 : 0);
				new AQuery(image).image(new File(paths.get(position)), size);
				return image;
			}
		};
		GridView grid = (GridView) findViewById(R.id.photoselector_gv);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The match is by exact path string, so a preselected model with the same
				// originalPath is found and removed on tap.
				int index = indexOf(paths.get(position));
				if (index >= 0) {
					selected.remove(index);
				} else if (selected.size() < max) {
					PhotoModel model = new PhotoModel();
					model.setOriginalPath(paths.get(position));
					model.setChecked(true);
					selected.add(model);
				} else {
					Toast.makeText(PhotoSelectorActivity.this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
				}
				// Redraws every visible tile so the frames follow the change.
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.photoselector_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The live list goes into the bundle; it is declared as an ArrayList, which is
				// Serializable, so putSerializable accepts it.
				bundle.putSerializable("photos", selected);
				bundle.putInt("maximage", max);
				setResult(RESULT_OK, new Intent().putExtras(bundle));
				finish();
			}
		});
	}

	/**
	 * Scans linearly comparing originalPath, and it runs once for each visible tile on every
	 * redraw. path must not be null, since equals is called on it.
	 */
	private int indexOf(String path) {
		for (int i = 0; i < selected.size(); i++)
			if (path.equals(selected.get(i).getOriginalPath()))
				return i;
		return -1;
	}
}
