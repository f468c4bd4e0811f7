/*
 * Shows the search_main layout without a title bar. onCreate delegates window setup to
 * onCreateTripSearchActivity and calls Kiwi.onCreate only after the layout is set. Other lifecycle
 * events run the superclass and then forward to Kiwi, and onSearchRequested returning false keeps
 * the search key from opening search UI.
 */
package com.welvavex.allsport;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.map.R;

public class TripSearchActivity extends GpsAppActivity
{
  public TripSearchActivity()
  {
    super();
  }

  public void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    if ( !Kiwi.onActivityResult( this, requestCode, resultCode, data ) )
    {
      super.onActivityResult( requestCode, resultCode, data );
    }
  }

  public void onCreate( Bundle savedInstanceState )
  {
    onCreateTripSearchActivity( savedInstanceState );
    Kiwi.onCreate( this, true );
  }

  public Dialog onCreateDialog( int id )
  {
    Dialog d = Kiwi.onCreateDialog( this, id );
    if ( d != null )
    {
      return d;
    }
    return super.onCreateDialog( id );
  }

  public void onCreateTripSearchActivity( Bundle savedInstanceState )
  {
    // Hide the window title bar
    super.onCreate( savedInstanceState );
    // The no-title request must come before setContentView; Android throws if a window feature is
    // requested after content is set.
    requestWindowFeature( Window.FEATURE_NO_TITLE );

    setContentView( R.layout.search_main );
  }

  public void onDestroy()
  {
    super.onDestroy();
    Kiwi.onDestroy( this );
  }

  public void onPause()
  {
    super.onPause();
    Kiwi.onPause( this );
  }

  public void onResume()
  {
    super.onResume();
    Kiwi.onResume( this );
  }

  /**
   * Returning false reports that no search was started.
   */
  public boolean onSearchRequested()
  {
    return false;
  }

  public void onStart()
  {
    super.onStart();
    Kiwi.onStart( this );
  }

  public void onStop()
  {
    super.onStop();
    Kiwi.onStop( this );
  }

}
