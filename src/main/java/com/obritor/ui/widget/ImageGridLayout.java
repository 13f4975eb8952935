/*
 * Lays out a list of image records as a grid of square, clickable thumbnails. setItems clears the
 * grid and picks a layout from the item count: one image gets one large square, two or four get
 * two columns, three or five and more get three. Each ImageView is tagged with its record, and one
 * shared click listener reads that tag back to pass the view and record to the registered
 * OnItemssClickListener. Images load asynchronously through the shared Universal Image Loader
 * singleton, which the constructor initialises with a default configuration.
 */
package com.obritor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.obritor.bean.Home;
import com.obritor.dogfood.R;
import com.obritor.support.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ImageGridLayout extends GridLayout{
    public ImageLoader instance;

    public ImageGridLayout(Context context){
        this(context, null);
    }

    public ImageGridLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ImageGridLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
        initImageLoader(context);
    }

    /**
     * 创建ImageLoader
     *
     * @param context
     */
    private void initImageLoader( Context context ){
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
        instance = ImageLoader.getInstance();
        instance.init(config);
    }

    private void init(){
        // Two columns is the starting count; setItems may change it, and an empty list leaves the
        // last count in place.
        setColumnCount(2);
    }

    /**
     * A null list only clears the grid. Both size checks can run: for four items the first sets 3
     * columns and the second resets to 2, so four images form a 2x2 grid.
     */
    public void setItems( List<Home.HomeItem.Img> images ){
        removeAllViews();
        if(images != null){
            if(images.size() == 1){
                loneItem(images.get(0));
            } else{
                if(images.size() >= 3){
                    setColumnCount(3);
                }
                if(images.size() == 4 || images.size() == 2){
                    setColumnCount(2);
                }

                for(Home.HomeItem.Img img : images){
                    addItem(img);
                }
            }
        }
    }

    /**
     * The single image is a square as wide as the screen minus 5dp on each side, pushed in by a
     * left margin only. On a 1080px screen at density 3 the margin is 15px, so the image is
     * 1050x1050.
     */
    public void loneItem( final Home.HomeItem.Img img ){
        int margin2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics( ));
        ImageView iv = createIv(img.getImg( ));
        iv.setTag(img);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GridLayout.LayoutParams params = new LayoutParams( );
        params.width = getResources().getDisplayMetrics( ).widthPixels - margin2 * 2;
        params.height = (getResources().getDisplayMetrics( ).widthPixels) - margin2 * 2;
        params.setMargins(margin2, 0, 0, 0);
        iv.setLayoutParams(params);
        iv.setOnClickListener(ocl);
        addView(iv);
    }

    public void addItem( final Home.HomeItem.Img img ){
        int margin2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics( ));
        ImageView iv = createIv(img.getImg( ));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setTag(img);
        GridLayout.LayoutParams params = new LayoutParams( );
        // Cell side is screen width divided by the column count, minus both margins. With 1080px,
        // density 3 and 3 columns: 1080/3 = 360, minus 30 gives 330px, and the 15px margins on
        // each side bring each cell back to 360px.
        params.width = (getResources().getDisplayMetrics( ).widthPixels / getColumnCount()) - margin2 * 2;
        params.height = (getResources().getDisplayMetrics( ).widthPixels / getColumnCount()) - margin2 * 2;
        params.setMargins(margin2, margin2, margin2, margin2);
        iv.setLayoutParams(params);
        iv.setOnClickListener(ocl);
        addView(iv);
    }

    public interface OnItemssClickListener{
        public void onItemClick( View view, Home.HomeItem.Img img );
    }

    private OnItemssClickListener mOnItemClickListener;

    public void setOnItemClickListener( OnItemssClickListener listener ){
        this.mOnItemClickListener = listener;
    }

    /**
     * Shared by every thumbnail; it relies on each view's tag being the Img set when the view was
     * created.
     */
    private OnClickListener ocl = new OnClickListener( ){
        public void onClick( View v ){
            if(mOnItemClickListener != null){
                mOnItemClickListener.onItemClick(v, (Home.HomeItem.Img)(v.getTag( )));
            }
        }
    };

    private View dragedView;

    /**
     * Returns a new ImageView at once while the image at url is loaded into it in the background,
     * so callers set its size and add it before the picture arrives.
     */
    private ImageView createIv( String url ){
        ImageView iv = new ImageView(getContext());
        DisplayImageOptions options = new DisplayImageOptions.Builder( ).showStubImage(R.drawable.new_nopic).cacheInMemory( )
                .cacheOnDisc( ).build( );
        // 通过ImageLoader加载图片
        ImageLoader.getInstance().displayImage(url, iv, ImageLoadOptions.getExactlyOption( ));
        return iv;
    }

}
