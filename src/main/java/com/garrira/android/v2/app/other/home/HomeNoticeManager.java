/*
 * Shows one dismissible notice at a time in an overlay added to a FrameLayout, choosing from
 * notice groups keyed by group id. putNotices builds a group from a HomeNoticeDataModel. show
 * inflates the overlay once and binds the first item of the group not yet shown. Closing, tapping
 * the action button or following the inline link marks that item shown and binds the next one.
 * When a group has nothing left it falls back once to another group, and when nothing can be bound
 * the overlay is removed; groups, items and the view holder all live in one shared instance.
 */
package com.garrira.android.v2.app.other.home;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.R;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.other.HomeNoticeDataModel;
import com.garrira.android.v2.app.api.entity.other.HomeNoticeDataModel.HomeNoticeEntity;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeNoticeManager {

    private static final HomeNoticeManager instance = new HomeNoticeManager();

    public boolean enabled = true;

    /**
     * Groups keyed by id. getGroup and isGroupEnabled look up an empty id as "NO_USER_RELATED".
     */
    private HashMap<String, NoticeGroup> groupMap;
    private NoticeViewHolder holder;
    private NoticeClickListener clickListener;
    /**
     * Keyed by notice id across all groups, so a notice already added under one group is skipped
     * when another group is built.
     */
    private HashMap<String, NoticeItem> itemMap;
    private HashMap<String, Boolean> shownMap;
    /**
     * Set once showForUser has a holder; hide removes the overlay view only while this is true.
     */
    private boolean attached;

    public HomeNoticeManager() {
        groupMap = new HashMap<>();
        clickListener = new NoticeClickListener();
        itemMap = new HashMap<>();
        shownMap = new HashMap<>();
    }

    public static HomeNoticeManager getInstance() {
        return instance;
    }

    public boolean isGroupEnabled(String groupId) {
        if (StringUtils.isEmpty(groupId)) {
            groupId = "NO_USER_RELATED";
        }
        return (groupMap.get(groupId) != null && groupMap.get(groupId).enabled);
    }

    public void show(String groupId, FrameLayout userKey) {
        if (userKey == null) {
            return;
        }
        createAndShow(groupId, userKey);
    }

    private void createAndShow(String groupId, final FrameLayout userKey) {
        if (userKey == null) {
            return;
        }

        // The overlay is inflated and added only when there is no holder. Repeated show calls
        // reuse the existing view without adding it again; after hide clears the holder, the next
        // show inflates a fresh one.
        if (holder == null) {
            holder = new NoticeViewHolder();
            holder.root = LayoutInflater.from(userKey.getContext()).inflate(R.layout.home_notice_root, null);
            holder.icon = (SimpleDraweeView) holder.root.findViewById(R.id.home_notice_iv);
            holder.closeText = (TextView) holder.root.findViewById(R.id.home_notice_close_tv);
            holder.closeText.setTypeface(GlobalApp.iconFont);
            holder.titleText = (TextView) holder.root.findViewById(R.id.home_notice_title_tv);
            holder.contentText = (TextView) holder.root.findViewById(R.id.home_notice_content_tv);
            // A transparent highlight hides the press background, and LinkMovementMethod makes the
            // ClickableSpan in the content respond to taps.
            holder.contentText.setHighlightColor(Color.TRANSPARENT);
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            // Long content is capped at half the screen height.
            holder.contentText.setMaxHeight(DensityUtil.getScreenHeight() / 2);
            holder.actionButton = (Button) holder.root.findViewById(R.id.home_notice_btn);


            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            userKey.addView(holder.root, params);


        }

        showForUser(groupId, userKey);
    }

    private void showForUser(String groupId, final FrameLayout userKey) {
        if (holder == null || holder.root == null) {
            return;
        }
        attached = true;

        boolean bind = bindFirstAvailable(groupId, userKey, getGroup(groupId));
        if (!bind) {
            String next = null;
            // This is the one fallback step when the requested group has no unshown item.
            // "NO_USER_RELATED" falls back to the group of GlobalApp.user.getUserId() when
            // GlobalApp.user.isLoggedIn() is true and getUserId() is non-empty. Any other group falls back to
            // "NO_USER_RELATED".
            if (TextUtils.equals(groupId, "NO_USER_RELATED") && GlobalApp.user.isLoggedIn() && StringUtils.isNotEmpty(GlobalApp.user.getUserId())) {
                next = GlobalApp.user.getUserId();
            } else if (!TextUtils.equals(groupId, "NO_USER_RELATED")) {
                next = "NO_USER_RELATED";
            }

            // Example: a user group "u1" with every item shown falls back to "NO_USER_RELATED" and
            // binds its first unshown item under that id, so later dismissals continue from that
            // group.
            if (!TextUtils.equals(next, groupId)) {
                bind = bindFirstAvailable(next, userKey, getGroup(next));
            }
        }

        // Nothing bound in either group removes the overlay and drops the holder.
        if (!bind) {
            hide(userKey);
        }
    }

    private NoticeGroup getGroup(String groupId) {
        String id = StringUtils.isEmpty(groupId) ? "NO_USER_RELATED" : groupId;
        NoticeGroup group = groupMap.get(id);
        return group;
    }

    /**
     * Binds the first unshown item in list order and returns true; a null group or item list
     * returns false.
     */
    private boolean bindFirstAvailable(String groupId, final FrameLayout userKey, NoticeGroup group) {

        if (group == null || group.items == null) {
            return false;
        }

        for (final NoticeItem item : group.items) {
            if (!item.shown) {
                bindItem(groupId, item, userKey);
                return true;
            }
        }
        return false;
    }

    /**
     * The holder is cleared even when no view was removed, so the next show builds a new overlay.
     */
    public void hide(FrameLayout userKey) {
        if (userKey != null && holder != null && holder.root != null && attached) {
            userKey.removeView(holder.root);
        }
        holder = null;
        attached = false;
    }

    /**
     * bind data
     */
    private void bindItem(final String groupId, final NoticeItem item, final FrameLayout userKey) {
        if (item.notice == null) {
            return;
        }
        if (item.notice.title != null) {
            holder.titleText.setText(item.notice.title);
        }
        // A null picUrl is replaced by "" on the notice itself, so the check below always passes
        // and the image call always receives a string.
        if (item.notice.picUrl == null) {
            item.notice.picUrl = "";
        }
        if (item.notice.picUrl != null) {
            com.facebook.drawee.generic.RoundingParams roundingParams = new com.facebook.drawee.generic.RoundingParams();
            int radius = DensityUtil.dip2px(4.0F);
            // Only the two top corners are rounded, by 4 dp.
            roundingParams.setCornersRadii(radius, radius, 0.0F, 0.0F);
            ImageDisplayer.with(holder.icon)
                    .holderImage(R.drawable.home_notice_header)
                    .round(roundingParams)
                    .display(item.notice.picUrl);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (StringUtils.isNotEmpty(item.notice.content)) {
            builder.append(item.notice.content);

            // The link is appended only when content, redirectTitle and redirectUrl are all
            // non-empty, and the span covers just the appended title. Example: content "Sale ends"
            // (9 chars) plus title "Details" gives a span from 9 to 16.
            if (StringUtils.isNotEmpty(item.notice.redirectTitle) && StringUtils.isNotEmpty(item.notice.redirectUrl)) {
                int start = builder.length();
                builder.append(item.notice.redirectTitle);

                ClickableSpan span = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        // Dismissing first marks the item shown and binds the next one (or hides
                        // the overlay) before navigating away.
                        dismissItem(item, groupId, userKey);
                        JumpRouter.jump(ViewUtils.getActivity(userKey), item.notice.redirectUrl);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(userKey.getResources().getColor(R.color.color_55ACEE));
                    }
                };
                builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        holder.contentText.setText(builder);

        // One shared listener is rebound on every bind, so the close text and the button always
        // act on the item currently shown.
        clickListener.bind(groupId, item, userKey);

        holder.closeText.setOnClickListener(clickListener);

        holder.actionButton.setOnClickListener(clickListener);
        // The button is disabled for 1000 ms after each bind. The runnable checks the holder
        // because hide may have cleared it in the meantime.
        holder.actionButton.setEnabled(false);
        holder.actionButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (holder != null && holder.actionButton != null) {
                    holder.actionButton.setEnabled(true);
                }
            }
        }, 1000);
    }

    public void putNotices(String groupId, HomeNoticeDataModel model) {
        if (model == null) {
            return;
        }

        // An existing enabled group is kept as it is, so later calls for the same id add no
        // notices; a group is built only when it is missing or disabled.
        NoticeGroup group = getGroup(groupId);
        if ((group == null) || !group.enabled) {
            group = new NoticeGroup();
            group.enabled = true;
            group.items = new ArrayList<>();

            if (model.configList != null) {
                for (HomeNoticeEntity notice : model.configList) {
                    // Ids seen before in any group are skipped, so each notice belongs to at most
                    // one group.
                    if (!itemMap.containsKey(notice.id)) {
                        NoticeItem item = new NoticeItem();
                        item.shown = false;
                        item.notice = notice;

                        group.items.add(item);
                        itemMap.put(notice.id, item);
                    }
                }
            }

            groupMap.put(groupId, group);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAttached() {
        return attached;
    }

    public static class NoticeViewHolder {
        public View root;
        public SimpleDraweeView icon;
        public TextView closeText;
        public TextView titleText;
        public TextView contentText;
        public Button actionButton;
    }

    public static class NoticeItem {
        public boolean shown;
        public HomeNoticeEntity notice;
    }

    public static class NoticeGroup {
        public boolean enabled;
        public ArrayList<NoticeItem> items;
    }

    /**
     * Holds the group, item and container of the notice currently bound; bind overwrites all
     * three.
     */
    public class NoticeClickListener implements View.OnClickListener {
        public String groupId;
        public NoticeItem item;
        public FrameLayout userKey;


        @Override
        public void onClick(View v) {
            dismissItem(item, groupId, userKey);
        }

        public void bind(String groupId, NoticeItem item, FrameLayout userKey) {
            this.groupId = groupId;
            this.item = item;
            this.userKey = userKey;
        }
    }

    /**
     * Shown state is kept in memory only. Rebinding the same group moves to its next unshown item,
     * or falls back or hides when none is left.
     */
    private void dismissItem(NoticeItem item, String groupId, FrameLayout userKey) {
        if (item == null) {
            return;
        }

        item.shown = true;
        showForUser(groupId, userKey);
    }

    public HashMap<String, Boolean> getShownMap() {
        return shownMap;
    }

}
