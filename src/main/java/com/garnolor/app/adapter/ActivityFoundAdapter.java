/*
 * Binds each ActivityBeam to a tile showing the activity picture and a status badge. The picture
 * is loaded the same way as in ActivityAdapter, choosing the loader call by the "http" or
 * "content" prefix. The badge image is chosen by comparing the item's status with
 * ActivityStatus.PROCESS and ActivityStatus.FINISHED.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.ActivityBeam;
import com.garnolor.app.context.ActivityStatus;
import com.garnolor.app.utils.ImageLoader;

public class ActivityFoundAdapter extends SingleTypeAdapter<ActivityBeam> {

    private Context context;

    @SuppressWarnings("deprecation")
    public ActivityFoundAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[]{
                R.id.activity_pic,
                R.id.status_pic,
        };
    }

    @Override
    protected void update(int position, ActivityBeam item) {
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

        // The two status checks are independent and neither resets the badge. For any other status
        // the badge view keeps whatever image it already had, including one set for an earlier
        // item shown in the same view.
        if (ActivityStatus.PROCESS.equals(item.getActivityStatus()))    //进行中
            ((ImageView) updater.childViews[1]).setImageResource(R.drawable.icon_activity_doing);

        if (ActivityStatus.FINISHED.equals(item.getActivityStatus()))   //已结束
            ((ImageView) updater.childViews[1]).setImageResource(R.drawable.icon_activity_done);
    }
}
