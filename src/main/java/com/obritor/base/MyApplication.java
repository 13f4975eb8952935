/*
 * Sets up app-wide services at start and keeps lists of open activities and BaseFragment instances
 * so other code can finish them in bulk. onCreate compares the current process name with the
 * package name: only the main process builds the lists, image loader, API URLs, test flag, Rong IM
 * client and activity lifecycle listener, while any other process only installs a handler that
 * prints uncaught exceptions. The Rong connection listener reacts to a login on another device by
 * clearing stored login data, closing every tracked activity and opening LoginActivity.
 * getInstance exposes the application object once onCreate has run.
 */
package com.obritor.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.obritor.conversation.MyExtensionModule;
import com.obritor.conversation.custommsg.CustomLocationMessage;
import com.obritor.conversation.custommsg.CustomizeCenterMessage;
import com.obritor.conversation.custommsg.CustomizeFaGouliangMessage;
import com.obritor.conversation.custommsg.CustomizeMessage;
import com.obritor.conversation.custommsgprivoder.CustomizeFaGouliangMessageProvider;
import com.obritor.conversation.custommsgprivoder.CustomizeLocationMessageProvider;
import com.obritor.conversation.custommsgprivoder.CustomizeMessageProvider;
import com.obritor.conversation.custommsgprivoder.CustomizeSystemMessageProvider;
import com.obritor.conversation.receiver.CustomReceiveMessageListener;
import com.obritor.home.ToastUtils;
import com.obritor.support.uibase.BaseFragment;
import com.obritor.support.uibase.SplashActivity;
import com.obritor.support.utils.AppUtils;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.SharedUtil;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.LoginActivity;
import com.obritor.ui.login.RegisterActivity;
import com.obritor.ui.login.StartActivity;
import com.obritor.ui.login.Ziliao_MeitiActivity;
import com.obritor.ui.login.Ziliao_ShangjiaActivity;
import com.obritor.ui.login.service.IMConnectService;
import com.mob.tools.MobUIShell;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Kept in the order addActivity is called, so the last entry is what getCurrentAct reports;
     * stays null outside the main process.
     */
    private LinkedList<Activity> activityList = null;
    private LinkedList<BaseFragment> fragments = null;
    private static MyApplication _application;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for anything called during the rest of onCreate.
        _application = this;
        String processName = getCurProcessName(this);
        Logger.E(processName + "    " + getPackageName());
        // getCurProcessName returns null when no running process matches this pid, and
        // equals(null) is false, so that case takes the non-main branch.
        if (getPackageName().equals(processName)) {
            activityList = new LinkedList<>();
            fragments = new LinkedList<>();
            ImageLoader.getInstance().init(ImageLoadOptions.getImageLoaderConfiguration(_application));

            ApiManager.loadUrl();
            String MD5 = AppUtils.getSingInfo(_application);
            // IS_TEST is true whenever the signing info from AppUtils differs, ignoring case, from
            // Config.OFFICIAL_SIGN.
            Config.IS_TEST = !Config.OFFICIAL_SIGN.equalsIgnoreCase(MD5);
            SharedUtil.saveIcon(_application);
            Logger.setHasLog(true);
            initRongYun();

            animDogConfiguration();
        } else {
            //只在主进程初始化，其它进程只打印未捕获的异常
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    ex.printStackTrace();
                }
            });
        }

    }

    /**
     * Reads the FLAG_DEBUGGABLE bit from the application info; any exception is swallowed and
     * reported as false.
     */
    public static boolean isApkDebugable(Context c) {
        try {
            ApplicationInfo info = c.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }

    private void animDogConfiguration() {
        // Registered as lifecycle callbacks, the listener hears about every activity in the app;
        // it is given 0.01f, MainActivity and a list of activity classes, whose use lies inside
        // AnimDogWindow.
        AnimDogWindow.AnimationDogListener dogListener = new AnimDogWindow.AnimationDogListener(
                0.01f, MainActivity.class, Arrays.asList(MobUIShell.class, MainActivity.class, SplashActivity.class,
                StartActivity.class, RegisterActivity.class, LoginActivity.class, Ziliao_MeitiActivity.class, Ziliao_ShangjiaActivity.class));
        registerActivityLifecycleCallbacks(dogListener);
    }

    /**
     * RongIM.init runs first because the extension swap, message registrations and listeners below
     * all act on the client it sets up.
     */
    private void initRongYun() {
        RongIM.init(this);
        // 用自定义扩展模块替换默认扩展模块
        setMyExtensionModule();

        //注册消息类型、消息模板
        RongIM.registerMessageType(CustomizeCenterMessage.class);
        // Message classes go through registerMessageType and their display providers through
        // registerMessageTemplate; CustomLocationMessage is registered after its provider.
        RongIM.registerMessageTemplate(new CustomizeSystemMessageProvider());
        RongIM.registerMessageType(CustomizeMessage.class);
        RongIM.registerMessageTemplate(new CustomizeMessageProvider());
        RongIM.registerMessageTemplate(new CustomizeLocationMessageProvider());
        RongIM.registerMessageType(CustomizeFaGouliangMessage.class);
        RongIM.registerMessageTemplate(new CustomizeFaGouliangMessageProvider());
        RongIM.registerMessageType(CustomLocationMessage.class);

        //融云接受消息监听
        RongIM.setOnReceiveMessageListener(new CustomReceiveMessageListener());

        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {

            @Override
            public void onChanged(ConnectionStatus status) {

                // Only the listed states are handled: CONNECTED leaves isLoginIM as it is, and the
                // other listed states mark IM as logged out.
                switch (status) {
                    case CONNECTED://连接成功。
                        break;
                    case DISCONNECTED://断开连接。
                        IMConnectService.isLoginIM = false;
                        break;
                    case CONNECTING: // 连接中。
                        IMConnectService.isLoginIM = false;
                        break;
                    case NETWORK_UNAVAILABLE: // 网络不可用。
                        IMConnectService.isLoginIM = false;
                        break;
                    case KICKED_OFFLINE_BY_OTHER_CLIENT: //用户账户在其他设备登录，本机会被踢掉线
                        IMConnectService.isLoginIM = false;
                        // Logs out and disconnects, then clears the stored password and login info
                        // before closing activities.
                        RongIM.getInstance().logout();
                        RongIM.getInstance().disconnect();
                        Config.putConfigInfo(getApplicationContext(), "pwd", null);
                        Config.putLoginInfo(null);
                        MyApplication.getInstance().closeAllActivity();
                        // startAct adds FLAG_ACTIVITY_NEW_TASK because the intent is started from
                        // the application context, not from an activity.
                        MyApplication.getInstance().startAct(LoginActivity.class);
                        // The toast shows only when this listener runs in the main process.
                        if (getPackageName().equals(getCurProcessName(MyApplication.this))) {
                            ToastUtils.toastShort("您的账号已在别的设备登录");
                        }

                        break;
                }
            }
        });
    }

    /**
     * 用自定义扩展模块替换融云的默认扩展模块
     */
    public void setMyExtensionModule() {
        // When the module list is null or holds no DefaultExtensionModule nothing is registered,
        // so MyExtensionModule only ever replaces the default rather than being added next to it.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule());
            }
        }
    }


    /**
     * Finds this process's name by matching its pid against the running app processes; returns
     * null when none match.
     */
    private String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;

            }

        }

        return null;

    }

    /**
     * Compares exact classes, so an instance of a subclass of a listed class does not match.
     */
    private boolean isContaint(Object act, Class<?>... ignore) {
        boolean iscontaint = false;
        for (Class<?> ig : ignore) {
            if (act.getClass() == ig) {
                iscontaint = true;
                break;
            }
        }
        return iscontaint;
    }

    public static MyApplication getInstance() {

        // Throws instead of returning null when called before onCreate has set the instance.
        if (_application == null) {
            throw new RuntimeException("MyApplication 未被正常初始化!");
        }
        return _application;
    }

    public void startAct(Class<?> cla) {
        Intent intent = new Intent(MyApplication.getInstance(), cla);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Class of the most recently added activity still tracked, or null when the list is empty.
     */
    public Class<?> getCurrentAct() {
        return activityList.size() == 0 ? null : activityList.getLast().getClass();
    }

    public void addActivity(Activity activity) {
        if (activity != null) {
            // Null activities and ones already tracked are ignored, so each activity appears at
            // most once.
            if (!activityList.contains(activity)) {
                activityList.add(activity);
            }
        }
    }

    public void removeActivity(Activity activity) {
        if (activityList.size() != 0) {
            activityList.remove(activity);
        }
    }

    /**
     * Called with no arguments, Java passes an empty array, so every tracked activity is finished;
     * the null check only matters when null is passed explicitly.
     */
    public void closeAllActivity(Class<?>... ignore) {
        Iterator<Activity> it = activityList.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            try {
                if (ignore != null) {
                    if (isContaint(activity, ignore)) {
                        continue;
                    }
                }
                // Removal goes through the iterator so the list can change mid-loop; an exception
                // for one activity is logged and the loop goes on.
                it.remove();
                activity.finish();
            } catch (Exception e) {
                Logger.E(e);
            }
        }
    }

    /**
     * Finishes only activities whose exact class is in closes; any exception is dropped without
     * logging and the loop moves on.
     */
    public void closeActivitys(Class<?>... closes) {
        if (closes != null) {
            Iterator<Activity> it = activityList.iterator();
            while (it.hasNext()) {
                Activity activity = it.next();
                try {
                    if (isContaint(activity, closes)) {
                        activity.finish();
                        it.remove();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public void addFragment(BaseFragment fragment) {
        // No duplicate check here, so a fragment added twice stays listed once more after one
        // removeFragment, since LinkedList.remove drops only the first match.
        fragments.add(fragment);
    }

    public void removeFragment(BaseFragment fragment) {
        fragments.remove(fragment);
    }

    /**
     * Works like closeActivitys but removes each match before calling finish and logs exceptions.
     */
    public void closeFragments(Class<?>... closes) {
        if (closes != null) {
            Iterator<BaseFragment> it = fragments.iterator();
            while (it.hasNext()) {
                BaseFragment fragment = it.next();
                try {
                    if (isContaint(fragment, closes)) {
                        it.remove();
                        fragment.finish();
                    }
                } catch (Exception e) {
                    Logger.E(e);
                }
            }
        }
    }

}
