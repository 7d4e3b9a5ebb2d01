/*
 * Shows a comment's picture thumbnails as square cells sized so that four fit across the screen
 * after a 54 dp allowance. The thumb URL is loaded by its "http" or "content" prefix. A path with
 * any other prefix loads nothing.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.CommentImage;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

public class CommentPicAdapter extends SingleTypeAdapter<CommentImage> {

    private Context context;

    @SuppressWarnings("deprecation")
    public CommentPicAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[]{
                R.id.image_view
        };
    }

    @Override
    protected void update(int position, CommentImage item) {
        int width = SystemUtils.getScreenWidth(context);
        ViewGroup.LayoutParams para = updater.imageView(0).getLayoutParams();
        // If dip2px(context, 54) returns 162 on a 1080 px screen, each side is (1080 - 162) / 4 =
        // 229 px. Integer division drops the remainder.
        para.height = (width - SystemUtils.dip2px(context, 54)) / 4;
        para.width = (width - SystemUtils.dip2px(context, 54)) / 4;
        updater.imageView(0).setLayoutParams(para);

        // No placeholder is given. A null thumb URL throws inside the try and is only printed, so
        // the cell keeps its size but gets no new image.
        ImageLoader imgLoader = new ImageLoader(context);
        String imagespath = item.getThumbUrl();
        try {
            if (imagespath.startsWith("http")) {
                imgLoader.loadImage(imagespath, updater.imageView(0), true, false, true);
            } else if (imagespath.startsWith("content")) {
                imgLoader.loadImageByUriStream(imagespath, updater.imageView(0), false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
