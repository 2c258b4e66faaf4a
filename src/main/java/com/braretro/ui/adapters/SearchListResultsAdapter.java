/*
 * Fills a swipeable list with searched clients. addClients appends results and clearItems empties
 * them, and each calls notifyDataSetChanged so the list asks getView again. getView inflates or
 * recycles a row and caches its child views in an ItemHolder built by initViews. It then binds the
 * name, type, status, stage colours, contact actions, up to two alerts and the picture. Each row
 * hides a curtain panel with meeting, task and alarm actions, which its own listeners slide in and
 * out. The holder and client fields are rebound on every getView call, so click handlers capture
 * per-row copies instead.
 */
package com.braretro.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretro.R;
import com.braretro.activities.WebClientActivity;
import com.braretro.customviews.BmbySetAlertDialog;
import com.braretro.customviews.CustomTextView;
import com.braretro.customviews.DateEditText;
import com.braretro.customviews.SwipeListView;
import com.braretro.dto.BmbySearchClientsResponseTemp;
import com.braretro.utils.Utils;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SearchListResultsAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	private boolean isCurtainOpen;
	public Resources res;
	private SwipeListView swipeListView;
	/**
	 * Holder of the row most recently bound by getView. initViews writes into this field, so it
	 * must be assigned before that call.
	 */
	private ItemHolder holder;
	/**
	 * Backing list, indexed directly by position. It grows only through addClients and empties
	 * only through clearItems.
	 */
	private ArrayList<BmbySearchClientsResponseTemp> data = new ArrayList<BmbySearchClientsResponseTemp>();
	/**
	 * Client of the row most recently bound. It is overwritten on each getView, which is why the
	 * listeners use the final copy rowClient.
	 */
	private BmbySearchClientsResponseTemp client;
	int i = 0;
	/**
	 * Sent with each saved alarm as the first two payload entries, ahead of the client id.
	 */
	private String projectId, Type;
	/**
	 * The ids of the row an alarm is saved on (project id, type, client id), set anew on each save.
	 */
	private ArrayList<String> alarmPayload = new ArrayList<String>();

	public SearchListResultsAdapter(Activity activity,
			SwipeListView swipeListView, String projectId, String Type) {

		this.activity = activity;
		this.swipeListView = swipeListView;
		this.projectId = projectId;
		this.Type = Type;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public BmbySearchClientsResponseTemp getItem(int position) {
		// Throws for a position outside 0 to getCount()-1, as ArrayList.get does.
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different client after clearItems and
		// addClients.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		client = data.get(position);

		// A null convertView means the list has no row to recycle, so a new one is inflated and
		// its holder built. Otherwise the holder stored in the tag is reused.
		if (convertView == null) {

			// attachToRoot is false because the list attaches the row itself.
			convertView = inflater.inflate(R.layout.search_result_list_item,
					parent, false);

			holder = new ItemHolder();

			// Only new rows get the curtain pushed left by the list's measured width; a recycled
			// row keeps its offset, and its curtain is closed again below.
			ViewHelper.setTranslationX(convertView
					.findViewById(R.id.searchOptionWindow),
					-swipeListView.getMeasuredWidth());

			initViews(convertView);
			// The tag lets a recycled row get its holder back without calling findViewById again.
			convertView.setTag(holder);

		} else {
			holder = (ItemHolder) convertView.getTag();
			holder.curtainView.setVisibility(View.INVISIBLE);
		}

		holder.fullNameTextView.setText(client.fname + " " + client.lname);

		// clientTypeTextView is hidden when this client has no type, so a recycled row does not
		// show the previous client's. A type other than "client", in any case, counts as owner.
		if (!client.type.isEmpty()) {

			// For a type of "Client" or "CLIENT", lowercasing gives "client" and the client label
			// is chosen. The chosen label is then put into the type format string and prefixed
			// with a space.
			String clientType = client.type.toLowerCase().equals("client") ? activity
					.getString(R.string.SearchClient_item_client_type_client)
					: activity
							.getString(R.string.SearchClient_item_client_type_owner);

			holder.clientTypeTextView.setText(" "
					+ String.format(
							activity.getString(R.string.SearchClient_item_client_type),
							clientType));

			holder.clientTypeTextView.setVisibility(View.VISIBLE);
		} else {
			holder.clientTypeTextView.setVisibility(View.GONE);
		}

		holder.statusTextView.setText(client.status);

		// Color.parseColor takes strings such as "#FF0000". With no stage colour, both the open
		// control and the curtain use the default stage colour resource.
		if (client.stage_color != null) {
			holder.openCurtainTextView
					.setTextColor(Color.parseColor(client.stage_color));
			holder.curtainView
					.setBackgroundColor(Color.parseColor(client.stage_color));
		} else {
			holder.openCurtainTextView.setTextColor(ContextCompat.getColor(
					activity, R.color.default_stage_color_ui));
			holder.curtainView.setBackgroundColor(ContextCompat.getColor(
					activity, R.color.default_stage_color_ui));
		}

		holder.phoneCall.setTextColor(Color.parseColor(client.phone_icon_color));
		holder.sendSMS.setTextColor(Color.parseColor(client.sms_icon_color));

		// With no address, the container is disabled so it takes no taps. The indicator is set
		// INVISIBLE, not GONE, so it keeps its space.
		if (!client.address.isEmpty()) {

			holder.addressContainer.setEnabled(true);
			holder.addressTextView.setText(client.address);
			holder.locIndicatorTextView.setVisibility(View.VISIBLE);
			holder.locIndicatorTextView.setTextColor(Color
					.parseColor(client.location_icon_color));
			holder.locIndicatorTextView.setEnabled(true);

		} else {

			holder.addressContainer.setEnabled(false);
			holder.addressTextView.setText("");
			holder.locIndicatorTextView.setVisibility(View.INVISIBLE);
		}

		// The SMS and phone controls are also hidden with INVISIBLE, so the row keeps its shape
		// when a contact field is empty.
		if (client.sms.isEmpty()) {
			holder.sendSMS.setVisibility(View.INVISIBLE);
		} else {
			holder.sendSMS.setVisibility(View.VISIBLE);
		}

		if (client.phone.isEmpty()) {
			holder.phoneCall.setVisibility(View.INVISIBLE);
		} else {
			holder.phoneCall.setVisibility(View.VISIBLE);
		}

		holder.dateTextView.setText(Utils.getDate(client.last_update));

		// Both backgrounds are cast to GradientDrawable, so the layout must give these views shape
		// drawables. setColor then recolours their fill.
		if (client.stage_color != null) {
			((GradientDrawable) holder.sideStatusTextView.getBackground())
					.setColor(Color.parseColor(client.stage_color));
			((GradientDrawable) holder.statusTextView.getBackground())
					.setColor(Color.parseColor(client.stage_color));
		} else {
			((GradientDrawable) holder.sideStatusTextView.getBackground())
					.setColor(ContextCompat.getColor(activity,
							R.color.default_stage_color_ui));
			((GradientDrawable) holder.statusTextView.getBackground())
					.setColor(ContextCompat.getColor(activity,
							R.color.default_stage_color_ui));
		}

		// listeners fire later, so they keep this row's client and views
		final BmbySearchClientsResponseTemp rowClient = client;
		final ItemHolder rowHolder = holder;

		holder.openCurtainTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		holder.addressContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The check is repeated on tap, although an empty address already disables the
				// container.
				if (!rowClient.address.isEmpty()) {

					Utils.navigateToSpot(rowClient.address, true, activity);
				}
			}

		});

		holder.sendSMS.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!rowClient.sms.isEmpty()) {

					Utils.sendSMS(rowClient.sms, activity);
				}
			}
		});

		holder.phoneCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!rowClient.phone.isEmpty()) {

					Utils.callPhone(rowClient.phone, activity);
				}
			}
		});

		// Alert rows are hidden when the client has fewer alerts, so a recycled row keeps none
		// of an earlier client's.
		if (client.alert.size() > 0) {

			holder.firstAlert.setText(client.alert.get(0).content);
			holder.firstAlert.setVisibility(View.VISIBLE);
		} else {
			holder.firstAlert.setVisibility(View.GONE);
		}

		if (client.alert.size() > 1) {

			holder.secondAlert.setText(client.alert.get(1).content);
			holder.secondAlert.setVisibility(View.VISIBLE);
		} else {
			holder.secondAlert.setVisibility(View.GONE);
		}

		holder.setMeeting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The client id is passed as text. The url extra is passed unformatted, with its
				// %s slot still in place.
				Intent i = new Intent(activity, WebClientActivity.class);
				i.putExtra("clientId", rowClient.id + "");
				i.putExtra("url", "https://www.crm.example/CRMTasks/TaskEdit.php?ClientID=%s&UniqueID=&actions=addToClient&ContractID=");
				activity.startActivity(i);
			}
		});

		// Sends the same extras to the same screen as the meeting action.
		holder.setTask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, WebClientActivity.class);
				i.putExtra("clientId", rowClient.id + "");
				i.putExtra("url", "https://www.crm.example/CRMTasks/TaskEdit.php?ClientID=%s&UniqueID=&actions=addToClient&ContractID=");
				activity.startActivity(i);
			}
		});

		holder.setAlarm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog lives in a static field of Utils, and its inner listeners reach it
				// through that field. Each tap on the alarm control replaces it with a new dialog.
				Utils.mSetAlertDialog = new BmbySetAlertDialog(activity);
				Utils.mSetAlertDialog.show();

				Utils.mSetAlertDialog.close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.mSetAlertDialog.dismiss();
					}
				});

				Utils.mSetAlertDialog.save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The title typed into the dialog becomes the alarm description.
						String description = Utils.mSetAlertDialog.setAlertTitle.getText().toString();
						// Cleared first, so after any number of saves the payload holds exactly
						// project id, type and client id, in that order.
						alarmPayload.clear();
						alarmPayload.add(projectId);
						alarmPayload.add(Type);
						alarmPayload.add(rowClient.id + "");

						// The alarm time is read from the static DateEditText.mCalendar, not from
						// this dialog.
						Utils.setAlarm(DateEditText.mCalendar, description, "", alarmPayload, activity);
						Utils.mSetAlertDialog.dismiss();
					}
				});
			}
		});

		holder.openCurtainTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Uses rowHolder, not the shared holder field, so the animation targets the tapped
				// row. isCurtainOpen is one flag for the whole adapter, not per row. The curtain is
				// brought back from where getView parked it, one list-width to the left.
				ViewHelper.setTranslationX(rowHolder.curtainView, 0);
				rowHolder.curtainView.startAnimation(Utils.inFromLeftAnimation());
				rowHolder.curtainView.bringToFront();
				rowHolder.curtainView.setVisibility(View.VISIBLE);
				isCurtainOpen = true;
			}
		});

		holder.closeCurtainControl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Unlike opening, closing leaves translationX at 0, so from then on the curtain is
				// hidden only by its visibility.
				rowHolder.curtainView.startAnimation(Utils.outToLeftAnimation());
				rowHolder.curtainView.setVisibility(View.INVISIBLE);
				isCurtainOpen = false;
			}
		});

		// validatePicture decides whether picture is loaded through the shared ImageLoader.
		// Otherwise the default picture is set, which also replaces any image left on a recycled
		// row.
		if (client.validatePicture()) {

			ImageLoader.getInstance().displayImage(client.picture,
					holder.profileImageView);
		} else {
			holder.profileImageView.setImageResource(R.drawable.default_client);
		}
		return convertView;
	}

	/**
	 * Finds each child once per inflated row and stores it in the current holder. It is called
	 * only for new rows, and each cast requires the matching view type in search_result_list_item.
	 */
	private void initViews(View convertView) {

		holder.fullNameTextView = (TextView) convertView
				.findViewById(R.id.item_fullname);

		holder.clientTypeTextView = (TextView) convertView
				.findViewById(R.id.item_client_type);

		holder.statusTextView = (TextView) convertView
				.findViewById(R.id.item_status);

		holder.openCurtainTextView = (TextView) convertView
				.findViewById(R.id.item_open_window);

		holder.closeCurtainControl = (CustomTextView) convertView
				.findViewById(R.id.item_close_curtain);

		holder.dateTextView = (TextView) convertView
				.findViewById(R.id.item_date);

		holder.phoneCall = (TextView) convertView
				.findViewById(R.id.item_phone_call);

		holder.sendSMS = (TextView) convertView
				.findViewById(R.id.item_send_sms);

		holder.addressTextView = (TextView) convertView
				.findViewById(R.id.item_address);

		holder.locIndicatorTextView = (TextView) convertView
				.findViewById(R.id.item_location_indicator);

		holder.sideStatusTextView = (TextView) convertView
				.findViewById(R.id.item_side_status);

		holder.profileImageView = (CircleImageView) convertView
				.findViewById(R.id.item_profileImg);

		holder.curtainView = (LinearLayout) convertView
				.findViewById(R.id.searchOptionWindow);

		holder.addressContainer = (RelativeLayout) convertView
				.findViewById(R.id.item_address_container);

		holder.firstAlert = (TextView) convertView.findViewById(R.id.first_alert);

		holder.secondAlert = (TextView) convertView.findViewById(R.id.second_alert);

		holder.setMeeting = (LinearLayout) convertView.findViewById(R.id.item_set_meeting);

		holder.setTask = (LinearLayout) convertView.findViewById(R.id.item_set_task);

		holder.setAlarm = (LinearLayout) convertView.findViewById(R.id.item_set_alarm);
	}

	public void clearItems() {
		data.clear();
		// notifyDataSetChanged makes the list call getCount and getView again.
		notifyDataSetChanged();
	}

	public void addClients(
			ArrayList<BmbySearchClientsResponseTemp> searchedClientsResponseBmbyDTO) {

		// Appends, so successive result sets build up until clearItems is called.
		data.addAll(searchedClientsResponseBmbyDTO);
		notifyDataSetChanged();
	}

	/**
	 * Views of one row, found once in initViews and kept as the row's tag.
	 */
	public static class ItemHolder {
		public TextView fullNameTextView;
		public TextView clientTypeTextView;
		public TextView statusTextView;
		public TextView openCurtainTextView;
		public CustomTextView closeCurtainControl;
		public TextView dateTextView;
		public TextView phoneCall;
		public TextView sendSMS;
		public TextView addressTextView;
		public TextView locIndicatorTextView;
		public TextView sideStatusTextView;
		public CircleImageView profileImageView;
		public LinearLayout curtainView;
		public RelativeLayout addressContainer;
		public TextView firstAlert;
		public TextView secondAlert;
		public LinearLayout setMeeting;
		public LinearLayout setTask;
		public LinearLayout setAlarm;
	}
}
