/*
 * Binds one comment: the customer name, the creation time reformatted as a date, the content with
 * a fixed fallback text when it is empty, and a nested grid of picture thumbnails built with
 * CommentPicAdapter. A tap on a thumbnail reports both the comment's row and the picture's index
 * to the CallBack passed at construction.
 */
package com.garnolor.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Comments;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CommentsAdapter extends SingleTypeAdapter<Comments> {

    private Context context;
    private CallBack callBack;

    @SuppressWarnings("deprecation")
    public CommentsAdapter(Context context, int layoutResourceId, CallBack callBack) {
        super(context, layoutResourceId);
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[]{
                R.id.nick,
                R.id.comment_time,
                R.id.comment_content,
                R.id.comment_pics
        };
    }

    @Override
    protected void update(final int position, Comments item) {
        setText(0, item.getCustomerName());

        // createTime is parsed with the full date-time pattern and shown with the second pattern,
        // which keeps only year, month and day. On a ParseException the time view is not updated
        // and the exception is printed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            setText(1, format.format(sdf.parse(item.getCreateTime())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // getContent() is dereferenced here, so it must be non-null. An empty string shows the
        // fixed fallback text instead.
        if (item.getContent().equals("")) {
            setText(2, "好评!");
        } else {
            setText(2, item.getContent());
        }
        GridView gridViewPics = (GridView) updater.childViews[3];
        // A fresh CommentPicAdapter and listener are installed on every bind, so the grid never
        // keeps pictures from a comment previously shown in this view.
        final CommentPicAdapter commentPicAdapter = new CommentPicAdapter(context, R.layout.list_item_comment_imageview2);
        gridViewPics.setAdapter(commentPicAdapter);
        gridViewPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // position is this comment's row in the outer list, and pos is the picture's index
                // inside the nested grid.
                callBack.itemClick(position, pos);
            }
        });
        // A null or empty picture list leaves the new adapter empty and hides the grid entirely.
        if (item.getPictures() != null && item.getPictures().size() > 0) {
            commentPicAdapter.setItems(item.getPictures());
            updater.childViews[3].setVisibility(View.VISIBLE);
        } else {
            updater.childViews[3].setVisibility(View.GONE);
        }

    }

    /**
     * Implemented by the owner to react to a picture tap, given both the comment row and the
     * picture index.
     */
    public interface CallBack {
        void itemClick(int commentPosition, int picPosition);
    }

}
