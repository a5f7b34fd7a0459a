/*
 * Holds the headline, text, picture, cancel flag and up to three button labels with listeners for
 * an alert styled to match the app. showDialog reads these fields only at the moment it is called,
 * so every setter must run before it. It inflates a custom layout, builds a themed AlertDialog,
 * shows it, and then restyles the positive button and the view that holds it. buttonCount decides
 * whether the positive button stretches across the full width.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.russmedia.com.newsportalapps_v3.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Our Helper to show an alert that matches app-design
 */
public class RMAlertDialog {

    private String headline, text, positiveButton;
    private DialogInterface.OnClickListener positiveListener;
    private String neutralButton;
    private DialogInterface.OnClickListener neutralListener;
    private String negativeButton;
    private DialogInterface.OnClickListener negativeListener;
    private boolean cancelable;
    private Drawable picture;
    /**
     * Starts at 1 for the positive button, which is always added. Each call to setNeutralButton or
     * setNegativeButton adds one. Only the value 1 changes the layout in showDialog.
     */
    private int buttonCount;

    /**
     * Picture, neutral and negative labels and all listeners stay null here, so a fresh instance
     * shows just the "Verstanden" button.
     */
    public RMAlertDialog() {
        headline = "Information";
        text = "";
        cancelable = false;
        buttonCount = 1;
        positiveButton = "Verstanden";

    }

    /**
     * Create the AlertDialog.Builder and show it
     */
    public void showDialog(Activity a){
        LayoutInflater inflater = a.getLayoutInflater();
        final View alertView = inflater.inflate(R.layout.custom_alert_dialog, null);
        TextView headlineTV = (TextView) alertView.findViewById(R.id.alert_dialog_tv_headline);
        TextView textTV = (TextView) alertView.findViewById(R.id.alert_dialog_tv_text);
        ImageView pictureIV = (ImageView) alertView.findViewById(R.id.alert_dialog_iv_picture);
        // The picture view is made visible only when a drawable was set. Otherwise it keeps
        // whatever visibility the layout gives it.
        if (picture != null) {
            pictureIV.setVisibility(View.VISIBLE);
            pictureIV.setImageDrawable(picture);
        }

        headlineTV.setText(headline);
        textTV.setText(text);

        // A null listener is replaced by an empty lambda, so pressing the button only dismisses
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(a, R.style.CustomDialogTheme)
            .setCancelable(cancelable)
            .setView(alertView)
            .setPositiveButton(positiveButton, positiveListener == null ? (dialog, which) -> {
            } : positiveListener);
        // Negative and neutral buttons are added only when their label is non-null. A listener set
        // without a label has no effect.
        if (negativeButton != null)
            builder.setNegativeButton(negativeButton, negativeListener == null ? (dialog, which) -> {
            } : negativeListener);
        if (neutralButton != null)
            builder.setNeutralButton(neutralButton, neutralListener == null ? (dialog, which) -> {
            } : neutralListener);
        // AlertDialog creates its buttons only once it is shown, so getButton and the changes
        // below must come after show(); called earlier, getButton returns null.
        AlertDialog dialog = builder.show();

        Button pos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // The cast needs the button's params to be LinearLayout.LayoutParams; any other type
        // throws ClassCastException.
        LinearLayout.LayoutParams lParams =
                (LinearLayout.LayoutParams) pos.getLayoutParams();
        // With no neutral or negative label, buttonCount is 1 and the positive button fills the
        // width. After setNegativeButton it is 2, and the button keeps its default width.
        if (buttonCount == 1)
            lParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        pos.setLayoutParams(lParams);

        pos.setTypeface(null, Typeface.BOLD);

        // Colors the view that holds the buttons, so the theme color shows behind all of them and
        // not only the positive one.
        View parent = (View) pos.getParent();
        parent.setBackgroundColor(ContextCompat.getColor(a, R.color.rm_theme_color));
    }



    /*
     *
     *  GETTER / SETTER
     *
     */


    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPositiveButton() {
        return positiveButton;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    public DialogInterface.OnClickListener getPositiveListener() {
        return positiveListener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public String getNeutralButton() {
        return neutralButton;
    }

    /**
     * Also raises buttonCount, which stops the positive button from stretching to full width.
     */
    public void setNeutralButton(String neutralButton) {
        this.neutralButton = neutralButton;
        this.buttonCount++;
    }

    public DialogInterface.OnClickListener getNeutralListener() {
        return neutralListener;
    }

    public void setNeutralListener(DialogInterface.OnClickListener neutralListener) {
        this.neutralListener = neutralListener;
    }

    public String getNegativeButton() {
        return negativeButton;
    }

    /**
     * Also raises buttonCount, with the same effect on the positive button's width as
     * setNeutralButton.
     */
    public void setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
        this.buttonCount++;
    }

    public DialogInterface.OnClickListener getNegativeListener() {
        return negativeListener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public Drawable getPicture() {
        return picture;
    }

    public void setPicture(Drawable picture) {
        this.picture = picture;
    }
}
