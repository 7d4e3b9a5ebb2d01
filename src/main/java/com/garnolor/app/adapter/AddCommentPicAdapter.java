/*
 * Shows each picked image Uri as a square thumbnail. The side of the square equals the decoded
 * pixel width of the add_comment_pic drawable.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.utils.ImageLoader;

public class AddCommentPicAdapter extends SingleTypeAdapter<Uri> {

    private Context context;

    @SuppressWarnings("deprecation")
    public AddCommentPicAdapter(Context context, int layoutResourceId) {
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
    protected void update(int position, Uri uri) {

        // The bitmap is decoded on every bind only to read its width. For example, a decoded width
        // of 150 gives a 150 by 150 image view.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.add_comment_pic);
        int width = bitmap.getWidth();
        ViewGroup.LayoutParams para = updater.imageView(0).getLayoutParams();
        para.height = width;
        para.width = width;
        updater.imageView(0).setLayoutParams(para);

        // This loader is built without a placeholder argument. Load errors are caught and printed,
        // and the resized view is kept.
        ImageLoader imgLoader = new ImageLoader(context);
        try {
            imgLoader.loadImageByUriStream(uri, updater.imageView(0), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
