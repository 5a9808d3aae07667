package cn.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** An extra entry of the share grid besides the platforms: its icon, label and click handler. */
public class CustomerLogo {

    public Bitmap logo;
    public String label;
    public View.OnClickListener listener;
}
