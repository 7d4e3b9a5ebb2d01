/*
 * Shows device images in a grid of square thumbnails, three across, with a check mark on selected
 * items. Tapping a thumbnail does not change the item. It reports the row position and the
 * opposite of the item's current isChecked to the ScanPicCallBack given at construction. The check
 * mark is drawn only from isChecked during update, so it changes on screen only after the
 * callback's owner updates the item and the row is bound again.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.ImageItem;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

public class CommentScanPicAdapter extends SingleTypeAdapter<ImageItem> {

    private Context context;
    private ScanPicCallBack scanPicCallBack;


    @SuppressWarnings("deprecation")
    public CommentScanPicAdapter(Context context, int layoutResourceId, ScanPicCallBack scanPicCallBack) {
        super(context, layoutResourceId);
        this.context = context;
        this.scanPicCallBack = scanPicCallBack;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[]{
                R.id.thumb_pic,
                R.id.checkbox
        };
    }

    @Override
    protected void update(final int position, final ImageItem item) {
        int width = SystemUtils.getScreenWidth(context);
        ViewGroup.LayoutParams para = updater.imageView(0).getLayoutParams();
        // For example, a 1080 px screen gives (1080 - 3) / 3 = 359 px per side, which uses 1077 of
        // the 1080 pixels.
        para.height = (width - 3) / 3;
        para.width = (width - 3) / 3;
        updater.imageView(0).setLayoutParams(para);

        ImageLoader imgLoader = new ImageLoader(context);
        try {
            imgLoader.loadImageByUriStream(item.getUri(), updater.imageView(0), false, true);
            // A new listener is set on every bind and captures this bind's position and item, so a
            // reused view always reports the row it currently shows.
            updater.imageView(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isChecked()) {
                        scanPicCallBack.check(position, false);
                    } else {
                        scanPicCallBack.check(position, true);
                    }
                }
            });
            // Visibility is set in both branches, so a reused view does not keep the previous
            // row's mark. If loadImageByUriStream throws, the catch skips both the listener and
            // this step.
            if (item.isChecked()) {
                updater.imageView(1).setVisibility(View.VISIBLE);
            } else {
                updater.imageView(1).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the tapped row position and the requested new state, which is always the inverse of
     * that item's isChecked at bind time.
     */
    public interface ScanPicCallBack {
        void check(int position, boolean checked);
    }
}
