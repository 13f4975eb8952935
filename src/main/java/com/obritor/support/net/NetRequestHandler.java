/*
 * Request operations a screen offers. BaseActivity implements them by delegating to a NetServer it
 * creates on first use.
 */
package com.obritor.support.net;

import com.obritor.support.net.cache.NetSession;

public interface NetRequestHandler {

    void requestAsynGet(NAction action);

    void requestAsynPost(NAction action);

    NetSession getSession();

    void cancelRequest(int requestCode);

    void cancelAllRequest();

    void useCache(boolean use);
}
