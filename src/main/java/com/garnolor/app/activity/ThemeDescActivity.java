/*
 * Shows one subject's detail page: a header with a banner image and a description, above a
 * pull-to-refresh list of scenic entries. The subject id comes from the "subjectId" extra.
 * initView builds the header and the adapter and then loads the data, and each pull-to-refresh
 * loads it again. A successful reply fills the header and replaces the list contents, and the
 * share button opens a share dialog for this subject.
 */
package com.garnolor.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.adapter.ThemeDescAdapter;
import com.garnolor.app.beam.ThemeDesc;
import com.garnolor.app.beam.ThemeScenic;
import com.garnolor.app.context.ShareTargetType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.fragment.ShareDialogFragment;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

import java.util.ArrayList;

public class ThemeDescActivity extends BaseFragmentActivity implements View.OnClickListener {
    private PullToRefreshListView themeDescList;
    private ThemeDescAdapter themeDescAdapter;
    private ImageView themeDescImage;
    private TextView themeDesc;
    /**
     * Created in initView with a placeholder drawable, and used for the banner image.
     */
    ImageLoader imgLoader;
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it in place
     * changes what the adapter shows.
     */
    private ArrayList<ThemeScenic> themeScenics;
    private String subjectId;
    /**
     * The most recently parsed reply. It stays null until the first reply parses successfully.
     */
    private ThemeDesc info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_desc);
        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            subjectId = data.getString("subjectId");
        }
        initView();
    }

    private void initView() {
        imgLoader = new ImageLoader(this, R.drawable.jingqu);
        themeDescList = (PullToRefreshListView) findViewById(R.id.theme_desc_list);
        themeDescAdapter = new ThemeDescAdapter(this, R.layout.activity_theme_desc_item);
        View bannerHead = getLayoutInflater().inflate(R.layout.activity_theme_desc_list_head, null);
        themeDescImage = (ImageView) bannerHead.findViewById(R.id.theme_image);
        int width = SystemUtils.getScreenWidth(this);
        ViewGroup.LayoutParams para = themeDescImage.getLayoutParams();
        // The banner spans the full screen width at a 5:3 ratio; for example, 1080px wide gives
        // 648px high.
        para.height = width * 3 / 5;
        para.width = width;
        themeDescImage.setLayoutParams(para);
        themeDesc = (TextView) bannerHead.findViewById(R.id.theme_desc);
        // The header is added before setAdapter, because older Android ListView versions reject
        // headers added after an adapter is set.
        themeDescList.getRefreshableView().addHeaderView(bannerHead);
        themeDescList.getRefreshableView().setAdapter(themeDescAdapter);
        themeScenics = new ArrayList<ThemeScenic>();
        themeDescAdapter.setItems(themeScenics);
        themeDescList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getThemeInfo();
            }
        });
        // The first load is started here, at the end of initView, so the views above already exist
        // when the reply arrives.
        getThemeInfo();
    }

    private void getThemeInfo() {
        RequestDataApi requestDataApi = new RequestDataApiImpl(this);
        requestDataApi.getThemeDesc(subjectId, new ApiCallBack() {
            @Override
            public void completed(String result) {
                Gson gson = new Gson();
                info = gson.fromJson(result, ThemeDesc.class);
                if (info != null) {
                    String picUrl = info.getPictureUrl();
                    try {
                        // Remote URLs and content URIs go through different loader calls; any
                        // other scheme leaves the image unchanged. A null URL throws here and is
                        // caught, so the description and list still update.
                        if (picUrl.startsWith("http")) {
                            imgLoader.loadImage(picUrl, themeDescImage, true, false, true);
                        } else if (picUrl.startsWith("content")) {
                            imgLoader.loadImageByUriStream(picUrl, themeDescImage, false, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    themeDesc.setText(info.getDesc());
                    ArrayList<ThemeScenic> scenics = info.getSubjectScenics();
                    // An empty or missing scenic list from the reply keeps the previously shown
                    // entries rather than clearing them.
                    if (scenics != null && scenics.size() > 0) {
                        themeScenics.clear();
                        themeScenics.addAll(scenics);
                    }
                    themeDescAdapter.setItems(themeScenics);
                    themeDescAdapter.notifyDataSetChanged();
                    themeDescList.onRefreshComplete();
                }
            }

            @Override
            public void failed(int code, String message) {
                themeDescList.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                MobclickAgent.onEvent(this, YoumengEvents.HOTEL_RECOMMEND_BACK_CLICK.name());
                finish();
                break;
            case R.id.share:
                share();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the share dialog for this subject inside a fading fragment transaction. subjectId must
     * hold a valid integer, because Integer.parseInt throws on null or non-numeric text.
     */
    private void share() {
        MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_RECOMMEND_BACK_CLICK.name());
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        if (!shareDialogFragment.isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString("target", ShareTargetType.SUBJECT.name());
            bundle.putInt("targetId", Integer.parseInt(subjectId));
            shareDialogFragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            shareDialogFragment.show(ft, "shareDialogFragment");
        }
    }
}
