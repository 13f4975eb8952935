/*
 * Runs the launch screen. It counts launches in the config store: on the first run it shows a
 * guide pager of asset images and waits for the start button on the last page, and on later runs
 * it schedules startLogin after the delay in time. startLogin opens StartActivity or MainActivity
 * depending on whether the stored login is valid, then finishes. Alongside this, onResume asks for
 * the missing location, storage and phone-state permissions. Once they are granted, the AMap
 * client takes a single high-accuracy fix whose result is written to Config. onCreate turns on
 * fullscreen and sets up Baidu statistics, and the static act field lets close() finish the screen
 * from elsewhere.
 */
package com.obritor.support.uibase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.obritor.base.Config;
import com.obritor.base.MiuiUtils;
import com.obritor.bean.MemberLocation;
import com.obritor.dogfood.R;
import com.obritor.support.adapter.ImagePagerAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.Logger;
import com.obritor.support.widget.AutoScrollViewPager;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.StartActivity;
import com.obritor.ui.widget.CmUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ViewInject(R.layout.ui_start_)
public class SplashActivity extends BaseActivity implements AMapLocationListener {
    @ViewInject(R.id.view_pager)
    private AutoScrollViewPager viewPager;
    boolean isStart = false;// 启动click标记
    boolean isLogin = false;
    int startNum = 0;
    /**
     * Points to the live instance from onCreate until onDestroy, and is used only by close().
     */
    static SplashActivity act;

    /**
     * Non-null only on runs after the first, where it holds the scheduled auto-advance.
     */
    AHandler.Task task;
    long time = 2500;

    @ViewInject(click = "startLogin", value = R.id.start)
    View start;

    @ViewInject(R.id.bg)
    View bg;

    @Override
    protected void initView() {
        // The count is stored as a string and defaults to "0". The incremented value is saved
        // before the branch below, so the branch sees the count of earlier launches.
        startNum = Integer.parseInt(Config.getConfigInfo(this, "run_num", "0"));
        Config.putConfigInfo(this, "run_num", String.valueOf(startNum + 1));
        setStatusBarTintColor(getColors(R.color.lucency));
        if (startNum == 0) {
            try {
                viewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
                String bgs[] = null;
                // MIUI devices take guide images from the "miui" asset folder, all others from
                // "guide". list returns bare names, so "a.png" becomes "guide/a.png".
                String basePath = MiuiUtils.isMIUI() ? "miui" : "guide";
                bgs = getAssets().list(basePath);
                for (int i = 0; i < bgs.length; i++) {
                    bgs[i] = basePath + "/" + bgs[i];
                }
                // Infinite looping is off, so the adapter's last item really is the final page
                // that startLogin checks for.
                viewPager.setAdapter(new ImagePagerAdapter(this, Arrays.asList(bgs)).setInfiniteLoop(false));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // No guide adapter is set on this path, so the adapter-null test in startLogin passes
            // when the task fires.
            AHandler.runTask(task = new AHandler.Task() {
                @Override
                public void update() {
                    startLogin(null);
                }
            }, time);
        }
        // The client is only configured here; location starts from onResume, checkPermissions or
        // onRequestPermissionsResult once the permissions are granted.
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A once-only fix means onLocationChanged is expected to deliver a single result per
        // start.
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mLocationOption.setNeedAddress(true);
        mlocationClient.setLocationOption(mLocationOption);

    }

    @Override
    protected void onResume() {
        // onResume runs each time the activity returns to the foreground, including after the
        // permission prompt or the settings screen, so this is where starting location is retried.
        super.onResume();
        // 缺少权限时, 进入权限配置页面
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        } else if (findDeniedPermissions(needPermissions).isEmpty()) {
            mlocationClient.startLocation();
        }

    }

    int loca_position;


    //地图

    private AMapLocationClientOption mLocationOption;
    private AMapLocationClient mlocationClient;
    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own permission request.
     */
    private static final int PERMISSON_REQUESTCODE = 0;

    protected String[] needPermissions = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };

    /**
     * 判断是否需要检测，防止不停的弹框
     */
    private boolean isNeedCheck = true;


    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        // Only the permissions still missing are requested; if none are missing, location starts
        // at once.
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        } else {
            mlocationClient.startLocation();
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is counted as needed when it is not granted, or when the platform says
            // a rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty result array, as from an interrupted request, returns true and so starts
        // location.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                // Turns off further prompts after the denial dialog; returning from settings with
                // everything granted still starts location.
                isNeedCheck = false;
            } else {
                mlocationClient.startLocation();
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setTitle("提醒");
        builder.setMessage("是否允许该权限?");


        // 拒绝, 退出应用

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });


        builder.setPositiveButton("设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        startAppSettings();
                    }
                });

        // Not cancelable, so the user must pick either cancel, which finishes the activity, or
        // settings.
        builder.setCancelable(false);

        builder.show();

    }


    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Opens this app's system details page; coming back triggers onResume again.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the splash at once, skipping the login or main routing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Move events are only logged; every event still goes on to the superclass.
            case MotionEvent.ACTION_MOVE:
                Logger.E("12121+进入");
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Default city, replaced by the fix's city when location succeeds.
     */
    String city = "武汉";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        act = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        super.onCreate(savedInstanceState);
        //百度统计
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setDebugOn(false);
        StatService.setAppChannel(this, "Baidu Market", true);
        StatService.setOn(this, 1);
        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
    }

    public static void close() {
        // Finishes only when no auto-advance task exists, which is the first-run guide path; on
        // other runs the task itself calls startLogin, which finishes.
        if (act != null && act.task == null)
            act.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        act = null;
        // Cancelling the pending task keeps startLogin from running after the activity is gone.
        if (task != null) {
            task.cancel();
        }
        if (null != mlocationClient) {
            // Detaches this listener and releases the location client.
            mlocationClient.unRegisterLocationListener(this);
            mlocationClient.onDestroy();
        }
    }

    boolean isEnd = false;

    public void startLogin(View v) {
        // Routing proceeds on the auto-advance path (no adapter) or when the guide shows its last
        // page. With 4 guide images, the current item must be 3; earlier taps on start do nothing.
        if (viewPager.getAdapter() == null || viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
            if (!isStart) {
                if (!Config.getLoginInfo().isValid()) {
                    start(StartActivity.class);
                } else {
                    start(MainActivity.class);
                }
                // Finishing removes the splash, so Back from the next screen does not return here.
                finish();
            }
        }
    }

    AMapLocation aMapLocation;
    String address;

    double lat;
    double lng;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of 0 is a successful fix, which is stored as a MemberLocation and
            // cached as lat, lng and nowcity. "city" is only written when it is missing or empty,
            // so an existing value is kept. Any other code shows a failure message instead.
            if (amapLocation.getErrorCode() == 0) {
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                aMapLocation = amapLocation;
                address = aMapLocation.getAddress();
                city = aMapLocation.getCity();
                lat = aMapLocation.getLatitude();
                lng = aMapLocation.getLongitude();

                Config.saveLocation(new MemberLocation(lat, lng, address, city));

                Config.putDataCache("lat", lat + "");
                Config.putDataCache("lng", lng + "");

                Config.putDataCache("nowcity", amapLocation.getCity());


                Config.getDataCache("city");
                if (Config.getData("city") == null || Config.getData("city").equals(""))
                    Config.putData("city", city + "", true);

                Log.i("Tag", Config.getData("lat") + "...." + Config.getData("lng") + "...." + Config.getData("city") );

            } else {
                //显示错误信息
                CmUtil.showMsg("定位失败");
            }
        }
    }
}
