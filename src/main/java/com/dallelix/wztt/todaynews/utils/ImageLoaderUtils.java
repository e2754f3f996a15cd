package com.dallelix.wztt.todaynews.utils;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Loads pictures into image views with Glide, a grey block standing in until (or unless) it comes.
 */
public class ImageLoaderUtils {

    private static final int PLACEHOLDER = 0xFFE5E5E5;

    public static void displayImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(new ColorDrawable(PLACEHOLDER))
                .error(new ColorDrawable(PLACEHOLDER))
                .into(imageView);
    }

    /**
     * Avatars go into CircleImageView, which cannot draw Glide's cross-fade, so it is left out. A new
     * avatar keeps its url, so it is not cached.
     */
    public static void displayAvatar(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(new ColorDrawable(PLACEHOLDER))
                .error(new ColorDrawable(PLACEHOLDER))
                .dontAnimate()
                .into(imageView);
    }
}
