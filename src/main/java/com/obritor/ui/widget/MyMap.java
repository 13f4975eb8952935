/*
 * Map view for use inside scrolling containers: every intercept pass asks its ancestors not to
 * intercept the touch stream, so pans and zooms stay on the map.
 */
package com.obritor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amap.api.maps.MapView;

public class MyMap extends MapView{
    public MyMap(Context context, AttributeSet attributeSet, int defStyle){
        super(context, attributeSet, defStyle);
    }

    public MyMap(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    public MyMap(Context context){
        super(context);

    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev ){
        requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }
}
