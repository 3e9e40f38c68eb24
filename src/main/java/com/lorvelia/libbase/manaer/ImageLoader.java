/*
 * Static wrappers over the generated GlideApp builder that load URLs, resource ids or other models
 * into ImageViews. Options include error or placeholder drawables, RequestOptions and a target
 * size. Each call starts a new request through GlideApp.with, which ties it to the given context,
 * or to the view in one overload. The into calls return at once and fill the view asynchronously.
 * The listener variants use submit() with no view and report only through OnImageLoadListener,
 * while getBitmap and downloadImage block on the returned future with get().
 */
package com.lorvelia.libbase.manaer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorvelia.libbase.GlideApp;
import com.lorvelia.libbase.listener.OnImageLoadListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class ImageLoader {

    /**
     * Same behaviour as the overload below, with url and view in the other order.
     */
    public static void loadImage(Context context, String url, ImageView ivPicture) {

        GlideApp.with(context)
                .load(url)
                .into(ivPicture);
    }

    /**
     * 加载
     *
     * @param context   上下文
     * @param ivPicture 加载的imageView
     * @param url       加载的路径
     */
    public static void loadImage(Context context, ImageView ivPicture, String url) {

        GlideApp.with(context)
                .load(url)
                .into(ivPicture);
    }

    /**
     * 加载
     *
     * @param context   上下文
     * @param ivPicture 加载的imageView
     * @param url       加载的路径
     */
    public static void loadImage(Context context, ImageView ivPicture, String url, RequestOptions requestOptions, int targetWidth, int targetHeight) {
        // override is applied after requestOptions, so these dimensions win over any size set in
        // the options; for example, options with override(100,100) and targetWidth 200 give a 200
        // by 200 decode.
        GlideApp.with(context)
                .load(url)
                .apply(requestOptions)
                .override(targetWidth, targetHeight)
                .into(ivPicture);
    }

    /**
     * 上下文使用Fragment或者activity 中的this等
     * Object可以是bitmap、string、 drawable 甚至指定资源id
     */
    public static void loadImage(Context context, Object object, ImageView ivPicture) {

        // Glide chooses the loader from the model's runtime type, such as String, Bitmap, Drawable
        // or Integer.
        GlideApp.with(context)
                .load(object)
                .into(ivPicture);
    }

    /**
     * 上下文使用Fragment或者activity 中的this等
     * resourceId 为指定资源id
     */
    public static void loadImage(Context context, int resourceId, ImageView ivPicture) {

        // A call with an int literal resolves to this overload rather than the Object one, because
        // an exact primitive match is preferred before boxing.
        GlideApp.with(context)
                .load(resourceId)
                .into(ivPicture);
    }


    public static void loadImage(Context context, String url, ImageView ivPicture, int errorDrawable) {
        // The error drawable shows only if the load fails; no placeholder is set, so the view
        // keeps its current content while loading.
        RequestOptions requestOptions = new RequestOptions().error(errorDrawable);
        GlideApp.with(context)
                .load(url)
                .apply(requestOptions)
                .into(ivPicture);
    }

    public static void loadImage(Context context, String url, OnImageLoadListener loadListener) {

        // asBitmap with submit() has no view target, so the decoded bitmap reaches the caller only
        // through loadListener.
        GlideApp.with(context).asBitmap().load(url).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (loadListener != null) {
                    loadListener.onLoadFailed();
                }
                // Returning true tells Glide the listener handled the result, so the submitted
                // future target is not notified.
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (loadListener != null) {
                    loadListener.onLoadSuccess(resource);
                }
                return true;
            }
        }).submit();
    }

    public static void loadImage(Context context, String url, ImageView ivPicture, RequestOptions requestOptions) {

        // A null requestOptions skips apply and does a plain load.
        if (requestOptions == null) {
            GlideApp.with(context)
                    .load(url)
                    .into(ivPicture);
        } else {
            GlideApp.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .into(ivPicture);
        }
    }

    public static void loadImage(Context context, String url, int errorDrawable, OnImageLoadListener listener) {
        // centerCrop transforms the bitmap that is handed to the listener.
        RequestOptions requestOptions = new RequestOptions().centerCrop().error(errorDrawable);
        GlideApp.with(context)
                .asBitmap()
                .load(url)
                .apply(requestOptions)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadSuccess(resource);
                        }
                        // Unlike the failure branch, success returns false, so Glide also passes
                        // the bitmap on to the submitted future target.
                        return false;
                    }
                })
                .submit();
    }

    public static void loadImage(Context context, int resourceId, ImageView ivPicture, int errorDrawable) {
        // Resource-id counterpart of the url overload with an error drawable.
        RequestOptions requestOptions = new RequestOptions().error(errorDrawable);
        GlideApp.with(context)
                .load(resourceId)
                .apply(requestOptions)
                .into(ivPicture);
    }


    /**
     * 跳过缓存
     */
    public static void loadImageSkipMemory(Context context, String url, ImageView ivPicture, int errorDrawable) {

        // skipMemoryCache(true) bypasses Glide's memory cache, while the disk cache still applies;
        // asBitmap means an animated image is shown as a single frame.
        GlideApp.with(context)
                .asBitmap()
                .load(url).skipMemoryCache(true)
                .error(errorDrawable)
                .into(ivPicture);
    }


    /**
     * 获取bitmap
     *
     * @return
     */
    public static Bitmap getBitmap(Context context, String filePath, int width, int height) {

        // Stays null for an empty path or a failed load, so callers must handle a null result.
        Bitmap pic = null;
        try {
            // get() blocks the calling thread until decoding finishes, and Glide's future rejects
            // get() on the main thread.
            if (!TextUtils.isEmpty(filePath)) {
                // The bitmap is decoded to fit the requested width and height.
                pic = GlideApp
                        .with(context)
                        .asBitmap()
                        .skipMemoryCache(true)
                        .load(filePath).submit(width, height)
                        .get();//按传入的宽高解码
            }
        } catch (ExecutionException e) {
            // Failures and interrupts are only printed, and the method then returns null.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return pic;
    }

    public static void loadImage(ImageView ivPicture, String url, int errorDrawable) {

        // GlideApp.with(view) ties the request's lifecycle to the view's host rather than to a
        // separate context.
        GlideApp.with(ivPicture)
                .load(url)
                .error(errorDrawable)
                .into(ivPicture);
    }

    /**
     * 从url中下载图片到本地
     *
     * @param context 上下文
     * @param url     图片url
     * @return 图片本地文件
     */
    public static File downloadImage(Context context, String url) throws IOException {
        // Blocks until the file is in Glide's cache and returns that file; failures and interrupts
        // are rethrown as IOException carrying only the cause's message.
        try {
            //使用Glide的downloadImage只能在子线程使用！
            return GlideApp.with(context)
                    .asFile()
                    .load(url)
                    .submit()
                    .get();
        } catch (ExecutionException e) {
            throw new IOException(e.getMessage());
        } catch (InterruptedException e) {
            throw new IOException(e.getMessage());
        }
    }

    public static void loadImage(Context context, ImageView ivPicture, String url, int errorDrawable) {
        GlideApp.with(context)
                .load(url)
                .error(errorDrawable)
                .into(ivPicture);
    }

    public static void loadImage(Context context, ImageView ivPicture, String url, int placeholderDrawable, int errorDrawable) {
        // The placeholder shows while loading, and the error drawable replaces it if the load
        // fails.
        GlideApp.with(context)
                .load(url)
                .error(errorDrawable)
                .placeholder(placeholderDrawable)
                .into(ivPicture);
    }

}
