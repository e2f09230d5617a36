/*
 * Every load starts in request, which passes null instead of an empty url, so Glide takes the
 * fallback path. User icons and corner images go through rounded and default to the theme icon.
 * The plain image loads set no default picture.
 */
package com.tencent.qcloud.tuikit.timcommon.component.impl;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuikit.timcommon.R;

/**
 * Image loading through Glide. A null or empty url shows the default picture at once: the given
 * one, or the theme's default user icon (attribute core_default_user_icon).
 */
public class GlideEngine {

    public static void loadUserIcon(ImageView iv, String url, int radius) {
        loadUserIcon(iv, url, defaultUserIcon(iv), radius);
    }

    public static void loadUserIcon(ImageView iv, String url, int defaultResId, int radius) {
        // One resource serves as placeholder, error and fallback, so loading, failure and a
        // missing url all show it.
        rounded(request(iv, url), radius).placeholder(defaultResId).error(defaultResId).fallback(defaultResId).into(iv);
    }

    public static void loadImage(ImageView iv, String url) {
        request(iv, url).into(iv);
    }

    public static void loadImageWithSize(ImageView iv, String pathOrUrl, int size) {
        // override decodes at size by size pixels and centerCrop fills that square; size 200, for
        // example, gives a 200x200 crop.
        request(iv, pathOrUrl).override(size, size).centerCrop().into(iv);
    }

    public static void loadImageWithSize(ImageView iv, String url, int size, int placeholderResId) {
        request(iv, url).override(size, size).centerCrop().placeholder(placeholderResId)
                .error(placeholderResId).fallback(placeholderResId).into(iv);
    }

    /** Cancels a pending load and empties the view. */
    public static void clear(ImageView iv) {
        Glide.with(iv).clear(iv);
    }

    /** Rounded image with no placeholder while loading; listener may be null. */
    public static void loadCornerImageWithoutPlaceHolder(ImageView iv, String url, RequestListener<Drawable> listener, int radius) {
        int def = defaultUserIcon(iv);
        // No placeholder is set for loading; only a failed load or a missing url switch to the
        // default icon.
        rounded(request(iv, url), radius).fallback(def).error(def).listener(listener).into(iv);
    }

    private static RequestBuilder<Drawable> request(ImageView iv, String url) {
        return Glide.with(iv).load(TextUtils.isEmpty(url) ? null : url);
    }

    @SuppressWarnings("unchecked")
    private static RequestBuilder<Drawable> rounded(RequestBuilder<Drawable> builder, int radius) {
        // A radius above zero centre-crops and then rounds the corners by radius pixels; zero or a
        // negative radius gives a plain centre crop with square corners.
        return radius > 0 ? builder.transform(new CenterCrop(), new RoundedCorners(radius)) : builder.centerCrop();
    }

    private static int defaultUserIcon(ImageView iv) {
        return TUIThemeManager.getAttrResId(iv.getContext(), R.attr.core_default_user_icon);
    }
}
