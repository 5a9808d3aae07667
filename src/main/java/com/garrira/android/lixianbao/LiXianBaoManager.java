/*
 * Runs the offline-package lifecycle. On construction it loads local and pending modules on a
 * background task. It registers a hub observer and an hourly alarm, and both of these lead to
 * LiXianBaoService. It also installs Intercept as the WebView interception handler. The service
 * calls check(), which asks UpdateRequestManager for new module info, creates retry entries and
 * then passes finished modules to dealUpdate. dealUpdate starts one UpdateManager run per eligible
 * module on TaskExecutor, and each result code either promotes the module to local storage or
 * records a retry.
 */
package com.garrira.android.lixianbao;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;
import android.webkit.WebResourceResponse;

import com.garrira.android.ComponentRegistry;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.component.ComponentMarker;
import com.garrira.android.lixianbao.OfflineRes.Intercept;
import com.garrira.android.lixianbao.OfflineRes.InterceptDelegate;
import com.garrira.android.lixianbao.database.DatabaseHelper;
import com.garrira.android.lixianbao.database.ModuleRepository;
import com.garrira.android.lixianbao.local.LocalModuleManager;
import com.garrira.android.lixianbao.local.Module;
import com.garrira.android.lixianbao.tools.ModuleStats;
import com.garrira.android.lixianbao.update.ModuleUpdateInfo;
import com.garrira.android.lixianbao.update.UpdateManager;
import com.garrira.android.lixianbao.update.UpdateModuleManager;
import com.garrira.android.lixianbao.update.UpdateRequestManager;
import com.garrira.android.observer.Observer;
import com.garrira.android.observer.ObserverHubRegistry;
import com.garrira.android.update.AsyncTaskRunner;

import java.util.ArrayList;
import java.util.List;

import jv.util.FileUtility;

public class LiXianBaoManager implements ComponentMarker {

    /**
     * Runs the per-module update in dealUpdate; one instance serves every module.
     */
    private UpdateManager updateManager;
    /**
     * Fetches module update info in check().
     */
    private UpdateRequestManager requestManager;

    /**
     * Set only from the result callback of initModules, after both module managers have loaded;
     * until then check() does nothing.
     */
    private boolean initialized = false;

    /**
     * Callers give ret and obj their own meanings: the request check uses ret 1 with a
     * ModuleUpdateInfo, and an update run puts an Integer status code in obj.
     */
    public interface ResultCallback {
        void onResult(int ret, Object obj);
    }

    public LiXianBaoManager() {
        updateManager = new UpdateManager();
        requestManager = new UpdateRequestManager();
        init2();
    }

    /**
     * The database helper is obtained before modules start loading in the background. The
     * observer, alarm and interception hook are then registered, so the constructor returns before
     * module loading finishes.
     */
    private void init2() {
        LiXianBaoLog.log("LiXianBaoManager.init");
        DatabaseHelper.getInstance();
        initModules();
        ObserverHubRegistry.getComponentHub().register(new Observer(){
            @Override
            public void onEvent(int i, Object o) {
                // Hub event 2 asks for a service start, which LiXianBaoService.start can still
                // skip if the one-minute check throttle has not passed.
                switch(i) {
                    case 2:
                        LiXianBaoService.start();
                        break;
                }
            }
        });
        setupAlarm();

        // Routes WebView resource requests through Intercept; InterceptDelegate returns null until
        // this runs.
        InterceptDelegate.setInterceptInterface(new InterceptDelegate.InterceptInterface() {
            @Override
            public WebResourceResponse getResponse(String url) {
                return Intercept.getResponse(url);
            }
        });
    }

