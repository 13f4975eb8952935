/** Stand-in for ShareSDK (cn.sharesdk): the signed-in platform user a Platform keeps. */
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId, userName, userIcon, userGender;

    void set(String userId, String userName, String userIcon, String userGender) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
        this.userGender = userGender;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return userGender;
    }
}
