/*
 * Serves both the header rows and the song rows of the charts list. Header views are looked up in
 * field initializers, while song-row views are looked up only when the layout contains the rank
 * block. fillSongInfo sets the title, artist, rank badge and vote icon. The vote icon compares the
 * song id with the last vote stored in SharedPreferences, which counts for one hour and is removed
 * once it is read after expiry. vote writes that id and the current time and turns the icon gold.
 */
package at.lorlerex.radiofm1.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import at.lorlerex.radiofm1.models.Song;
import at.vienna.android.R;

import com.squareup.picasso.Picasso;

public class SongViewHolder extends RecyclerView.ViewHolder {
    private Song song;
    private int absolutePosition;
    private int NO_SONG_ID = -1;
    /**
     * 1000 * 60 * 60 ms, one hour; NO_SONG_ID (-1) marks that there is no valid vote.
     */
    private long EXPIRING_TIME = 1000 * 60 * 60;

    public SongViewHolder(View itemView) {
        super(itemView);
        rankInfoView = itemView.findViewById(R.id.rank_info);

        // Header layouts have no rank_info view, so the constructor stops here and every song-row
        // field stays null; only the header methods can be used on such a holder.
        if(rankInfoView == null) {
            return;
        }
        rankTextView = rankInfoView.findViewById(R.id.rank);
        rankChangeTextView = rankInfoView.findViewById(R.id.rank_change);
        timeInChartsTextView = rankInfoView.findViewById(R.id.time_in_charts);
        coverImageView = itemView.findViewById(R.id.cover);
        controlButtonImageView = itemView.findViewById(R.id.control_button);
        titleTextView = itemView.findViewById(R.id.song_title);
        artistTextView = itemView.findViewById(R.id.artist);
        voteButtonImageView = itemView.findViewById(R.id.vote_button);
    }

    public void fillHeaderInfo(String headerName) {
        fillHeaderInfo(headerName, null, null);
    }

    public void fillHeaderInfo(String headerName, String imageUrl, String description) {
        // Each part is hidden with GONE when its value is null; an empty string still counts as
        // present and stays visible.
        headerTitleTextView.setVisibility(headerName == null ? View.GONE: View.VISIBLE);
        headerImageView.setVisibility(imageUrl == null ? View.GONE: View.VISIBLE);
        headerDescriptionTextView.setVisibility(description == null ? View.GONE: View.VISIBLE);
        headerTitleTextView.setText(headerName);
        if(imageUrl != null) {
            // The image is only requested when there is a URL; otherwise the view is just hidden.
            Picasso.get().load(imageUrl).into(headerImageView);
        }
        headerDescriptionTextView.setText(description);
    }

    /**
     * Field initializers run right after super(itemView) and before the constructor body, so
     * itemView is already set; in a song row layout without these ids the fields are null.
     */
    public TextView headerTitleTextView = itemView.findViewById(R.id.header_title);
    private ImageView headerImageView = itemView.findViewById(R.id.header_image_view);
    private final TextView headerDescriptionTextView = itemView.findViewById(R.id.header_description);
    public ImageView voteButtonImageView;
    public View rankInfoView;
    public TextView rankTextView;
    public TextView rankChangeTextView;
    public TextView timeInChartsTextView;
    public ImageView coverImageView;
    public ImageView controlButtonImageView;
    public TextView titleTextView;
    public TextView artistTextView;

    public void fillSongInfo(final Song song, boolean showRankOne) {
        // Storing the song lets updateVoteButton, vote and the adapter's lookup by id use it
        // later.
        this.song = song;
        setVoteButton(song.getId());
        setRankInfoBackground(song, showRankOne);
        fillRankInfo(song);
        titleTextView.setText(song.getTitle());
        artistTextView.setText(song.getArtist());
    }

    private void setVoteButton(int currentlyVotedSongId) {
        // The gold icon is shown only when this song id equals the stored, unexpired vote; reading
        // an expired vote also deletes it.
        boolean isCurrentlyVotedSong = currentlyVotedSongId == getSongIdFromSharedPreferences(voteButtonImageView.getContext());
        voteButtonImageView.setImageResource(isCurrentlyVotedSong ? R.mipmap.ic_upvote_filled_gold: R.mipmap.ic_upvote_filled);
    }

    public void updateVoteButton() {
        // Needs fillSongInfo to have run first, because song is null until then.
        setVoteButton(song.getId());
    }

