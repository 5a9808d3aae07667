/*
 * Builds a four-column grid whose items are the Platform objects for the names
 * ShareUtil.getPlatforms returns, less the hidden ones and any ShareSDK does not know, followed by
 * the customer logos. Each setter that changes the item set calls reload, which rebuilds the list
 * and notifies the adapter. The listener and dialog are read only at click time, so they can be
 * set after the grid is filled. Each item is drawn as a label under an icon: a coloured circle for
 * a platform, the logo bitmap for a customer entry.
 */
package cn.sharesdk.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.customize.ShareUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garrira.android.component.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The share grid: the platforms ShareUtil registered, less the hidden ones, then the customer
 * logos. A click hands the item (a Platform or a CustomerLogo) and the grid's dialog to the
 * listener.
 */
public class PlatformGridView extends GridView {

    /** Told which grid item was picked. */
    public interface OnShareClickListener {
        /**
         * logo is a Platform or a CustomerLogo; dialog is whatever setDialog last stored and may
         * be null.
         */
        void onShareClick(Object logo, Dialog dialog);
    }

    /**
     * Kept in display order; the adapter and the click handler both index into it by position, so
     * it changes only inside reload.
     */
    private final List<Object> items = new ArrayList<Object>();
    /**
     * Only the keys matter: a platform whose name is a key is left out of the grid.
     */
    private HashMap<String, String> hiddenPlatforms = new HashMap<String, String>();
    private ArrayList<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();
    private OnShareClickListener listener;
    private Dialog dialog;

    public PlatformGridView(Context context) {
        this(context, null);
    }

    public PlatformGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
        setAdapter(new Adapter());
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onShareClick(items.get(position), dialog);
                }
            }
        });
        // The first load uses ShareUtil's platform set as it stands at construction, with no
        // hidden platforms or logos yet.
        reload();
    }

    public void setHiddenPlatforms(HashMap<String, String> hiddenPlatforms) {
        // null resets to an empty map, which shows every registered platform.
        this.hiddenPlatforms = hiddenPlatforms == null ? new HashMap<String, String>() : hiddenPlatforms;
        reload();
    }

    public void setCustomerLogos(ArrayList<CustomerLogo> customerLogos) {
        this.customerLogos = customerLogos == null ? new ArrayList<CustomerLogo>() : customerLogos;
        reload();
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    private void reload() {
        items.clear();
        // getPlatforms returns a copy, so re-registration from another thread cannot disturb this
        // loop. Example: with the five share names and Wechat hidden, four platforms are added,
        // then two logos make six items.
        for (String name : ShareUtil.getPlatforms()) {
            Platform platform = ShareSDK.getPlatform(name);
            if (platform != null && !hiddenPlatforms.containsKey(name)) {
                items.add(platform);
            }
        }
        items.addAll(customerLogos);
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /**
     * Any other name is used as its own label.
     */
    private static String labelOf(String name) {
        if (Wechat.NAME.equals(name)) return "微信好友";
        if (WechatMoments.NAME.equals(name)) return "微信朋友圈";
        if (SinaWeibo.NAME.equals(name)) return "新浪微博";
        if (QQ.NAME.equals(name)) return "QQ好友";
        if (QZone.NAME.equals(name)) return "QQ空间";
        if (Email.NAME.equals(name)) return "邮件";
        return name;
    }

    private static int colorOf(String name) {
        if (Wechat.NAME.equals(name)) return R.color.share_platform_wechat;
        if (WechatMoments.NAME.equals(name)) return R.color.share_platform_wechat_moments;
        if (SinaWeibo.NAME.equals(name)) return R.color.share_platform_weibo;
        if (QQ.NAME.equals(name)) return R.color.share_platform_qq;
        if (QZone.NAME.equals(name)) return R.color.share_platform_qzone;
        // Any name other than the five above, Email included, gets the email colour.
        return R.color.share_platform_email;
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the TextView the grid passes back when there is one, otherwise makes a new
            // one.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            // The icon side is 48 dp in pixels; at density 2.0 that is 96 px, with 24 px of
            // padding above and below.
            int size = (int) (48 * getResources().getDisplayMetrics().density);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setPadding(0, size / 4, 0, size / 4);
            Object item = items.get(position);
            if (item instanceof Platform) {
                String name = ((Platform) item).getName();
                GradientDrawable icon = new GradientDrawable();
                icon.setShape(GradientDrawable.OVAL);
                icon.setColor(getResources().getColor(colorOf(name)));
                icon.setSize(size, size);
                view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                view.setText(labelOf(name));
            } else {
                CustomerLogo logo = (CustomerLogo) item;
                // A logo without a bitmap shows only its label; setting the drawable each time
                // also clears a platform icon left on a recycled view.
                view.setCompoundDrawablesWithIntrinsicBounds(null,
                        logo.logo == null ? null : new BitmapDrawable(getResources(), logo.logo), null, null);
                view.setText(logo.label);
            }
            return view;
        }
    }
}
