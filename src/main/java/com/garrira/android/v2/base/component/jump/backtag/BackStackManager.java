/*
 * Routes a BackModel to a back action. handleBack sends navigation and special tags to
 * handleNavigation, and sends any other tag to backToTarget, which pops the current activity's
 * fragment back stack to a matching fragment or else finishes activities down a static stack of
 * hosts. Hosts join that stack through registerTag or ensureRegistered and are held by weak
 * references, so entries whose host was collected are dropped during searches. The stack is static
 * state shared by every caller, and init and clearStack empty it. Once a target is reached,
 * relaunchBackTarget restarts the target activity with the model as extras, and BackTargetFragment
 * targets receive onBackToTarget.
 */
package com.garrira.android.v2.base.component.jump.backtag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;

import java.lang.ref.WeakReference;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Keeps a stack of back-tag hosts and handles back navigation by tag.
 *
 * @see HomeJumpBuilder
 */
public class BackStackManager {

  /**
   * Index 0 is the bottom and the most recently pushed host is the top; iterators walk from bottom
   * to top.
   */
  private static Stack<WeakReference<BackTagHost>> backStack = new Stack<>();

  public static WeakReference<BackTagHost> findByTag(String tag) {
    WeakReference<BackTagHost> matchedRef = null;
    // Walks from the bottom (oldest) entry, so when two hosts hold the same tag the
    // earlier-registered one is returned; cleared references are removed only up to the match.
    Iterator<WeakReference<BackTagHost>> it = backStack.iterator();
    while (it.hasNext()) {
      WeakReference<BackTagHost> ref = it.next();
      if (ref == null || ref.get() == null) {
        it.remove();
      } else if (ref.get().hasBackTag(tag)) {
        matchedRef = ref;
        break;
      }
    }
    return matchedRef;
  }

  public static WeakReference<BackTagHost> find(String tag) {
    return findByTag(tag);
  }

  public static void init() {
    clearStack();
  }

  public static boolean goBack(FragmentActivity activity, BackModel model) {
    return handleBack(activity, model);
  }

  public static boolean backTo(FragmentActivity activity, BackModel model) {
    return handleBack(activity, model);
  }

  public static Stack<WeakReference<BackTagHost>> getBackStack() {
    return backStack;
  }

  /**
   * With remove false, checks the top entry first as a fast path. Otherwise it scans from the
   * bottom, pruning dead references, and with remove true it also takes the matched entry off the
   * stack.
   */
  private static WeakReference<BackTagHost> findRef(BackTagHost host, boolean remove) {
    WeakReference<BackTagHost> matchedRef = null;
    if (backStack.size() > 0) {
      if (!remove) {
        WeakReference<BackTagHost> ref = backStack.peek();
        if (ref != null && ref.get() == host) {
          matchedRef = ref;
          return matchedRef;
        }
      }

      Iterator<WeakReference<BackTagHost>> it = backStack.iterator();
      while (it.hasNext()) {
        WeakReference<BackTagHost> ref = it.next();
        if (ref == null || ref.get() == null) {
          it.remove();
        } else if (ref.get() == host) {
          if (remove) it.remove();
          matchedRef = ref;
          break;
        }
      }
    }
    return matchedRef;
  }

  public static void registerTag(Activity activity, String tag, boolean customTag) {
    if (activity instanceof BackTagHost) {
      BackTagHost host = (BackTagHost) activity;
      // Reuses the host's existing entry so this path pushes a host at most once; the tag itself
      // is then recorded on the host.
      WeakReference<BackTagHost> ref = findRef(host, false);
      if (ref == null) {
        ref = new WeakReference<>(host);
        backStack.push(ref);
      }
      ref.get().registeBackTag(tag, customTag);
    }
  }

  public static boolean ensureRegistered(BackTagHost host, boolean create) {
    // With create true, looks up without removing and pushes an entry if none exists, so it always
    // returns true; with create false, removes any existing entry and reports whether there was
    // one.
    WeakReference<BackTagHost> ref = findRef(host, !create);
    if (create && ref == null) {
      ref = new WeakReference<>(host);
      backStack.push(ref);
    }
    return ref != null;
  }

