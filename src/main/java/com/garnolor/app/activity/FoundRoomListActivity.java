/*
 * Lists named groups of rooms fetched from the server and lets the user open one room or send a
 * cancel request. onCreate binds the adapter and calls getResponseList, which rebuilds the shared
 * rooms list that the adapter displays and that itemClick later reads. Between onStart and onStop
 * a local broadcast receiver repeats that fetch. The cancel button opens a confirm dialog; its
 * confirm button sends the cancel request and, on success, finishes with RESULT_OK.
 */
package com.garnolor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.FoundRoomAdapter;
import com.garnolor.app.beam.FoundRoom;
import com.garnolor.app.beam.TempRoom;
import com.garnolor.app.context.DialogFlag;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 房源列表
 */
public class FoundRoomListActivity extends BaseActivity implements
		View.OnClickListener, FoundRoomAdapter.CallBack {

	private ListView hotelList;
	/**
	 * Backing list shared with the adapter through setItems; itemClick indexes into it with the
	 * positions the adapter reports, so it must stay in the same order the adapter shows.
	 */
	private List<FoundRoom> rooms;
	/**
	 * Kept as a field so the dialog's button listener can close the same dialog after the request
	 * finishes.
	 */
	private CustomDialog customDialog;
	/**
	 * A fresh receiver is created on each onStart; onStop unregisters it, so it only fires while
	 * the screen is visible.
	 */
	private FoundRoomReceiver foundRoomReceiver;
	private FoundRoomAdapter foundRoomAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_found_room_list);
		hotelList = (ListView) findViewById(R.id.hotel_list);
		foundRoomAdapter = new FoundRoomAdapter(this,
				R.layout.list_item_noscroll_list, this);
		hotelList.setAdapter(foundRoomAdapter);
		rooms = new ArrayList<FoundRoom>();
		// The list starts empty; the rows appear only when the request below completes.
		getResponseList();
	}

	/**
	 * 获取民宿房源列表
	 */
	private void getResponseList() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getResponseList(new ApiCallBack() {
			@Override
			public void completed(String result) {
				try {
					Gson gson = new Gson();
					// The response is parsed as a JSON object whose keys are group names and whose
					// values are arrays of rooms. Because it goes into a HashMap, the groups come
					// out in HashMap order, not in the order the JSON lists them.
					HashMap<String, ArrayList<TempRoom>> map = gson.fromJson(
							result,
							new TypeToken<HashMap<String, ArrayList<TempRoom>>>() {
							}.getType());

					// Each key becomes one FoundRoom holding its name and its room list; for
					// example {"A":[r1,r2],"B":[r3]} yields two groups with two and one rooms.
					Iterator<String> iterator = map.keySet().iterator();

					ArrayList<FoundRoom> templists = new ArrayList<FoundRoom>();
					while (iterator.hasNext()) {
						FoundRoom foundRoom = new FoundRoom();
						String name = iterator.next();
						ArrayList<TempRoom> tempRooms = map.get(name);
						foundRoom.setName(name);
						foundRoom.setRooms(tempRooms);
						templists.add(foundRoom);
					}

					// An empty result leaves the rows already shown in place rather than clearing
					// them; a parse error is caught below and likewise changes nothing.
					if (templists != null && templists.size() > 0) {
						rooms.clear();
						rooms.addAll(templists);
						foundRoomAdapter.setItems(rooms);
						foundRoomAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A failed fetch is ignored; the list keeps whatever it showed before.
			@Override
			public void failed(int code, String message) {

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.back:
			MobclickAgent.onEvent(this,
					YoumengEvents.FOUND_ROOM_LIST_BACK_CLICK.name());
			finish();
			break;
		// 取消订单房
		case R.id.cancel_find_room:
			MobclickAgent.onEvent(this,
					YoumengEvents.FOUND_ROOM_LIST_CANCLE_CLICK.name());
			// The dialog's two buttons are found by id and wired to onClickListener before it is
			// shown.
			customDialog = CustomDialog.createLocationDialog(this,
					DialogFlag.CONFIRM_DIALOG.name());
			TextView cancletv = (TextView) customDialog.findViewById(R.id.cancle);
			TextView confirmtv = (TextView) customDialog.findViewById(R.id.confirm);
			cancletv.setOnClickListener(onClickListener);
			confirmtv.setOnClickListener(onClickListener);
			customDialog.show();
			break;

		default:
			break;
		}
	}

	/** 监听对话框中事件 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm:
				MobclickAgent.onEvent(FoundRoomListActivity.this,
						YoumengEvents.FOUND_ROOM_LIST_DIALOG_CONFIRM_CLICK.name());
				RequestDataApi requestDataApi = new RequestDataApiImpl(
						FoundRoomListActivity.this);
				requestDataApi.cancelFoundRoom(new ApiCallBack() {
					@Override
					public void completed(String result) {
						// Only after the server confirms does the dialog close and the screen
						// finish with RESULT_OK for its caller.
						customDialog.cancel();
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void failed(int code, String message) {
						// On failure the dialog stays open, so the user can retry or cancel.
						Toast.makeText(FoundRoomListActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
					}

				});
				break;
			case R.id.cancle:
				MobclickAgent.onEvent(FoundRoomListActivity.this,
						YoumengEvents.FOUND_ROOM_LIST_DIALOG_CANCLE_CLICK.name());
				customDialog.cancel();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void itemClick(int position, int subPosition) {
		MobclickAgent.onEvent(this, YoumengEvents.FOUND_ROOM_LIST_ITEM_CLICK.name());
		// position selects the group and subPosition the room inside that group's list; e.g. (1,
		// 0) opens the first room of the second group.
		int responseId = rooms.get(position).getRooms().get(subPosition)
				.getResponseId();

		Bundle bundle = new Bundle();
		bundle.putInt("responseId", responseId);
		openActivity(ConfirmFoundRoomOrderActivity.class, bundle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		foundRoomReceiver = new FoundRoomReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.babydate.mall.Broadcast.foundRoomResponse");
		LocalBroadcastManager.getInstance(this).registerReceiver(foundRoomReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(foundRoomReceiver);
	}
	
	class FoundRoomReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast triggers a full refetch, which replaces the current rows when
			// the new result is not empty.
			getResponseList();
		}
	}
}
