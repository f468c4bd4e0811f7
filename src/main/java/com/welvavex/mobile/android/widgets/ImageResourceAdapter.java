/*
 * Supplies a gallery-style list with one image per resource id, each drawn on the same background
 * resource; the position doubles as both item and id.
 */
package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageResourceAdapter extends BaseAdapter {

    private Context context;
    private int[] resourceIds;
    private int itemBackground;
    

    public ImageResourceAdapter(Context c) {
       context = c;
    }

    /**
     * Helper constructor used when creating adapter to assign images
     * @param c
     * @param ids
     * @param unselectedBackground
     */
    public ImageResourceAdapter(Context c, int[] ids, int unselectedBackground){
        this(c);
        resourceIds = ids;
        itemBackground = unselectedBackground;
    }
    
    
    public int getCount() {
        return resourceIds.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built for every call and convertView is ignored, so each item gets
        // its own view.
        ImageView imageView = new ImageView(context);

        imageView.setImageResource(resourceIds[position]);
        // Mutating gives this view's drawable its own state, so a change such as a color filter on
        // one image does not spread to other images from the same resource.
        imageView.getDrawable().mutate();
        imageView.setBackgroundResource(itemBackground);
        
        return imageView;
    }

}