  public static void clearStack() {
    if (backStack != null) {
      backStack.clear();
    } else {
      backStack = new Stack<>();
    }
  }

  private static boolean handleNavigation(final FragmentActivity activity, BackModel model) {
    boolean consume = false;
    // Unrecognised tags leave consume false, so handleBack reports the back as not handled.
    if (model != null && !StringUtils.isEmpty(model.getBackTag())) {
      String backTag = model.getBackTag();
      if (BackModel.naviMainTag.equals(backTag)) {
        HomeJumpBuilder.create(activity).to(NaviTab.NAVI_MAIN).go();
        consume = true;
      } else if (BackModel.naviInvestTag.equals(backTag)) {
        HomeJumpBuilder.create(activity).to(NaviTab.NAVI_INVEST).go();
        consume = true;
      } else if (BackModel.naviDiscoveryTag.equals(backTag)) {
        HomeJumpBuilder.create(activity).to(NaviTab.NAVI_DISCOVERY).go();
        consume = true;
      } else if (BackModel.naviAccountTag.equals(backTag)) {
        HomeJumpBuilder.create(activity).to(NaviTab.NAVI_ACCOUNT).go();
        consume = true;
      } else if (BackModel.exitAppTag.equals(backTag)) {
        // Exit first shows a confirm dialog; the back counts as consumed at once, while the jump
        // happens only in the listener.
        AlertHelper.newBuilder(activity)
            .setTitle("提示")
            .setMessage("您确定要退出应用吗？")
            .setButtons("确定", "取消").setListener(new AlertHelper.AlertActionListener() {
              @Override
              public void onAlertAction(AlertBuilder dialog, int which) {
                // Only when the listener reports which == 1 is the current time saved under
                // "BackHomeTime" and the exit jump made.
                if (which == 1) {
                  SharedPrefsHelper.getInstance().saveLong("BackHomeTime", System.currentTimeMillis());
                  HomeJumpBuilder.create(activity).to(NaviTab.EXIT_APP).go();
                }
              }
            }).show();
        consume = true;
      } else if ("MyLumi".equals(backTag)) {
        RouteFacade.goMyLumiFragment(activity, BackModel.naviAccountTag);
        consume = true;
      } else if ("BACK".equalsIgnoreCase(backTag)) {
        // If the requested pops fit within the fragment manager's back stack entries, fragments
        // are popped here; otherwise this activity is taken off the host stack.
        int availablePopCount = activity.getSupportFragmentManager().getBackStackEntryCount();
        if (model.getPopCount() <= availablePopCount) {
          consume = popFragments(activity, model);
        } else {
          try {
            // The top host is popped even if it is not this activity, and the rest runs only when
            // it is. For example, popCount 3 with 1 fragment entry leaves 3 - 1 - 1 = 1, counting
            // the finished activity as one level, and that count is passed with the model to the
            // host now on top.
            WeakReference<BackTagHost> ref = backStack.pop();
            if (ref != null && ref.get() != null && ref.get() == activity) {
              activity.finish();
              ref = backStack.peek();
              model.setPopCount(model.getPopCount() - availablePopCount - 1);
              relaunchBackTarget(ref, model);
            }
          } catch(EmptyStackException e) {
            e.printStackTrace();
          }
        }
        consume = true;
      } else if ("finishActivity".equalsIgnoreCase(backTag)) {
        activity.finish();
        consume = true;
      } else if ("DISABLE_BACK".equalsIgnoreCase(backTag)) {
        consume = true;
      }
    }
    return consume;
  }

  /**
   * Checks whether the tag is an ordinary back target rather than a navigation or special back command.
   * @param where the back tag
   * @return true if the tag is none of the navigation or special tags
   * @see NaviTab
   */
  public static boolean isNotNavigationTag(String where) {
    // Matching here is case-sensitive, while handleNavigation compares BACK, finishActivity and
    // DISABLE_BACK ignoring case, so only these exact spellings reach handleNavigation as special
    // commands.
    return !BackModel.naviMainTag.equals(where) &&
        !BackModel.naviInvestTag.equals(where) &&
        !BackModel.naviDiscoveryTag.equals(where) &&
        !BackModel.naviAccountTag.equals(where) &&
        !BackModel.exitAppTag.equals(where) &&
        !"MyLumi".equals(where) &&
        !"BACK".equals(where) &&
        !"finishActivity".equals(where) &&
        !"DISABLE_BACK".equals(where);
  }

