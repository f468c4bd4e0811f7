/*
 * Shows a full-width popup under an anchor view holding the collected action items. Items are
 * added first. Each show call builds a new window in setup, inflates every item into it, then
 * places it just below the anchor. dismiss acts on the window from the latest show, so show must
 * have run first.
 */
package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welvavex.mobile.android.R;

import java.util.ArrayList;

public class PopupActionBar {

    private PopupWindow actionBarWindow;
    private final View anchorView;
    private ArrayList<ActionBarItem> actionItems = new ArrayList<ActionBarItem>(6);

    public PopupActionBar(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Each item receives the bar itself, so its click action can reach dismiss.
     */
    private void addActionItems(LayoutInflater inflater) {
        ViewGroup actionsView = (ViewGroup) actionBarWindow.getContentView().findViewById(R.id.ActionsView);
        for (ActionBarItem abi:actionItems) {
            actionsView.addView(abi.actionView(this, inflater));
        }
    }

    private void setup(Context context, LayoutInflater inflater) {
        
        PopupWindow popup = null;

        View inflatedView = inflater.inflate(R.layout.actionbar, null);
        popup = new PopupWindow(context);
        popup.setContentView(inflatedView);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
        // Touches outside the popup close it and are consumed; all other touches fall through to
        // the popup's normal handling.
        popup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, android.view.MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    actionBarWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        actionBarWindow = popup;
    }

    public void addActionItem(ActionBarItem actionItem) {
        actionItems.add(actionItem);
    }

    public void dismiss() {
        actionBarWindow.dismiss();
    }

    public void show(View anchor) {
        LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        setup(anchor.getContext(), inflater);
        addActionItems(inflater);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // x is 0 because the width is MATCH_PARENT. y is the anchorView's screen top plus its
        // height minus 10, so the popup overlaps its bottom 10 pixels; for example, a top of 100
        // and a height of 50 give 140. The anchor argument is only the parent view for
        // showAtLocation.
        actionBarWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1]+anchorView.getHeight()-10);
    }
}
