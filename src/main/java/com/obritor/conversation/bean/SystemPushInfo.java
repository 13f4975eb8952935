/*
 * Pairs a type string with a MemberInfo; both are read-only here.
 */
package com.obritor.conversation.bean;

public class SystemPushInfo {
    private String type;
    private MemberInfo info;

    public String getType() {
        return type;
    }

    public MemberInfo getInfo() {
        return info;
    }
}