    private void setRankInfoBackground(Song song, boolean isFirstElement) {
        // The text colour is reset to white first so a recycled holder does not keep the black
        // used for rank 2.
        setRankInfoTextColor(R.color.white);

        int rank = song.getRank();
        // The top-three badges apply only when isFirstElement is true, which the charts adapter
        // passes; rank 2, for example, gets the top2 drawable with black text. Any other rank, or
        // false, gets the theme colour.
        if(song.getRank() == 1 && isFirstElement) {
            rankInfoView.setBackgroundResource(R.drawable.top1);
        } else if(song.getRank() == 2 && isFirstElement) {
            rankInfoView.setBackgroundResource(R.drawable.top2);
            setRankInfoTextColor(R.color.black);
        } else if(song.getRank() == 3 && isFirstElement) {
            rankInfoView.setBackgroundResource(R.drawable.top3);
        } else {
            rankInfoView.setBackgroundResource(R.color.rm_theme_color);
        }

    }

    private void setRankInfoTextColor(int colorValue) {
        int color = ContextCompat.getColor(rankTextView.getContext(), colorValue);
        rankTextView.setTextColor(color);
        rankChangeTextView.setTextColor(color);
        timeInChartsTextView.setTextColor(color);
    }

    private void fillRankInfo(Song song) {
        // New songs hide rank change and weeks in charts and show a fixed label instead of a rank;
        // visibility is set on every bind so recycled rows are reset.
        rankChangeTextView.setVisibility(song.isNew() ? View.GONE: View.VISIBLE);
        timeInChartsTextView.setVisibility(song.isNew() ? View.GONE : View.VISIBLE);
        if(song.isNew()) {
            rankTextView.setText("neu");
        } else {
            fillDefaultRankInfo(song);
        }
    }

    public void setStopButtonDisplayed(boolean isCurrentlyPlayingSong) {
        controlButtonImageView.setImageResource(
                isCurrentlyPlayingSong ? R.mipmap.ic_pause_button: R.mipmap.ic_play_button);
    }

    private void fillDefaultRankInfo(Song song) {
        rankTextView.setText(song.getRankText());
        rankChangeTextView.setText(song.getRankChangeText());
        timeInChartsTextView.setText(song.getWeeksInChartsText());
    }

    public void vote() {

        // Saves before updating the icon; apply updates the in-memory preferences at once and
        // writes to disk asynchronously.
        saveSongIdInSharedPreferences(voteButtonImageView.getContext());
        voteButtonImageView.setImageResource(R.mipmap.ic_upvote_filled_gold);
    }

    private void saveSongIdInSharedPreferences(Context context) {
        String sharedPreferencesName = context.getString(R.string.shared_preferences_vote);
        String sharedPreferencesSongIdKey = context.getString(R.string.shared_preferences_vote_song_id);
        String sharedPreferencesLastVotedTimeKey = context.getString(R.string.shared_preferences_vote_time);
        // Mode 0 is Context.MODE_PRIVATE. Song id and vote time are written in one edit, and a new
        // vote overwrites the previous one, so only one vote is remembered at a time.
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPreferencesName, 0).edit();
        editor.putInt(sharedPreferencesSongIdKey, song.getId());
        editor.putLong(sharedPreferencesLastVotedTimeKey, System.currentTimeMillis());
        editor.apply();
    }

    private int getSongIdFromSharedPreferences(Context context) {
        String sharedPreferencesName = context.getString(R.string.shared_preferences_vote);
        String sharedPreferencesSongIdKey = context.getString(R.string.shared_preferences_vote_song_id);
        String sharedPreferencesLastVotedTimeKey = context.getString(R.string.shared_preferences_vote_time);
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName, 0);
        // A missing time (default -1) means no vote has been stored.
        long votedTime = sharedPreferences.getLong(sharedPreferencesLastVotedTimeKey, -1);
        if(votedTime == -1) {
            return NO_SONG_ID;
        }
        // Expired entries are deleted here, so later calls return NO_SONG_ID straight from the
        // missing time.
        if(isExpired(votedTime)) {
            removeSharedPreferenceValues(sharedPreferencesSongIdKey, sharedPreferencesLastVotedTimeKey,sharedPreferences);
            return NO_SONG_ID;
        }
        return sharedPreferences.getInt(sharedPreferencesSongIdKey, NO_SONG_ID);
    }

    private void removeSharedPreferenceValues(String sharedPreferencesSongIdKey, String sharedPreferencesLastVotedTimeKey, SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(sharedPreferencesLastVotedTimeKey);
        editor.remove(sharedPreferencesSongIdKey);
        editor.apply();
    }

    private boolean isExpired(long votedTime) {
        long now = System.currentTimeMillis();
        // A vote is expired only when strictly more than an hour has passed: one made 61 minutes
        // ago gives 3,660,000 > 3,600,000.
        return now - votedTime > EXPIRING_TIME;
    }

    public Song getSong() {
        return song;
    }

    public int getAbsolutePosition() {
        return absolutePosition;
    }
}
