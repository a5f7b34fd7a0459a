/*
 * Holds the views of one radio cover page and fills them with either station details or the
 * current song's title and artist. Helpers toggle the visibility of the control button and switch
 * its icon between play and pause.
 */
package at.lorlerex.radiofm1.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.lorlerex.radiofm1.models.CoverFlowSongInfo;
import at.lorlerex.radiofm1.models.RadioStation;
import at.vienna.android.R;

public class RadioStationViewHolder {

    private ImageView mCoverImageView;
    private ImageView mControlButtonImageView;
    private TextView mHeadingTextView;
    private TextView mSubheadingTextView;

    public RadioStationViewHolder(View coverFlowItem) {
        mCoverImageView = coverFlowItem.findViewById(R.id.image_cover);
        mControlButtonImageView = coverFlowItem.findViewById(R.id.control_button);
        mHeadingTextView = coverFlowItem.findViewById(R.id.cover_heading);
        mSubheadingTextView = coverFlowItem.findViewById(R.id.cover_subheading);
    }

    public void fillSongInfo(CoverFlowSongInfo coverFlowSongInfo) {
        mHeadingTextView.setText(coverFlowSongInfo.getTitle());
        mSubheadingTextView.setText(coverFlowSongInfo.getArtist());
    }
    public void fillRadioStationInfo(RadioStation radioStation) {
        mHeadingTextView.setText(radioStation.getName());
        mSubheadingTextView.setText(radioStation.getClaim());

        // Clearing the bitmap first lets the station's drawable, which is set as the background,
        // show through instead of an image left from earlier.
        mCoverImageView.setImageBitmap(null);
        mCoverImageView.setBackgroundResource(radioStation.getImage());
    }

    public void setControlButtonClickListener(View.OnClickListener onClickListener) {
        mControlButtonImageView.setOnClickListener(onClickListener);
    }

    /**
     * Unselected pages hide the button and subheading with INVISIBLE, so they keep their space and
     * the layout does not shift.
     */
    public void setSelected(boolean isSelected) {
        mControlButtonImageView.setVisibility(isSelected ? View.VISIBLE: View.INVISIBLE);
        mSubheadingTextView.setVisibility(isSelected ? View.VISIBLE: View.INVISIBLE);
    }

    /**
     * true shows the pause icon, false the play icon.
     */
    public void setDisplayStopButton(boolean isPlaying) {
        mControlButtonImageView.setImageResource(isPlaying ? R.mipmap.ic_pause_button: R.mipmap.ic_play_button);
    }
}
