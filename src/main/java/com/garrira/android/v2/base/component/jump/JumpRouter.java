/*
 * Offers two kinds of entry. The static URL methods hand a URL to the common router and ask
 * JumpManager to run it. The builder entries return a JumpBuilder that collects extras, flags, a
 * target fragment, tag, back model, theme and animations for its terminals. start(cls, flags) is
 * the hub: an Activity class goes through startHost, which writes the target and options into the
 * extras and calls jump(Intent, int), and a Fragment class goes through showFragment. That method
 * shows the fragment on the current GarriraBaseActivityV2 or starts a host activity for it.
 * toFragment posts its show to the main thread, and every terminal first cancels that post;
 * builder state is never reset, so a reused builder keeps earlier values.
 */
package com.garrira.android.v2.base.component.jump;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.activity.FragmentOption;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;

/**
 * Opens pages. A URL ("garrira://target?..." or http) goes to the URL router and is opened on the
 * top activity. A builder from with/from/of carries extras, flags and a target fragment: an
 * Activity class given to a terminal is started with the extras (and the target fragment's name
 * under "fragment_instace" for the host to show); a Fragment class is shown over the page of the
 * current host, or in a new CommonActivity when the caller is no host.
 */
public class JumpRouter {

    /**
     * With no fragment, results of a started activity come back to the activity found from the
     * context.
     */
    public static Builder with(Context context) {
        return new Builder(context, null);
    }

    /**
     * Results come back to this fragment; when it is detached, getActivity() gives null and the
     * builder has no context.
     */
    public static Builder with(Fragment fragment) {
        return new Builder(fragment.getActivity(), fragment);
    }

    /**
     * Same builder as with; every static builder entry below leads to one of the two with methods.
     */
    public static Builder from(Context context) {
        return with(context);
    }

    public static Builder from(Fragment fragment) {
        return with(fragment);
    }

    public static Builder of(Context context) {
        return with(context);
    }

    public static Builder of(Fragment fragment) {
        return with(fragment);
    }

    public static Builder fromActivity(Context context) {
        return with(context);
    }

    public static Builder fromFragment(Fragment fragment) {
        return with(fragment);
    }

    public static Builder withActivity(Context context) {
        return with(context);
    }

    public static Builder forActivity(Context context) {
        return with(context);
    }

    public static Builder route(Context context) {
        return with(context);
    }

    public static Builder withFragment(Fragment fragment) {
        return with(fragment);
    }