  /**
   *
   * @param activity a fragment activity for handle back
   * @param model the BackModel
   * @return consume the back flag
   */
  public static boolean handleBack(FragmentActivity activity, BackModel model) {
    // A null activity, a null model or an empty tag returns false and does nothing.
    return activity != null && model != null &&
        !StringUtils.isEmpty(model.getBackTag()) &&
        (isNotNavigationTag(model.getBackTag()) ?
            backToTarget(activity, model, model.isAcrossActivityEnable()) :
            handleNavigation(activity, model));
  }

  /**
   * pop the back stack of fragment manager, and then notify the topmost visible
   * fragment of the list taken before popping if it is a 'BackTargetFragment'.
   * @param activity the fragment activity
   * @param model the BackModel
   * @return consume the back command
   */
  private static boolean popFragments(final FragmentActivity activity, BackModel model) {
    // The fragment list is captured before popping and used afterwards to decide which fragment to
    // notify.
    List<Fragment> fragments = FragmentExchanger.getFragments(activity.getSupportFragmentManager(), true);
    int fsSizeBefore = fragments == null ? 0 : fragments.size();
    int popCount = model.getPopCount();
    // If gonna pop all then finish activity
    if (popCount >= fsSizeBefore) {
      // finish() does not end this method; the pops and the notification below still run.
      activity.finish();
    }
    if (popCount > 0) {
      // popBackStack only queues each pop; executePendingTransactions applies them all before the
      // fragments are inspected.
      for(int i = 0; i < popCount; i++) {
        activity.getSupportFragmentManager().popBackStack();
      }
      activity.getSupportFragmentManager().executePendingTransactions();
    }
    int fsSize = fragments == null ? 0 : fragments.size();
    // Walks from the end of the list, treated as the top, and stops at the first visible fragment
    // whether or not it is a BackTargetFragment; this method always returns true.
    for (int i = fsSize - 1; i >= 0; i--) {
      Fragment fragment = fragments.get(i);
      if (fragment != null && fragment.isVisible()) {
        if (fragment instanceof BackTargetFragment) {
          ((BackTargetFragment) fragment).onBackToTarget(model);
        }
        break;
      }
    }
    return true;
  }

  /**
   * Notifies the topmost visible fragment that is a 'BackTargetFragment'.
   * @param activity the fragment activity
   * @param model the BackModel
   * @return consume the back command
   */
  public static boolean backToFragmentTarget(final FragmentActivity activity, BackModel model) {
    // Unlike popFragments, skips visible fragments that are not BackTargetFragment and keeps
    // searching downward; returns false when no fragment qualifies.
    boolean consume = false;
    List<Fragment> fragments = FragmentExchanger.getFragments(activity.getSupportFragmentManager(), true);
    int fsSize = fragments == null ? 0 : fragments.size();
    for (int i = fsSize - 1; i >= 0; i--) {
      Fragment fragment = fragments.get(i);
      if (fragment != null && fragment.isVisible()) {
        if (fragment instanceof BackTargetFragment) {
          ((BackTargetFragment) fragment).onBackToTarget(model);
          consume = true;
          break;
        }
      }
    }
    return consume;
  }

