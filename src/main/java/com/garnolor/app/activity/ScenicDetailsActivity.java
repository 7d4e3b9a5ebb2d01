/*
 * Shows the details of one scenic area. onCreate reads the "scenicId" extra, and initView puts an
 * inflated header above the recommendation list. Two separate requests then fill the screen:
 * initHeadData parses the detail JSON into the header and appends description text and photos, and
 * initRecomment fills the adapter below the header. The scenic and recommentList fields are shared
 * by those callbacks and by the click handlers: onItemClick shifts positions by one for the
 * header, and the "been there" and "want to go" marks add one to the loaded count locally once a
 * request succeeds.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.HomeAdapter;
import com.garnolor.app.beam.HomeItem;
import com.garnolor.app.beam.Scenic;
import com.garnolor.app.beam.TravelsItem;
import com.garnolor.app.context.TravelsItemType;
import com.garnolor.app.context.ViewType;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：景区详情
 */
public class ScenicDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private int scenicId ;                                      //景区id
    private ListView lv_scenic;                                 //推荐景点列表
    private TextView text_alreadygo;                              //到过多少人
    private TextView text_wannago;                              //想要去多少人
    private TextView alreadygo_up;                              //我去过按钮
    private TextView wannago_up;                                //我想去按钮
    private ImageView spotImage;                                //景区图片
    private TextView spotNameTv;                                //景区名字
    private TextView text_title;                                //二级标题
    private TextView text_subTitle;                             //三级标题
    private LinearLayout describeLayout;                        //景区描述内容区域

    private HomeAdapter homeAdapter;                            //推荐景点适配器
    private ArrayList<HomeItem> recommentList;                  //推荐景点列表内容
    private Scenic scenic;                                      //景区内容
    /**
     * Cleared only when a wannaGo request succeeds; onClick checks it, so after one successful
     * mark no further request is sent (already works the same way for alreadyGo).
     */
    private boolean wannGo = true;                              //false:不可点击  true:可点击
    private boolean already = true;                             //false:不可点击  true:可点击
    /**
     * 方法功能描述：创建景区详情界面
     * 参数： @param savedInstanceState  Bundle参数
     * @return void
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_details);
        // Defaults to -1 when the extra is absent, which makes initView skip the detail request.
        scenicId = getIntent().getExtras().getInt("scenicId", -1);
        initView();
    }

    /**
     * 方法功能描述：初始化视图
     */
    private void initView() {
        lv_scenic = (ListView) findViewById(R.id.lv_scenic);
        homeAdapter = new HomeAdapter(this, R.layout.list_item_home);
        recommentList=new ArrayList<>();

        View bannerHead = getLayoutInflater().inflate(R.layout.activity_scenic_details_head, null);
        text_alreadygo = (TextView)bannerHead.findViewById(R.id.text_alreadygo);
        text_wannago=(TextView)bannerHead.findViewById(R.id.text_wannago);
        alreadygo_up = (TextView)bannerHead.findViewById(R.id.alreadygo_up);
        wannago_up =(TextView)bannerHead.findViewById(R.id.wannago_up);
        spotImage = (ImageView)bannerHead.findViewById(R.id.spot_image);
        // Looked up in the activity's own layout rather than in bannerHead, so the name is not
        // part of the scrolling header.
        spotNameTv = (TextView) findViewById(R.id.spot_name);
        text_title = (TextView)bannerHead.findViewById(R.id.text_title);
        text_subTitle = (TextView)bannerHead.findViewById(R.id.text_subTitle);

        // The header becomes list position 0, which onItemClick skips; on older Android versions a
        // header must be added before setAdapter.
        lv_scenic.addHeaderView(bannerHead);
        lv_scenic.setAdapter(homeAdapter);
        // The adapter starts with an empty list; initRecomment later replaces both the field and
        // the adapter's items with the parsed list.
        homeAdapter.setItems(recommentList);
        describeLayout = (LinearLayout)bannerHead.findViewById(R.id.describe_layout);

        //初始化数据
        if(scenicId>0){
            initHeadData();
        }
        initRecomment();
        lv_scenic.setOnItemClickListener(this);
    }

    /**
     * 方法功能描述：初始化景区详情
     */
    private void initHeadData(){
        // Read once, before the request, and captured by the callback to size the description
        // photos.
        final int screenWidth = SystemUtils.getScreenWidth(this);
        RequestDataApi api = new RequestDataApiImpl(this);
        api.getScenicDetail(scenicId, new ApiCallBack() {
            @Override
            public void completed(final String result) { //景区详情数据加载成功
                Gson gson = new Gson();
                // If parsing yields null, the header is left untouched.
                scenic = gson.fromJson(result, Scenic.class);
                if(scenic!=null){
                    // A null or empty title hides the view instead of showing blank space; the
                    // subtitle below follows the same rule.
                    if(scenic.getTitle()!=null&&scenic.getTitle().length()>0)
                    {
                        text_title.setText(scenic.getTitle());
                        text_title.setVisibility(View.VISIBLE);
                    }else {
                        text_title.setVisibility(View.GONE);
                    }
                    if(scenic.getSubTitle()!=null&&scenic.getSubTitle().length()>0)
                    {
                        text_subTitle.setText(scenic.getSubTitle());
                        text_subTitle.setVisibility(View.VISIBLE);
                    }else {
                        text_subTitle.setVisibility(View.GONE);
                    }
                    text_alreadygo.setText(scenic.getAlreadyGo()+"人");
                    text_wannago.setText(scenic.getWannaGo()+"人");
                    // One loader, built with the jingqu drawable, serves both the header picture
                    // and every description photo below.
                    final ImageLoader imgLoader = new ImageLoader(ScenicDetailsActivity.this, R.drawable.jingqu);
                    try{
                        // An "http" URL is loaded with loadImage and a "content" URI through a
                        // stream; any other value loads nothing, and any exception is only
                        // printed, so the rest of the header still fills.
                        if (scenic.getPictureUrl().startsWith("http")) {
                            imgLoader.loadImage(scenic.getPictureUrl(),spotImage,
                                    true, false,true);
                        } else if (scenic.getPictureUrl().startsWith("content")) {
                            imgLoader.loadImageByUriStream(scenic.getPictureUrl(), spotImage,
                                    false, true);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    spotNameTv.setText(scenic.getName());
                    //景区描述内容添加到描述区域中
                    ArrayList<TravelsItem> items = scenic.getDescribe();
                    // Items are appended to describeLayout in list order: NOTE becomes an inflated
                    // text view with a 10dp bottom margin, PHOTO becomes an image view, and any
                    // other type adds nothing.
                    if(items!=null&&items.size()>0){
                        for(int i=0;i<items.size();i++){
                            TravelsItemType itemType = items.get(i).getType();
                            if(TravelsItemType.NOTE.equals(itemType)){ //文本
                                TextView textView = (TextView) LayoutInflater.from(ScenicDetailsActivity.this).inflate(R.layout.layout_note_text2,null);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(ScenicDetailsActivity.this, 10));
                                textView.setLayoutParams(layoutParams);
                                textView.setText(items.get(i).getContent());
                                describeLayout.addView(textView);
                            }
                            if(TravelsItemType.PHOTO.equals(itemType)){// 照片
                                ImageView imageView = new ImageView(ScenicDetailsActivity.this);
                                // Width and height stay 0 when the item has no info, which sends
                                // it to the fixed-height branch.
                                int width = 0;
                                if (items.get(i).getInfo()!=null) {
                                    width = items.get(i).getInfo().getWidth();
                                }
                                int  height = 0;
                                if (items.get(i).getInfo()!=null) {
                                    height = items.get(i).getInfo().getHeight();
                                }
                                LinearLayout.LayoutParams para;
                                if (width > 0 && height > 0) { //有长度
                                      // Keeps the photo's aspect ratio at a width of screenWidth
                                      // minus 60 pixels; for example, a screen of 1080 and a
                                      // 800x600 photo give (1080-60)*600/800 = 765. Multiplying
                                      // before dividing keeps the integer result from being
                                      // truncated early.
                                      int bitmapHeight =(screenWidth - 60) * height / width;
                                      para = new LinearLayout.LayoutParams(screenWidth - 60, bitmapHeight);
                                } else {
                                    // Without known dimensions, the photo gets a fixed height of
                                    // 165dp at the same width.
                                    para = new LinearLayout.LayoutParams(screenWidth-60, SystemUtils.dip2px(ScenicDetailsActivity.this, 165));
                                }
                                para.setMargins(0, 0, 0, SystemUtils.dip2px(ScenicDetailsActivity.this,10));
                                para.gravity = Gravity.CENTER_HORIZONTAL;
                                imageView.setLayoutParams(para);
                                String imagespath = items.get(i).getContent();
                                // Only http paths are loaded; for other paths the empty view is
                                // still added and takes up its computed size.
                                if (imagespath.startsWith("http")) {
                                    imgLoader.loadImage(imagespath,imageView,
                                            true, false,true);

                                }
                                describeLayout.addView(imageView);
                            }
                        }
                    }
                }
            }
            // A failure changes nothing, so the header keeps its layout defaults.
            @Override
            public void failed(int code, String message) {
            }
        });
    }

    /**
     * 方法功能描述：初始化推荐景点
     */
    private void initRecomment(){
        RequestDataApi api = new RequestDataApiImpl(this);
        api.getScenicRecommend ( scenicId, new ApiCallBack() {
            @Override
            public void completed(String result) { //推荐景点数据加载成功
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The recommendations arrive as the "itemList" field, taken out as a string
                    // and parsed by Gson into a HomeItem list.
                    String itemList = jsonObject.optString("itemList");
                     // Replacing the field keeps onItemClick indexing the same list the adapter
                     // displays.
                     recommentList = gson.fromJson(itemList, new TypeToken<ArrayList<HomeItem>>() {
                    }.getType());
                    homeAdapter.setItems(recommentList);
                    homeAdapter.notifyDataSetChanged();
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
     * 方法功能描述：推荐景点单个item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so a list item sits at position - 1; for example, position 3
        // reads recommentList.get(2).
        if (position < 1) { //点击的是头部视图
            return;
        }
        Intent  intent = new Intent();
        ViewType viewType= recommentList.get(position - 1).getViewType();
        // PRODUCT opens product details with a "productId" extra and HOTEL opens hotel details
        // with a "hotelId" bundle; other view types do nothing.
        if(ViewType.PRODUCT.equals(viewType)){
            intent.setClass(this, ProductDetailsActivity.class);
            intent.putExtra("productId", recommentList.get(position - 1).getViewId());
            startActivity(intent);
        } else if(ViewType.HOTEL.equals(viewType)){
            Bundle bundle = new Bundle();
            bundle.putInt("hotelId", recommentList.get(position - 1).getViewId());
            openActivity(HotelDetailsActivity.class, bundle);
        }
    }
    /**
     * 方法功能描述：点击监听
     * 参数： @param v 视图
     * @return void
     */
    public void onClick(View v) {
        // Dispatches on the view id: back finishes the activity, share calls share(), and the two
        // marks are sent only while their flags are still true.
        switch (v.getId()) {
            case R.id.back:    //返回
                finish();
                break;
            case R.id.share:    //分享
                share();
                break;
            case R.id.rr_alreadygo: //我去过
                if(already)
                {
                    alreadyGo();
                }
                break;
            case R.id.rr_wannago: //我想去
                if(wannGo)
                {
                    wannaGo();
                }
                break;
        }
    }
    /**
     * 方法功能描述：我去过
     */
    private void alreadyGo() {
        RequestDataApi api = new RequestDataApiImpl(this);
        api.alreadyGo(scenicId, new ApiCallBack() {
            @Override
            public void completed(String result) {
                // The flag is cleared only on success, so after a failure the button can be tapped
                // again.
                already =false;
                // The count is updated locally from the loaded scenic value plus this user's mark.
                // It is not fetched again, and stays as shown while the details have not loaded.
                if(scenic!=null)
                    text_alreadygo.setText(scenic.getAlreadyGo()+1+"人");
                // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                // minimum size first; otherwise the icon would have no size.
                Drawable icon = getResources().getDrawable(R.drawable.scenic_details_alreadygo_icon_true);
                icon.setBounds(0, 0, icon.getMinimumWidth(),
                        icon.getMinimumHeight());
                alreadygo_up.setCompoundDrawables(icon, null, null, null);
            }

            @Override
            public void failed(int code, String message) {
            }
        });
    }
    /**
     * 方法功能描述：我想去
     */
    private void wannaGo() {
        RequestDataApi api = new RequestDataApiImpl(this);
        api.wannaGo(scenicId, new ApiCallBack() {
            @Override
            public void completed(String result) {
                // Mirrors alreadyGo: the flag is cleared only on success, the count is shown as
                // the loaded value plus one, and the icon is swapped.
                wannGo=false;
                if(scenic!=null)
                    text_wannago.setText(scenic.getWannaGo()+1+"人");
                Drawable icon = getResources().getDrawable(R.drawable.scenic_details_wannago_true_icon);
                icon.setBounds(0, 0, icon.getMinimumWidth(),
                        icon.getMinimumHeight());
                wannago_up.setCompoundDrawables(icon,null,null,null);
            }

            @Override
            public void failed(int code, String message) {
            }
        });
    }
    /**
     * 方法功能描述：分享
     */
    private void share() {

    }

}
