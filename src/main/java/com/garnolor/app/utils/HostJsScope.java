/*
 * Static entry points that open app screens from a WebView, using the view's Context to start each
 * activity with an id or URL extra. showHotelDetail, openPage and showProduct start their activity
 * at once. showSubject and showScenic first fetch data through RequestDataApiImpl and navigate
 * only from the completed callback, so a failed request opens nothing.
 */
package com.garnolor.app.utils;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.garnolor.app.activity.HotelDetailsActivity;
import com.garnolor.app.activity.ProductDetailsActivity;
import com.garnolor.app.activity.ScenicDetailsActivity;
import com.garnolor.app.activity.ThemeDescActivity;
import com.garnolor.app.activity.ThemeMixActivity;
import com.garnolor.app.activity.ThemeProductActivity;
import com.garnolor.app.activity.ThemeScenicDetailsActivity;
import com.garnolor.app.activity.WebActivity;
import com.garnolor.app.beam.Scenic;
import com.garnolor.app.beam.ThemeDesc;
import com.garnolor.app.context.ThemeType;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;

public class HostJsScope {
    /**
     * 逻辑跳转接口---酒店详情
     * @param  webView 视图
     * @param   hotelId  酒店ID
     *  */
    public static void showHotelDetail(WebView webView,int hotelId){
        // The id goes in a Bundle under hotelId, which HotelDetailsActivity has to read with the
        // same key.
        Intent intent = new Intent(webView.getContext(), HotelDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("hotelId",hotelId);
        intent.putExtras(bundle);
        webView.getContext().startActivity(intent);
    }

    /**
     * 逻辑跳转接口---新窗口页面跳转
     * @param  webView 视图
     * @param   pageUrl  页面地址
     *  */
    public static void openPage(WebView webView,String pageUrl){
        // The URL is put directly as the url extra, the same key showSubject uses for LINK
        // subjects.
        Intent intent = new Intent(webView.getContext(),WebActivity.class);
        intent.putExtra("url",pageUrl);
        webView.getContext().startActivity(intent);
    }

    /**
     * 逻辑跳转接口---专题页
     * @param  webView 视图
     * @param   subjectId  id
     *  */
    public static void showSubject(WebView webView,int subjectId){
        // Created before the request and filled in inside the callback, because the target class
        // depends on the fetched subject type.
        Intent intent =new Intent();
        RequestDataApi requestDataApi =new RequestDataApiImpl(webView.getContext());
        requestDataApi.getThemeDesc(String.valueOf(subjectId), new ApiCallBack() {
            @Override
            public void completed(String result) {
                Gson gson=new Gson();
                ThemeDesc theme = gson.fromJson(result,ThemeDesc.class);
                // subjectType is text compared against ThemeType constant names; since those names
                // differ, at most one branch below starts an activity, and an unknown type starts
                // none.
                String subjectType=theme.getSubjectType();
                String subjectLink =theme.getLinkUrl();
                Bundle bundle = new Bundle();
                if(ThemeType.SCENIC.name().equals(subjectType)){
                    intent.setClass(webView.getContext(),ThemeScenicDetailsActivity.class);
                    // SCENIC, HOTEL, PRODUCT and MIXTURE pass the id as a String subjectId extra,
                    // not as the int that came in.
                    bundle.putString("subjectId",String.valueOf(subjectId));
                    intent.putExtras(bundle);
                    webView.getContext().startActivity(intent);
                }
                if(ThemeType.HOTEL.name().equals(subjectType)){
                    intent.setClass(webView.getContext(),ThemeDescActivity.class);
                    bundle.putString("subjectId",String.valueOf(subjectId));
                    intent.putExtras(bundle);
                    webView.getContext().startActivity(intent);
                }
                if(ThemeType.PRODUCT.name().equals(subjectType)){
                    intent.setClass(webView.getContext(),ThemeProductActivity.class);
                    bundle.putString("subjectId",String.valueOf(subjectId));
                    intent.putExtras(bundle);
                    webView.getContext().startActivity(intent);
                }
                // A LINK subject opens WebActivity only with a non-null, non-empty link; otherwise
                // nothing opens.
                if(ThemeType.LINK.name().equals(subjectType)&&subjectLink!=null&&!subjectLink.equals("")){
                    intent.setClass(webView.getContext(),WebActivity.class);
                    intent.putExtra("url",subjectLink);
                    webView.getContext().startActivity(intent);
                }
                if(ThemeType.MIXTURE.name().equals(subjectType)){
                    intent.setClass(webView.getContext(),ThemeMixActivity.class);
                    bundle.putString("subjectId",String.valueOf(subjectId));
                    intent.putExtras(bundle);
                    webView.getContext().startActivity(intent);
                }
            }
            @Override
            public void failed(int httpStatus, String result) {

            }
        });
    }

    /**
     * 逻辑跳转接口---景点详情
     * @param  webView 视图
     * @param   scenicId  索引
     *  */
    public static void showScenic(WebView webView,final int scenicId){
        RequestDataApi requestDataApi=new RequestDataApiImpl(webView.getContext());
        requestDataApi.getScenicDetail(scenicId, new ApiCallBack() {
            @Override
            public void completed(String result) {
                Gson gson=new Gson();
                // The parsed Scenic only decides whether to navigate; the activity gets the
                // scenicId argument, not a field of the response.
                Scenic scenic = gson.fromJson(result,Scenic.class);
                if(scenic!=null) {
                    Intent  intent = new Intent(webView.getContext(), ScenicDetailsActivity.class);
                    Bundle bundle =new Bundle();
                    bundle.putInt("scenicId",scenicId);
                    intent.putExtras(bundle);
                    webView.getContext().startActivity(intent);
                }
            }
            @Override
            public void failed(int httpStatus, String result) {

            }
        });
    }

    /**
     * 逻辑跳转接口---自营产品
     * @param  webView 视图
     * @param   productId  产品ID
     *  */
    public static void showProduct(WebView webView,int productId){
        Intent intent=new Intent(webView.getContext(),ProductDetailsActivity.class);
        // productId is put straight on the Intent as an int extra rather than through a Bundle,
        // and it reads back the same way as a Bundle extra.
        intent.putExtra("productId",productId);
        webView.getContext().startActivity(intent);
    }

}
