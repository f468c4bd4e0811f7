/*
 * LinearLayout offering both inflation constructors. After its XML children inflate, it calls
 * setupViews, whose empty body adds nothing to the plain layout.
 */
package com.welvavex.allsport.activitycenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PreviewTripView extends LinearLayout
{
  public PreviewTripView( Context context )
  {
    super( context );
  }

  public PreviewTripView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  private void setupViews()
  {
  }

  protected void onFinishInflate()
  {
    super.onFinishInflate();
    setupViews();
  }

}
