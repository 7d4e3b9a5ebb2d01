/*
 * Shows a list of scenic areas, either from a "tempScenics" list passed in the extras or, when
 * none is passed, from paged requests of 10 items. In the paged mode, pull-down refresh resets to
 * page 1 and reaching the last item requests the next page. The shared fields pagenum, isPullUp
 * and notContinue tell getScenics' callback whether to clear the list or append to it, and when to
 * stop paging. Tapping an item opens its details with the scenic's id.
 */
package com.garnolor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseActivity;
import com.garnolor.app.adapter.ScenicAdapter;
import com.garnolor.app.beam.Scenic;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;

import java.util.ArrayList;

/**
 * 功能描述：景区列表
 */
public class ScenicSpotActivity extends BaseActivity implements View.OnClickListener{
    private PullToRefreshListView scenicList;// 景区列表
    private ScenicAdapter scenicAdapter; // 景区列表适配器
    private ArrayList<Scenic> scenics; //景区列表内容
    private int pagenum = 1;   //页数
    /**
     * Set before each request so the shared callback knows whether it is answering a refresh or a
     * load-more.
     */
    private boolean isPullUp = false; //是否上拉加载
    /**
     * Set when a load-more page returns fewer than 10 items and cleared by a refresh; while true,
     * reaching the bottom requests nothing.
     */
    private boolean notContinue = false; // 停止上拉加载

    private ArrayList<Scenic> tempScenics; //传入的景区列表

    /**
     * 方法功能描述：创建景区列表界面
     * 参数： @param savedInstanceState  Bundle参数
     * @return void
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_spot);
        //初始化列表
        scenicList=(PullToRefreshListView)findViewById(R.id.scenic_list);
        scenicAdapter = new ScenicAdapter(this,R.layout.list_item_scenic);
        scenicList.getRefreshableView().setAdapter(scenicAdapter);
        scenics = new ArrayList<>();
        //获取传递参数
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            tempScenics = (ArrayList<Scenic>) bundle.getSerializable("tempScenics");
        }
        // 如果没有传递参数，默认加载网络数据，否则加载页面显示传递的参数
        if(tempScenics!=null&&tempScenics.size()>0){
            scenics.addAll(tempScenics);
            scenicAdapter.setItems(scenics);
            scenicAdapter.notifyDataSetChanged();
        }else{
            //设置下拉刷新
            scenicList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    pagenum = 1;
                    isPullUp = false;
                    getScenics();
                }
            });
            getScenics();
            scenicList.setOnLastItemVisibleListener(lastItemVisibleListener);
        }
        scenicList.getRefreshableView().setOnItemClickListener(itemClickListener);
    }

    /**
     * 方法功能描述：获取景点列表
     */
    private void getScenics() {
        RequestDataApi api = new RequestDataApiImpl(this);
        // The page size of 10 must match the checks in the callback and in
        // lastItemVisibleListener.
        api.getScenicSpots(pagenum,10,new ApiCallBack() {
            @Override
            public void completed(String result) {
                Gson gson = new Gson();
                ArrayList<Scenic> tempScenics = gson.fromJson(result, new TypeToken<ArrayList<Scenic>>() {
                }.getType());
                // A refresh clears the list before adding the page. A load-more appends instead;
                // for example, a page 3 that returns 4 items sets notContinue, and those 4 items
                // are still appended.
                if (!isPullUp) { //下拉刷新
                    notContinue = false;
                    scenics.clear();
                } else {
                    if (tempScenics != null&& tempScenics.size() < 10) { //上拉返回数据小于10条，则停止下一次加载
                        notContinue = true;
                    }
                }
                if (tempScenics!= null&&tempScenics.size() > 0) { //返回数据不为空
                    scenics.addAll(tempScenics);
                }
                scenicAdapter.setItems(scenics);
                scenicAdapter.notifyDataSetChanged();
                // Called on both success and failure so the pull-to-refresh indicator always
                // stops.
                scenicList.onRefreshComplete();
            }

            @Override
            public void failed(int code, String message) {
                scenicList.onRefreshComplete();
                // Undoes the increment from lastItemVisibleListener, so the next scroll to the
                // bottom asks for the same page again.
                if (isPullUp) pagenum--;
            }
        });
    }

    /**
     * 方法功能描述：滑动到最底部监听
     */
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            // Needs at least 10 items already loaded, so a first page shorter than 10 never
            // triggers a load-more.
            if(!notContinue&&scenics.size()>=10){ //有数据可以加载
                isPullUp = true;
                pagenum++;
                getScenics();
            }
        }
    };

    /**
     * 方法功能描述：景区列表单个item点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MobclickAgent.onEvent(ScenicSpotActivity.this, YoumengEvents.SCENIC_LIST_ITEM_CLICK.name());
            Bundle bundle = new Bundle();
            // Position 0 of the refreshable list is taken by a header, so position - 1 indexes
            // scenics.
            bundle.putInt("scenicId",scenics.get(position-1).getScenicId());
            openActivity(ScenicDetailsActivity.class,bundle);
        }
    };

    /**
     *方法功能描述：按钮点击监听
     *参数：@param view 视图
     */
    @Override
    public void onClick(View view) {
        // Only the back button is handled: the click is logged as an analytics event before the
        // activity finishes.
        switch (view.getId()){
            case R.id.back:
                MobclickAgent.onEvent(ScenicSpotActivity.this, YoumengEvents.SCENIC_LIST_BACK_CLICK.name());
                finish();
                break;
        }
    }
}
