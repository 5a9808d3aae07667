/*
 * Lays out shortcut icons on a center screen and a right screen, and reacts to bus events that
 * relayout or switch between them. Each rebuild runs in this order: splitPluginData pulls the
 * plugin list into an operation list and a main list; updateSingleLineMode picks single-row or
 * two-row mode from the count; buildPluginViews turns the lists into PluginItem lists and fits
 * them to the screen width; refreshPluginViews2 or refreshViews then hands those lists to the
 * center and right layouts. The presenter keeps the built item lists between events, so later
 * events can redraw from them without rebuilding. The layouts and frame view are injected through
 * setters and are expected to be set before events arrive.
 */
package com.pingan.anydoor.nativeui.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.OperateZipUtil;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.plugin.NewStatusAnimManager;
import com.pingan.anydoor.module.plugin.PluginFileUtils;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.PluginManager.PluginRequestCallback;
import com.pingan.anydoor.module.plugin.model.PluginData;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.nativeui.frame.ADCenterScreenView;
import com.pingan.anydoor.nativeui.frame.ADFrameView;
import com.pingan.anydoor.nativeui.frame.RightScreenView;

import java.util.ArrayList;
import java.util.List;

public class ADPluginViewPresenter {
    private static final String TAG = "ADPluginViewPresenter";
    /**
     * Compared against PluginInfo.colSpan in sortPluginItems; entries whose span equals this value
     * are placed first on the right screen.
     */
    private static String WIDE_COL_SPAN = "2";
    /**
     * Items built by buildSingleLineItems during one rebuild; they pile up across builds until
     * clearItems empties them after refreshPluginViews2 or onRightViewReady.
     */
    private final ArrayList<PluginItem> mPluginItems = new ArrayList<>();
    private static final float SQARE_SCALLE  = 0.7f;
    private int mCellWidth = 0;
    private int mScreenWidth = 0;
    private int mItemSpacing = 0;
    private int mIconMargin = 0;
    /**
     * Running position index handed out by setPluginLocation; reset to 0 at the start of each
     * buildPluginViews, so center items and then right-screen items get consecutive loc values.
     */
    private int mLocCounter = 0;
    
    private static final float mIconSize = 90f;

    private boolean mSingleLine = false;


    /*单双行临界值*/
    private static final int MULTI_LINE_THRESHOLD = 10;
    private static final int MIN_COUNT = 1;

    private ADFrameView mFrameView;
    private Context mContext;
    private ArrayList<PluginItem> mSortedItems = new ArrayList<>();//右
    private ArrayList<PluginItem> mCenterItems = new ArrayList<>();//中间最新入口
    private ArrayList<PluginInfo> mOprPluginInfoList = new ArrayList<>();//运营入口
    private ArrayList<PluginInfo> mPluginInfoList = new ArrayList<>();//所有入口
    /**
     * Plugins whose cumulative width fits within mMaxSpan; buildPluginViews(true, …) copies it for
     * the exposure report and empties it.
     */
    private ArrayList<PluginInfo> mPreloadList = new ArrayList<PluginInfo>();
    private ArrayList<PluginItem> mSingleLineItems = new ArrayList<>();//中间单排曝光入口
    private ArrayList<PluginItem> mMultiLineItems = new ArrayList<>();//中间双排排曝光入口


    private ADCenterScreenView mCenterLayout;
    private RightScreenView mRightLayout;

    /**
     * Width limit for preloading, taken once in the constructor and never refreshed by
     * updateDimensions.
     */
    private int mMaxSpan = 0;
    /**
     * Sent with the exposure report; set to "square" when two-row mode leaves entries over for the
     * right screen, and never set back to "line" in this class.
     */
    private String mLayoutMode = "line";
    /**
     * Number of main-list entries counted as shown on the center screen; also the start index for
     * sortPluginItems, so the right screen gets the rest.
     */
    private int mVisibleCount = 0;
    private boolean mRightViewInit = false;
    /**
     * Reentry guard; while set, the other event branches draw new views instead of reusing the
     * cached item lists.
     */
    private boolean mRefreshing = false;

