/** Stand-in for Baidu stats (com.baidu.mobstat): when logs are sent. */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
