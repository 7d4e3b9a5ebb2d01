/*
 * Pages a list of HotelPicture items as full-size image views for a ViewPager. Each page picks a
 * placeholder by whether its picture has a link, then loads the picture path. It also sets a click
 * handler whose behavior depends on the flag passed to setFlag. With "openPics" the handler opens
 * a viewer with all pictures, with "main" it logs an analytics event and opens the link in
 * WebActivity, and with "surrounding" or any other value it does nothing. The flag is read when
 * the click happens, so setFlag still takes effect on pages that were built before it was called.
 */
package com.garnolor.app.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.ScanCommentsPicsActivity;
import com.garnolor.app.activity.WebActivity;
import com.garnolor.app.beam.CommentImage;
import com.garnolor.app.beam.HotelPicture;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.utils.ImageLoader;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

    private LayoutInflater mInflater;
    private ArrayList<HotelPicture> mDatas;
    /**
     * Mode string read by every page's click listener. It stays null until setFlag is called, and
     * a null flag makes clicks do nothing.
     */
    private String flag;

    public BannerPagerAdapter(ArrayList<HotelPicture> datas, LayoutInflater inflater) {
        mDatas = datas;
        mInflater = inflater;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(mInflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
        ImageLoader imgLoader;
        // Linked pictures get the banner placeholder, and pictures without a link get the
        // xiangqing placeholder.
        if (mDatas.get(position).getLink() != null) {
            imgLoader = new ImageLoader(mInflater.getContext(), R.drawable.banner);
        } else {
            imgLoader = new ImageLoader(mInflater.getContext(), R.drawable.xiangqing);
        }
        String imagespath = mDatas.get(position).getPictureUrl();
        try {
            // A path starting with neither "http" nor "content" loads nothing, but the click
            // listener is still attached. A null path throws here, before the listener is
            // attached, so that page has no click handling.
            if (imagespath.startsWith("http")) {
                imgLoader.loadImage(imagespath, imageView, true, false, true);
            } else if (imagespath.startsWith("content")) {
                imgLoader.loadImageByUriStream(imagespath, imageView, false, true);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each picture path is wrapped in a CommentImage as its original URL. The
                    // whole list is passed as "paths", and the tapped page number as "index", so
                    // the viewer opens on the same picture.
                    if (("openPics").equals(flag)) {
                        Intent intent = new Intent(mInflater.getContext(), ScanCommentsPicsActivity.class);
                        Bundle bundle = new Bundle();
                        ArrayList<CommentImage> paths = new ArrayList<>();
                        for (int i = 0; i < mDatas.size(); i++) {
                            CommentImage commentImage = new CommentImage();
                            commentImage.setOriginalUrl(mDatas.get(i).getPictureUrl());
                            paths.add(commentImage);
                        }
                        bundle.putSerializable("paths", paths);
                        bundle.putInt("index", position);
                        intent.putExtras(bundle);
                        mInflater.getContext().startActivity(intent);
                    } else if (("main").equals(flag)) {
                        MobclickAgent.onEvent(mInflater.getContext(), YoumengEvents.HOTEL_DETAILS_BANNER_CLICK.name());
                        // The listener captured the position when the page was built, so it is
                        // checked against the current list size before use. A null or empty link
                        // returns without navigating.
                        if (mDatas.size() - 1 >= position) {
                            String linkUrl = mDatas.get(position).getLink();
                            if (linkUrl == null || linkUrl.equals(""))
                                return;
                            Intent it = new Intent(mInflater.getContext(), WebActivity.class);
                            it.putExtra("url", linkUrl);
                            mInflater.getContext().startActivity(it);
                        }
                    } else if (("surrounding").equals(flag)) {

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page is inserted at child index 0 and returned as its own key object.
        // isViewFromObject matches it by equality, and destroyItem removes that same view.
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    public void setFlag(String todoFlag) {
        flag = todoFlag;
    }
}