    public ADPluginViewPresenter(Context context) {
        mContext = context;
        mCellWidth = ScreenScale.getInstance().getDefaultPluginWidth();
        // The center layout is not yet set here, so getScreenWidth falls back to the display
        // width.
        mScreenWidth = getScreenWidth();
        mItemSpacing = ScreenScale.getInstance().getDefaultPluginGap();
        mIconMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_plugin_default_icon_margin);
        mCenterItems = new ArrayList<>();
        mMaxSpan = CommonTools.getScreenWidth(mContext);
        // Registration stays until release() is called; onEventMainThread is the subscriber method
        // the bus dispatches to.
        EventBus.getDefault().register(this);
    }

    /**
     * 重新获取入口尺寸
     */
    private void updateDimensions() {
        // Re-reads the same sizes the constructor reads, except mMaxSpan, for use after the layout
        // width or scale changes.
        mCellWidth = ScreenScale.getInstance().getDefaultPluginWidth();
        mScreenWidth = getScreenWidth();
        mItemSpacing = ScreenScale.getInstance().getDefaultPluginGap();
        mIconMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_plugin_default_icon_margin);
    }

    /**
     * Handles three event types: 3 runs a full rebuild, 11 moves to screen 2 and redraws in
     * single-row mode, and 90 moves to screen 3 with the right layout masked in two-row mode.
     * Types 3 and 11 call mFrameView without checking for null, so setFrameView must come first.
     */
    public void onEventMainThread(BusEvent event)  {
        HFLogger.d(TAG, "receive BusEvent " + event.getType());
        switch (event.getType()) {
            case 3:
                //重排
                mFrameView.setSuppressed(false);
                // Skips the rebuild if one is already running; mRefreshing is cleared again on
                // both exit paths below.
                if (!mRefreshing) {
                    mRefreshing = true;
                    // While the status animation is running, the relayout is dropped, not queued.
                    boolean animationFlag = NewStatusAnimManager.getInstance().getAnimFlag();
                    if (animationFlag) {
                        mRefreshing = false;
                        break;
                    }
                    // The rebuild only happens when the frame is not on screen 1; event 71 is
                    // posted only in that case as well.
                    if (mFrameView.getCurrentScreen() != 1) {
                        if (mPreloadList != null) {
                            mPreloadList.clear();
                        }
                        // This is computed from the lists as they stood before splitPluginData.
                        // updateSingleLineMode recomputes it once the new data is in place.
                        mSingleLine = !(getPluginCount() > MULTI_LINE_THRESHOLD)
                                || PluginManager.getInstance().getSingleLine();
                        // False when the manager has no data or no list; in that case nothing is
                        // drawn, but event 71 is still posted.
                        if (splitPluginData()) {
                            updateSingleLineMode();
                            {
                                //单双排数据都在中间Layout展示
                                if (buildPluginViews(true, true)) {
                                    refreshPluginViews2();
                                    mFrameView.setSuppressed(true);
                                }

                            }
                        }
                        // Posted after every rebuild attempt, even when buildPluginViews returned
                        // false.
                        EventBus.getDefault().post(new BusEvent(71, null));
                    }
                    mRefreshing = false;
                }

                break;
            case 11:

                //重排
                mSingleLine = !(getPluginCount() > MULTI_LINE_THRESHOLD)
                        || PluginManager.getInstance().getSingleLine();
                // Mode is re-derived from the current list sizes. Single-row mode is forced
                // whenever the manager's single-line flag is set, regardless of count.
                if (mSingleLine) {
                    if (mFrameView != null) {
                        mFrameView.switchScreen(2, -1, true);
                    }
                    //重排
                    if (mSingleLineItems.size() > 0 && !mRefreshing) {
                        // The cached single-row items are reused when present; otherwise the items
                        // are rebuilt without clearing mSortedItems or mSingleLineItems and
                        // without an exposure report.
                        refreshViews(true);

                    } else {
                        // A false return means the main list was empty and there was no operation
                        // width, so the views are left as they are.
                        if (buildPluginViews(false, false)) {
                            refreshPluginViews2();
                        }
                    }

                } else {
                    // In two-row mode this event only animates the right layout; no data is
                    // rebuilt.
                    if (null != mRightLayout) {
                        mRightLayout.animatePluginFling();
                    }
                }
                break;
            case 90:
                //重排
                mSingleLine = !(getPluginCount() > MULTI_LINE_THRESHOLD)
                        || PluginManager.getInstance().getSingleLine();

                // Nothing happens for this event until a right layout has been set.
                if (mRightLayout != null) {
                    if (mSingleLine) {
                        if (mCenterLayout != null) {
                            mCenterLayout.clearPlugins();
                        }
                        mRightLayout.setPluginEnabled(true);
                    } else {
                        if (mMultiLineItems.size() > 0 && mSortedItems.size() > 0 &&
                                !mRefreshing) {
                            // Reuses the cached two-row and sorted lists. Both lists must be
                            // non-empty, or the else branch rebuilds them first.
                            refreshViews(false);
                            mRightLayout.resetMaskAlpha(0.7f);
                            mRightLayout.setPluginEnabled(false);
                            if (mFrameView != null) {
                                mFrameView.switchScreen
                                        (3, -1, false);
                            }
                            EventBus.getDefault().post(new BusEvent(6,
                                    mRightLayout.getPluginHeight()));
                        } else {
                            // Same follow-up as the cached path, but it runs only when the rebuild
                            // produced something, so no screen switch happens on empty data.
                            if (buildPluginViews(false, false)) {
                                refreshPluginViews2();
                                mRightLayout.resetMaskAlpha(0.7f);
                                mRightLayout.setPluginEnabled(false);
                                if (mFrameView != null) {
                                    mFrameView.switchScreen
                                            (3, -1, false);
                                }
                                EventBus.getDefault().post(new BusEvent(6,
                                        mRightLayout.getPluginHeight()));
                            }
                        }
                    }
                }
                break;
        }
    }
    /**
     * Returns true whenever a non-null list was read, even an empty one, and the two lists have
     * then been replaced. Returns false, leaving them untouched, when there is no data or no list.
     */
    private boolean splitPluginData() {
        boolean returnFlag = false;

        PluginData pluginData = PluginManager.getInstance().getSdkPluginData();
        if (pluginData != null) {
            List<PluginInfo> pluginList = pluginData.getData();
            if (pluginList != null) {
                // The lists are refilled while holding the lock that getPluginCount also takes, so
                // a count never sees a half-filled pair of lists.
                synchronized (this) {
                    if (mOprPluginInfoList != null) {
                        mOprPluginInfoList.clear();
                    }
                    if (mPluginInfoList != null) {
                        mPluginInfoList.clear();
                    }

                    boolean flag = false;
                    if (isInOperationPeriod()) {
                        for (PluginInfo pluginInfo : pluginList) {
                            // Only the first entry flagged "Y" goes to the operation list. Later
                            // "Y" entries, and all entries outside the operation period, go to the
                            // main list in their original order.
                            if (!flag && "Y".equals(pluginInfo.isOperationMagnet)) {
                                mOprPluginInfoList.add(pluginInfo);
                                flag = true;
                            } else {
                                mPluginInfoList.add(pluginInfo);
                            }
                        }
                    } else {
                        mPluginInfoList.addAll(pluginList);
                    }
                }
                HFLogger.d(TAG, "mOprPluginInfoList.size() = " + mOprPluginInfoList.size() +
                        "   mPluginInfoList.size() = " + mPluginInfoList.size());
                returnFlag = true;
            }
        }

        return returnFlag;
    }


    /**
     * 构造入口icon集合
     */
    private boolean buildPluginViews(boolean updateSecondLayout, boolean clearItems) {

        // Locations restart at 0 for every build, so the operation item (if any) gets loc "0".
        mLocCounter = 0;

        int totalWidth = 0;

        // When clearItems is false, the previous right-screen sort is kept, and the single-row
        // list is only cleared by buildSingleLineItems under the single-line flag.
        if (clearItems) {
            mSortedItems.clear();
            mSingleLineItems.clear();
        }

        //加载运营入口
        totalWidth = buildOperationItems(totalWidth);

        //加载所有入口
        mVisibleCount = buildSingleLineItems(totalWidth);

        // Fails only when both the operation width and the shown count are 0. That case also
        // covers a main-list width above the screen, because buildSingleLineItems then returns 0.
        if (!(totalWidth == 0 && mVisibleCount == 0)) {
            HFLogger.e("lll", "size =" + mVisibleCount + "  : mPluginInfolInst.size()" +
                    mPluginInfoList.size());
            HFLogger.e("lll", "isMultiLineAvailable()=" + isMultiLineMode() + "----:  " +
                    (mVisibleCount != mPluginInfoList.size()));

            HFLogger.e("lll", "isRightPluginViewInit=" + mRightViewInit);
            // Entries are left over for the right screen only in two-row mode when fewer than all
            // main entries were counted. They are sorted now only if the right view already
            // exists; otherwise onRightViewReady sorts them later.
            if (isMultiLineMode() && mVisibleCount != mPluginInfoList.size()) {
                mLayoutMode = "square";
                //如果第二屏UI已经创建，则预先对右侧部分入口做排序处理
                if (mRightViewInit) {
                    sortPluginItems(mVisibleCount);
                }
            }

            if (updateSecondLayout) {
                // The exposure report runs off the main thread on a copy of mPreloadList, which is
                // emptied here.
                final ArrayList<PluginInfo> exposureList = new ArrayList<PluginInfo>();
                if (mPreloadList != null) {
                    exposureList.addAll(mPreloadList);
                    mPreloadList.clear();
                }
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        PluginRequestCallback.reportPluginExposure(exposureList, 2, mLayoutMode);
                        exposureList.clear();
                    }
                });
                thread.start();
            }

            return true;
        } else {
            return false;
        }
    }


    /**
     * Clears both layouts and then fills them. Center gets the operation items plus this build's
     * mPluginItems; right gets mSortedItems. mPluginItems is emptied afterward so the next build
     * starts from nothing.
     */
    private void refreshPluginViews2() {

        HFLogger.d(TAG, "refreshPluginViews(), mCenterLayout = " + mCenterLayout +
        ", mRightLayout = " + mRightLayout );
        if (mCenterLayout != null) {

            mCenterLayout.clearPlugins();
        }

        if (mRightLayout != null) {

            mRightLayout.clearPlugins();
        }
        //刷新入口视图
        if (mCenterLayout != null) {
            // mPluginItems holds every main-list item built this round, not just those counted in
            // mVisibleCount.
            mCenterLayout.updatePluginView2(mCenterItems, mPluginItems);
        }
        if (mRightLayout != null) {
            mRightLayout.updatePluginView3(mSortedItems);
        }

        //清理数据
        clearItems();

    }


    /**
     * @return 中间屏展示的入口数量
     */
    private int buildSingleLineItems(int totalWidth) {
        int result = 0;
        // If the operation item alone is wider than the screen, nothing is built and 0 is
        // returned.
        if (totalWidth <= mScreenWidth) {
            //针对“特殊设置是否需要展示一行”的处理
            if (PluginManager.getInstance().getSingleLine()) {
                // Only the list matching the single-line flag is cleared and filled, so the other
                // list keeps items from an earlier build.
                mSingleLineItems.clear();
            } else {
                mMultiLineItems.clear();
            }

            boolean showVersion = false;
            for (PluginInfo pluginInfo : mPluginInfoList) {
                // The count is bumped before the null check, so null entries still count toward
                // the shown total and shift the right-screen start index.
                result++;
                if (pluginInfo == null) {
                    continue;
                }
                setPluginLocation(pluginInfo, 2);

                PluginItem item = pluginInfo.createPluginItem(mContext, mCellWidth, mIconSize,
                        false);
                // The version label is set only on the first non-null item of each build.
                if (!showVersion) {
                    //非生产环境下显示版本号
                    String version = getVersionLabel();
                    item.setVersion(version);
                    showVersion = !showVersion;
                }
                mPluginItems.add(item);

                if (PluginManager.getInstance().getSingleLine()) {
                    mSingleLineItems.add(item);
                } else {
                    mMultiLineItems.add(item);
                }
                // Example: cell 200, spacing 20, category count 1 adds 220 per item, so with a
                // 1080-wide screen five items reach 1100.
                totalWidth += mCellWidth * pluginInfo.getCategoryCount() + mItemSpacing;
                // Preloading is bounded by mMaxSpan, not by the current screen width.
                if (totalWidth <= mMaxSpan) {
                    if (mPreloadList != null) {
                        mPreloadList.add(pluginInfo);
                    }
                }

                // In two-row mode the loop stops at the first item that pushes the width past the
                // screen. In single-row mode, or with the flag set, every entry is built.
                if (totalWidth > mScreenWidth && isMultiLineMode() &&
                        !PluginManager.getInstance().getSingleLine()) {
                    break;
                }
            }

            HFLogger.d(TAG, "width = " + totalWidth);
            // Continuing the example, the fifth item overflows by 20. If the icon margin is below
            // 20, that item is not counted as shown and the count drops from 5 to 4; it still
            // stays in mPluginItems.
            if (isMultiLineMode() && !PluginManager.getInstance().getSingleLine()
                    && totalWidth - mScreenWidth > mIconMargin) {
                result--;
            }
        }
        return result;
    }

    /**
     * 第一屏入口单排还是双排的标志
     */
    private void updateSingleLineMode() {
        mSingleLine = !(getPluginCount() > MULTI_LINE_THRESHOLD)
                || PluginManager.getInstance().getSingleLine();
    }

    /**
     * 通知第二屏UI初始化完成
     */
    public final void onRightViewReady() {
        // Runs its work only the first time it is called; later calls do nothing.
        if (!mRightViewInit) {
            mRightViewInit = true;
            // Relies on mVisibleCount from the most recent build, so it sorts nothing useful if no
            // build has run yet.
            if (isMultiLineMode() && !PluginManager.getInstance().getSingleLine()) {
                sortPluginItems(mVisibleCount);
                if (mRightLayout != null) {
                    mRightLayout.clearPlugins();
                }
                if (mRightLayout != null) {
                    mRightLayout.updatePluginView3(mSortedItems);
                }


                //数据都传输完毕 清理数据
                clearItems();

            }
        }
    }

    /**
     * 处理左侧部分数据
     */
    private int buildOperationItems(int totalWidth) {
        //加载运营入口
        mCenterItems.clear();
        // Checking the period here also deletes expired operation files, so calling this has side
        // effects on storage.
        if (isInOperationPeriod()) {
            for (PluginInfo pluginInfo : mOprPluginInfoList) {
                if (pluginInfo == null) {
                    continue;
                }
                setPluginLocation(pluginInfo, 2);
                PluginItem item = pluginInfo.createPluginItem(mContext, mCellWidth, mIconSize, true);
                mCenterItems.add(item);
                //计算需要预加载的item数量
                totalWidth += mCellWidth * pluginInfo.getCategoryCount() + mItemSpacing;
                if (totalWidth <= mMaxSpan) {
                    if (mPreloadList != null) {
                        mPreloadList.add(pluginInfo);
                    }
                }
                // Only the first non-null operation entry becomes a center item; nulls are skipped
                // without ending the loop.
                break;
            }
        }
        return totalWidth;
    }


    /**
     * 针对第二屏多行插件布局的item顺序处理
     */
    private void sortPluginItems(int index) {
        // Order rule: entries from index onward whose colSpan equals "2" come first, then all
        // others. The original order is kept within each group, and nulls are dropped.
        mSortedItems.clear();
        ArrayList<PluginInfo> doubleLineIcons = new ArrayList<PluginInfo>();
        ArrayList<PluginInfo> singleLineIcons = new ArrayList<PluginInfo>();

        for (int i = index; i < mPluginInfoList.size(); i++) {
            PluginInfo info = mPluginInfoList.get(i);
            if (info != null) {
                if (WIDE_COL_SPAN.equals(info.colSpan)) {
                    doubleLineIcons.add(info);
                } else {
                    singleLineIcons.add(info);
                }
            }
        }
        mSortedItems.addAll(createPluginItems(doubleLineIcons));
        mSortedItems.addAll(createPluginItems(singleLineIcons));
        HFLogger.d(TAG, "sortedPluginItems.size() = " + mSortedItems.size());
    }

    /**
     * 设置tag数据 用于插件告诉运营
     */
    private void setPluginLocation(PluginInfo info, int loc) {
        // Tags each item with its screen (2 center, 3 right), the current row mode and a
        // sequential position; these values are what the exposure report reads.
        if (info != null) {
            info.screenLoc = loc;
            if (mSingleLine) {
                info.modle = "line";
            } else {
                info.modle = "square";
            }
            info.loc = String.valueOf(mLocCounter++);
        }
    }


    /**
     * 构造PluginItem集合
     */
    private ArrayList<PluginItem> createPluginItems(ArrayList<PluginInfo> plugins) {
        ArrayList<PluginItem> items = new ArrayList<>();
        for (int i = 0; i < plugins.size(); i++) {
            PluginInfo pluginInfo = plugins.get(i);
            // Marks every item for screen 3 and continues the location counter from where the
            // center items stopped.
            setPluginLocation(pluginInfo, 3);
            PluginItem item = pluginInfo.createPluginItem(mContext, mCellWidth, mIconSize,
                    false);
            items.add(item);
        }
        return items;
    }

    private int getPluginCount() {
        synchronized (this) {
            int size = 0;
            // The operation list counts as 1 however many entries it holds. For example, 1
            // operation entry plus 10 main entries gives 11.
            if (mOprPluginInfoList != null && mOprPluginInfoList.size() > 0) {
                //运营的入口如果有入口就加之1
                size = 1;
            }
            if (mPluginInfoList != null) {
                size += mPluginInfoList.size();
            }
            return size;
        }
    }

    private void clearPluginLists() {
        if (mOprPluginInfoList != null) {
            mOprPluginInfoList.clear();
        }
        if (mPluginInfoList != null) {
            mPluginInfoList.clear();
        }
    }

    private void clearItems(){
        mPluginItems.clear();
    }


    private static String getVersionLabel() {
        String env = ADConfigManager.getInstance().getConfig("environment");
        String label = "";
        // Outside "prd" the label is version, "-", environment, a line break, then the date, with
        // missing values shown as empty. In "prd" it is the empty string.
        if (!"prd".equals(env)) {
            String version = ADConfigManager.getInstance().getConfig("version");
            String date = ADConfigManager.getInstance().getConfig("date");
            if (TextUtils.isEmpty(version)) {
                version = "";
            }
            if (TextUtils.isEmpty(date)) {
                date = "";
            }
            label = version + "-" + env + "\n" + date;
        }
        return label;
    }


    /**
     * The window comes from the stored "startTime" and "endTime" values and is inclusive at both
     * ends. Outside the window, extracted operation files are deleted; inside it, the result is
     * still false if the files are not extracted.
     */
    private boolean isInOperationPeriod() {

        // 根据开始时间和结束时间来判断“资源位”是否在活动展示时间内
        long begin = PreferencesUtils.getLong3(mContext, "startTime");
        long end = PreferencesUtils.getLong3(mContext, "endTime");
        long current = System.currentTimeMillis();
        boolean result = begin <= current && current <= end;
        PluginFileUtils.getInstance();
        boolean isZipExtracted = PluginFileUtils.isZipExtracted();
        // 运营时间过期删除运营内容
        if (!(begin <= current && current <= end)) {
            //超出运营时间到运营文件夹内容删除
            if (isZipExtracted) {
                // The log line performs the deletion itself, so removing the log would also stop
                // the cleanup.
                HFLogger.i(TAG, "file.exists() =   is 是否删除成功 －－ " + OperateZipUtil.deleteDirContents
                        (PAAnydoor.getInstance().getContext().getExternalFilesDir(null)
                                + "/OutPutLoad/operateZip/"));
            }


        } else {
            //在运营时间内
            if (!isZipExtracted) {
                //运营文件已经删除了
                result = false;
            }

        }
        HFLogger.d(TAG, "begin = " + begin + ", end = " + end + ", current = " + current + ", " +
                "result = " + result);
        return result;
    }

    /**
     * Uses the center layout width once it is laid out; a missing layout or a width of 0 falls
     * back to the display width.
     */
    private int getScreenWidth() {
        int screenWidth = 0;
        if (mCenterLayout != null) {
            screenWidth = mCenterLayout.getWidth();
        }
        if (screenWidth == 0) {
            screenWidth = CommonTools.getDisplayWidth(PAAnydoor.getInstance().getContext());
        }
        return screenWidth;
    }

    /**
     * 刷新入口视图
     */
    private void refreshViews(boolean singleLine) {
        // Redraws from the cached lists without rebuilding or clearing them, so it can be called
        // again with the same data.
        if (mCenterLayout != null) {
            mCenterLayout.clearPlugins();
        }
        if (mRightLayout != null) {
            mRightLayout.clearPlugins();
        }
        if (mCenterLayout != null) {
            if (singleLine) {
                mCenterLayout.updatePluginView2(mCenterItems, mSingleLineItems);
            } else {
                mCenterLayout.updatePluginView2(mCenterItems, mMultiLineItems);
            }
        }
        // In single-row mode the right layout is left cleared.
        if (mRightLayout != null && !singleLine) {
            mRightLayout.updatePluginView3(mSortedItems);
        }
    }


    public final void setCenterLayout(ADCenterScreenView layout) {
        mCenterLayout = layout;
    }

    public final void setRightLayout(RightScreenView layout) {
        mRightLayout = layout;
    }

    /**
     * @return true 双排
     */
    public final boolean isMultiLineMode() {
        // Example: 10 items stays single-row, 11 becomes two-row. The manager's single-line flag
        // is not checked here, so callers test it separately.
        return getPluginCount() > MULTI_LINE_THRESHOLD;
    }

    public final void setFrameView(ADFrameView frameView) {
        mFrameView = frameView;
    }

    /**
     * Must be called when the presenter is discarded, or the bus keeps delivering events to it.
     */
    public final void release() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Direct rebuild: the right-screen lists are cleared first, and no exposure report is sent
     * because updateSecondLayout is false.
     */
    public final void update() {
        if (splitPluginData()) {
            updateSingleLineMode();
            if (buildPluginViews(false, true)) {
                refreshPluginViews2();
            }
        }
    }
}