    /**
     * Local modules load before update modules, and initialized becomes true only after both calls
     * complete.
     */
    private void initModules() {
        AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask<Object>() {
            @Override
            public Object call() {
                LocalModuleManager.get().init();
                UpdateModuleManager.get().init();
                return null;
            }
        }, new AsyncTaskRunner.ResultCallback<Object>() {
            @Override
            public void onResult(Object o) {
                initialized = true;
            }
        });
    }

    /**
     * If the background init has not finished, this returns at once without queuing anything, so
     * an early service start is lost, not deferred.
     */
    public void check() {
        LiXianBaoLog.log("LiXianBaoManager.check bInitData=" + initialized);

        if(initialized) {
            TaskExecutor.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    // The request runs on a TaskExecutor thread. Its callback always ends in
                    // dealUpdate with the finished modules from ModuleRepository, whether or not
                    // ret was 1.
                    requestManager.check(new ResultCallback() {
                        @Override
                        public void onResult(int ret, Object obj) {
                            LiXianBaoLog.log("LiXianBaoManager.check doNextTask ret:" + ret);
                            if(1 == ret && null != obj && (obj instanceof ModuleUpdateInfo)) {
                                ModuleUpdateInfo info = (ModuleUpdateInfo)obj;
                                createRetryModules(info.modules);
                            }
                            dealUpdate(ModuleRepository.getInstance().queryFinished());
                        }
                    });
                }
            });
        }
    }

    /**
     * Loops over a copy of the list; only modules that UpdateModuleManager accepts through canAdd
     * get a retry entry.
     */
    private synchronized void createRetryModules(List<Module> modules) {
        if(null != modules && !modules.isEmpty()) {
            List<Module> mModules = new ArrayList<Module>();
            mModules.addAll(modules);
            int cnt = mModules.size();
            LiXianBaoLog.log("LiXianBaoManager.createNeedRetryMoudle mModules.size：" + cnt);
            for (int i = 0; i < cnt; ++i) {
                final Module mMoudle = mModules.get(i);
                if(UpdateModuleManager.get().canAdd(mMoudle)) {
                    UpdateModuleManager.get().createNeedRetryMoudle(mMoudle);
                }
            }
        }
    }

    /**
     * The stored network-type preference (default 0) must pass netCheck, otherwise no module is
     * started.
     */
    private synchronized void dealUpdate(List<Module> modules) {
        boolean bNetSuit = UpdateModuleManager.get().netCheck(LiXianBaoPrefs.getInstance().getNetType());
        if(!bNetSuit) {
            LiXianBaoLog.log("LiXianBaoManager.dealUpdate bNetSuit：false");
            return;
        }

        if(null != modules && !modules.isEmpty()) {
            List<Module> mModules = new ArrayList<Module>();
            mModules.addAll(modules);

            int cnt = mModules.size();
            LiXianBaoLog.log("LiXianBaoManager.dealUpdate mModules.size：" + cnt);

            for (int i = 0; i < cnt; ++i) {
                final Module mMoudle = mModules.get(i);
                // A module that passes canStart is added to UpdateModuleManager before its task is
                // queued. It is removed again at the end of its result callback, whatever the
                // outcome.
                if(UpdateModuleManager.get().canStart(mMoudle)) {
                    UpdateModuleManager.get().add(mMoudle);
                    LiXianBaoLog.log("LiXianBaoManager.dealUpdate add update module , getUnique ：" + mMoudle.getUnique());
                    // The synchronized lock covers only the queuing; the update and its callback
                    // run later on a TaskExecutor thread without it.
                    TaskExecutor.INSTANCE.execute(new Runnable() {
                        @Override
                        public void run() {
                                updateManager.start(mMoudle, new ResultCallback() {
                                    @Override
                                    public void onResult(int ret, Object obj) {
                                        // obj must carry an Integer status code; a null would
                                        // throw on unboxing here.
                                        int ret_update = (int) obj;
                                        LiXianBaoLog.log("LiXianBaoManager.dealUpdate doNextTask module"
                                                + " , getUnique ： " + mMoudle.getUnique()
                                                + " ret_update："+ ret_update);

                                        // 5 means the update succeeded
                                        if(5 == ret_update) {
                                            // On success the downloaded zip folder is deleted, the
                                            // retry entry is dropped and the module is registered
                                            // as local, which lets Intercept serve its files.
                                            FileUtility.removeOneDir(mMoudle.getZipPath());
                                            UpdateModuleManager.get().removeNeedRetryMoudle(mMoudle);
                                            LocalModuleManager.get().addLocalMoudle(mMoudle);

                                            ModuleStats.reportModule("update_succ", mMoudle);
                                        }
                                        else {
                                            // Any other code counts as a failure and adds one to
                                            // retry_num. Status becomes 3 for code 4 and 2 for
                                            // every other code, so code 3 gives status 2.
                                            mMoudle.retry_num ++;
                                            if(4 == ret_update) {
                                                mMoudle.status = 3;
                                            }
                                            else {
                                                mMoudle.status = 2;
                                            }
                                            UpdateModuleManager.get().updateNeedRetryMoudle(mMoudle);

                                            ModuleStats.reportModule("update_fail", mMoudle);
                                        }

                                        // Runs for both outcomes, so a later dealUpdate can start
                                        // the module again.
                                        UpdateModuleManager.get().remove(mMoudle);
                                    }
                                });
                        }
                    });
                }
            }
        }
    }

    private void setupAlarm() {
        LiXianBaoLog.log("LiXianBaoManager.alarmCheck");

        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and replaces its extras, so
        // setRepeating with it replaces the earlier alarm instead of adding another.
        Intent intent = new Intent(LiXianBaoService.class.getName());
        intent.putExtra("FROM", "alarmCheck");
        PendingIntent pendingIntent = PendingIntent.getService(GlobalApp.getApp(), 0, intent, 
                PendingIntent.FLAG_UPDATE_CURRENT); 

        AlarmManager alarmManager = (AlarmManager)GlobalApp.getApp().getSystemService(GlobalApp.getApp().ALARM_SERVICE);
        // One hour in milliseconds. The first alarm fires one interval after setup, then every
        // hour of elapsed time, and it wakes the device.
        int interval = 60 * 60 * 1000;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
    }

    /**
     * Looks up component id 2 in ComponentRegistry and casts it to this class.
     */
    public static LiXianBaoManager getInstance() {
        return (LiXianBaoManager) ComponentRegistry.getInstance().getComponent(2);
    }
}
