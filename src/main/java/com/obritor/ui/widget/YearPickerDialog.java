/*
 * Shows a selectable list in a focusable popup that fills its parent, built from a content view
 * inflated with inflate(). That view must contain an AdapterView with id list and a view with id
 * out, whose tap dismisses the popup. setAdapter binds a SelectableAdapter, which getAdapterView
 * and select then use, so setAdapter must come before select.
 */
package com.obritor.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.obritor.dogfood.R;
import com.obritor.support.adapter.SelectableAdapter;

public class YearPickerDialog extends PopupWindow{
    SelectableAdapter adapter;
    AdapterView list;

    public YearPickerDialog(View contentView){
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        init(contentView);
    }

    private void init( View contentView ){
        // A background is set so that outside touches and the back key can dismiss the popup on
        // platform versions that only honour them when a background exists.
        setBackgroundDrawable(new BitmapDrawable( ));
        setOutsideTouchable(true);
        list = (AdapterView)contentView.findViewById(R.id.list);
        contentView.findViewById(R.id.out).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View v ){
                dismiss();
            }
        });

    }

    /**
     * Inflates with a null parent, so the root's layout params are not applied; the popup's own
     * MATCH_PARENT size governs.
     */
    public static View inflate( Context context, int id ){
        return LayoutInflater.from(context).inflate(id, null);
    }

    public AdapterView<?> getAdapterView(){
        return list;
    }

    public void setAdapter(SelectableAdapter adapter){
        this.adapter = adapter;
        list.setAdapter(adapter);
    }

    public SelectableAdapter getAdapter(){
        return adapter;
    }

    public void select(int position){
        adapter.select(position);
    }

}
