/*
 * Base for fragments that share network requests, a title bar and child-fragment switching.
 * onCreate captures the host activity and registers with the application. onCreateView inflates
 * the getViewId layout through the injector and then calls the subclass's initView. onDestroyView
 * cancels requests, deregisters and drops the view helpers. Network calls go through one NetServer
 * created on first use, and its callbacks reach the empty hooks here for subclasses to override.
 * Title-bar helpers all route through initTitlebar and the ViewFillterEnhance wrapping the root
 * view, so they only work after onCreateView.
 */
package com.obritor.support.uibase;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obritor.base.MyApplication;
import com.obritor.dogfood.R;
import com.obritor.support.annotation.InjectUtility;
import com.obritor.support.net.NAction;
import com.obritor.support.net.NetRequestHandler;
import com.obritor.support.net.NetServer;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.net.cache.NetSession;
import com.obritor.support.utils.GestureUtils;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.ViewFillterEnhance;

public abstract class BaseFragment extends Fragment implements NetRequestHandler, UIUpdateHandler
{
    protected Activity that;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both fields point to the same activity; that is nulled in onDestroyView while mAct is
        // kept, so finish and getWHD still reach the activity.
        that = mAct = getActivity();
        MyApplication.getInstance().addFragment(this);
        super.onCreate(savedInstanceState);
    }

    protected NetServer mNServer;

    /**
     * Created on first use, so a fragment that never requests creates no NetServer; the cancel
     * methods check for null rather than creating one.
     */
    protected void initNetServer()
    {
        if (mNServer == null)
            mNServer = new NetServer(mAct, this);
    }

    @Override
    public void requestAsynGet(NAction action)
    {
        initNetServer();
        mNServer.requestAsynGet(action);
    }

    @Override
    public void requestAsynPost(NAction action)
    {
        initNetServer();
        mNServer.requestAsynPost(action);
    }

    @Override
    public NetSession getSession()
    {
        return NetSession.instance(mAct);
    }

    @Override
    public void cancelRequest(int requestCode)
    {
        if (mNServer != null)
            mNServer.cancelRequest(requestCode);
    }

    @Override
    public void cancelAllRequest()
    {
        if (mNServer != null)
            mNServer.cancelAllRequest();
    }

    @Override
    public void useCache(boolean use)
    {
        initNetServer();
        mNServer.useCache(use);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean)
    {
    }

    @Override
    public void nofityUpdate(int requestCode, float progress)
    {
    }

    @Override
    public void emptyData(int requestCode, BaseBean bean)
    {
    }

    @Override
    public void loadFaild(int requestCode, BaseBean bean)
    {
    }

    @Override
    public void dealData(int requestCode, BaseBean bean)
    {
    }

    /**
     * Both finish and cancel dismiss any loading dialog and indicator through UiUtils, so
     * subclasses overriding these should call super.
     */
    @Override
    public void requestFinish()
    {
        UiUtils.cancelLoadDialog();
        UiUtils.cancelLoad(that);
    }

    @Override
    public void requestCancel()
    {
        UiUtils.cancelLoadDialog();
        UiUtils.cancelLoad(that);
    }

    @Override
    public void requestStart()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // getViewId returns 0 here and subclasses override it to supply their layout; initView
        // runs only after mRootView is set, so it can call getView.
        mRootView = InjectUtility.initInjectView(this, getViewId());
        initView();
        return mRootView;
    }

    /**
     * Throws a NullPointerException if called before onCreateView sets mRootView.
     */
    public <T extends View> T getView(int id)
    {
        return mRootView.findViewById(id);
    }

    public int getColors(int res)
    {
        return getResources().getColor(res);
    }

    protected void initViewFiller()
    {
        if (mFiller == null)
            mFiller = new ViewFillterEnhance(mRootView);
    }

    public void finish()
    {
        if (mAct != null)
            mAct.finish();
    }

    public void setTitle(CharSequence s)
    {
        initTitlebar();
        mFiller.setText(R.id.titlebarTxt, s);
        // Null text hides the whole title bar, and a later non-null title does not make it visible
        // again.
        if (s == null)
            titlebar.setVisibility(View.GONE);
    }

    public void setTitle(int res)
    {
        setTitle(getString(res));
    }

    public void setIcon1(int res)
    {
        initTitlebar();
        // A zero or negative resource hides the back area instead of setting an icon.
        if (res <= 0)
            mFiller.setViewVisible(R.id.back_area, false);
        else
            mFiller.setImageResourse(R.id.back_icon, res);
    }

    public void setIcon2(int res)
    {
        initTitlebar();
        mFiller.setImageResourse(R.id.icon2, res);
    }

    public void setIcon2ClickListener(View.OnClickListener listener)
    {
        initTitlebar();
        mFiller.setOnClickListener(R.id.icon2Area, listener);
    }

    /**
     * Setup runs once per view: the first title-bar call attaches the back and double-tap
     * listeners. The root view must contain R.id.titlebar.
     */
    protected void initTitlebar()
    {
        if (titlebar == null)
        {
            initViewFiller();
            titlebar = mFiller.getView(R.id.titlebar);
            mFiller.setOnClickListener(R.id.back_area, new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    onBack();
                }
            });
            // The instance is not stored; it is built on titlebar, and each double tap calls
            // doubleClickTitle, whose result is returned.
            new GestureUtils.DoubleClickListener(titlebar)
            {

                @Override
                public boolean onDoubleClick()
                {
                    return doubleClickTitle();
                }
            };
        }
    }

    public boolean doubleClickTitle()
    {
        return false;
    }

    protected void onBack()
    {
        finish();
    }

    /**
     * Needs a public no-argument constructor; if instantiation fails, the stack trace is printed
     * and the container is left unchanged.
     */
    public synchronized void turnToFragment(Class<? extends Fragment> f, int lay)
    {
        try
        {
            turnToFragment(f.newInstance(), lay);
        } catch (java.lang.InstantiationException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void turnToFragment(Fragment f, int lay)
    {
        FragmentManager fm = getChildFragmentManager();
        // Uses the child manager, so lay must be a container inside this fragment's view; allowing
        // state loss lets the swap happen after state is saved, at the cost of it not being
        // restored.
        fm.beginTransaction().replace(lay, f).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView()
    {
        cancelAllRequest();
        MyApplication.getInstance().removeFragment(this);
        Logger.E("视图销毁 " + this);
        // Clearing these makes a recreated view run initViewFiller and initTitlebar again against
        // the new root.
        that = null;
        titlebar = null;
        mFiller = null;
        super.onDestroyView();
    }

    protected FragmentActivity mAct;
    protected View mRootView, titlebar = null;
    protected ViewFillterEnhance mFiller;

    public abstract void initView();

    public int getViewId()
    {
        return 0;
    }

    int[] WHD;

    /**
     * Computed once from the activity and reused for the fragment's lifetime.
     */
    public int[] getWHD()
    {
        if (WHD == null)
            WHD = UiUtils.WHD(mAct);
        return WHD;
    }
}
