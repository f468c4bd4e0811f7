/*
 * Shows a trip for review and offers four menu buttons. The trip and the surrounding screen come
 * from TripViewActivity, whose hooks this class overrides. Each lifecycle callback runs the
 * superclass first and then forwards the same event to Kiwi. Activity results and dialogs go to
 * Kiwi first and reach the superclass only when Kiwi does not handle them. The guide and race
 * buttons pass the trip to the application's startRace and then close this screen.
 */
package com.welvavex.allsport;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.android.media.GalleryActivity;

public class TripReviewActivity extends TripViewActivity
{

  private Button guideButton;

  private Button mediaGalleryButton;

  private Button raceButton;

  private Button stopCloseButton;

  /**
   * Superclass handling runs only when Kiwi's call returns false.
   */
  public void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    if ( !Kiwi.onActivityResult( this, requestCode, resultCode, data ) )
    {
      super.onActivityResult( requestCode, resultCode, data );
    }
  }

  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    Kiwi.onCreate( this, true );
  }

  /**
   * A non-null dialog from Kiwi wins, and null falls through to the superclass for the same id.
   */
  public Dialog onCreateDialog( int id )
  {
    Dialog d = Kiwi.onCreateDialog( this, id );
    if ( d != null )
    {
      return d;
    }
    return super.onCreateDialog( id );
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

  protected void setupButtons()
  {
    // Each id must exist in the current content view, or the setOnClickListener calls below throw
    // NullPointerException.
    guideButton = (Button) findViewById( R.id.menu_guide_button );
    mediaGalleryButton = (Button) findViewById( R.id.menu_media_gallery_button );
    raceButton = (Button) findViewById( R.id.menu_race_button );
    stopCloseButton = (Button) findViewById( R.id.menu_stop_button );

    guideButton.setOnClickListener( new View.OnClickListener()
    {

      // Guide passes false as the last startRace argument, where race passes true; otherwise the
      // two handlers are identical.
      public void onClick( View v )
      {
        ( (AllSportApplication) getApplicationContext() ).startRace( TripReviewActivity.this, trip, false );
        // Finishing drops this review screen from the back stack once the trip is handed off.
        finish();
      }
    } );
    mediaGalleryButton.setOnClickListener( new View.OnClickListener()
    {

      public void onClick( View v )
      {
        // The gallery opens only when the trip has at least one point; an empty point list shows a
        // toast instead. The intent carries no extras.
        if ( trip.getPoints().size() != 0 )
        {
          startActivity( new Intent( TripReviewActivity.this, GalleryActivity.class ) );
        }
        else
        {
          showToast( R.string.nomedia_in_trip );
        }

      }
    } );
    raceButton.setOnClickListener( new View.OnClickListener()
    {

      public void onClick( View v )
      {
        ( (AllSportApplication) getApplicationContext() ).startRace( TripReviewActivity.this, trip, true );
        finish();
      }
    } );

    stopCloseButton.setOnClickListener( new View.OnClickListener()
    {

      public void onClick( View v )
      {
        finish();
      }
    } );
  }

  protected int tripViewResource()
  {
    return R.layout.tripreview;
  }

  /**
   * The empty override replaces the superclass behaviour, so icons stay as the layout defines
   * them.
   */
  @Override
  public void updateButtonIcons()
  {
    // do nothing in the Review screen
  }
}
