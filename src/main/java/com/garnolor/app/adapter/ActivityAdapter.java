/*
 * Binds each ActivityBeam to a list row: the picture path is loaded into the first child view, and
 * the title and subhead fill the other two text views. Remote "http" paths and local "content"
 * URIs go through separate ImageLoader calls, and any other prefix leaves the image view as it
 * was.
 */
package com.garnolor.app.adapter;

import android.content.Context;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.ActivityBeam;
import com.garnolor.app.utils.ImageLoader;

public class ActivityAdapter extends SingleTypeAdapter<ActivityBeam> {

    private Context context;

    @SuppressWarnings("deprecation")
    public ActivityAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[]{
                R.id.activity_pic,
                R.id.title,
                R.id.subhead
        };
    }

    @Override
    protected void update(int position, ActivityBeam item) {
        // A new loader is built on every bind with R.drawable.zhusu as its second argument. Any
        // exception from loading, including one from a null picture path, is caught and printed,
        // so the title and subhead are still set.
        ImageLoader imgLoader = new ImageLoader(context, R.drawable.zhusu);
        String imagespath = item.getPictureUrl();
        try {
            if (imagespath.startsWith("http")) {
                imgLoader.loadImage(imagespath, updater.imageView(0), true, false, true);
            } else if (imagespath.startsWith("content")) {
                imgLoader.loadImageByUriStream(imagespath, updater.imageView(0), false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setText(1, item.getTitle());
        setText(2, item.getSubhead());
    }
}
