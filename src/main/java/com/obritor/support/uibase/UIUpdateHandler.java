/*
 * Declares the callbacks a screen implements to follow its requests, each keyed by request code:
 * start, finish, cancel, progress, success, failure, empty data and data handling.
 */
package com.obritor.support.uibase;

import com.obritor.support.net.bean.BaseBean;

/**
 * Request callbacks, all on the main thread.
 */
public interface UIUpdateHandler {

    void nofityUpdate(int requestCode, BaseBean bean);

    void nofityUpdate(int requestCode, float progress);

    void loadFaild(int requestCode, BaseBean bean);

    void emptyData(int requestCode, BaseBean bean);

    void dealData(int requestCode, BaseBean bean);

    void requestStart();

    void requestFinish();

    void requestCancel();
}
