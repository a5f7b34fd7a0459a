/*
 * Renders chart songs as one inflated row per song, driven by a shared Top3Presenter. Attaching
 * marks the view ready and requests charts; the presenter answers with showTop3, which rebuilds
 * all rows and then asks for the playing song so the stop-button methods can update them. Each row
 * keeps its SongViewHolder as its tag, which the stop, reset and vote loops read back. Detaching
 * ends the presenter, and a click on the view goes to onTop3Clicked.
 */
package at.lorlerex.radiofm1.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import at.lorlerex.radiofm1.adapters.SongViewHolder;
import at.lorlerex.radiofm1.models.Song;
import at.lorlerex.radiofm1.presenter.Top3Presenter;
import at.vienna.android.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class Top3View extends LinearLayout implements Top3Presenter.View,
        View.OnAttachStateChangeListener, View.OnClickListener {

    private Top3Presenter mPresenter;

    private boolean isAttachedToWindow = false;

    public Top3View(Context context) {
        super(context, null);
        setup();
    }

    public Top3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        setupPresenter();
        setOrientation(VERTICAL);

        addOnAttachStateChangeListener(this);
        setOnClickListener(this);
    }

    private void setupPresenter() {
        mPresenter = Top3Presenter.getInstance(getContext());
        mPresenter.setView(this);
        mPresenter.initialize();
    }

    @Override
    public boolean isReady() {
        return isAttachedToWindow;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        isAttachedToWindow = true;
        mPresenter.requestCharts();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Ends the presenter on every detach; the next attach requests charts again.
        mPresenter.end();
        isAttachedToWindow = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Vote buttons are refreshed whenever the window regains focus; losing focus does nothing.
        if (hasWindowFocus) {
            updateVoteButtons();
        }
    }

    private void updateVoteButtons() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child must carry a SongViewHolder tag; showTop3 ensures this by clearing the
            // view and adding only rows tagged in fillSongView.
            SongViewHolder songViewHolder = (SongViewHolder) getChildAt(i).getTag();
            songViewHolder.updateVoteButton();
        }
    }

    @Override
    public void showTop3(List<Song> songs) {
        // Clears old rows first so the layout holds exactly one row per song; an empty list leaves
        // the view empty.
        removeAllViews();

        for (Song song : songs) {
            View songRowView = inflateSongView();

            fillSongView(songRowView, song);
        }

        // Asked only after all rows exist and are tagged, since the stop-button loops read every
        // child's tag.
        mPresenter.requestPlayingSong();
    }

    private void fillSongView(View songRowView, final Song song) {
        final SongViewHolder songViewHolder = new SongViewHolder(songRowView);

        songViewHolder.fillSongInfo(song, false);

        Picasso.get()
                .load(song.getImage()
                        .getThumbnailUrl())
                .into(songViewHolder.coverImageView);

        songViewHolder.controlButtonImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onControlButtonClicked(song);
            }
        });

        songViewHolder.voteButtonImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder updates its own vote state before the presenter hears about the vote.
                songViewHolder.vote();
                mPresenter.onVoteButtonClicked(song);
            }
        });

        // The tag is the only link the later loops have from a row back to its song and holder.
        songRowView.setTag(songViewHolder);
    }

    private View inflateSongView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate adds the row and returns this layout rather than the
        // row, so the new row is fetched as the last child.
        inflater.inflate(R.layout.radio_row_song, this, true);
        int childCount = getChildCount();
        return getChildAt(childCount - 1);
    }

    @Override
    public void onClick(View v) {
        mPresenter.onTop3Clicked();
    }

    @Override
    public void displayStopButton(int songId) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            SongViewHolder songViewHolder = (SongViewHolder) getChildAt(i).getTag();
            // Example: rows for song ids 5, 8 and 9 with songId 8 show the stop button only on the
            // second row; the other two are cleared.
            songViewHolder.setStopButtonDisplayed(songViewHolder.getSong().getId() == songId);
        }
    }

    @Override
    public void resetStopButton() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            SongViewHolder songViewHolder = (SongViewHolder) getChildAt(i).getTag();
            songViewHolder.setStopButtonDisplayed(false);
        }
    }
}
