/*
 * Shows a one-time location prompt: shouldShow is true only when the app config enables the custom
 * location dialog and a preferences flag says it has not yet been shown. show builds a title-less
 * Dialog from a layout, fills it with a drawable background, HTML text and a coloured button, then
 * records the flag. The button closes the dialog and asks the activity for a location with no
 * callback.
 */
package android.russmedia.com.newsportalapps_v3.customviews;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class CustomLocationDialog {
  private RMActivity context;
  private Dialog dialog;

  /**
   * Base name of the shown flag. It always passes through Utils.getVersionedCacheKey, so show and
   * wasShown must derive it the same way or the prompt appears again.
   */
  private static final String CustomLocationDialogSHOWN = "rmcld_key";
  private static final String buttonColor = "#F4AE69";
  
  
  public CustomLocationDialog(RMActivity context) {
    this.context = context;
  }
  
  public void show(){
    // Each call builds a new Dialog; closeDialog dismisses that dialog and drops it.
    dialog = new Dialog( context );
    dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
    dialog.setContentView(R.layout.custom_locationdialog );
  
  
    //Get views from layout
    RelativeLayout background = ( RelativeLayout ) dialog.findViewById( R.id.custom_locationDialogBackground );
    TextView bottomText = ( TextView ) dialog.findViewById( R.id.custom_locationDialogTextBottom );
    Button button = ( Button ) dialog.findViewById( R.id.custom_locationDialogPositive );
  
   //THIS IS THE NAME OF THE FILE IN DRAWABLE!!!
    int resourceID = Utils.getResourceId( context, "drawable", "custom_location_dialog"  );
    // The background comes from a drawable found by name at runtime, and its intrinsic size later
    // decides the dialog size.
    Drawable dialogDrawable = ContextCompat.getDrawable( context, resourceID );
    background.setBackground( dialogDrawable );
    
  
  
    String bottomTextString = context.getString( R.string.custom_locationDialogTextBottom );
    Utils.setTextViewHTML( context, bottomText, bottomTextString, true );
  
    //Set button color
    button.setBackgroundColor( Color.parseColor( buttonColor ) );
    button.setText( context.getString( R.string.locationDialogButton ) );
    button.setOnClickListener( new onCustomLocationPositiveClickListener() );
    
    
    
    // The shown flag is written right after display, not on the button click, so leaving the
    // dialog any other way still counts as shown.
    dialog.show();
    
    //Size the dialog after the drawable's intrinsic size
    if(dialogDrawable != null){
      // The intrinsic width and height, for example 600 by 800 px, are the target passed to
      // Utils.setDialogToWindowSize; with no drawable, no resize happens.
      Point sizeDrawable = new Point( dialogDrawable.getIntrinsicWidth(), dialogDrawable.getIntrinsicHeight() );
      //Resize dialog with drawable scaled to pixeldensity
      Utils.setDialogToWindowSize( dialog, context, sizeDrawable );
    }
  
    //Store information in preferences
    SharedPreferencesCache.putBoolean( context, Utils.getVersionedCacheKey( context, CustomLocationDialogSHOWN ), true );
  }
  
  //Checks if the dialog was shown before
  private boolean wasShown() {
    return SharedPreferencesCache.getBoolean( context, Utils.getVersionedCacheKey( context, CustomLocationDialogSHOWN ), false );
  }
  
  private boolean isActive() {
    return context.getAppConfig().cfg().use_custom_location_dialog();
  }
  
  
  public boolean shouldShow() {
    return ( isActive() && !wasShown() );
  }
  
  private void closeDialog() {
    dialog.dismiss();
    dialog = null;
  }
  
  private class onCustomLocationPositiveClickListener implements View.OnClickListener{
    @Override
    public void onClick( View view ) {
      closeDialog();
    
      //Request the location without a callback
      context.requestLocation( null );
      
    }
  }
  
}
