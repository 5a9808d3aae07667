/*
 * Shows onboarding overlays (GuideView) anchored to views, one at a time or as a chain, and tracks
 * them in a singleton map from guide key to live view. Callers fill GuideParams through
 * GuideBuilder, then call show for one guide or showQueue for a list. A chain creates one view for
 * its first entry, moves that same view from key to key with rekey on each dismiss event, and
 * dismisses it after the last entry. Per-key shown flags live in UserDatabase or PrefsManagerV2,
 * chosen by a remember argument, and only setShown and markShown write them.
 */
package com.garrira.android.guide;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.ui.GuideView;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.user.db.UserDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideManager {
    private static GuideManager instance;
    private static final String TAG = GuideManager.class.getSimpleName();
    /**
     * At most one registered view per key: show ignores a key that is still here, and dismiss or
     * remove frees it.
     */
    private HashMap<String, GuideView> guides = new HashMap<>();

    private GuideManager() {
    }

    public static GuideManager getInstance() {
        if (instance == null) {
            instance = new GuideManager();
        }
        return instance;
    }

    /**
     * Creates a guide only if the key is neither marked shown in the store chosen by rememberShown
     * nor already registered. The display mode goes by priority: useRect, then a non-null
     * guideView target, then showCustomView. With none of these set, nothing is registered and the
     * key stays free.
     */
    public void show(final GuideParams params) {
        if (!validate(params)) {
            return;
        }

        boolean shown = isShown(params.key, params.rememberShown);
        boolean contain;
        if (guides == null) {
            guides = new HashMap<>();
        }
        contain = guides.get(params.key) != null;
        if (!shown && !contain) {
            final GuideView guide = new GuideView(params.activity, params);
            // Example: useRect true with a target also set takes this branch, and the target is
            // ignored.
            if (params.useRect) {
                guide.showAtRect(params.anchorView,
                        params.rectLeft, params.animDuration, params.marginBottom);
            } else if (params.guideView != null) {
                guide.showOnTarget(params.anchorView, params.guideView);
            } else if (params.showCustomView) {
                if (params.customView != null) {
                    guide.addView(params.customView);
                }
                guide.show();
            } else {
                return;
            }
            guides.put(params.key, guide);
        }
    }

    /**
     * A single entry gets a listener that dismisses it on an outside touch, or on any touch while
     * dismissOnTouch is true; this replaces any listener set through the builder. Two or more
     * entries are chained by showAt.
     */
    public void showQueue(final ArrayList<GuideParams> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (list.size() == 1) {
            final GuideParams params = list.get(0);
            params.dismissListener = new GuideView.InsideTouchListener() {
                @Override
                public void onDismiss(boolean outside) {
                    if (params.dismissOnTouch || outside)
                        dismiss(params.key);
                }
            };
            show(list.get(0));
        } else {
            showAt(list, 0);
        }
    }

    /**
     * Prepares entry index and moves on only from inside its dismiss listener, so entries appear
     * one after another. Example: keys [a, b, c], where b has skipIfShown and is already shown.
     * When a is dismissed, showAt(1) removes b from the caller's list, retries index 1 and moves
     * the view from a to c; dismissing c ends the chain.
     */
    private void showAt(final ArrayList<GuideParams> list, final int index) {
        try {
            // An index past the end, for example after every remaining entry was skipped, ends the
            // chain and dismisses the guide left by the previous entry.
            if (list.size() >= index + 1) {
                final GuideParams params = list.get(index);
                if (params.skipIfShown && GuideManager.getInstance().
                        isShown(params.key, params.rememberShown)) {
                    // Removal shifts the next entry into this index, so the retry keeps the same
                    // index.
                    list.remove(params);
                    showAt(list, index);
                } else {
                    params.dismissListener = new GuideView.InsideTouchListener() {
                        @Override
                        public void onDismiss(boolean outside) {
                            if (params.dismissOnTouch || outside) {
                                // Compares with the list size at dismiss time, which skipping may
                                // have reduced.
                                if (index + 1 == list.size()) {
                                    dismiss(params.key);
                                } else {
                                    showAt(list, index + 1);
                                }
                            }
                        }
                    };
                    // Only the first entry creates a view; each later entry takes over the view
                    // registered under the previous entry's key.
                    if (index == 0) {
                        show(params);
                    } else {
                        rekey(params, list.get(index - 1).key);
                    }
                }
            } else if (index > 0) {
                dismiss(list.get(index - 1).key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only params, activity, anchorView and key for null; a failure is logged and returns
     * false.
     */
    private boolean validate(GuideParams builder) {
        boolean valid = true;
        if (builder == null ||
                builder.activity == null ||
                builder.anchorView == null ||
                builder.key == null) {
            Logger.e(TAG, "invalid FreshGuideBuilderHolder!");
            valid = false;
        }
        return valid;
    }

    /**
     * Moves the view registered under oldKey to params.key and reconfigures it. This needs valid
     * params and an old view that is not GONE; otherwise the old guide is dismissed, which ends a
     * chain. An existing entry under params.key is overwritten.
     */
    public void rekey(GuideParams params, String oldKey) {
        if (validate(params) && isShowing(oldKey)) {
            GuideView guide = guides.get(oldKey);
            guides.remove(oldKey);
            guides.put(params.key, guide);
            guide.showWithConfig(params);
        } else {
            dismiss(oldKey);
        }
    }

    /**
     * Calls dismissByTag on the registered view, then drops the entry; an empty or unknown key
     * does nothing.
     */
    public void dismiss(String key) {
        if (guides != null && !guides.isEmpty()
                && StringUtils.isNotEmpty(key)
                && guides.get(key) != null) {
            guides.get(key).dismissByTag(key);
            remove(key);
        }
    }

    /**
     * Drops only the map entry and calls nothing on the view; show may then register a new guide
     * under the same key.
     */
    public void remove(String key) {
        if (guides != null && StringUtils.isNotEmpty(key) && guides.containsKey(key)) {
            guides.remove(key);
        }
    }

    /**
     * Any visibility other than GONE counts, so an INVISIBLE registered guide is still showing.
     */
    public boolean isShowing(String key) {
        return guides != null && !guides.isEmpty()
                && StringUtils.isNotEmpty(key)
                && guides.get(key) != null
                && guides.get(key).getVisibility() != View.GONE;
    }

    public boolean hasShown(String key) {
        return isShown(key, false);
    }

    // An empty key counts as already shown.
    public boolean isShown(String key, boolean remember) {
        boolean has = true;
        if (!StringUtils.isEmpty(key)) {
            if (remember) {
                has = StringUtils.isNotEmpty(UserDatabase.getInstance().
                        getValue(key, "fresh_guide"));
            } else {
                has = PrefsManagerV2.getInstance().getBoolean(key);
            }
        }
        return has;
    }

    public void markShown(String key) {
        setShown(key, false);
    }

    public void setShown(String key, boolean remember) {
        if (!StringUtils.isEmpty(key)) {
            if (remember) {
                UserDatabase.getInstance().put(key, "fresh_guide", "true");
            } else {
                PrefsManagerV2.getInstance().setBoolean(key, true);
            }
        }
    }

    /**
     * Reverses setShown for the same remember value: the UserDatabase entry is removed, while the
     * preference is set to false rather than removed.
     */
    public void clearShown(String key, boolean remember) {
        if (!StringUtils.isEmpty(key)) {
            if (remember) {
                UserDatabase.getInstance().remove(key, "fresh_guide");
            } else {
                PrefsManagerV2.getInstance().setBoolean(key, false);
            }
        }
    }

    /**
     * Settings read by show, showAt, rekey and GuideView; the package-private constructor leaves
     * GuideBuilder as the way to get one from outside the package.
     */
    public static class GuideParams {
        GuideParams() {
            // animDuration starts as the screen width from AppStateCache; setAnimDuration replaces
            // it.
            animDuration = AppStateCache.getInstance().getScreenWidth();
        }

        public Activity activity;
        public View anchorView;
        public int anchorPosition;
        public View guideView;
        public Fragment fragment;
        public GuideView.HighlightShape shape = GuideView.HighlightShape.RECT;
        public GuideView.TipPosition tipPosition = GuideView.TipPosition.BELOW;
        /** Horizontal gravity of the guide image; Gravity.CENTER_HORIZONTAL centres it on screen. */
        public int gravity;
        public int offsetX;
        public int offsetY;
        public int marginX;
        public int marginY;
        public int radius;
        /**
         * hasRadius and hasMargin are set by their setters, so a value of 0 can be told apart from
         * unset.
         */
        public boolean hasRadius;
        public boolean hasMargin;
        public int margin;
        /**
         * The listeners built by showQueue and showAt read only dismissOnTouch and the outside
         * argument, not dismissOnOutside.
         */
        public boolean dismissOnTouch = true;
        public boolean dismissOnOutside = true;
        public GuideView.GuideCallback callback;
        public Margins padding;
        public boolean showCustomView;
        public View customView;
        public int screenWidth;
        public GuideView.InsideTouchListener dismissListener;
        public String key;
        /**
         * Read only by showAt; show itself skips any already-shown key whatever this says.
         */
        public boolean skipIfShown;
        public boolean rememberShown;
        public boolean useRect;
        public int rectLeft;
        public int rectTop;
        public ImageView.ScaleType scaleType;
        public int marginBottom;
        public int animDuration;
    }

    /**
     * build returns the same GuideParams it filled, not a copy, so setters called after build
     * still change it.
     */
    public static class GuideBuilder {
        GuideParams params = new GuideParams();

        public GuideBuilder(Activity activity, View anchor, String key,
                            int anchorPosition) {
            params.activity = activity;
            params.anchorView = anchor;
            params.key = key;
            params.anchorPosition = anchorPosition;
        }

        public GuideBuilder setRadius(int radius) {
            params.radius = radius;
            params.hasRadius = true;
            return this;
        }

        public GuideBuilder setMargin(int margin) {
            params.margin = margin;
            params.hasMargin = true;
            return this;
        }

        public GuideBuilder setTarget(View target) {
            params.guideView = target;
            return this;
        }

        public GuideBuilder setShape(GuideView.HighlightShape shape) {
            params.shape = shape;
            return this;
        }

        public GuideBuilder setOffsetY(int offsetY) {
            params.offsetY = offsetY;
            return this;
        }

        /**
         * Writes marginX and marginY, not offsetX and offsetY.
         */
        public GuideBuilder setOffset(int marginX, int marginY) {
            params.marginX = marginX;
            params.marginY = marginY;
            return this;
        }

        /**
         * Sets tipPosition; no setter here writes the gravity field.
         */
        public GuideBuilder setGravity(GuideView.TipPosition gravity) {
            params.tipPosition = gravity;
            return this;
        }

        public GuideBuilder setOffsetX(int offsetX) {
            params.offsetX = offsetX;
            return this;
        }

        public GuideBuilder setDismissOnTouch(boolean dismissOnTouch) {
            params.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public GuideBuilder setDismissOnOutside(boolean dismissOnOutside) {
            params.dismissOnOutside = dismissOnOutside;
            return this;
        }

        public GuideBuilder setCallback(GuideView.GuideCallback callback) {
            params.callback = callback;
            return this;
        }

        public GuideBuilder setPadding(Margins padding) {
            params.padding = padding;
            return this;
        }

        public GuideBuilder setDismissListener(
                GuideView.InsideTouchListener dismissListener) {
            params.dismissListener = dismissListener;
            return this;
        }

        public GuideBuilder setShowCustomView(boolean show) {
            params.showCustomView = show;
            return this;
        }

        public GuideBuilder setCustomView(View customView) {
            params.customView = customView;
            return this;
        }

        public GuideBuilder setFragment(Fragment fragment) {
            params.fragment = fragment;
            return this;
        }

        public GuideBuilder setUseRect(boolean isUseRect) {
            params.useRect = isUseRect;
            return this;
        }

        public GuideBuilder setRectLeft(int left) {
            params.rectLeft = left;
            return this;
        }

        public GuideBuilder setScaleType(ImageView.ScaleType scaleType) {
            params.scaleType = scaleType;
            return this;
        }

        /**
         * Writes marginBottom, which showAtRect receives.
         */
        public GuideBuilder setMarginY(int marginY) {
            params.marginBottom = marginY;
            return this;
        }

        public GuideBuilder setAnimDuration(int duration) {
            params.animDuration = duration;
            return this;
        }

        public GuideParams build() {
            return params;
        }

    }

    public static class Margins {
        public float left = 0;
        public float top = 0;
        public float right = 0;
        public float bottom = 0;

        public Margins(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
