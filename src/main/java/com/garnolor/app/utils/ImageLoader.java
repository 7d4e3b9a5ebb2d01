/*
 * Wraps Glide to load images into ImageViews, with an optional placeholder, center crop or fit, a
 * circular transform and a low-resolution thumbnail. String URLs go through
 * VariableWidthImageLoader, which rewrites a width marker in the URL to the first listed width
 * that covers the target view. It caches the resulting GlideUrl in a static cache that all
 * instances share. Every loadImage overload ends in the seven-argument version, which builds the
 * request with beginImageLoad, adds the placeholder and thumbnail, then starts it with into. The
 * loadImageByUriStream methods skip this path and load URIs with a fade-in and center crop.
 */
package com.garnolor.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.model.stream.StreamUriLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.garnolor.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageLoader {
    private static final String TAG="ImageLoader";

    /**
     * Glide request bound to VariableWidthImageLoader, so every String model from beginImageLoad
     * passes through its getUrl.
     */
    private RequestManager.ImageModelRequest<String> mGlideModelRequest = null;
    /**
     * -1 means no placeholder resource was set.
     */
    private int mPlaceHolderResId = -1;
    /**
     * Static and capped at 150 entries, so every instance's VariableWidthImageLoader reuses the
     * same URL lookups.
     */
    private static final ModelCache<String, GlideUrl> urlCache = new ModelCache<String, GlideUrl>(150);
    private Context context;
    /**
     * The given context is used both for Glide and for the circle transform.
     */
    public ImageLoader(Context context) {
        VariableWidthImageLoader imageLoader = new VariableWidthImageLoader(context);
        mGlideModelRequest = Glide.with(context).using(imageLoader);
        this.context = context;
    }

    /** Constructor
     * @param  context 图片加载器上关联的Context
     * @param  placeHolderResId 加载图片前显示的占位图片的Drawable资源ID
     */
    public ImageLoader(Context context, int placeHolderResId) {
        this(context);
        mPlaceHolderResId = placeHolderResId;
    }

    public void loadImage(
            String url,
            ImageView imageView,
            RequestListener<String, Bitmap> requestListener,
            boolean circle,
            boolean thumbnail
    ){
        // Passes false for crop, so the image is fit-centred, and passes no placeholder override.
        loadImage(url, imageView, requestListener, null, false, circle, thumbnail);
    }

    public void loadImage(
            String url,
            ImageView imageView,
            RequestListener<String, Bitmap> requestListener,
            Drawable placeholderOverride,
            boolean circle,
            boolean thumbnail
    ) {
        loadImage(url, imageView, requestListener, placeholderOverride, false, circle, thumbnail);
    }

    /** 加载图片
     * @param  url 待加载图片的URL
     * @param  imageView 待加载图片到的ImageView
     * @param  requestListener 图片加载过程中的事件监听器，比如图片加载成功、加载失败等事件的回调
     * @param  placeholderOverride 加载图片前显示的占位图片的Drawable对象
     */
    public void loadImage(
            String url,
            ImageView imageView,
            RequestListener<String, Bitmap> requestListener,
            Drawable placeholderOverride,
            boolean crop,
            boolean circle,
            boolean thumbnail
    ) {
        BitmapRequestBuilder request = beginImageLoad(url, requestListener, crop, circle);
        // An override Drawable wins over the resource id; with neither, no placeholder is set.
        if (placeholderOverride != null) {
            request.placeholder(placeholderOverride);
        } else if (mPlaceHolderResId != -1) {
            request.placeholder(mPlaceHolderResId);
        }

        if (thumbnail) {
            // Loads the same image at a tenth of the target size first and shows it until the full
            // one arrives.
            request.thumbnail(0.1f);
        }
        request.into(imageView);
    }

    /**
     * @param url 图片路径
     * @param requestListener 事件监听器，比如图片加载成功、加载失败等事件的回调
     * @param crop 是否中心裁剪，参考 <<Glide.centerCrop>>
     * @param circle 是否转换成圆形图片
     */
    
    public BitmapRequestBuilder beginImageLoad(String url, RequestListener<String, Bitmap> requestListener, boolean crop, boolean circle) {
        BitmapRequestBuilder builder = mGlideModelRequest.load(url)
                .asBitmap()
                .listener(requestListener);
        // crop chooses centerCrop; otherwise fitCenter keeps the whole image inside the view.
        if (crop) {
            builder.centerCrop();
        } else {
            builder.fitCenter();
        }
        if (circle) {
            // The circle itself is cut by ImageAndAnimateUtils.getCircularBitmapImage from the
            // decoded bitmap.
            builder = builder.transform(new GlideCircleTransform(context));
        }
        return builder;
    }

    /**已知Uri的加载*/
    public void loadImageByUriStream(String uri,ImageView itemImage,boolean circle,boolean thumbnail){
        // Bypasses the width-rewriting loader and uses the application context, so the load
        // follows the application's lifecycle rather than one screen's.
        Glide.with(context.getApplicationContext())
                .using(new StreamUriLoader(context.getApplicationContext()))
                .load(Uri.parse(uri))
                .asBitmap()
                .animate(R.anim.image_fade_in)
                .centerCrop()
                .into(itemImage);

    }
    /**已知Uri的加载*/
    public void loadImageByUriStream(Uri uri,ImageView itemImage,boolean circle,boolean thumbnail){
        Glide.with(context.getApplicationContext())
                .using(new StreamUriLoader(context.getApplicationContext()))
                .load(uri)
                .asBitmap()
                .animate(R.anim.image_fade_in)
                .centerCrop()
                .into(itemImage);
    }

    public void loadImage(
            String url,
            ImageView imageView,
            boolean crop,
            boolean circle,
            boolean thumbnail
    ) {
        loadImage(url, imageView, null, null, crop, circle, thumbnail);
    }

    /**
     * Ignores the pool and the target size and returns the circular bitmap built from the input.
     */
    private static class GlideCircleTransform extends BitmapTransformation {
        public GlideCircleTransform(Context context) {
            super(context);
        }
        @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return ImageAndAnimateUtils.getCircularBitmapImage(toTransform);
        }
        @Override public String getId() {
            // Fixed id that Glide uses to key cached results of this transform.
            return "Glide_Circle_Transformation";
        }
    }

    private static class VariableWidthImageLoader extends BaseGlideUrlLoader<String> {
        /**
         * Matches the marker of dash-separated widths between "__w" and "__" in a URL; group 1
         * holds the widths.
         */
        private static final Pattern PATTERN = Pattern.compile("__w-(\\d+(?:-\\d+)*)__");

        public VariableWidthImageLoader(Context context) {
            super(context, urlCache);
        }

        /**
         * Example: the model a__w-100-200-400__b with width 150 checks 100, then 200, stops there,
         * and becomes aw200b, because the whole marker is replaced. With width 500 no entry covers
         * it and the last one, 400, is used. A model with no marker is returned unchanged.
         */
        @Override protected String getUrl(String model, int width, int height) {
            final Matcher m = PATTERN.matcher(model);
            if (m != null && m.find()) {
                int bestBucket = 0;
                String[] found = m.group(1).split("-");
                for (String bucketStr : found) {
                    bestBucket = Integer.parseInt(bucketStr);
                    if (bestBucket >= width) {
                        break;
                    }
                }
                // Skips the rewrite when the chosen width is 0.
                if (bestBucket > 0) {
                    model = m.replaceFirst("w" + bestBucket);
                    Log.i(TAG, "width=" + width + ", URL successfully replaced by " + model);
                }
            }
            return model;
        }

        /**
         * Uses the unmodified model as the id.
         */
        public String getId(String model) {
            return model;
        }
    }
}
