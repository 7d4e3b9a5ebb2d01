/*
 * Shows one hotel's detail page and lets the user pick dates and book a room. onCreate reads the
 * hotelId extra, binds views in initView and then calls getDetails, whose response fills the
 * banner, scores, tags, comments, facilities and a static map image. Buttons open full-screen
 * popup sheets through createPopWindow; the rooms sheet sets default arrive and leave dates, lets
 * the user pick a range in a calendar dialog, and reloads rooms for that range. Booking a room
 * reads the stored token: without one it opens login for a result, and onActivityResult resumes by
 * calling makeOrderInfo, which posts the room and dates and opens the order form. hotelId,
 * hotelDetails, the rooms list, the date fields and the shared format object are the state these
 * steps pass between them, so the rooms sheet must be built before the calendar or a booking can
 * run.
 */
package com.garnolor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.timessquare.CalendarPickerView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.adapter.BannerPagerAdapter;
import com.garnolor.app.adapter.CommentsAdapter;
import com.garnolor.app.adapter.FacilitiesGridAdapter;
import com.garnolor.app.adapter.HotelDetailFacilltiesAdapter;
import com.garnolor.app.adapter.RoomAdapter;
import com.garnolor.app.beam.Comments;
import com.garnolor.app.beam.Coupon;
import com.garnolor.app.beam.FacilitiesItem;
import com.garnolor.app.beam.HotelDetails;
import com.garnolor.app.beam.HotelPicture;
import com.garnolor.app.beam.Order;
import com.garnolor.app.beam.Room;
import com.garnolor.app.beam.Tag;
import com.garnolor.app.constant.Constant;
import com.garnolor.app.context.DialogFlag;
import com.garnolor.app.context.ShareTargetType;
import com.garnolor.app.context.VerifyLogin;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.fragment.ShareDialogFragment;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.view.CircleImageView;
import com.garnolor.app.view.CustomDialog;
import com.garnolor.app.view.MyListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 酒店明细
 */
public class HotelDetailsActivity extends BaseFragmentActivity implements View.OnClickListener, RoomAdapter.RoomCallBack, CommentsAdapter.CallBack {

	private ViewPager bannerViewPager;
	private BannerPagerAdapter bannerPagerAdapter;
	/**
	 * Shared by reference with bannerPagerAdapter; getDetails appends the cover picture first,
	 * then the gallery, and notifies the adapter.
	 */
	private ArrayList<HotelPicture> pictures;
	private TextView hotelName, allScore, describe, hotelAddress, commentCounts, visitstv, orderQuantity, title,
			subTitle, introductionTitle;
	private HotelDetails hotelDetails;
	/**
	 * Stays 0 when the intent carries no extras; every request and every bundle passed on from
	 * this screen uses it.
	 */
	private int hotelId=0;
	private LinearLayout tagsLayout;
	private MyListView commentList;
	private List<Comments> commentses;
	private CommentsAdapter commentsAdapter;
	private CircleImageView circleImageView;
	private String latitude; // 纬度
	private String longitude;// 经度
	/**
	 * Parsed from the details response; a tap on all_comment opens the full list only when this is
	 * above 0.
	 */
	private int commentCount =0;//总评论数
	private TextView allComment;
	private ImageView  mMapView;// 地图
	
