/*
 * Popup list that fills its parent and closes on outside touches or a tap on the view with id out;
 * the content view must also hold a ListView with id list. The popup listens to its own list: a
 * tap marks that position selected in the Pop_Adapter, dismisses the popup and then forwards the
 * click to any listener given through setOnItemClickListener. setAdapter must run before select or
 * a list tap, since both use the adapter.
 */
package com.obritor.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obritor.dogfood.R;
import com.obritor.support.adapter.Pop_Adapter;

public class PopList extends PopupWindow implements android.widget.AdapterView.OnItemClickListener{
    Pop_Adapter adapter;
    ListView list;
    AdapterView.OnItemClickListener listener;

    public PopList(View contentView){
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        init(contentView);
    }

    private void init( View contentView ){
        // A background is set so that outside touches and the back key can dismiss the popup on
        // platform versions that only honour them when a background exists.
        setBackgroundDrawable(new BitmapDrawable( ));
        setOutsideTouchable(true);
        list = (ListView)contentView.findViewById(R.id.list);
        contentView.findViewById(R.id.out).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick( View v ){
                dismiss();
            }
        });
        list.setOnItemClickListener(this);
    }

    public static View inflate( Context context, int id ){
        return LayoutInflater.from(context).inflate(id, null);
    }

    public void setAdapter( Pop_Adapter adapter ){
        this.adapter = adapter;
        list.setAdapter(adapter);
    }

    public Pop_Adapter getAdapter(){
        return adapter;
    }

    public void select( int position ){
        adapter.setSeclection(position);
    }

    public void setOnItemClickListener( AdapterView.OnItemClickListener listener ){
        this.listener = listener;
    }

    /**
     * The selection is stored before dismissing, and the outer listener is called last, so it can
     * read the adapter's new selection.
     */
    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id ){

        adapter.setSeclection(position);
        dismiss();
        if(listener != null){
            listener.onItemClick(parent, view, position, id);
        }
    }

}
