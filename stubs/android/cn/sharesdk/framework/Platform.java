/** Stand-in for ShareSDK (cn.sharesdk): one sign-in/share platform; answers on the main thread. */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 1;
    public static final int ACTION_SHARE = 2;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * isAuthValid only checks that a user id is set, while the real ShareSDK also checks that the
     * stored token is present and not expired.
     */
    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.set(null, null, null, null);
    }

    /** Signs in with the user set for this platform (ShareSDK.setTestUser) unless signed in, then reports the user. */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        if (!isAuthValid()) {
            String[] user = ShareSDK.testUser(name);
            if (user == null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) l.onError(Platform.this, ACTION_USER_INFOR, new Throwable(name + " 无可用的登录用户"));
                    }
                });
                return;
            }
            db.set(user[0], user[1], user[2], user[3]);
        }
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("icon", db.getUserIcon());
        res.put("gender", db.getUserGender());
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }

    /** Records the share in ShareSDK.getShareLog() and completes. */
    public void share(ShareParams sp) {
        ShareSDK.getShareLog().add(name + "|" + sp.title + "|" + sp.text + "|" + sp.url + "|"
                + (sp.imageUrl != null ? sp.imageUrl : sp.imagePath));
        final PlatformActionListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    /**
     * Every listener callback goes to the main thread here, unlike the real ShareSDK, whose
     * listener callbacks arrive on a worker thread.
     */
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class ShareParams {
        String title, titleUrl, text, url, imagePath, imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
