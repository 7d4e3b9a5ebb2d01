/*
 * Fills a hotel list row with name, minimum price, score, order count and scenic name, and loads
 * the hotel picture into the first child view. The loader is chosen by the form of the picture
 * path. setText indexes follow the order of the id array.
 */
package com.garnolor.app.adapter;

import android.content.Context;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.garnolor.app.R;
import com.garnolor.app.beam.Hotel;
import com.garnolor.app.utils.ImageLoader;

public class HotelAdapter extends SingleTypeAdapter<Hotel> {
    private Context context;
    public HotelAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[] {R.id.pic, R.id.hotel_name, R.id.hotel_price, R.id.score, R.id.orders, R.id.scenic_name};
    }

    @Override
    protected void update(int position, Hotel item) {
        setText(1, item.getName());
        setText(2, item.getMinPrice() + " 元起");
        setText(3, item.getOverallScore() + " 分");
        setText(4, item.getOrderQuantity() + "  单");
        // A new ImageLoader is built for every bound row.
        ImageLoader imgLoader = new ImageLoader(context, R.drawable.zhusu);
        String imagespath = item.getPictureUrl();
        try{
            // Paths starting with "http" and "content" go to different loaders. Any other path
            // leaves the image view as it was.
            if(imagespath.startsWith("http")){
                imgLoader.loadImage(imagespath, updater.imageView(0), true, false, true);
            }else if(imagespath.startsWith("content")){
                imgLoader.loadImageByUriStream(imagespath, updater.imageView(0), false, true);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        setText(5, item.getScenicName());
    }
}
