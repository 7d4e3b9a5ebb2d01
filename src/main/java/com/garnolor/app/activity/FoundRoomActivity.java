/*
 * Runs a map screen where a logged-in user asks nearby hotels for rooms and then follows their
 * replies. The location listener centres the map on the first fix, and fondRoom sends the room
 * count with that position, then parses the reply into the list of notified hotels. Two background
 * threads post to one Handler: ThreadShow adds one notified-hotel marker per second, and
 * TimingThread ticks the wait clock. Search state is kept in shared preferences under isFoundRoom,
 * notyCoordinate, time and responseId, so a recreated screen can restore its markers and clock. A
 * local broadcast receiver, registered in onStart and removed in onStop, marks the hotels that
 * respond, and cancelFondRoom clears the state and rebuilds the views.
 */
package com.garnolor.app.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.context.DialogFlag;
import com.garnolor.app.context.VerifyLogin;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.service.FoundRoomService;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.view.CustomDialog;
import com.garnolor.app.view.FoundRoomRectangleMsgView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FoundRoomActivity extends BaseActivity implements
		View.OnClickListener {

	private PreferencesOperate mySharedPreferences;
	/**
	 * Replaced on every onStart; onStop unregisters whichever instance was registered last.
	 */
	private MFoundRoomResponse myboardReceiver;
	private TextView tv_cancel_find_room;
	
	// 地图相关
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Only the first fix centres the map and sets ll. Later fixes only move the location dot and
	 * the address window.
	 */
	boolean isFirstLoc = true;
	// 地图相关

	private RelativeLayout rel_fondRoom;
	private TextView tex_Roomcount; // 设置房间数量文本框
	private CustomDialog customDialog; // 点击取消后弹出的dialog
	
	private FoundRoomRectangleMsgView fv;
	/**
	 * Kept between 1 and 9 by changeRoomCount and sent with the room request.
	 */
	private int rCount = 1; // 记录位置房间数量
	/**
	 * Set once, from the first location fix. fondRoom sends nothing while it is null, and
	 * createRecangleTime anchors the timer window here.
	 */
	private LatLng ll; // 纬度与经度
	/**
	 * Counts handler "what == 1" messages, so the notified text grows by one per marker drawn.
	 */
	private int hotelCount = 0; // 已经被通知的旅馆数量
	private String notifiedText = "已经通知0个老板"; // 默认
	private String resTimeMsg = "00:00"; // 默认等待时间 “00：00”
	/**
	 * Start of the search in milliseconds, read from the "time" preference; 0 there means no
	 * search has started.
	 */
	private Long time; // 记录时间
	private Thread tmark;
	/**
	 * Hotels notified by the current search, either parsed from the server reply or restored from
	 * the "notyCoordinate" JSON.
	 */
	private ArrayList<Coordinate> requestCoordinate;
	/**
	 * minute and seconds are advanced by TimingThread and overwritten by the handler and by
	 * getTime.
	 */
	private int minute = 0;
	private int seconds = 0;
	private TimingThread timeTick;
	private TextView tv_msg;
	private Button view_rooms;
	
	// 找房间后，退出该页面后，保持当前状态
	private Boolean isRestartTag = false;
	// 是否 弹出提示框的判断变量
	private Boolean timeTag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The SDK is initialised before setContentView, which inflates the MapView that needs it.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_found_room);
		mySharedPreferences = new PreferencesOperate(this);
		
		initView();
		startService(new Intent(FoundRoomActivity.this, FoundRoomService.class));

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Responses that arrive while the screen is stopped are not received here; onResume
		// rereads responseId from preferences to catch up on them.
		CreateFoundRoomResponse();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// When a search is active and a responder id is stored, the yellow banner and the
		// view-rooms button come back, and the responder markers are redrawn from the saved hotel
		// list.
		Boolean isFoundRoom = mySharedPreferences.readBooleanDefaultFalse("isFoundRoom");
		// 当商家已有响应时重新进入，显示当前提示
		if(isFoundRoom && mySharedPreferences.readString("responseId").length()>1) {
			tv_msg.setText("已经有商家确认，请尽快确认，房间只保留30分钟");
			tv_msg.setBackgroundColor(getResources().getColor(
					R.color.yellow_response_Msg_ffb400));
			tv_msg.setVisibility(View.VISIBLE);
			view_rooms.setVisibility(View.VISIBLE);
			
			String coordinateJson = mySharedPreferences.readString("notyCoordinate");
			Gson gson = new Gson();
			requestCoordinate = gson.fromJson(
					coordinateJson,
					new TypeToken<ArrayList<Coordinate>>() {
					}.getType());
			createAllResponMark();
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myboardReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer and the location client stop with the screen; a new screen restores the search.
		if (timeTick != null)
			timeTick.interrupt();
		mLocClient.stop();
	}

	// 初始化页面
	private void initView() {
		// Runs from onCreate and again after every cancel. It resets the clock, sets up the map
		// and chooses between the request panel and a saved search.
		isRestartTag = false;
		minute = 0;
		seconds = 0;
		tex_Roomcount = (TextView) findViewById(R.id.txt_roomcount);
		rel_fondRoom = (RelativeLayout) findViewById(R.id.rel_fondRoom);
		view_rooms = (Button) findViewById(R.id.view_rooms);
		tv_cancel_find_room = (TextView) findViewById(R.id.cancel_find_room);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_msg.setVisibility(View.GONE);
		initMap();
		Boolean isFoundRoom = mySharedPreferences.readBooleanDefaultFalse("isFoundRoom");
		
		// A saved search hides the request panel and shows the cancel button. isRestartTag then
		// makes the next location fix restore the markers and the clock.
		if(isFoundRoom){
			if(mySharedPreferences.readString("responseId").length()>1){
				createResponsMark(true);
			}else{
				createResponsMark(false);
			}
			isRestartTag = true;
			rel_fondRoom.setVisibility(View.GONE);
			tv_cancel_find_room.setVisibility(View.VISIBLE);
		}else{
			isRestartTag = false;
			rel_fondRoom.setVisibility(View.VISIBLE);
			tv_cancel_find_room.setVisibility(View.GONE);
		}
		
	}

	// 初始化地图
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		hideZoom();
		setLocation();
		// Touching the map during a search redraws the timer window, which replaces any address
		// window shown before.
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent motionEvent) {
				if(rel_fondRoom.getVisibility() == View.GONE){
					createRecangleTime();
				}
			}
		});
	}

	// 隐藏缩放控件
	private void hideZoom() {
		// Hides the first ZoomControls child found among the MapView's children.
		int childCount = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
	}

	// 设置定位功能
	private void setLocation() {
		mBaiduMap.setMyLocationEnabled(true);
		// initView runs again after a cancel; the client it started before is stopped first.
		if (mLocClient != null)
			mLocClient.stop();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 1000 ms scan span makes onReceiveLocation run repeatedly, not just once.
		option.setScanSpan(1000);
		// Requests address data so that getAddrStr has text for the address window.
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	// 对地图用户的定位

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接受的位置
			if (location == null || mMapView == null)
				return;
			// The direction is fixed at 100, whatever the device heading is.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				ll = new LatLng(location.getLatitude(), location
						.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				location.getLocType();
				BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.red_locating_point);
				MyLocationConfiguration config = new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
				mBaiduMap.setMyLocationConfigeration(config);
				mBaiduMap.animateMapStatus(u);
			}

			String address = location.getAddrStr();
			// While a search runs, its timer window stays and the address window is not shown.
			if (rel_fondRoom.getVisibility() == View.VISIBLE)
				createRecangleAdress(address, location.getLatitude(),
						location.getLongitude());
			// Restores a saved search once. Every saved hotel is drawn as notified and the
			// responders in yellow on top, and the count text becomes the full list size. getTime
			// then rebuilds minute and seconds from the saved start, and a fresh TimingThread
			// continues from there.
			if (isRestartTag) {
				// 只恢复一次，避免每次定位都重新启动计时线程
				isRestartTag = false;
				String coordinateJson = mySharedPreferences.readString("notyCoordinate");
				Gson gson = new Gson();
				requestCoordinate = gson.fromJson(
						coordinateJson,
						new TypeToken<ArrayList<Coordinate>>() {
						}.getType());
				notifiedText = "已经通知" + requestCoordinate.size() +"个老板";
				for (Coordinate c : requestCoordinate) {
					setMark(Double.parseDouble(c.latitude), Double.parseDouble(c.longitude), true);
				}
					
				createAllResponMark();
				createRecangleTime();
				getTime();
				timeTick = new TimingThread();
				timeTick.start();
			}

			
		}

	}

	/**
	 * 判断响应酒店是否为需求通知的酒店，如果是，显示响应，如果不是，不做响应
	 */
	private void createAllResponMark() {
		
		// responseId is a comma-separated id list. For example, "12,40" turns the markers of
		// hotels 12 and 40 yellow. Nothing is drawn when it is empty.
		String responseId = mySharedPreferences.readString("responseId");
		
		if (responseId.length() > 0) {
			List<String> ids = Arrays.asList(responseId.split(","));
			for (Coordinate c : requestCoordinate) {
				if(ids.contains(String.valueOf(c.hotelId))){
					Double la = Double.parseDouble(c.latitude);
					Double lo = Double.parseDouble(c.longitude);
					setMark(la, lo, false);
				}
			}
		}
	}

	// 地址信息图标
	public void createRecangleAdress(String address, double latitude,
			double longitude) {
		// A new view and info window are made on every fix. The window sits 20 pixels above the
		// point, since the offset is -20.
		fv = new FoundRoomRectangleMsgView(FoundRoomActivity.this, address);

		LatLng pt = new LatLng(latitude, longitude);
		InfoWindow mInfoWindowAdress = new InfoWindow(fv, pt, -20);
		mBaiduMap.showInfoWindow(mInfoWindowAdress);
	}

	// 显示通知
	public void createRecangleTime() {
		// The map shows one info window at a time, so the address window is hidden first.
		mBaiduMap.hideInfoWindow();
		fv = new FoundRoomRectangleMsgView(FoundRoomActivity.this, notifiedText, "等待 "
				+ resTimeMsg);
		// These views belong to the newest info-window view, and the handler writes into them.
		// fondRoom therefore calls this before it starts the marker and timer threads.
		tv_notifyHotel = (TextView) fv.findViewById(R.id.tz);
		tv_notifyTime = (TextView) fv.findViewById(R.id.time);

		LatLng pt = new LatLng(ll.latitude, ll.longitude);
		InfoWindow mInfoWindowAdress = new InfoWindow(fv, pt, -20);
		mBaiduMap.showInfoWindow(mInfoWindowAdress);
	}

	/**
	 * Point into the timer window last built by createRecangleTime.
	 */
	private TextView tv_notifyHotel;
	private TextView tv_notifyTime;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 选择更多房间
		case R.id.btn_plus:
			MobclickAgent.onEvent(this, YoumengEvents.FOUND_ROOM_PLUS_CLICK.name());
			changeRoomCount("plus");
			break;

		// 选择更少房间
		case R.id.btn_minus:
			MobclickAgent.onEvent(this, YoumengEvents.FOUND_ROOM_MINUS_CLICK.name());
			changeRoomCount("minus");
			break;
			
		// 寻找房间
		case R.id.btn_foundroom:
			MobclickAgent.onEvent(this, YoumengEvents.FOUND_ROOM_NEED_ROOM_BTN_CLICK.name());
			// An empty token sends the user to LoginActivity instead of starting a search.
			if(mySharedPreferences.readString("token").equals("")){
				Bundle bundle = new Bundle();
				bundle.putString("flag", VerifyLogin.HOTELDETAILS.name());
				openActivity(LoginActivity.class, bundle);
			}else{
				fondRoom();
			}
			break;
		case R.id.view_rooms:
			MobclickAgent.onEvent(this, YoumengEvents.FOUND_ROOM_VIEW_CLICK.name());
			Intent intent = new Intent();
			intent.setClass(this, FoundRoomListActivity.class);
			// Request code 1. A RESULT_OK reply ends the search locally in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.cancel_find_room:
			MobclickAgent.onEvent(this, YoumengEvents.FOUND_ROOM_CANCLE_CLICK.name());
			// Both dialog buttons go to onClickListener below.
			customDialog = CustomDialog.createLocationDialog(this, DialogFlag.CONFIRM_DIALOG.name());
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && resultCode == RESULT_OK){
			cancelFondRoom();
			 
		}
	}
	
	// 取消找房间
		private void cancelFondRoom() {
							// Puts every preference back to its no-search value. A time of 0 makes
							// the next getTime store a new start. It then stops the timer, clears
							// all map overlays and rebuilds the views; isFoundRoom is now false,
							// so the request panel returns. Any exception only shows a toast.
							try {
							notifiedText = "已经通知0个老板";
							resTimeMsg = "00:00";
							timeTag = true;
							mySharedPreferences.writeSharedPreferences("notyCoordinate", "");
							mySharedPreferences.writeSharedPreferences("isFoundRoom", false);
							mySharedPreferences.writeSharedPreferences("time", Long.valueOf(0L));
							mySharedPreferences.writeSharedPreferences("responseId", "");
							hotelCount = 0;
							requestCoordinate.clear();
							if (timeTick != null)
								timeTick.interrupt();
							mBaiduMap.clear();
							view_rooms.setVisibility(View.GONE);
							// isFirstLoc is not reset here, so ll keeps the earlier position and
							// the map is not recentred.
							initView();
							} catch (Exception e) {
								
								Toast.makeText(FoundRoomActivity.this, "取消失败",
										Toast.LENGTH_SHORT).show();
							}

		}

	// 增加或减少房间数量

	private void changeRoomCount(String type) {
		// Reads the current text and keeps the count within 1–9. For example, "9" with plus stays
		// 9. Any type other than "minus" counts as plus.
		rCount = Integer.parseInt(tex_Roomcount.getText().toString());
		if (type.equals("minus")) {
			if (rCount > 1)
				rCount--;
		} else {
			if (rCount < 9)
				rCount++;
		}
		tex_Roomcount.setText(String.valueOf(rCount));
	}

	// 寻找房间
	private void fondRoom() {
		// Nothing is sent until the first location fix has set ll.
		if(ll != null){
			RequestDataApi requestDataApi = new RequestDataApiImpl(FoundRoomActivity.this);
			requestDataApi.startFoundRoom(rCount, ll.longitude, ll.latitude, new ApiCallBack() {
	
				@Override
				public void completed(String result) {
					// Called before parsing, so the start time is saved; after a cancel the stored
					// time is 0.
					getTime(); // 开始计时
					rel_fondRoom.setVisibility(View.GONE);
					tv_msg.setVisibility(View.VISIBLE);
					tv_cancel_find_room.setVisibility(View.VISIBLE);
					tv_msg.setText("商家已经收到您的请求，稍后就会有房源提供啦！");
					tv_msg.setBackgroundColor(getResources().getColor(
							R.color.blue_response_Msg_cc00b4ff));
					createRecangleTime();
					Gson gson = new Gson();
					try {
						requestCoordinate = gson.fromJson(
								result,
								new TypeToken<ArrayList<Coordinate>>() {
								}.getType());
	
						// Only a non-empty hotel list saves the search and starts the threads. An
						// empty list goes to the coupon dialog, which also cancels the search.
						if (requestCoordinate.size() > 0) {
							mySharedPreferences.writeSharedPreferences("notyCoordinate", result);
							mySharedPreferences.writeSharedPreferences("isFoundRoom", true);
							tmark = new Thread(new ThreadShow());
							tmark.start();
	
							timeTick = new TimingThread();
							timeTick.start();
						} else {
							timeEndToShowCouponDialog();
						}
					} catch (Exception e) {
						// A reply that is not a hotel list ends the search shown above.
						requestCoordinate = new ArrayList<Coordinate>();
						cancelFondRoom();
						Toast.makeText(FoundRoomActivity.this, "找房失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
	
				}
	
				// A failed request leaves the screen unchanged.
				@Override
				public void failed(int code, String message) {
				}
			});
		}
	}

	

	// 获取时间，为通知时间做准备
	private void getTime() {
		// Returns nothing; it either saves the current time as the start or loads the elapsed time
		// into minute and seconds. For example, a start 125000 ms ago gives "2,5", so minute 2 and
		// seconds 5.
		time = mySharedPreferences.readLong("time");
		if (time == 0) {
			mySharedPreferences.writeSharedPreferences("time", Long.valueOf(System.currentTimeMillis()));
		} else {
			Log.i("bbbb", TimeDuration(System.currentTimeMillis() - time));
			String[] ttimes = TimeDuration(System.currentTimeMillis() - time).split(",");
			minute = Integer.parseInt(ttimes[0]);
			seconds = Integer.parseInt(ttimes[1]);
		}
	}

	// 添加标记
	private void setMark(double latitude, double longitude, boolean notified) {

		LatLng point = new LatLng(latitude, longitude);
		BitmapDescriptor bitmap;
		// Notified hotels get the notify icon and responders the yellow icon. Markers are only
		// added, so a responder's yellow marker lies over its earlier one until mBaiduMap.clear
		// runs.
		if (notified)
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.baidu_mark_notify);
		else
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.baidu_mark_notity_yellow);
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		mBaiduMap.addOverlay(option);

	}

	// 收到响应通知，添加通知提示信息
	private void createResponsMark(boolean responded) {

		// Switches the banner between the responded and the waiting state, and shows the
		// view-rooms button only in the responded state.
		if (responded) {
			tv_msg.setText("已经有商家确认，请尽快确认，房间只保留30分钟");
			tv_msg.setBackgroundColor(getResources().getColor(
					R.color.yellow_response_Msg_ffb400));
			tv_msg.setVisibility(View.VISIBLE);
			view_rooms.setVisibility(View.VISIBLE);
		} else {
			tv_msg.setText("商家已经收到您的请求，稍后就会有房源提供啦！");
			tv_msg.setBackgroundColor(getResources().getColor(
					R.color.blue_response_Msg_cc00b4ff));
			tv_msg.setVisibility(View.VISIBLE);
			view_rooms.setVisibility(View.GONE);
		}
	}

	/**
	 * Created on the UI thread with the activity, so both message types update views on that
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 每隔一时间段调用的处理数据的handler
			if (msg.what == 1) {
				// A "what == 1" message carries one Coordinate. Its colour depends on whether its
				// id is already in responseId.
				hotelCount++;

				String responseId = mySharedPreferences.readString("responseId");
				List<String> ids = null;
				if (responseId.length() > 0) {
					ids = Arrays.asList(responseId.split(","));
				}

				Coordinate coordinate = (Coordinate) msg.obj;
				if (ids != null
						&& ids.contains(String.valueOf(coordinate.hotelId))) {
					setMark(Double.parseDouble(coordinate.latitude), Double.parseDouble(coordinate.longitude), false);
				} else {
					setMark(Double.parseDouble(coordinate.latitude), Double.parseDouble(coordinate.longitude), true);
				}

				notifiedText = "已经通知" + hotelCount + "个老板";
				tv_notifyHotel.setText(notifiedText);
			} else if (msg.what == 2) {

				// A "what == 2" message copies the clock from the thread's Bundle.
				Bundle b = (Bundle) msg.obj;
				minute = b.getInt("minute");
				seconds = b.getInt("seconds");
				
				// Fires once per search, because timeTag is cleared here and set again only by
				// cancelFondRoom. It needs ten minutes to have passed with no responder stored.
				if(minute >= 10 && timeTag && mySharedPreferences.readString("responseId").length() <= 0){
					timeTag = false;
					timeEndToShowCouponDialog();
				}
				
				// Pads both parts to two digits; minute 3 and seconds 7 give "03 : 07".
				resTimeMsg = (minute < 10 ? "0" + minute : String
						.valueOf(minute))
						+ " : "
						+ (seconds < 10 ? "0" + seconds : String
								.valueOf(seconds));
				tv_notifyTime.setText("等待 " + resTimeMsg);
			}
		};
	};

	// 异步标记点
	class ThreadShow implements Runnable {

		@Override
		public void run() {
			try {
				// The list size is read on every pass, so a cancel that clears the list ends the
				// loop early.
				for (int i = 0; i < requestCoordinate.size(); i++) {
					try {
						Thread.sleep(1000);
						Message msg = handler.obtainMessage();
						msg.obj = requestCoordinate.get(i);
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						Toast
								.makeText(FoundRoomActivity.this, "失败",
										Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {

			}
		}
	}

	class TimingThread extends Thread {

		@Override
		public void run() {

			try {
				while (true) {
					// An interrupt during the sleep throws, lands in the catch below and ends the
					// thread; cancelFondRoom and onDestroy stop it this way.
					Thread.sleep(1000);
					Message msg = handler.obtainMessage();
					seconds++;
					// Seconds roll over at 60. For example, 59 becomes 60, then 0, and minute goes
					// up by one.
					if (seconds % 60 == 0) {
						seconds = 0;
						minute++;
					}
					msg.what = 2;
					Bundle b = new Bundle();
					b.putInt("minute", minute);
					b.putInt("seconds", seconds);
					msg.obj = b;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 时间转换
	private static String TimeDuration(long millis) {

		// Both results lie between 0 and 59, and negative minutes become 0.
		long diffSeconds = millis / 1000 % 60;
		long diffMinutes = millis / 1000 / 60 % 60;
		if (diffMinutes <= 0)
			diffMinutes = 0;
		return diffMinutes + "," + diffSeconds;
	}

	// 监听商家信息 接收商家的确认信息
	class MFoundRoomResponse extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast switches the banner to the responded state, even when no listed
			// hotel matches.
			createResponsMark(true);
			String id = intent.getStringExtra("responseId");
			
			if (requestCoordinate != null) {
				// The "responseId" extra is a comma-separated list, and each id is compared as an
				// int with every listed hotel.
				String[] ids = id.split(",");

				for (int i = 0; i < ids.length; i++)
					for (Coordinate c : requestCoordinate) {
						if (c.hotelId == Integer.parseInt(ids[i])) {
							setMark(Double.parseDouble(c.latitude), Double.parseDouble(c.longitude), false);
						}

					}
			}
		}
	}



	// 监听商家信息
	private void CreateFoundRoomResponse() {

		// Only local broadcasts with this action string reach the receiver.
		myboardReceiver = new MFoundRoomResponse();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.babydate.mall.Broadcast.foundRoomResponse");
		LocalBroadcastManager.getInstance(this).registerReceiver(myboardReceiver, filter);

	}
	
	// dialog监听
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 取消
			case R.id.cancle:
				//触发统计点击事件
				MobclickAgent.onEvent(FoundRoomActivity.this, YoumengEvents.FOUND_ROOM_CANCLE_DIALOG_CANCLE_CLICK.name());
				// Closes the confirm dialog and keeps the search running.
				customDialog.cancel();
				break;
			// 仍取消
			case R.id.confirm:
				//触发统计点击事件
				MobclickAgent.onEvent(FoundRoomActivity.this, YoumengEvents.FOUND_ROOM_CANCLE_DIALOG_CONFIRM_CLICK.name());
			// The server is asked to cancel first. The local state is cleared only after it
			// succeeds, and a failure leaves the dialog open with a toast.
			RequestDataApi requestDataApi = new RequestDataApiImpl(FoundRoomActivity.this);
			requestDataApi.cancelFoundRoom(new ApiCallBack() {
				
				@Override
				public void completed(String result) {
					customDialog.cancel();
					cancelFondRoom();
				}
				
				@Override
				public void failed(int code, String message) {
					Toast.makeText(FoundRoomActivity.this, "取消失败！",
							Toast.LENGTH_SHORT).show();
				}
			});
				
				break;
			// 查看优惠券
			case R.id.look:
				MobclickAgent.onEvent(FoundRoomActivity.this, YoumengEvents.FOUND_ROOM_DEADLINE_DIALOG_COUPONS_CLICK.name());
				customDialog.cancel();
				Intent intent = new Intent();
				intent.setClass(FoundRoomActivity.this, CouponsListActivity.class);
				startActivity(intent);
				break;
				
			// 重新寻找
			case R.id.re_fondRoom:
				//触发统计点击事件
				MobclickAgent.onEvent(FoundRoomActivity.this, YoumengEvents.FOUND_ROOM_DEADLINE_DIALOG_REFOUND_CLICK.name());
				// Clears the search and starts FoundRoomService again; the user starts the new
				// search from the request panel.
				cancelFondRoom();
				customDialog.cancel();
				startService(new Intent(FoundRoomActivity.this, FoundRoomService.class));
				break;
			}
		}
	};
	
	// 时限结束，显示优惠劵弹出框
	private void timeEndToShowCouponDialog() {
				customDialog = CustomDialog.createLocationDialog(
				FoundRoomActivity.this, DialogFlag.COUPON_FOUND_ROOM.name());
		// Each dialog button is routed to onClickListener.
		TextView contenttv = (TextView) customDialog.findViewById(R.id.content2);
		TextView look = (TextView) customDialog.findViewById(R.id.look);
		TextView confirmtv = (TextView) customDialog.findViewById(R.id.re_fondRoom);

		SpannableString spannable = new SpannableString("立享1000元预订红包");
		// Characters 2 to 5, the "1000", get a size of 24 density-independent units and their own
		// colour.
		spannable.setSpan(new AbsoluteSizeSpan(24, true), 2,
				6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan span = new ForegroundColorSpan(0xffffb400);
		spannable.setSpan(span, 2, 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contenttv.setText(spannable);

		look.setOnClickListener(onClickListener);
		confirmtv.setOnClickListener(onClickListener);
		customDialog.show();
		// The search ends while the dialog stays on screen. This path runs both for the ten-minute
		// limit and for an empty hotel list.
		cancelFondRoom();

	}

	// 坐标对象
	class Coordinate {
		/**
		 * Gson fills these fields by name from each item of the JSON array. Latitude and longitude
		 * are strings, parsed with Double.parseDouble wherever a marker is drawn.
		 */
		int hotelId;
		String latitude;
		String longitude;
	}
}