  /**
   * backToTarget
   * Back to the fragment whose tag or custom back tag matches the model's back tag.
   * If no such fragment exists and twiceBack is set, the activities above the host
   * registered with that tag are finished and the host is relaunched.
   * @param activity the fragment activity
   * @param model the BackModel
   * @param twiceBack if enable backToTarget in different fragment-activity
   * @return consume the back command
   */
  private static boolean backToTarget(final FragmentActivity activity, BackModel model, boolean twiceBack) {
    if (model == null || StringUtils.isEmpty(model.getBackTag())) {
      return false;
    }

    List<Fragment> fragments = FragmentExchanger.getFragments(activity.getSupportFragmentManager(), true);
    int fsSize = fragments == null ? 0 : fragments.size();

    Fragment targetFragment = null;
    // canPop stays true only when the match is at index 0 or nothing matches; popLevels counts the
    // entries above the match, null slots included.
    boolean canPop = true;
    int popLevels = 0;
    // If the stacks top fragment match the target, no need to pop
    for (int i = fsSize - 1; i >= 0; i--) {
      Fragment fragment = fragments.get(i);
      if (fragment == null) {
        popLevels++;
        continue;
      }
      String backCustomTag;
      // The custom back tag is checked before the fragment's own tag. For example, with fragments
      // [A, B, C] and A's tag as the target, C and B are passed, so popLevels is 2 and canPop
      // stays true because A is at index 0.
      if (fragment instanceof BackTargetFragment &&
          StringUtils.isNotEmpty(backCustomTag = ((BackTargetFragment) fragment).getBackCustomTag()) &&
          model.getBackTag().equals(backCustomTag)) {
        targetFragment = fragment;
        if (i != 0) {
          canPop = false;
        }
        break;
      } else if (fragment.getTag() != null && fragment.getTag().equals(model.getBackTag())) {
        targetFragment = fragment;
        if (i != 0) {
          canPop = false;
        }
        break;
      }
      popLevels++;
    }

    if (targetFragment != null) {
      // With flags 0, popBackStackImmediate pops down to the entry named by the target's tag but
      // keeps that entry. If no entry has that name and the target is at index 0, every back stack
      // entry is popped one at a time instead.
      if (popLevels > 0 &&
          !activity.getSupportFragmentManager().popBackStackImmediate(targetFragment.getTag(), 0)) {
        if (canPop) {
          int backStackEntryCount = activity.getSupportFragmentManager().getBackStackEntryCount();
          for (int i = 0; i < backStackEntryCount; i++) {
            activity.getSupportFragmentManager().popBackStackImmediate();
          }
        }
      }
      // The target is notified even when no pop happened, or when the named pop failed with canPop
      // false.
      if (targetFragment instanceof BackTargetFragment) {
        ((BackTargetFragment) targetFragment).onBackToTarget(model);
      }
      return true;
    } else if (twiceBack) {
      // No fragment in this activity matched, so another host that registered the tag is looked
      // up.
      WeakReference<BackTagHost> ref = findByTag(model.getBackTag());
      if (ref != null) {
        try {
          // Finishes and pops hosts from the top until the matched reference is on top, stopping
          // early once one entry is left. If the match is already on top, nothing is finished, and
          // the matched host is relaunched so it receives the model.
          WeakReference<BackTagHost> curr = backStack.peek();
          while (curr != ref) {
            WeakReference<BackTagHost> tmp = backStack.pop();
            if (tmp != null && tmp.get() != null) {
              tmp.get().finish();
            }
            curr = backStack.peek();
            if (backStack.size() <= 1) {
              break;
            }
          }
          relaunchBackTarget(ref, model);
          return true;
        } catch (EmptyStackException e) {
          e.printStackTrace();
          return false;
        }
      }
    }
    return false;
  }

  private static void relaunchBackTarget(WeakReference<BackTagHost> ref, BackModel model) {
    // Relaunches only a non-finishing GarriraBaseActivityV2. CLEAR_TOP|SINGLE_TOP asks Android to
    // reuse the existing instance, which receives the model and flag as extras.
    if (ref.get() instanceof Activity) {
      Activity activity = (Activity) ref.get();
      // A finishing activity is skipped, so a host already finished during this back is not
      // relaunched.
      if (!activity.isFinishing() && activity instanceof GarriraBaseActivityV2) {
        Intent intent = new Intent(activity, activity.getClass());
        Bundle bundle = model.toBundle(null);
        bundle.putBoolean("BUNDLE_KEY_FROM_BACKABLE_PAGE", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        IntentUtils.start2(activity, intent);
      }
    }
  }
}
