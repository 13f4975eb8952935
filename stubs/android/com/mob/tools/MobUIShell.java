/** Stand-in for ShareSDK's (com.mob) UI host activity; the stand-in shows no UI of its own. */
package com.mob.tools;

import android.app.Activity;

public class MobUIShell extends Activity {
}
