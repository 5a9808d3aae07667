/*
 * A generic holder that wraps an inflated item view together with a lazily filled id-to-view cache
 * and a free-form data object. It offers setters for text, images, colors, sizes and margins, each
 * keyed by view id. Every setter goes through findView, which checks the cache, falls back to
 * findViewById and throws IllegalArgumentException when nothing matches. The image setters require
 * a SimpleDraweeView and load through ImageDisplayer with FIT_XY scaling and a placeholder.
 */
package com.garrira.android.stock.page.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.stock.R;

import java.util.HashMap;
import java.util.Map;

public class CommonViewHolder extends ViewHolderAdapter.ViewHolder {
    /**
     * A failed lookup stores null, and get then returns null again, so findViewById is retried on
     * each later call for that id. In effect, only views that were found stay cached.
     */
    private Map<Integer, View> viewCache = new HashMap<Integer, View>();
    private Object data;
    private Context context;

    public CommonViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public static CommonViewHolder create(Context context, int layoutId, ViewGroup parent) {
        // Inflated without attaching. The parent argument is not used, so the layout params on the
        // XML root are not applied.
        View itemView = LayoutInflater.from(context).inflate(layoutId, null);
        return new CommonViewHolder(itemView, context);
    }

    public void setText2(int id, String text) {
        TextView view = findView(id);
        // Null or empty text is shown as an empty string.
        view.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    public void setImageUrl(int id, String url) {
        setImage(id, url, R.drawable.defult_lu);
    }

    public void setImageResource(int id, int assetResId) {
        setImage(id, "res://" + context.getResources().getResourcePackageName(assetResId) + "/" + assetResId,
                R.drawable.defult_lu);
    }

    public void setImage(int id, String url, int defaultRes) {
        View view = findView(id);
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView imageView = (SimpleDraweeView) view;
            // An empty url shows the default resource directly. Otherwise the default serves as a
            // placeholder until the url loads.
            if (TextUtils.isEmpty(url)) {
                ImageDisplayer.with(imageView).scaleType(ScalingUtils.ScaleType.FIT_XY).display(defaultRes);
            } else {
                ImageDisplayer.with(imageView).scaleType(ScalingUtils.ScaleType.FIT_XY).holderImage(defaultRes).display(url);
            }
        } else {
            throw new IllegalArgumentException("can not parse " + view.getClass().getName() + " to SimpleDraweeView");
        }
    }

    public <T extends View> T findView(int id) {
        View v = findCachedView(id);
        if (v == null) {
            throw new IllegalArgumentException("did not found view matched the id " + id);
        }
        return (T) v;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findCachedView(int id) {
        View v = viewCache.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            viewCache.put(id, v);
        }
        return (T) v;
    }

    public void setBackgroundColor2(int id, int colorRes) {
        View view = findView(id);
        // The value goes straight to setBackgroundColor, so it must be a resolved color int, not a
        // resource id. setTextColor2 works the same way.
        view.setBackgroundColor(colorRes);
    }

    public void setTextColor2(int id, int colorRes) {
        TextView view = findView(id);
        view.setTextColor(colorRes);
    }

    public void setTextSizeByScreen(int id, int sizeSp720, int sizeSp480) {
        // Screens wider than 720 pixels use the first size. A 1080-pixel screen uses sizeSp720,
        // while a screen exactly 720 pixels wide uses sizeSp480.
        if (context.getResources().getDisplayMetrics().widthPixels > 720) {
            setTextSize2(id, sizeSp720);
        } else {
            setTextSize2(id, sizeSp480);
        }
    }

    public void setTextSize2(int id, int sizeSp) {
        TextView view = findView(id);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setBackgroundRes(int id, int res) {
        View view = findView(id);
        view.setBackgroundResource(res);
    }

    public void setHorizontalMargin(int id, int left, int right) {
        View view = findView(id);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Existing params must be MarginLayoutParams or the cast throws. When the view has no
        // params, a MATCH_PARENT by WRAP_CONTENT set is created before the margins are applied.
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.leftMargin = left;
        params.rightMargin = right;
        view.setLayoutParams(params);
    }
}
