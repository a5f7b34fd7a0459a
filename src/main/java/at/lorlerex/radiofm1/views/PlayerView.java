/*
 * Shows the playing song (title, artist, next artist, cover) with mute and stop buttons, and acts
 * as the display side of a shared PlayerPresenter. The XML constructor binds the presenter and
 * attach listener, inflates the layout, caches the child views and wires button clicks to
 * presenter callbacks. The presenter pushes state back through showPlayer, hidePlayer, the mute
 * icon setters and updateSongInfo, while isReady tracks window attachment and each attach asks for
 * fresh song info.
 */
package at.lorlerex.radiofm1.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.lorlerex.radiofm1.presenter.PlayerPresenter;
import at.lorlerex.radiofm1.utils.ViewTransitionHelper;
import at.vienna.android.R;

public class PlayerView extends LinearLayout
        implements PlayerPresenter.View, View.OnAttachStateChangeListener {

    private PlayerPresenter mPresenter;

    private TextView mTitleTextView;
    private TextView mArtistTextView;
    private ImageView mCoverImageView;
    private TextView mNextSongTextView;
    private ImageView mMuteButton;
    private ImageView mStopButton;
    private boolean isAttachedToWindow = false;
    /**
     * Static reference to the most recently constructed instance; each constructor overwrites it.
     */
    private static PlayerView playerview;

    public PlayerView(Context context) {
        super(context, null);
        playerview = this;
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Order here: presenter binding and the attach listener come first, then inflation and
        // view lookup, and click wiring last because it needs the buttons found by referenceViews.
        setup();
        inflateLayout(context);
        referenceViews();
        setupViews();
        playerview = this;
    }

    private void setupViews() {
        mMuteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onMuteButtonClicked();
            }
        });
        mStopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onStopButtonClicked();
            }
        });
    }

    private void setup() {
        setupPresenter();
        setOrientation(LinearLayout.VERTICAL);
        addOnAttachStateChangeListener(this);
    }

    private void setupPresenter() {
        // getInstance hands back the presenter's shared instance, and this view registers itself
        // with setView before initialize runs.
        mPresenter = PlayerPresenter.getInstance(getContext());
        mPresenter.setView(this);
        mPresenter.initialize();
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // findViewById in referenceViews can reach them.
        inflater.inflate(R.layout.radio_view_player, this, true);
    }

    private void referenceViews() {
        mTitleTextView = findViewById(R.id.song_title);
        mArtistTextView = findViewById(R.id.artist);
        mCoverImageView = findViewById(R.id.cover);
        mNextSongTextView = findViewById(R.id.next_song);
        mMuteButton = findViewById(R.id.mute_button);
        mStopButton = findViewById(R.id.stop_button);
    }

    @Override
    public void hidePlayer() {
        // Collapses only from the visible state, so repeated hide calls do not restart the
        // transition.
        if (getVisibility() == VISIBLE) {
            ViewTransitionHelper.collapse(this);
        }
    }

    @Override
    public void setMuteOn() {
        mMuteButton.setImageResource(R.mipmap.ic_mute_on);
    }

    @Override
    public void setMuteOff() {
        mMuteButton.setImageResource(R.mipmap.ic_mute_off);
    }

    @Override
    public void showPlayer() {
        if (getVisibility() != VISIBLE) {
            // getDimension returns pixels as a float and the cast truncates it, e.g. 72.6 px
            // becomes a target height of 72.
            ViewTransitionHelper.expand(this, (int) getResources().getDimension(R.dimen.player_height));
        }
    }

    @Override
    public void updateSongInfo(Bitmap coverBitmap, String title, String artist, String nextSongArtist) {
        mTitleTextView.setText(title);
        mArtistTextView.setText(artist);
        mNextSongTextView.setText(nextSongArtist);
        mCoverImageView.setImageBitmap(coverBitmap);
    }

    @Override
    public boolean isReady() {
        // False from construction until the first attach, then true only until the next detach.
        return isAttachedToWindow;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        isAttachedToWindow = true;
        // Requested on every attach, so a view that is removed and attached again is refilled with
        // current song info.
        mPresenter.requestSongInfo();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        isAttachedToWindow = false;
    }

}