	private GridView facilityGridView;
	private FacilitiesGridAdapter facilitiesGridAdapter;
	private RatingBar ratingBar;
	/**
	 * Empty until the details arrive; it is the hotel name handed to the map screen.
	 */
	private String hotelNameStr="";
	/**
	 * Bound to views inside the rooms popup each time it is built; showDate writes into them, so
	 * they must be bound before initDate runs.
	 */
	private TextView begainDate,endDate;
	private ListView room_listView;
	private RoomAdapter roomAdapter;
	/**
	 * Recreated for each rooms popup; positions reported by RoomAdapter callbacks index into this
	 * list.
	 */
	private List<Room> rooms;
	/**
	 * Marks the login round trip started by operateOrder so onActivityResult can resume the
	 * booking.
	 */
	private static final int REQUEST_CODE =1;
	/**日历弹出框**/
	private CustomDialog customDialog;
    /**
     * Read fresh from preferences on every booking tap; an empty string is taken to mean the user
     * is not logged in.
     */
    private String token;
    private PreferencesOperate preferencesOperate;
    private ListView lv_facilities;
    private HotelDetailFacilltiesAdapter hotelDetailFacilltiesAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_hotel_details);
		if (getIntent().getExtras()!=null)
		{
			hotelId =getIntent().getExtras().getInt("hotelId", 0);
		}
		// The pattern writes a fixed 00:00:00 time, so formatting and re-parsing a date drops its
		// time of day; the same strings are sent as arrive and leave times, and this must be set
		// before any rooms popup calls initDate.
		format = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		preferencesOperate = new PreferencesOperate(this);
		initView();
		getDetails();
	}

	private void getDetails() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getHotelDetails(hotelId, new ApiCallBack() {

			@Override
			public void completed(String result) {
				Gson gson = new Gson();
				// The whole JSON response maps onto HotelDetails; every view below is filled only
				// if that yields an object.
				hotelDetails = gson.fromJson(result, HotelDetails.class);
				if (hotelDetails != null) {

					hotelNameStr = hotelDetails.getName();
					hotelName.setText(hotelNameStr);
                       // The more_facilities button is shown only when the response says the list
                       // is longer than what the grid holds.
                       if(hotelDetails.isHasMoreFacilities()){
                    	   
                    	   findViewById(R.id.more_facilities).setVisibility(View.VISIBLE);
                    	   
                       }else{
                    	   findViewById(R.id.more_facilities).setVisibility(View.GONE);
                       }

					BigDecimal overalScore = hotelDetails.getOverallScore();
					ratingBar.setRating(overalScore.floatValue());
					// intValue truncates, so any score below 1 (for example 0.8) shows "暂无" while
					// the rating bar still shows 0.8.
					if (overalScore.intValue() == 0) {
						allScore.setText("暂无");
					} else {
						// Rounds to one decimal half up: 4.25 becomes 4.3 and is shown as "4.3分".
						double doubleScore = overalScore.setScale(1, RoundingMode.HALF_UP).doubleValue();
						allScore.setText(doubleScore + "分");

					}
					describe.setText(Html.fromHtml(hotelDetails.getIntroduction()));
					hotelAddress.setText(hotelDetails.getAddress());
					commentCount=Integer.parseInt(hotelDetails.getCommentCount());
					commentCounts.setText(hotelDetails.getCommentCount() + "评论");
					visitstv.setText("浏览量：" + hotelDetails.getPageView() + "次");
					orderQuantity.setText("销量：" + hotelDetails.getOrderQuantity() + "单");
					ImageLoader imgLoader = new ImageLoader(HotelDetailsActivity.this, R.drawable.icon_merchant_head);
					String imagespath = hotelDetails.getShopKeeperAvatar();
					try {
						imgLoader.loadImage(imagespath, circleImageView, true, false, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					title.setText(hotelDetails.getHead());
					subTitle.setText(hotelDetails.getSubTitle());
					introductionTitle.setText(hotelDetails.getIntroductionTitle());
					// The main picture becomes the first banner page, ahead of the gallery
					// pictures.
					HotelPicture hotelPicture = new HotelPicture();
					hotelPicture.setPictureUrl(hotelDetails.getPictureUrl());
					pictures.add(hotelPicture);
					pictures.addAll(hotelDetails.getPictures());
					bannerPagerAdapter.notifyDataSetChanged();
					// 签牌
					if (hotelDetails.getTags() != null && hotelDetails.getTags().length > 0) {
						tagsLayout.setVisibility(View.VISIBLE);
						for (int i = 0; i < hotelDetails.getTags().length; i++) {
							// Each tag gets its own inflated TextView, wrapped to its content with
							// a 10dp right margin so tags sit apart in one row.
							TextView tagtv = (TextView) getLayoutInflater().inflate(R.layout.layout_tag, null);
							tagtv.setText(hotelDetails.getTags()[i]);
							LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							para.setMargins(0, 0, SystemUtils.dip2px(HotelDetailsActivity.this, 10), 0);
							tagtv.setLayoutParams(para);
							tagsLayout.addView(tagtv);
						}
					} else {
						tagsLayout.setVisibility(View.GONE);
					}
					// 评论
					if (hotelDetails.getComments() != null) {
						// Comments are appended to commentses, the same list itemClick indexes
						// when a comment picture is tapped.
						commentses.addAll(hotelDetails.getComments());
						commentsAdapter.setItems(commentses);
						commentsAdapter.notifyDataSetChanged();
						// The all_comment link is shown only when the server reports more comments
						// than were returned here.
						if(hotelDetails.isHasMoreComments()){
							allComment.setVisibility(View.VISIBLE);
						}else{
							allComment.setVisibility(View.GONE);
						}
					}
					// 设施
					if (hotelDetails.getFacilities() != null&&hotelDetails.getFacilities().size()>0) {
						ArrayList<FacilitiesItem> facilities = hotelDetails.getFacilities();
						facilitiesGridAdapter.setItems(facilities);
						facilitiesGridAdapter.notifyDataSetChanged();
					}
					latitude = hotelDetails.getLatitude();
					longitude = hotelDetails.getLongitude();					
					if(latitude != null && !"".equals(latitude) && longitude != null && !"".equals(longitude)){
						Double dLatitude = Double.parseDouble(latitude);
						Double dLongitude = Double.parseDouble(longitude);
						// Longitude comes first: latitude 30.5 with longitude 120.1 gives
						// "120.1,30.5", used as both the map center and the marker.
						String point = dLongitude + "," + dLatitude;
						// Requests a 400 by 600 image at zoom 15; without coordinates the map view
						// is hidden instead.
						getMapImg(point, "400", "600", "15", point);
					}else{
						mMapView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void failed(int code, String message) {

			}
		});
	}

	private void initView() {
		pictures = new ArrayList<HotelPicture>();
		bannerViewPager = (ViewPager) findViewById(R.id.banner_pager);
		int width = SystemUtils.getScreenWidth(this);
		ViewGroup.LayoutParams bannerParams = bannerViewPager.getLayoutParams();
		// The banner keeps a 5:3 ratio to screen width, so a 1080px wide screen gives a 648px tall
		// banner.
		bannerParams.height = width * 3 / 5;
		bannerParams.width = width;
		bannerViewPager.setLayoutParams(bannerParams);
		bannerPagerAdapter = new BannerPagerAdapter(pictures, getLayoutInflater());
		bannerPagerAdapter.setFlag("openPics");
		bannerViewPager.setAdapter(bannerPagerAdapter);
		hotelName = (TextView) findViewById(R.id.hotel_name);
		allScore = (TextView) findViewById(R.id.all_score);
		hotelAddress = (TextView) findViewById(R.id.address);
		commentCounts = (TextView) findViewById(R.id.comment_counts);
		visitstv = (TextView) findViewById(R.id.visits);
		orderQuantity = (TextView) findViewById(R.id.orders_quantity);
		circleImageView = (CircleImageView) findViewById(R.id.head_merchant);
		circleImageView.setBorderColor(0xFFEDEDED);
		circleImageView.setBorderWidth(6);
		describe = (TextView) findViewById(R.id.describe);
		introductionTitle = (TextView) findViewById(R.id.introduction_title);

		subTitle = (TextView) findViewById(R.id.sub_title);
		title = (TextView) findViewById(R.id.title_text);
		tagsLayout = (LinearLayout) findViewById(R.id.tags_layout);
		// Starts as an empty object, so popups opened before the response read its empty fields
		// rather than a null reference.
		hotelDetails = new HotelDetails();
		commentList = (MyListView) findViewById(R.id.comment_list);
		allComment=(TextView)findViewById(R.id.all_comment);
		// The activity is passed as the adapter's CallBack, which routes picture taps to
		// itemClick.
		commentsAdapter = new CommentsAdapter(this, R.layout.list_item_comment, this);
		commentList.setAdapter(commentsAdapter);
		commentses = new ArrayList<Comments>();
		 mMapView = (ImageView  ) findViewById(R.id.map_view);
		 facilityGridView =(GridView)findViewById(R.id.facilities);
		 facilitiesGridAdapter=new FacilitiesGridAdapter(this, R.layout.list_item_facility);
		 facilityGridView.setAdapter(facilitiesGridAdapter);
		 ratingBar = (RatingBar)findViewById(R.id.all_score_bar);
	}

	public void onClickToMap(View v) {
		MobclickAgent.onEvent(this, YoumengEvents.HOTEL_DETAILS_LOCATION_CLICK.name());
		// Coordinates are filled only by getDetails, so before the response, or when the hotel has
		// none, a toast is shown instead of opening the map.
		if(latitude != null && !"".equals(latitude) && longitude != null && !"".equals(longitude)){
			Double dLatitude = Double.parseDouble(latitude);
			Double dLongitude = Double.parseDouble(longitude);
			Bundle bundle = new Bundle();
			bundle.putDouble("longitude", dLongitude);
			bundle.putDouble("latitude", dLatitude);
			bundle.putString("hotelName", hotelNameStr);
			Intent intent = new Intent();
			// These flags reuse an existing map screen at the top of the stack instead of stacking
			// a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClass(this, MapActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			Toast.makeText(this, "暂时无法定位农家乐信息", Toast.LENGTH_SHORT).show();
		}
		
	}

	public void getMapImg(String center, String width, String height, String zoom, String markers) {
		ImageLoader imgLoader = new ImageLoader(this);
		// The Baidu static map service returns a single image for the given center, size, zoom and
		// markers query.
		String imagespath = "http://api.map.baidu.com/staticimage?";
		imagespath = imagespath + "center=" + center + "&width=" + width + "&height=" + height + "&zoom=" + zoom
				+ "&markers=" + markers;
		try {
			if (imagespath.startsWith("http")) {
				imgLoader.loadImage(imagespath, mMapView, true, false, true);
			} else if (imagespath.startsWith("content")) {
				imgLoader.loadImageByUriStream(imagespath, mMapView, false, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// One bundle is created up front and filled only by the cases that open another screen.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.HOTEL_DETAILS_BACK_CLICK.name());
			finish();
			break;
		case R.id.call_service://客服
			MobclickAgent.onEvent(this, YoumengEvents.HOTEL_DETAILS_CUSTOMER_SERVICE_CLICK.name());
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;
		case R.id.share:
			share();
			break;
		case R.id.more_details:
			createPopWindow(R.id.more_details);
			break;
			
	     case R.id.more_facilities:
	    	 createPopWindow(R.id.more_facilities);
	         break;
		case R.id.all_comment:
			MobclickAgent.onEvent(this, YoumengEvents.HOTEL_DETAILS_ALL_COMMENTS_CLICK.name());
			if (commentCount > 0) {
				bundle.putInt("hotelId", hotelId);
				openActivity(CommentsListActivity.class, bundle);
				this.overridePendingTransition(R.anim.activity_open, 0);
			}
			break;
		case R.id.pay:
			MobclickAgent.onEvent(this, YoumengEvents.HOTEL_DETAILS_BUY_CLICK.name());
			// Logged-out users go to login with the DIRECT_PAY flag and the same hotel fields that
			// the input screen would otherwise receive.
			if (hotelDetails != null) {
				token = preferencesOperate.readString("token");
				bundle.putString("flag", VerifyLogin.DIRECT_PAY.name());
				bundle.putInt("hotelId", hotelId);
				bundle.putString("scenicName", hotelDetails.getScenicName());
				bundle.putString("hotelName", hotelDetails.getName());
				bundle.putString("imageUrl", hotelDetails.getPictureUrl());
				if (token.equals("")) {//未登录
					openActivity(LoginActivity.class, bundle);
				}else{//已经登录
					openActivity(CheckInputActivity.class, bundle);
				}
			}
			break;
		case R.id.btn_order:
			createPopWindow(R.id.btn_order);
			break;

		}
	}

	/**
	 * Inflates the sheet for the tapped button, fills it, then shows it full screen behind a
	 * dimmed background with a slide-in animation; its cancel image runs the hide animation before
	 * dismissing.
	 */
	private void createPopWindow(int btnId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		if (btnId == R.id.btn_order) {
			view = inflater.inflate(R.layout.layout_popwindow_hoteldetail_rooms, null);
			createRoomsPopWindow(view);
		} else if(btnId==R.id.more_facilities){
			view = inflater.inflate(R.layout.layout_popwindow_hoteldetail_facilities, null);
			createfacilitiesPopWindow(view);
		}else if(btnId==R.id.more_details){
			view = inflater.inflate(R.layout.layout_popwindow_hoteldetail_introduction, null);
			createHotelDetailsPopWindow(view);
		}else{
			// Any other id returns before a popup is created.
			return;
		}
		
		final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take touches and the back key instead of the page behind it.
		window.setFocusable(true);
		// ARGB black with alpha 0x90, roughly 56% opaque, which dims the page behind the sheet.
		ColorDrawable dw = new ColorDrawable(0x90000000);
		window.setBackgroundDrawable(dw);
		// The popup is anchored to the window of the btn_order view and pinned to the bottom edge,
		// whichever button opened it.
		window.showAtLocation((View) findViewById(R.id.btn_order), Gravity.BOTTOM, 0, 0);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.hotel_detail_pop_show);
		view.startAnimation(animation);
		final View contentView = view;
		view.findViewById(R.id.img_cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(HotelDetailsActivity.this, R.anim.hotel_detail_pop_hidden);
				contentView.startAnimation(animation);
				// Dismissal waits for the hide animation to end so the sheet visibly slides out
				// rather than vanishing.
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						window.dismiss();	
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
				});
				
			}
		});
	}
	private void createHotelDetailsPopWindow(View view){
		TextView textControll = (TextView) view.findViewById(R.id.text_hotel_nome);
		textControll.setText(hotelDetails.getName());
		WebView webView = (WebView) view.findViewById(R.id.web_view);
		// The introduction is loaded as a server page built from the API endpoint and hotelId
		// rather than from the details response.
		webView.loadUrl(Constant.API_ENDPOINT+"/share/hotel/"+hotelId+"/introduction");
	}
	
	/**
	 * @Title: createRoomsPopWindow
	 * @Description: 创建房型PopWindow
	 * @param view
	 */
	private void createRoomsPopWindow(View view) {
		TextView textControll = (TextView) view.findViewById(R.id.text_hotel_nome);
		textControll.setText(hotelDetails.getName());
		begainDate = (TextView) view.findViewById(R.id.text_arrive);
		endDate = (TextView) view.findViewById(R.id.text_leve);
		view.findViewById(R.id.rl_arrive).setOnClickListener(showCalendarDialog);
		view.findViewById(R.id.rl_leve).setOnClickListener(showCalendarDialog);
		room_listView=(ListView)view.findViewById(R.id.room_listView);
		// A fresh list and adapter per popup means room selections do not carry over between
		// openings.
		rooms =new ArrayList<Room>();
		roomAdapter =new RoomAdapter(this, R.layout.list_item_room, this);
		room_listView.setAdapter(roomAdapter);
		// initDate must run before getRooms because it sets the date strings that request sends.
		initDate();
		getRooms();
	}
	
	/**
	 * @Title: getRooms
	 * @Description: 房型集合
	 */
	private void getRooms(){
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		// Requests rooms for the current strArriveTime and strLeaveTime, which showDate keeps in
		// step with the shown dates.
		requestDataApi.getRooms(hotelId, strArriveTime, strLeaveTime, new ApiCallBack() {
			@Override
			public void completed(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String strRooms = jsonObject.optString("rooms");
					Gson gson = new Gson();
					ArrayList<Room> tempRooms = gson.fromJson(strRooms, new TypeToken<ArrayList<Room>>() {
					}.getType());
					// Clearing and refilling keeps the same list object that makeOrderInfo and
					// clickSelectPackage index into; a missing or empty rooms array leaves it
					// empty.
					rooms.clear();
					if(tempRooms!=null&&tempRooms.size()>0){
						rooms.addAll(tempRooms);
					}
					roomAdapter.setItems(rooms);
					roomAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void failed(int code, String message) {
				
			}
		});
	}
	
	private Date arriveDate;
	private Date leaveDate;
	private String strArriveTime;
	private String strLeaveTime;
	/**
	 * Defaults to arriving today and leaving tomorrow, both at midnight: opened at 15:30, arrival
	 * is today 00:00 and departure tomorrow 00:00.
	 */
	private void initDate() {
		// 初始化登记日期
		Calendar arriveCalendar = Calendar.getInstance();
		Calendar leaveCalendar = Calendar.getInstance();
		leaveCalendar.add(Calendar.DAY_OF_MONTH, 1);
		arriveCalendar = clearHMS(arriveCalendar);
		leaveCalendar = clearHMS(leaveCalendar);
		showDate(arriveCalendar, leaveCalendar);

	}
	
	private SimpleDateFormat format;


	/**
	 * Round-trips through format to cut the time to midnight; if parsing fails the original
	 * calendar is returned unchanged.
	 */
	private Calendar clearHMS(Calendar calendar) {
		try {
			Date midnight = format.parse(format.format(calendar.getTime()));
			Calendar instance = Calendar.getInstance();
			instance.setTime(midnight);
			return instance;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}
	/**
	 * @Title: createfacilitiesPopWindow 
	 * @Description: 设施PopWindow
	 * @param view
	 */
	private void createfacilitiesPopWindow(View view) {
		TextView textControll = (TextView) view.findViewById(R.id.text_hotel_nome);
		// The facilities sheet fetches its full list on each opening instead of reusing the grid's
		// items.
		textControll.setText(hotelDetails.getName());
		lv_facilities = (ListView) view.findViewById(R.id.lv_facilities);
		hotelDetailFacilltiesAdapter =new HotelDetailFacilltiesAdapter(this, R.layout.list_item_hotel_detail_facilties);
		lv_facilities.setAdapter(hotelDetailFacilltiesAdapter);
		getFacilities();
	}

	/**
	 * @Title: getFacilities
	 * @Description: 获取设施集合
	 */
	private void getFacilities() {
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getAllFacility(hotelId, new ApiCallBack() {
			@Override
			public void completed(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String facilities = jsonObject.optString("facilities");
					Gson gson = new Gson();
					// The full facility list is parsed as Tag items rather than the FacilitiesItem
					// type the grid uses.
					ArrayList<Tag> tempFacilities = gson.fromJson(facilities, new TypeToken<ArrayList<Tag>>() {
					}.getType());
					hotelDetailFacilltiesAdapter.setItems(tempFacilities);
					hotelDetailFacilltiesAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void failed(int code, String message) {
			}
		});
	}

	/**
	 * @Title: initCalendarDialog
	 * @Description: 日历控制器
	 */

	private void initCalendarDialog() {
		// A new dialog is built for each tap so it starts from the current arriveDate and
		// leaveDate.
		customDialog = CustomDialog.createLocationDialog(this, DialogFlag.CALENDAR.name());
		final CalendarPickerView calendarView = (CalendarPickerView) customDialog.findViewById(R.id.calendarView);
		RelativeLayout calendarPickerViewTitle = (RelativeLayout) customDialog.findViewById(R.id.title);
		calendarPickerViewTitle.setVisibility(View.VISIBLE);

		ImageView calendarPickerViewBack = (ImageView) customDialog.findViewById(R.id.back);
		calendarPickerViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.cancel();
			}

		});
		Calendar threeMonthsLater = Calendar.getInstance();
		threeMonthsLater.add(Calendar.MONTH, 3);
		Date today = new Date();
		List<Date> highlightDates = new ArrayList<Date>();
		highlightDates.add(arriveDate);
		highlightDates.add(leaveDate);
		// Selectable days run from now to three months ahead, in range mode, with the current stay
		// preselected.
		calendarView.init(today, threeMonthsLater.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE)
				.withSelectedDates(highlightDates);
		calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {
			}

			@Override
			public void onDateSelected(Date date) {
				final List<Date> selectedDates = calendarView.getSelectedDates();
				// In range mode the first tap selects a single day, so nothing happens until a
				// second tap completes a range.
				if (selectedDates == null || selectedDates.size() <= 1) {
					return;
				}
				// arriveDate and leaveDate take the range right away, but the shown dates, request
				// strings and room list change only in the else branch.
				arriveDate = selectedDates.get(0);
				leaveDate = selectedDates.get(selectedDates.size() - 1);
				// 超过20晚时提示
				if (selectedDates.size() - 1 > 20) {
					customDialog.setCancelable(false);
					final CustomDialog dialog = CustomDialog.createLocationDialog(HotelDetailsActivity.this,
							DialogFlag.ALERT_TIPS.name());
					dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					dialog.show();
				} else {
					// With 20 nights or fewer the calendar closes, the labels and request strings
					// update, and rooms are reloaded for the new range.
					customDialog.cancel();
					Calendar arriveCal = Calendar.getInstance();
					Calendar leaveCal = Calendar.getInstance();
					arriveCal.setTime(selectedDates.get(0));
					leaveCal.setTime(selectedDates.get(selectedDates.size() - 1));
					showDate(arriveCal, leaveCal);
					getRooms();
				}
			}
		});

	}

	/**
	 * Keeps the Date fields, the request strings and the two labels in step; Calendar months are
	 * zero-based, so a January date shows as "1月".
	 */
	private void showDate(Calendar begin, Calendar end) {
		try {
			arriveDate = begin.getTime();
			leaveDate = end.getTime();
			strArriveTime = format.format(begin.getTime());
			strLeaveTime = format.format(end.getTime());
		}catch (Exception e){
			e.printStackTrace();
		}

		begainDate.setText((begin.get(Calendar.MONTH)+1) + "月" + begin.get(Calendar.DAY_OF_MONTH) + "日"
				+ "(" + getWeek(begin) + ")");
		endDate.setText((end.get(Calendar.MONTH)+1) + "月" + end.get(Calendar.DAY_OF_MONTH) + "日" + "("
				+ getWeek(end) + ")");
	}
	/**
	 * Compares day strings so any time on the current day counts as today and returns "今天"; other
	 * days get the short Chinese weekday name from Locale.CHINA.
	 */
	private String getWeek(Calendar calendar) {
		SimpleDateFormat dateFm = new SimpleDateFormat("EEE",Locale.CHINA);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String time1 = df.format(calendar.getTime());
		String time2 =df.format(new Date());
		if(time1.equals(time2)){
			return "今天";
		} else{
			return dateFm.format(calendar.getTime());
		}
	}

	/**
	 * Both date rows share this listener, so either one opens the same range calendar.
	 */
	private View.OnClickListener showCalendarDialog= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			initCalendarDialog(); // 初始化日历弹出框
			customDialog.show();// 显示

		}
	};
	private void share(){
		MobclickAgent.onEvent(this,YoumengEvents.HOTEL_DETAILS_SHARE_CLICK.name());
		ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
		if (!shareDialogFragment.isAdded()) {
			Bundle bundle1 = new Bundle();
			// The share dialog receives only the HOTEL target type and hotelId.
			bundle1.putString("target",ShareTargetType.HOTEL.name());
			bundle1.putInt("targetId",hotelId);
			shareDialogFragment.setArguments(bundle1);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			shareDialogFragment.show(ft, "shareDialogFragment");
		}
	}

	@Override
	public void operateOrder(int position) {
		MobclickAgent.onEvent(this,YoumengEvents.HOTEL_DETAILS_ORDER_CLICK.name());
		if(hotelDetails!=null) {

            token = preferencesOperate.readString("token");
            if (token.equals("")) {
                Bundle bundle = new Bundle();
                bundle.putString("flag", VerifyLogin.HOTELDETAILS.name());
				bundle.putInt("position", position);
                Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
                intent.putExtras(bundle);
				// The position rides along to login and is expected back in the result so
				// onActivityResult can book the same room.
				startActivityForResult(intent, REQUEST_CODE);
            } else {
				makeOrderInfo(position);
            }
        }
	}
	
	/**
	 * @Title: makeOrderInfo
	 * @Description: 获得订单信息商品明细和优惠券
	 * @param position
	 */
	private void makeOrderInfo(int position){
		JSONObject jsonObject =new JSONObject();
		try {
			// Builds a body of the form
			// {"hotelId":..,"orderItems":[{"roomId":..,"arriveTime":..,"leaveTime":..,"roomCount":1}]},
			// always one room of the chosen type.
			jsonObject.put("hotelId",hotelDetails.getHotelId());
			JSONArray jsonArray=new JSONArray();
			JSONObject itemObject =new JSONObject();
			itemObject.put("roomId",rooms.get(position).getRoomId());
			itemObject.put("arriveTime", strArriveTime);
			itemObject.put("leaveTime", strLeaveTime);
			itemObject.put("roomCount", 1);
			jsonArray.put(itemObject);
			jsonObject.put("orderItems", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.makeOrderInfo(jsonObject.toString(), new ApiCallBack() {
			@Override
			public void completed(String result) {
					try {
						JSONObject jsonObject =new JSONObject(result);
						String orderStr =jsonObject.optString("order");
						Gson gson = new Gson();
						Order order =gson.fromJson(orderStr, Order.class);
						// getString throws when availableDiscount is absent, which lands in the
						// catch and opens no order screen.
						String discountStr =jsonObject.getString("availableDiscount");
						     // availableDiscount is parsed again as its own JSON object to reach
						     // the coupons array inside it.
						     jsonObject =new JSONObject(discountStr);
						String couponStr=jsonObject.optString("coupons");
						ArrayList<Coupon> coupons=gson.fromJson(couponStr, new TypeToken<ArrayList<Coupon>>() {
						}.getType());
						Bundle bundle  =new Bundle();
						bundle.putSerializable("order", order);
						bundle.putSerializable("couponList", coupons);
						bundle.putString("imageUrl", hotelDetails.getPictureUrl());
						// The order form receives the server-built order, its usable coupons and
						// the hotel's main picture.
						openActivity(FillOrderActivity.class, bundle);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			@Override
			public void failed(int code, String message) {
				
			}
		});
		
	}
	@Override	
	public void clickSelectPackage(int position) {
		rooms.get(position).setIsSelected(!rooms.get(position).getIsSelected());
		roomAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Only a successful return from the login opened by operateOrder resumes the booking.
		if(requestCode==REQUEST_CODE && resultCode==RESULT_OK){
			makeOrderInfo(data.getIntExtra("position", -1));
		}
	}

	@Override
	public void itemClick(int bigPosition, int smallPosition) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("paths", commentses.get(bigPosition).getPictures());
		bundle.putInt("index", smallPosition);
		openActivity(ScanCommentsPicsActivity.class, bundle);
	}
}