    /**
     * Hands the URL to the URL router as an inner jump and runs it on the top activity.
     */
    public static void open(Context context, String url) {
        // The context is not used: the URL goes to the common router as an inner jump, and
        // tryJumpDefault is then asked to run it.
        com.garrira.android.common.jump.JumpRouter.getInstance().jump(url, JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
    }

    /**
     * Every static URL entry below only calls open.
     */
    public static void jump(Context context, String url) {
        open(context, url);
    }

    public static void openUrl(Context context, String url) {
        open(context, url);
    }

    public static void route(Context context, String url) {
        open(context, url);
    }

    public static void openSchema(Context context, String url) {
        open(context, url);
    }

    public static void openScheme(Context context, String url) {
        open(context, url);
    }

    public static void openUri(Context context, String url) {
        open(context, url);
    }

    public static void openLink(Context context, String url) {
        open(context, url);
    }

    public static void jumpBySchema(Context context, String url) {
        open(context, url);
    }

    public static void navigate(Context context, String url) {
        open(context, url);
    }

    public static void jumpTo(Context context, String url) {
        open(context, url);
    }

    public static void dispatch(Context context, String url) {
        open(context, url);
    }

    /** The builder that the entries hand out. */
    public static class Builder extends JumpBuilder {
        Builder(Context context, Fragment from) {
            super(context, from);
        }
    }

    public static class JumpBuilder {
        /**
         * Shared by all builders; it runs the deferred show of toFragment after the caller's
         * current main-thread task ends.
         */
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final Context context;
        private final Fragment from;
        /**
         * Collects every extra, which is copied into fragment arguments and put into started
         * intents; it is never cleared, so later terminals on the same builder carry earlier
         * values.
         */
        private Bundle extras = new Bundle();
        /**
         * The class to show, or to name to a new host; targetFragment, when set, is an instance
         * shown as it is.
         */
        private Class<? extends Fragment> target;
        private Fragment targetFragment;
        /** The fragment the last show put in this activity's own container, for showFragment(Class) to hand back. */
        private Fragment shown;
        private String tag;
        private int flags;
        /**
         * -1 means no result; the platform treats a negative request code in
         * startActivityForResult like startActivity.
         */
        private int requestCode = -1;
        /**
         * Holds enter, exit, popEnter and popExit; an activity start uses the first two, a
         * fragment show all four.
         */
        private int[] animations;
        private BackModel backModel;
        private int theme;
        private int mode;
        private Class<? extends Activity> hostClass;
        /**
         * 0 means no container, and showFragment(Class) then falls back to start.
         */
        private int containerId;
        /**
         * The home tab for start(); NOT_CHANGE unless navi is called.
         */
        private NaviTab naviTab = NaviTab.NOT_CHANGE;
        private String url;
        /** A fragment target given by to/toFragment alone opens once the caller is done. */
        private Runnable pendingOpen;

        JumpBuilder(Context context, Fragment from) {
            this.context = context;
            this.from = from;
        }

        // ---- extras

        public JumpBuilder withBundle(Bundle bundle) {
            // Null is ignored, and a key already present is overwritten by the new bundle's value.
            if (bundle != null) {
                extras.putAll(bundle);
            }
            return this;
        }

        public JumpBuilder add(Bundle bundle) {
            return withArguments(bundle);
        }

        public JumpBuilder withArguments(Bundle bundle) {
            return withBundle(bundle);
        }

        public JumpBuilder withExtras(Bundle bundle) {
            return withBundle(bundle);
        }

        public JumpBuilder withArgs(Bundle bundle) {
            return withBundle(bundle);
        }

        public JumpBuilder setExtras(Bundle bundle) {
            return withBundle(bundle);
        }

        public JumpBuilder setArguments(Bundle bundle) {
            return withBundle(bundle);
        }

        public JumpBuilder setBundle(Bundle bundle) {
            return withBundle(bundle);
        }

        public JumpBuilder putExtras(Bundle bundle) {
            return withBundle(bundle);
        }

        public JumpBuilder extras(Bundle bundle) {
            return withBundle(bundle);
        }

        public JumpBuilder arguments(Bundle bundle) {
            return withBundle(bundle);
        }

        public JumpBuilder bundle(Bundle bundle) {
            return withBundle(bundle);
        }

        public JumpBuilder params(Bundle bundle) {
            return withBundle(bundle);
        }

        // ---- target fragment

        public JumpBuilder withFragment(Class<?> fragmentClass) {
            // asSubclass throws ClassCastException for a class that is not a Fragment; null clears
            // the target.
            this.target = fragmentClass == null ? null : fragmentClass.asSubclass(Fragment.class);
            return this;
        }

        public JumpBuilder withFragment(Fragment fragment) {
            this.targetFragment = fragment;
            // The instance's class becomes the target, so startHost can still name it to a new
            // host.
            this.target = fragment == null ? null : fragment.getClass();
            return this;
        }

        public JumpBuilder fragment(Class<?> fragmentClass) {
            return withFragment(fragmentClass);
        }

        public JumpBuilder setFragment(Class<?> fragmentClass) {
            return withFragment(fragmentClass);
        }

        public JumpBuilder setFragmentClass(Class<?> fragmentClass) {
            return withFragment(fragmentClass);
        }

        public JumpBuilder setControllerClass(Class<?> fragmentClass) {
            return withFragment(fragmentClass);
        }

        public JumpBuilder setController(Class<?> fragmentClass) {
            return withFragment(fragmentClass);
        }

        public JumpBuilder setTarget(Class<?> fragmentClass) {
            return withFragment(fragmentClass);
        }

        public JumpBuilder setTargetClass(Class<?> fragmentClass) {
            return withFragment(fragmentClass);
        }

        public JumpBuilder targetFragment(Class<?> fragmentClass) {
            return withFragment(fragmentClass);
        }

        public JumpBuilder target(Class<?> fragmentClass) {
            return withFragment(fragmentClass);
        }

        public JumpBuilder page(Class<?> fragmentClass) {
            return withFragment(fragmentClass);
        }

        public JumpBuilder withPage(String tag) {
            return withTag(tag);
        }

        public JumpBuilder withPage(Class<?> fragmentClass) {
            return withFragment(fragmentClass);
        }

        public JumpBuilder setControllerName(String fragmentClassName) {
            try {
                // When the name is not found or is not a Fragment, the exception is printed and
                // the target stays as before.
                return withFragment(Class.forName(fragmentClassName));
            } catch (ClassNotFoundException | ClassCastException e) {
                e.printStackTrace();
                return this;
            }
        }

        /**
         * Alone, shows the fragment as open does; followed by a host terminal, the host shows it.
         */
        public JumpBuilder toFragment(final Class<?> fragmentClass) {
            withFragment(fragmentClass);
            // The show runs later on the main thread. A terminal called before then, such as
            // start(HostActivity.class), cancels it through cancelPending, so the new host shows
            // the fragment instead of the current page.
            pendingOpen = new Runnable() {
                @Override
                public void run() {
                    // Cleared first, so the cancelPending inside showFragment finds nothing to
                    // remove while this task runs.
                    pendingOpen = null;
                    showFragment();
                }
            };
            MAIN.post(pendingOpen);
            return this;
        }

        /** Shows a new instance of the class with the extras as its arguments, as showFragment does, and hands it back. */
        public Fragment createFragment(Class<?> fragmentClass) {
            // Hands back the field shown, which only the in-place path of showFragment sets; when
            // a host activity is started instead, it keeps its earlier value.
            return showFragment(fragmentClass);
        }

        // ---- options

        public JumpBuilder withFlags(int flags) {
            // Flags are OR-ed in, so calls add up: NEW_TASK and then CLEAR_TASK gives both.
            this.flags |= flags;
            return this;
        }

        public JumpBuilder targetFlags(int flags) {
            return withFlags(flags);
        }

        /**
         * Unlike the one-argument form, this starts cls at once with the flags.
         */
        public void targetFlags(Class<?> cls, int flags) {
            start(cls, flags);
        }

        public JumpBuilder withRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public JumpBuilder requestCode(int requestCode) {
            return withRequestCode(requestCode);
        }

        public JumpBuilder withAnimations(int enter, int exit, int popEnter, int popExit) {
            this.animations = new int[]{enter, exit, popEnter, popExit};
            return this;
        }

        public JumpBuilder setAnimations(int enter, int exit, int popEnter, int popExit) {
            return withAnimations(enter, exit, popEnter, popExit);
        }

        /** The target page goes back by this model; it travels in the extras. */
        public JumpBuilder withBackModel(BackModel backModel) {
            // startHost writes it into the started intent's extras, and buildOption writes it into
            // the fragment's arguments.
            this.backModel = backModel;
            return this;
        }

        public JumpBuilder backModel(BackModel backModel) {
            return withBackModel(backModel);
        }

        public JumpBuilder setBackModel(BackModel backModel) {
            return withBackModel(backModel);
        }

        public JumpBuilder withBackTag(BackModel backModel) {
            return withBackModel(backModel);
        }

        public JumpBuilder withBackTag(String backTag) {
            // Goes back to the page registered under backTag.
            return withBackModel(BackModel.ofTag(backTag));
        }

        /** The tag of the target fragment, which back tags find it by. */
        public JumpBuilder withTag(String tag) {
            // With no tag, startHost sends no fragment_tag, and the host then tags the fragment
            // with its class's simple name.
            this.tag = tag;
            return this;
        }

        public JumpBuilder setTag(String tag) {
            return withTag(tag);
        }

        public JumpBuilder tag(String tag) {
            return withTag(tag);
        }

        public JumpBuilder alias(String tag) {
            return withTag(tag);
        }

        public JumpBuilder setAlias(String tag) {
            return withTag(tag);
        }

        public JumpBuilder setFragmentTag(String tag) {
            return withTag(tag);
        }

        public JumpBuilder page(String tag) {
            return withTag(tag);
        }

        /** A theme resource for the host activity, passed as the extra "theme". */
        public JumpBuilder withTheme(int theme) {
            // Only startHost reads it; a fragment shown on the current host ignores it.
            this.theme = theme;
            return this;
        }

        public JumpBuilder setTheme(int theme) {
            return withTheme(theme);
        }

        public JumpBuilder theme(int theme) {
            return withTheme(theme);
        }

        /** A non-zero mode shows the target as a single instance: a page under the same tag goes first. */
        public JumpBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public JumpBuilder option(FragmentOption option) {
            if (option != null) {
                // Takes the instance, class, tag, launch mode and bundle from the option; the
                // bundle adds to the extras and does not replace them.
                targetFragment = option.fragment;
                target = option.fragment != null ? option.fragment.getClass() : option.fragmentClass;
                tag = option.tag;
                mode = option.launchMode;
                withBundle(option.bundle);
            }
            return this;
        }

        public JumpBuilder host(Class<? extends Activity> hostClass) {
            // When set, showFragment starts this host even from a host activity.
            this.hostClass = hostClass;
            return this;
        }

        public JumpBuilder setHostClass(Class<? extends Activity> hostClass) {
            return host(hostClass);
        }

        /** The view id in the calling activity that showFragment puts the fragment in. */
        public JumpBuilder container(int containerId) {
            this.containerId = containerId;
            return this;
        }

        /** The home tab that start() or jump() with no page opens. */
        public JumpBuilder navi(NaviTab tab) {
            this.naviTab = tab;
            return this;
        }

        /** The URL that the home page opens after start() or jump() with no page. */
        public JumpBuilder url(String url) {
            this.url = url;
            return this;
        }

        /** Goes to the home page, on the tab and to the URL given, with the extras. */
        public void start() {
            cancelPending();
            // Only the tab, URL and extras go to the home builder; target, flags, request code and
            // animations are not used.
            HomeJumpBuilder.create(context).setTab(naviTab).setInnerJump(url).setExtras(extras).launch();
        }

        public void jump() {
            start();
        }

        // ---- terminals: activities

        /** Starts an Activity class; a Fragment class is shown as showFragment does, which returns it. */
        public Fragment start(Class<?> cls) {
            // A Fragment class goes to showFragment(Class), which may use the container; anything
            // else goes to start(cls, 0) and null comes back.
            if (cls != null && Fragment.class.isAssignableFrom(cls)) {
                return showFragment(cls);
            }
            start(cls, 0);
            return null;
        }

        public void start(Class<?> cls, int flags) {
            // Drops a posted toFragment show, so only this terminal runs.
            cancelPending();
            // Adds to the flags already set on the builder.
            withFlags(flags);
            // A null class, or one that is neither Activity nor Fragment, starts nothing.
            if (cls != null && Activity.class.isAssignableFrom(cls)) {
                // The target fragment, if any, travels to the new activity by name.
                startHost(cls.asSubclass(Activity.class));
            } else if (cls != null && Fragment.class.isAssignableFrom(cls)) {
                // Here a Fragment class skips the container check of showFragment(Class).
                withFragment(cls);
                showFragment();
            }
        }

        /**
         * Each of the aliases below ends in start(cls, flags) or start(cls, 0).
         */
        public void startWithFlags(Class<?> cls, int flags) {
            start(cls, flags);
        }

        public void startActivityWithFlags(Class<?> cls, int flags) {
            start(cls, flags);
        }

        public void launchWithFlags(Class<?> cls, int flags) {
            start(cls, flags);
        }

        public void setHostClass(Class<?> cls, int flags) {
            start(cls, flags);
        }

        public void startActivity(Class<?> cls) {
            start(cls, 0);
        }

        public void startActivity(Class<?> cls, int flags) {
            start(cls, flags);
        }

        public void startActivityForResult(Class<?> cls, int requestCode) {
            // The code stays on the builder, so a later terminal on the same builder also asks for
            // a result.
            withRequestCode(requestCode);
            start(cls, 0);
        }

        public void startForResult(Class<?> cls, int requestCode) {
            startActivityForResult(cls, requestCode);
        }

        public void toActivity(Class<?> cls) {
            start(cls, 0);
        }

        public void toActivity(Class<?> cls, int flags) {
            start(cls, flags);
        }

        public void toCommonActivity() {
            // Starts CommonActivity itself, which shows the target set earlier, if any.
            start(CommonActivity.class, 0);
        }

        public void toCommonActivity(Class<?> cls) {
            start(cls, 0);
        }

        public void launch(Class<?> cls) {
            start(cls, 0);
        }

        public void launch(Class<?> cls, int flags) {
            start(cls, flags);
        }

        public void launchIn(Class<?> cls) {
            start(cls, 0);
        }

        public void startIn(Class<?> cls) {
            start(cls, 0);
        }

        public void startInActivity(Class<?> cls) {
            start(cls, 0);
        }

        public void startWith(Class<?> cls) {
            start(cls, 0);
        }

        public void startContainer(Class<?> cls) {
            start(cls, 0);
        }

        public void startController(Class<?> cls) {
            start(cls, 0);
        }

        public void inActivity(Class<?> cls) {
            start(cls, 0);
        }

        public void inContainer(Class<?> cls) {
            start(cls, 0);
        }

        public void into(Class<?> cls) {
            start(cls, 0);
        }

        public void openIn(Class<?> cls) {
            start(cls, 0);
        }

        public void via(Class<?> cls, int flags) {
            start(cls, flags);
        }

        public void open(Class<?> cls) {
            start(cls, 0);
        }

        public void open(Class<?> cls, int flags) {
            start(cls, flags);
        }

        public void navigate(Class<?> cls) {
            start(cls, 0);
        }

        public void navigateTo(Class<?> cls) {
            start(cls, 0);
        }

        public void jump(Class<?> cls) {
            start(cls, 0);
        }

        public void jumpTo(Class<?> cls) {
            start(cls, 0);
        }

        public void show(Class<?> cls) {
            start(cls, 0);
        }

        /** Reuses a running instance of the activity: those above it close. */
        public void startReusing(Class<?> cls) {
            // CLEAR_TOP closes the activities above a running instance, and SINGLE_TOP hands it
            // the intent through onNewIntent instead of creating it again.
            start(cls, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        /** Starts the activity as the only one of a new task. */
        public void clearTaskTo(Class<?> cls) {
            // NEW_TASK with CLEAR_TASK clears the task before the activity starts.
            start(cls, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        /**
         * An Activity class is started; a Fragment class becomes the target and is shown unless a
         * host terminal follows at once.
         */
        public JumpBuilder to(Class<?> cls) {
            // A Fragment class is deferred through toFragment, so a chain such as
            // to(F.class).start(Host.class) ends in the new host and not in place.
            if (cls != null && Fragment.class.isAssignableFrom(cls)) {
                return toFragment(cls);
            }
            start(cls, 0);
            return this;
        }

        /**
         * Only sets the tag; nothing is started.
         */
        public JumpBuilder to(String tag) {
            return withTag(tag);
        }

        public JumpBuilder to(Bundle bundle) {
            return withBundle(bundle);
        }

        public JumpBuilder with(Bundle bundle) {
            return withBundle(bundle);
        }

        public JumpBuilder open(Bundle bundle) {
            return withBundle(bundle);
        }

        public JumpBuilder to(Class<?> cls, int flags) {
            if (cls != null && Fragment.class.isAssignableFrom(cls)) {
                // The flags reach whichever path runs next, the deferred show's FragmentOption or
                // a host intent.
                withFlags(flags);
                return toFragment(cls);
            }
            start(cls, flags);
            return this;
        }

        public void startIntent(Intent intent) {
            // Uses the builder's request code, which is -1 unless set.
            jump(intent, requestCode);
        }

        public void startIntent(Intent intent, int requestCode) {
            jump(intent, requestCode);
        }

        public void startActivityForResult(Intent intent, int requestCode) {
            jump(intent, requestCode);
        }

        public void startForResult(Intent intent, int requestCode) {
            jump(intent, requestCode);
        }

        public void openIntent(Intent intent, int requestCode) {
            jump(intent, requestCode);
        }

        /** Starts the intent with the extras added, for a result when requestCode is not negative. */
        public void jump(Intent intent, int requestCode) {
            cancelPending();
            // The builder's extras and flags go into the caller's intent.
            intent.putExtras(extras);
            if (flags != 0) {
                intent.addFlags(flags);
            }
            // A calling fragment comes first, so its onActivityResult gets the result, and an
            // activity context comes next. A plain context cannot wait for a result, so NEW_TASK
            // is added and the animations are skipped; with no context, nothing starts.
            if (from != null && from.getActivity() != null) {
                from.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else if (context != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } else {
                return;
            }
            // Only the enter and exit animations apply to an activity switch.
            if (animations != null && findActivity() != null) {
                findActivity().overridePendingTransition(animations[0], animations[1]);
            }
        }

        private void startHost(Class<? extends Activity> cls) {
            Intent intent = new Intent(context, cls);
            if (target != null) {
                // The host's showFragment reads these two keys; without a target, no fragment name
                // is sent.
                extras.putString(GarriraBaseActivityV2.KEY_FRAGMENT, target.getName());
                if (tag != null) {
                    extras.putString("fragment_tag", tag);
                }
            }
            if (backModel != null) {
                // The back model rides in the same extras as the rest.
                backModel.toBundle(extras);
            }
            if (theme != 0) {
                // The host applies it with setTheme before its own super.onCreate.
                extras.putInt("theme", theme);
            }
            jump(intent, requestCode);
        }

        // ---- terminals: fragments on the current host

        public void push(FragmentOption option) {
            // Applies the option and shows it at once, without the toFragment delay.
            option(option);
            showFragment();
        }

        public void push(Class<?> fragmentClass) {
            start(fragmentClass, 0);
        }

        public void startFragment(Class<?> fragmentClass) {
            start(fragmentClass, 0);
        }

        /** Shows the fragment as open does, or in the container set by container(id); returns it there. */
        public Fragment showFragment(Class<?> fragmentClass) {
            withFragment(fragmentClass);
            Activity activity = findActivity();
            // Only with a container id and a FragmentActivity is it shown here. It is not added to
            // the back stack and no tag is registered with BackStackManager; otherwise
            // start(fragmentClass, 0) runs.
            if (containerId != 0 && activity instanceof FragmentActivity) {
                cancelPending();
                return new FragmentExchanger((FragmentActivity) activity, containerId).show(buildOption(), false);
            }
            start(fragmentClass, 0);
            return shown;
        }

        public Fragment openFragment(Class<?> fragmentClass) {
            return showFragment(fragmentClass);
        }

        /**
         * The fragment aliases below all call start(fragmentClass, 0).
         */
        public void jumpToFragment(Class<?> fragmentClass) {
            start(fragmentClass, 0);
        }

        public void addFragment(Class<?> fragmentClass) {
            start(fragmentClass, 0);
        }

        public void add(Class<?> fragmentClass) {
            start(fragmentClass, 0);
        }

        public void replace(Class<?> fragmentClass) {
            start(fragmentClass, 0);
        }

        public void replaceWith(Class<?> fragmentClass) {
            start(fragmentClass, 0);
        }

        public void replaceTo(Class<?> fragmentClass) {
            start(fragmentClass, 0);
        }

        public void replaceController(Class<?> fragmentClass) {
            start(fragmentClass, 0);
        }

        /**
         * Goes back to a running activity of the class (those above it close), or to the page of
         * the fragment class (tagged with its simple name), which gets the extras with the model.
         */
        public void popTo(Class<?> cls) {
            cancelPending();
            Activity activity = findActivity();
            // A Fragment class is looked up by its simple name, the tag the host gives a fragment
            // with no fragment_tag; outside a FragmentActivity, nothing happens.
            if (cls != null && Fragment.class.isAssignableFrom(cls)) {
                if (activity instanceof FragmentActivity) {
                    // Takes a copy of the extras, so keys added to the builder later do not reach
                    // the model.
                    BackModel model = BackModel.ofTag(cls.getSimpleName()).setArgument(new Bundle(extras));
                    BackStackManager.handleBack((FragmentActivity) activity, model);
                }
            } else {
                // An Activity class goes back through startReusing.
                startReusing(cls);
            }
        }

        private FragmentOption buildOption() {
            // An instance keeps its own arguments if it has any; otherwise it, like a class, gets
            // a copy of the extras.
            FragmentOption option = targetFragment != null ? new FragmentOption(targetFragment, tag)
                    : new FragmentOption(target, tag, new Bundle(extras));
            if (targetFragment != null && targetFragment.getArguments() == null) {
                option.bundle = new Bundle(extras);
            }
            if (backModel != null) {
                // The back model goes into the arguments through the bundle toBundle returns.
                option.bundle = backModel.toBundle(option.bundle);
            }
            if (animations != null) {
                option.setAnimations(animations[0], animations[1], animations[2], animations[3]);
            }
            // Launch mode and flags travel on the option for FragmentExchanger.
            return option.setLaunchMode(mode).setFlags(flags);
        }

        /**
         * Shows the target over the current page of a host activity, or starts the default host
         * (or the host class given) to show it.
         */
        private void showFragment() {
            // Drops any pending post, so a direct call and the posted one never both run.
            cancelPending();
            if (target == null) {
                return;
            }
            Activity activity = findActivity();
            // Shown in place only on a GarriraBaseActivityV2 that is not finishing, and only with
            // no host class asked for. The fragment goes on the back stack, and its tag is
            // registered so back tags can find it.
            if (hostClass == null && activity instanceof GarriraBaseActivityV2 && !activity.isFinishing()) {
                GarriraBaseActivityV2 host = (GarriraBaseActivityV2) activity;
                FragmentOption option = buildOption();
                shown = host.getFragMgr().show(option, true);
                BackStackManager.registerTag(host, option.getTag(), false);
            } else {
                // Otherwise a new host shows it, with the class name and tag carried in the
                // extras.
                startHost(hostClass != null ? hostClass : CommonActivity.class);
            }
        }

        private void cancelPending() {
            if (pendingOpen != null) {
                MAIN.removeCallbacks(pendingOpen);
                pendingOpen = null;
            }
        }

        private Activity findActivity() {
            // A calling fragment's activity comes first; otherwise ContextWrapper layers are
            // unwrapped until an Activity, or a context that is not a wrapper, is reached.
            if (from != null && from.getActivity() != null) {
                return from.getActivity();
            }
            Context c = context;
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            return c instanceof Activity ? (Activity) c : null;
        }
    }
}
