/*
 * Describes one icon, with an optional label, in a popup action bar and builds its view on
 * request. The bar calls actionView for each item while it shows, and a tap on the icon passes
 * that bar back to the item's action so the action can, for example, dismiss it.
 */
package com.welvavex.mobile.android.widgets;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavex.mobile.android.R;

public class ActionBarItem {

    /**
     * Callback run when the item's icon is tapped; it receives the bar that built the view.
     */
    public static interface ItemAction {

        void action(PopupActionBar actionBar);
    }

    private final int iconResource;
    private final ItemAction itemAction;
    private final String itemLabel;
    private Drawable iconDrawable = null;

    public ActionBarItem(int iconResource, ItemAction itemAction) {
        this.iconResource = iconResource;
        this.itemAction = itemAction;
        // With no label, actionView hides the label view instead of showing empty text.
        this.itemLabel = null;
    }

    public ActionBarItem(int iconResource, String itemLabel, ItemAction itemAction) {
        this.iconResource = iconResource;
        this.itemAction = itemAction;
        this.itemLabel = itemLabel;
    }

    /**
     * Inflates a fresh view with no parent on each call, so a bar can rebuild its items each time
     * it opens.
     */
    View actionView(final PopupActionBar actionBar, LayoutInflater inflater) {
        View retVal = inflater.inflate(R.layout.actionbar_item, null);
        TextView labelView = (TextView) retVal.findViewById(R.id.ActionLabel);
        if (itemLabel != null) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(itemLabel);
        } else {
            labelView.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) retVal.findViewById(R.id.ActionImage);
        imageView.setImageResource(iconResource);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                itemAction.action(actionBar);
            }
        });
        return retVal;
    }

    public int getIconResource() {
        return iconResource;
    }

    public ItemAction getItemAction() {
        return itemAction;
    }

    public String getItemLabel() {
        return itemLabel;
    }
}
