/*
 * Displays the rows of the widget held in AndroidApplicationContainer.sWidget as a native ListView
 * inside a ListActivity. onCreate copies that static widget into mWidget before it creates the
 * inner ListAdapter, because the adapter's constructor reads mWidget to fetch the row Vector. The
 * adapter builds a new horizontal LinearLayout for each row. A TreeView.ListItem becomes an image
 * followed by its text, and an Object[] row becomes one or two images followed by two text cells.
 * On pause the activity sets result code 0.
 */
package com.welvavex.mobile.android.ui;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.TreeView;
import com.welvavex.mobile.ui.widgets.PaginatedList;

import java.util.Vector;

/**
 * Shows the rows of the current TreeView or PaginatedList widget in a native
 * Android list.
 */
public class AndroidListActivity extends ListActivity {

    public static int LIST_ACTIVITY = 200;
    private View list;
    private PrimaryWidget mWidget;
    private ListAdapter mAdapter;

    /**
     * Builds the list view and binds it to the rows of the widget held by the
     * application container.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The widget comes from a static field on the container, so it must be set there before
        // this activity starts; the adapter built below depends on mWidget already being assigned.
        mWidget = AndroidApplicationContainer.sWidget;
        list = new ListView(this);
        // ListActivity needs its content view to contain a ListView with the id android.R.id.list;
        // giving the code-built view that id satisfies this without an XML layout.
        list.setId(android.R.id.list);
       
        setContentView(list);
        mAdapter = new ListAdapter(this);
        setListAdapter(mAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Result code 0 is the value of Activity.RESULT_CANCELED, and it is set on every pause.
        setResult(0);
    }

    /**
     * Rows are fetched once, in the constructor; if mWidget is neither a TreeView nor a
     * PaginatedList, mRows stays null.
     */
    public class ListAdapter extends BaseAdapter {
        private Context mContext;
        private Vector mRows;

        public ListAdapter(AndroidListActivity androidListActivity) {

            mContext = androidListActivity;
            if (mWidget instanceof TreeView) {
                mRows = ((TreeView) mWidget).getRows();
            } else if (mWidget instanceof PaginatedList) {
                mRows = ((PaginatedList) mWidget).getRows();
            }
        }

        public int getCount() {
            // A null mRows, from an unsupported widget type, gives an empty list instead of a
            // NullPointerException in getView.
            return mRows != null ? mRows.size() : 0;
        }

        public Object getItem(int position) {
            // Rows are identified only by position: both the item and the id are the position
            // itself, so position 3 gives item 3 and id 3.
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return Integer.valueOf(position);
        }

        
        /**
         * convertView is never reused; each call builds a fresh layout, and the order of the
         * addView calls sets the row's order, images first and then text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            imageView = new ImageView(mContext);
            Object o = mRows.get(position);
            LinearLayout myLayout = new LinearLayout(mContext);
           
            // The cast below requires a ListItem's image to be an AndroidImageWrapper.
            if (o instanceof TreeView.ListItem) {

                TreeView.ListItem item = (TreeView.ListItem) mRows.get(position);

                imageView.setImageBitmap(((AndroidImageWrapper) item.getImg()).getImage());
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));

                TextView textView = new TextView(mContext);
                textView.setText(item.getText());
                myLayout.addView(imageView);
                myLayout.addView(textView);
                
               

            } else if (o instanceof Object[]) {
                // Object[] rows use fixed slots: index 0 is the first image, 1 is an optional
                // second image, and 2 and 3 are shown as text through toString, so the array needs
                // at least four entries.
                Object[] rows = (Object[]) mRows.get(position);

                imageView.setImageBitmap(((AndroidImageWrapper) rows[0]).getImage());
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                
                myLayout.addView(imageView);
                
                //If it has a second image add it as well.
                if (rows[1] instanceof AndroidImageWrapper) {

                    // Slot 1 is drawn only when it holds an AndroidImageWrapper; any other value,
                    // including null, is skipped.
                    Bitmap bit = ((AndroidImageWrapper) rows[1]).getImage();
                    ImageView iv2 = new ImageView(mContext);
                    iv2.setImageBitmap(bit);
                    iv2.setAdjustViewBounds(true);
                    iv2.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    myLayout.addView(iv2);
                    
                    
                }
                TextView textView = new TextView(mContext);
                String text = rows[2].toString();    
                textView.setText(text);
                myLayout.addView(textView);
                TextView textView2 = new TextView(mContext);
                text = rows[3].toString();
                textView2.setText(text);
                myLayout.addView(textView2);
              
            }
            
            
            
            // A row of any other type comes back as an empty layout.
            return myLayout;
        }
            
        }
    }
