/** Stand-in for the AMap map SDK (com.amap.api.maps): which map controls are shown. */
package com.amap.api.maps;

public class UiSettings {
    /**
     * The real map shows these controls; this stub only stores the flags.
     */
    boolean compassEnabled = true;
    boolean myLocationButtonEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
