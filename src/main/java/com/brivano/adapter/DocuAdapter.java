/*
 * Shows tracking records grouped into sections, with one section and header per title in
 * person_list. Headers can open a screen for adding a record, and item rows show a record's image,
 * text and time. Every section reports all of mList, and each item bind hides the row unless the
 * record's step equals the section index, so a record appears only under the section matching its
 * step. The type field sets the edit level. With type 2, rows get a visibility toggle and a
 * long-press delete, which surekejian and delete send to the server; their callbacks redraw the
 * list. With type 0 and an id entered, a header click only shows a no-rights message.
 */
package com.brivano.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brivano.activity.manager.AddDocuRecordActivity;
import com.brivano.dbservice.UserDbService;
import com.brivano.entity.DocuEntity;
import com.brivano.privateshop.MainActivity;
import com.brivano.privateshop.R;
import com.brivano.until.DateUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocuAdapter extends SectionedBaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<DocuEntity> mList;
	/**
	 * Section titles; their count sets how many sections and header rows exist.
	 */
	private List<String> person_list;
	private AQuery aQuery;
	private int type;// 0: no edit rights, 2: records can be added, hidden and deleted
	/**
	 * Sent to the add screen as "shoppingcarId", and an empty string means no id has been entered.
	 * It must not be null, since header binds call equals on it.
	 */
	private String bianhaoId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public DocuAdapter(Context context, List<DocuEntity> mlist, List<String> person_list, int type, String bianhaoId) {
		this.mList = mlist;
		this.context = context;
		this.person_list = person_list;
		this.inflater = LayoutInflater.from(context);
		this.aQuery = new AQuery(context);
		this.type = type;
		this.bianhaoId = bianhaoId;
	}

	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return person_list.size();
	}

	@Override
	public int getCountForSection(int section) {
		// Every section reports the full record count: 3 sections and 5 records give 15 item rows,
		// and only those whose step matches their section are shown.
		return mList.size();
	}

	@Override
	public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.documanager_list_item, null);

			holder.docu_list_image = (ImageView) convertView.findViewById(R.id.docu_list_image);
			holder.docu_list_delete = (ImageView) convertView.findViewById(R.id.docu_list_delete);
			holder.docu_list_title = (TextView) convertView.findViewById(R.id.docu_list_title);
			holder.docu_list_time = (TextView) convertView.findViewById(R.id.docu_list_time);
			holder.documain_layout = (LinearLayout) convertView.findViewById(R.id.documain_layout);
			holder.mineAccount_management = (LinearLayout) convertView.findViewById(R.id.mineAccount_management);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Reuses the one AQuery instance for this row rather than creating one per bind.
		aQuery.recycle(convertView);

		// only show the record in the section matching its step
		if (mList.get(position).getStep().equals(String.valueOf(section))) {
			aQuery.id(holder.mineAccount_management).visibility(View.VISIBLE);
			aQuery.id(holder.documain_layout).visibility(View.VISIBLE);

			final String img = MainActivity.getImg(aQuery) + mList.get(position).getImage();

			// Loads the image from the server's image base plus the record's path. It skips the
			// memory cache, uses the file cache, applies no target width and falls back to
			// add_pic.
			aQuery.id(holder.docu_list_image).image(img, false, true, 0, R.drawable.add_pic).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// show the image full size in a dialog, tap to close
					View imgEntryView = LayoutInflater.from(context).inflate(R.layout.dialog_photo_entry, null);
					final AlertDialog dialog = new AlertDialog.Builder(context).create();
					ImageView largeImage = (ImageView) imgEntryView.findViewById(R.id.large_image);
					AQuery dialogQuery = new AQuery(imgEntryView);
					dialogQuery.id(largeImage).image(img, false, true, 0, R.drawable.noimage);

					dialog.setView(imgEntryView);
					dialog.show();

					imgEntryView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {
							dialog.cancel();
						}
					});
				}
			});

			aQuery.id(holder.docu_list_title).text(mList.get(position).getContent());
			aQuery.id(holder.docu_list_time).text(DateUtil.RealTime(mList.get(position).getTime()));
		} else {
			aQuery.id(holder.documain_layout).visibility(View.GONE);
			aQuery.id(holder.mineAccount_management).visibility(View.GONE);
		}

		// Edit controls are attached to every row bound under type 2, including rows hidden by the
		// step check above.
		if (type == 2) {

			aQuery.id(holder.documain_layout).longClicked(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					final Dialog tishi_dialog = new Dialog(context, R.style.add_dialog);
					tishi_dialog.setContentView(R.layout.my_tishi_dialog);
					TextView title = (TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_title);
					title.setText("\u786e\u5b9a\u5220\u9664\u561b\uff1f");
					TextView tishi_queding = (TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_queding);
					tishi_queding.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Uses the position captured when this row was bound, both to pick the
							// tracking id and to choose the list entry removed on success.
							delete(mList.get(position).getOrderTrackingId(), position);
							tishi_dialog.dismiss();
						}
					});
					TextView tishi_quxiao = (TextView) tishi_dialog.findViewById(R.id.my_tishi_dialog_quxiao);
					tishi_quxiao.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							tishi_dialog.dismiss();

						}
					});
					tishi_dialog.show();
					// Returning false leaves the long press reported as not consumed.
					return false;
				}
			});
			holder.docu_list_delete.setVisibility(View.VISIBLE);
			// The eye icon mirrors the local visible flag: showeye when true, hideeye when false.
			if (mList.get(position).isVisible()) {
				holder.docu_list_delete.setBackgroundResource(R.drawable.showeye);
			} else {
				holder.docu_list_delete.setBackgroundResource(R.drawable.hideeye);

			}
			holder.docu_list_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The local flag flips and the list redraws before the server answers; the
					// request sends 0 when the record becomes hidden and 1 when it becomes
					// visible.
					if (mList.get(position).isVisible()) {
						mList.get(position).setVisible(false);
						surekejian(mList.get(position).getOrderTrackingId(), 0);

						notifyDataSetChanged();
					} else {
						mList.get(position).setVisible(true);

						surekejian(mList.get(position).getOrderTrackingId(), 1);

						notifyDataSetChanged();
					}

				}
			});
		} else {
			holder.docu_list_delete.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
		ViewHoderPerson holder;
		if (convertView == null) {
			holder = new ViewHoderPerson();

			convertView = inflater.inflate(R.layout.documanager_list_head, null);

			holder.docu_head_title = (TextView) convertView.findViewById(R.id.docu_head_title);
			holder.docu_head_time = (TextView) convertView.findViewById(R.id.docu_head_time);
			holder.mineAccount_management_head = (LinearLayout) convertView.findViewById(R.id.mineAccount_management_head);

			convertView.setTag(holder);
		} else {
			holder = (ViewHoderPerson) convertView.getTag();
		}

		// Section 0's header hides its action area, so only headers from section 1 upward can
		// react to clicks.
		if (section == 0) {
			holder.mineAccount_management_head.setVisibility(View.GONE);
		} else {
			holder.mineAccount_management_head.setVisibility(View.VISIBLE);
		}

		holder.docu_head_title.setText(person_list.get(section));

		// Under type 0 the header area shows the no-rights message, but only after an id has been
		// entered.
		if (type == 0 && !bianhaoId.equals("")) {
			holder.mineAccount_management_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Toast.makeText(context, context.getString(R.string.nopower), Toast.LENGTH_SHORT).show();
				}
			});
		}

		if (type == 2) {
			holder.mineAccount_management_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (bianhaoId.equals("")) {
						Toast.makeText(context, context.getString(R.string.enterhuohao), Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(context, AddDocuRecordActivity.class);
						intent.putExtra("shoppingcarId", bianhaoId);
						// The add screen receives the step one below the section index, so section
						// 2 passes step 1.
						intent.putExtra("step", (section - 1));
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
					}
				}
			});
		}

		if (type == 2) {
			holder.docu_head_time.setVisibility(View.VISIBLE);
		} else {
			holder.docu_head_time.setVisibility(View.GONE);
		}
		return convertView;
	}

	// sets whether a tracking record is visible on the server
	public void surekejian(String orderTrackingId, final int visible) {
		String url = MainActivity.getUrl(aQuery) + "tracking/visible";
		JSONObject json = new JSONObject();
		try {
			// Credentials come from the stored user with id 1L, which is loaded once per field. A
			// JSONException is only logged and the post still goes out.
			json.put("userId", UserDbService.getInstance(context).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(context).loadUser(1L).getToken());
			json.put("orderTrackingId", orderTrackingId);
			json.put("visible", visible);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);

				// A 200 reply is read for its state field. State 0 redraws the list, any other
				// value shows the server's message, and any other HTTP code shows a fixed network
				// message.
				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							notifyDataSetChanged();
						} else {
							String message = object.getString("message");
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Asks the server to delete one tracking record. When it answers state 0, the entry at
	 * position is removed from mList and the list redraws; a non-200 reply shows nothing.
	 */
	public void delete(String orderTrackingId, final int position) {
		String url = MainActivity.getUrl(aQuery) + "tracking/delete";
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserDbService.getInstance(context).loadUser(1L).getUserId());
			json.put("token", UserDbService.getInstance(context).loadUser(1L).getToken());
			json.put("orderTrackingId", orderTrackingId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		aQuery.post(url, json, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);

				if (status.getCode() == 200) {
					try {
						int state = object.getInt("state");
						if (state == 0) {
							// The position is the index from bind time, so this removes the
							// intended entry only while mList has not shifted since then.
							mList.remove(position);
							notifyDataSetChanged();
							Toast.makeText(context, "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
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

	/**
	 * The new id is read on the next header bind, so headers already on screen keep their old
	 * listener until notifyDataSetChanged runs.
	 */
	public void setshoppingCartId(String shoppingCartId) {
		this.bianhaoId = shoppingCartId;
	}

	/**
	 * Same effect as setType: rows pick up the new level only when they are bound again.
	 */
	public void setpower(int type) {
		this.type = type;
	}

	class ViewHoderPerson {
		TextView docu_head_title;
		TextView docu_head_time;
		LinearLayout mineAccount_management_head;
	}

	class ViewHolder {
		LinearLayout documain_layout;
		ImageView docu_list_image;
		ImageView docu_list_delete;
		TextView docu_list_title;
		TextView docu_list_time;
		LinearLayout mineAccount_management;
	}

}
