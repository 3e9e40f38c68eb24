/*
 * Implements the picture library's image loading with Glide. Plain, GIF, grid and folder
 * thumbnails go straight into an ImageView. The preview overloads decode a bitmap and route it
 * either to the ImageView or, for long images, to a zoomable SubsamplingScaleImageView. One lazily
 * created instance is shared, and a single static RequestOptions supplies the placeholder for the
 * thumbnail loads. The callback variant reports when loading starts and ends, so the caller can
 * show or hide its progress indicator.
 */
package com.lorvelia.core.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.lorvelia.core.R;
import com.lorvelia.libbase.GlideApp;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class GlideEngine implements ImageEngine {

    /**
     * Volatile so the double-checked locking in createGlideEngine never hands out a partly
     * constructed object.
     */
    private static volatile GlideEngine instance;

    /**
     * Used by loadFolderImage and loadGridImage only; the other loads show no placeholder.
     */
    private static RequestOptions options = new RequestOptions().placeholder(R.drawable.picture_image_placeholder);

    private GlideEngine() {}

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        GlideApp.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView imageView2, OnImageCompleteCallback source) {
        // The target is tied to imageView, but setResource decides which of the two views actually
        // shows the bitmap.
        GlideApp.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                // source is optional; each notification is skipped when it is null.
                if (source != null) {
                    source.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (source != null) {
                    source.onHideLoading();
                }
            }

            @Override
            protected void setResource(Bitmap resource) {
                // The indicator is hidden before the bitmap is placed, so success here and failure
                // in onLoadFailed both end it.
                if (source != null) {
                    source.onHideLoading();
                }
                if (resource != null) {
                    // Exactly one of the two views is visible afterwards: the subsampling view for
                    // bitmaps MediaUtils judges long, the plain ImageView otherwise.
                    boolean eqLongImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    imageView2.setVisibility(eqLongImage ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(eqLongImage ? View.GONE : View.VISIBLE);
                    if (eqLongImage) {
                        // 加载长图
                        imageView2.setQuickScaleEnabled(true);
                        imageView2.setZoomEnabled(true);
                        imageView2.setPanEnabled(true);
                        // Double-tap zoom is animated over 100 ms and focuses on the center, and
                        // the smallest scale fills the view with a center crop.
                        imageView2.setDoubleTapZoomDuration(100);
                        imageView2.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                        imageView2.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                        imageView2.setImage(ImageSource.bitmap(resource), new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                    } else {
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });

    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView imageView2) {
        // Same routing as the callback overload, but with no loading indicator to notify.
        GlideApp.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                if (resource != null) {
                    boolean eqLongImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    imageView2.setVisibility(eqLongImage ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(eqLongImage ? View.GONE : View.VISIBLE);
                    if (eqLongImage) {
                        // 加载长图
                        imageView2.setQuickScaleEnabled(true);
                        imageView2.setZoomEnabled(true);
                        imageView2.setPanEnabled(true);
                        imageView2.setDoubleTapZoomDuration(100);
                        imageView2.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                        imageView2.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                        imageView2.setImage(ImageSource.bitmap(resource), new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                    } else {
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // override(180, 180) with sizeMultiplier(0.5f) makes Glide request a 90 x 90 bitmap,
        // center-cropped, with the shared placeholder shown while it loads.
        GlideApp.with(context).asBitmap().load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .apply(options)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Replacing setResource swaps the plain bitmap for a drawable with rounded
                        // corners; the radius of 8 is in pixels, so it does not scale with screen
                        // density.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    @Override
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        // asGif decodes the source as an animated GIF so its frames play in the view.
        GlideApp.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Grid cells get a 200 x 200 center crop with the shared placeholder.
        GlideApp.with(context).load(url)
                .override(200, 200)
                .centerCrop()
                .apply(options)
                .into(imageView);
    }
}
