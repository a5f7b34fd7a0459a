/*
 * Shows the charts in a RecyclerView as up to two sections, the charts and the new songs, and puts
 * a header row before each section that has songs. setData copies a ChartsResponse into the two
 * lists and the header texts. getItemCount then rebuilds the header-position map that isHeader,
 * getItemViewType and onBindViewHolder all read, so the map is only as current as the last count.
 * Bound song holders are recorded so that setCurrentSongId and resetCurrentSongId can switch the
 * play/pause icon of the row showing a given song id. Play and vote taps are forwarded to the
 * ListPresenter.
 */
package at.lorlerex.radiofm1.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import at.lorlerex.radiofm1.models.ChartsResponse;
import at.lorlerex.radiofm1.models.Song;
import at.lorlerex.radiofm1.presenter.ListPresenter;
import at.vienna.android.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChartsRecyclerAdapter extends RecyclerView.Adapter<SongViewHolder> {

    private final ListPresenter mPresenter;
    /**
     * Maps the adapter position of each header row to the index of the section it opens; cleared
     * and refilled on every getItemCount call.
     */
    private final ArrayMap<Integer, Integer> mHeaderLocationMap;
    private List<Song> mCharts;
    private List<Song> mNewSongs;
    /**
     * Every holder passed to the four-argument onBindViewHolder is appended here, so a recycled
     * holder can appear several times; lookups read each holder's current song, not the song it
     * had when added.
     */
    private List<SongViewHolder> mSongViewHolders;
    private Context context;

    protected static final int VIEW_TYPE_ITEM = -1;
    protected static final int VIEW_TYPE_HEADER = -2;
    
    private static final int SECTION_CHARTS = 0;
    private static final int SECTION_NEW = 1;
    private String mHeaderName;
    private String mHeaderImageUrl;
    private String mHeaderDescription;
    /**
     * Id of the song shown as playing, or NO_SONG (-1); set by setCurrentSongId and also by
     * binding a row the presenter reports as playing.
     */
    private int mCurrentSongId = -1;
    private static final int NO_SONG = -1;


    public ChartsRecyclerAdapter(Context context, ListPresenter presenter) {
        this.context = context;
        this.mPresenter = presenter;
        mCharts = new ArrayList<>(20);
        mNewSongs = new ArrayList<>(10);
        mSongViewHolders = new ArrayList<>(30);
        mHeaderLocationMap = new ArrayMap<>();
    }

    /**
     * Replaces both sections. A null new-songs list leaves that section empty, and because
     * getItemCount skips empty sections, its header disappears too. notifyDataSetChanged makes the
     * RecyclerView ask for the count again, which rebuilds the header map.
     */
    public void setData(ChartsResponse chartsResponse) {
        mCharts.clear();
        mCharts.addAll(chartsResponse.getCharts());
        mNewSongs.clear();
        ArrayList<Song> newSongs = chartsResponse.getNewSongs();
        if(newSongs != null) {
            mNewSongs.addAll(newSongs);
        }
        mHeaderName = chartsResponse.getName();
        mHeaderImageUrl = chartsResponse.getChartsImageUrl();
        mHeaderDescription = chartsResponse.getDescription();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header layout is the default, so only VIEW_TYPE_ITEM gets the song row layout.
        int layoutId = R.layout.radio_header;
        if(viewType != VIEW_TYPE_HEADER) {
            if (viewType == VIEW_TYPE_ITEM) {
                layoutId = R.layout.radio_row_song;
            }
        }
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new SongViewHolder(itemView);
    }

    /**
     * Returns the first recorded holder whose current song has the given id, or null when no bound
     * holder shows it; holders not yet filled (song null) are skipped.
     */
    public SongViewHolder getSongViewHolderBySongId(int currentlyPlayingSongId) {
        for(SongViewHolder songViewHolder: mSongViewHolders) {
            Song song = songViewHolder.getSong();
            if(song == null) {
                continue;
            }
            if(song.getId() == currentlyPlayingSongId) {
                return songViewHolder;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        if (isHeader(position)) {
            onBindHeaderViewHolder(holder, mHeaderLocationMap.get(position));
        } else {
            // Splits a list position into section and index within it. With 20 charts and 10 new
            // songs the headers sit at 0 and 21, so position 25 gives section 1, relative position
            // 3, and absolutePosition 25 - 2 = 23, the number of songs above it.
            final int[] sectionIndexAndRelativePosition = getSectionIndexAndRelativePosition(position);
            final int sectionIndex = sectionIndexAndRelativePosition[0];
            final int relativePosition = sectionIndexAndRelativePosition[1];
            final int absolutePosition = position - (sectionIndex + 1);
            onBindViewHolder(holder, sectionIndex, relativePosition, absolutePosition);
        }
    }

    /**
     * Returns -1 for an unknown section id; getItemCount treats that like an empty section and
     * adds no header for it.
     */
    public int getItemCount(int sectionId) {
        if(SECTION_CHARTS == sectionId) {
            return mCharts.size();
        } else if(SECTION_NEW == sectionId) {
            return mNewSongs.size();
        } else {
            return -1;
        }
    }

    public void onBindHeaderViewHolder(SongViewHolder holder, int sectionIndex) {
        if(SECTION_CHARTS == sectionIndex) {
            // Falls back to the localized charts heading when the response has no name or an empty
            // one; image and description are passed as they are, so null hides them.
            final String heading = mHeaderName == null || mHeaderName.length() == 0 ? context.getString(R.string.heading_charts) : mHeaderName;
            holder.fillHeaderInfo(heading, mHeaderImageUrl, mHeaderDescription);
        } else if(SECTION_NEW == sectionIndex) {
            // The new-songs header shows only a title; fillHeaderInfo hides the image and
            // description.
            holder.fillHeaderInfo(context.getString(R.string.heading_new_songs));
        }
    }

    public int getCurrentSongId() {
        return mCurrentSongId;
    }

    /**
     * Always stores the id, but the icon is only switched when a bound holder currently shows that
     * song; otherwise rows show what the presenter reports when they are next bound.
     */
    public void setCurrentSongId(int currentlyPlayingSongId) {
        this.mCurrentSongId = currentlyPlayingSongId;
        SongViewHolder songViewHolder = getSongViewHolderBySongId(currentlyPlayingSongId);
        if(songViewHolder == null) {
            return;
        }
        songViewHolder.setStopButtonDisplayed(true);
        notifyItemChanged(songViewHolder.getAbsolutePosition());
    }

    /**
     * Does nothing when no song is marked; mCurrentSongId is only cleared once a holder for it is
     * found and switched back to the play icon.
     */
    public void resetCurrentSongId() {
        if(mCurrentSongId == NO_SONG) {
            return;
        }
        SongViewHolder songViewHolder = getSongViewHolderBySongId(mCurrentSongId);
        if(songViewHolder == null) {
            return;
        }
        songViewHolder.setStopButtonDisplayed(false);
        notifyItemChanged(songViewHolder.getAbsolutePosition());
        mCurrentSongId = NO_SONG;
    }

    public void onBindViewHolder(SongViewHolder holder, int sectionIndex, int relativePosition, int absolutePosition) {
        Song song = null;
        if(SECTION_CHARTS == sectionIndex) {
            song = mCharts.get(relativePosition);
        } else if(SECTION_NEW == sectionIndex) {
            song = mNewSongs.get(relativePosition);
        }
        if (song==null) {
            return;
        }
        holder.fillSongInfo(song, true);

        // Loads the thumbnail asynchronously into the row's cover view.
        Picasso.get().load(song.getImage().getThumbnailUrl()).into(holder.coverImageView);

        // Playback state is asked from the presenter on every bind, so a recycled holder does not
        // keep the pause icon of its previous song; a playing song also becomes mCurrentSongId.
        boolean isCurrentSong = mPresenter.isCurrentlyPlaying(song.getId());
        if(isCurrentSong) {
            mCurrentSongId = song.getId();
        }
        holder.setStopButtonDisplayed(isCurrentSong);
        // Listeners are replaced on each bind and capture this song, so taps refer to the song now
        // shown in the row.
        final Song finalSong = song;
        holder.controlButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onControlButtonClicked(finalSong);
            }
        });
        holder.voteButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the vote and turns the icon gold before the presenter is told.
                holder.vote();
                mPresenter.onVoteButtonClicked(finalSong);
            }
        });
        mSongViewHolders.add(holder);
    }



    /**
     * Valid only for positions counted by the most recent getItemCount, which builds the map.
     */
    public final boolean isHeader(int position) {
        return mHeaderLocationMap.get(position) != null;
    }

    // Returns the section index of the item and its position within that section
    private int[] getSectionIndexAndRelativePosition(int position) {
        synchronized (mHeaderLocationMap) {
            int sectionFirstPosition = -1;
            // Keeps the last header lying before the position; the loop relies on header positions
            // being visited in ascending order.
            for (Integer headerLocation : mHeaderLocationMap.keySet()) {
                if (position > headerLocation) {
                    sectionFirstPosition = headerLocation;
                } else {
                    break;
                }
            }
            // The relative position also subtracts the header itself: with a header at 21,
            // position 22 is index 0 of that section.
            return new int[]{mHeaderLocationMap.get(sectionFirstPosition), position - sectionFirstPosition - 1};
        }
    }

    // Rebuilds the map of header positions to section indices
    @Override
    public final int getItemCount() {
        int itemCount = 0;
        // Clearing first drops the headers of sections that have become empty.
        mHeaderLocationMap.clear();
        int sectionCount = getSectionCount();
        // Each non-empty section adds one header plus its rows. With 20 charts and 10 new songs
        // the headers go to 0 and 21 and the count is 32; with no charts the new-songs header
        // moves to 0 and the count is 11.
        for (int i = 0; i < sectionCount; i++) {
            int rowCount = getItemCount(i);
            if (rowCount > 0) {
                mHeaderLocationMap.put(itemCount, i);
                itemCount += rowCount + 1;
            }
        }
        return itemCount;
    }
    
    @Override
    public final int getItemViewType(int position) {
        if (isHeader(position) && mHeaderLocationMap.get(position) != null) {

            return getHeaderViewType(mHeaderLocationMap.get(position));
        }
        final int[] indexAndPosition = getSectionIndexAndRelativePosition(position);
        final int rowViewType = getItemViewType(indexAndPosition[0], indexAndPosition[1], position - (indexAndPosition[0] + 1));
        return rowViewType;
    }
    
    /**
     * Both view-type hooks return a fixed type whatever the arguments, so there are only two view
     * types.
     */
    public int getHeaderViewType(int sectionId) {
        return VIEW_TYPE_HEADER;
    }
    
    public int getItemViewType(int sectionId, int relativePosition, int absolutePosition) {
        return VIEW_TYPE_ITEM;
    }

    public int getSectionCount() {
        return 2;
    }
}
