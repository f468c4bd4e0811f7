/*
 * Shows a grid of tools with no title bar, built from three parallel resource arrays (labels,
 * icons and activity class names), and records which tool the user tapped. Tapping a tool's icon
 * or its label runs that item's action. The action stores the tool's class name and dismisses the
 * dialog. Callers read the name afterwards through getActivityName, which stays null if the dialog
 * closes without a pick.
 */
package com.welvavex.mobile.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.widgets.ActionBarItem;
import com.welvavex.mobile.android.widgets.PopupActionBar;

import java.util.ArrayList;

/**
 * Dialog that shows a grid of tools and remembers the activity of the tool that was picked.
 * 
 */
public class ToolJumpDialog extends Dialog{

	private String activityName;
	protected ViewGroup toolViewLayout;
	protected View toolView;

	public ToolJumpDialog(Context context) {
		super(context, R.style.DefaultDialogTheme);
	}

	/**
	 * Create the list of tool popup action items.
	 *
	 * @param context
	 * @return		the tool popup action items
	 */
	private ArrayList<ActionBarItem> toolActionItems(Context context) {
		// The three arrays are read together: entry i of tool_names, tool_icons and tool_classes
		// describes one tool. The loops run to the icon array's length, so the other two arrays
		// need at least that many entries.
		CharSequence[] toolNames = context.getResources().getTextArray(R.array.tool_names);
		TypedArray tmpToolItems = context.getResources().obtainTypedArray(R.array.tool_icons);

		int[]toolItems = new int[tmpToolItems.length()];
		for (int i = 0; i < tmpToolItems.length(); i++)
		{
			toolItems[i] = tmpToolItems.getResourceId(i, 0);
		}
		CharSequence[] toolClasses = context.getResources().getTextArray(R.array.tool_classes);
		ArrayList<ActionBarItem> toolActionItems = new ArrayList<ActionBarItem>(4);
		for(int i = 0; i < tmpToolItems.length(); i++) {
			final String tmpActivityName = new String(toolClasses[i].toString());
			String label = toolNames[i].toString();
			// Each action captures its own final copy of the class name, so tapping the third tool
			// stores tool_classes[2] no matter which item was built last.
			toolActionItems.add(new ActionBarItem(tmpToolItems.getResourceId(i, 0), label, new ActionBarItem.ItemAction() {
				@Override
				public void action(PopupActionBar sender) {
					activityName = tmpActivityName;
					dismiss();
				}
			}));

		}
		// Recycling comes only after every getResourceId call, because the TypedArray must not be
		// read once it is released.
		tmpToolItems.recycle();
		return toolActionItems;
	}

	public String getActivityName() {
		return activityName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, otherwise Android throws
		// when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_jump);
		GridView toolsView = (GridView) findViewById(R.id.ToolsView);
		toolsView.setAdapter(new ToolsAdapter(getContext(), toolActionItems(getContext())));
	}

	/**
	 * Android Adapter for the tools in the grid.
	 *
	 */
	private class ToolsAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		ArrayList<ActionBarItem> items;

		public ToolsAdapter(Context pContext, ArrayList<ActionBarItem> filteredItems) {
			items = filteredItems;
			inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Items are not exposed through the adapter; clicks are wired on each cell's views in
		 * getView instead of through the grid's item-click listener.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled cell is refilled in place, and its click listeners are rebound to the
			// current position each time.
			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(R.layout.tool_grid_item, null);
			ImageButton menuButton = (ImageButton) vi.findViewById(R.id.ToolImage);
			if(items.get(position).getItemLabel()!=null){
				TextView menuLabel = (TextView) vi.findViewById(R.id.ToolLabel);
				menuLabel.setText(items.get(position).getItemLabel());
				menuLabel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The label and the icon run the same action with a null sender, because
						// no PopupActionBar is involved here.
						items.get(position).getItemAction().action(null);
					}
				});
			}
			menuButton.setImageResource(items.get(position).getIconResource());
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					items.get(position).getItemAction().action(null);
				}
			});
			return vi;
		}
	}
}
