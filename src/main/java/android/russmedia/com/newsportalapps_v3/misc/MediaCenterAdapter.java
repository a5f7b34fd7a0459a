/*
 * Lists media center videos in a RecyclerView, showing category, title, duration and a thumbnail
 * for each row. Tapping a ready thumbnail reveals the row's frame layout and places a new
 * VideoFragment in it through the hosting activity's fragment manager. The most recently started
 * fragment is kept in activePlayer, which setFullscreen and destroyPlayer act on. The context is
 * held weakly and used for inflation and for the player key.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaCenterItem;
import android.russmedia.com.newsportalapps_v3.fragments.VideoFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaCenterAdapter extends RecyclerView.Adapter<MediaCenterAdapter.ViewHolder> {

    private ArrayList<MediaCenterItem> data;
    /**
     * Only the last player started is tracked; starting another replaces the reference.
     */
    private VideoFragment activePlayer;

    /**
     * Held weakly so the adapter does not keep the context alive; inflation and the click handler
     * dereference it.
     */
    private WeakReference<Context> contextRef;

    @Override
    public MediaCenterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(this.contextRef.get()).inflate(R.layout.aufmacher_mediacenter_item, parent, false);
        return new MediaCenterAdapter.ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final String duration = this.data.get(position).getDuration();

        holder.category.setText(this.data.get(position).getCategory());
        holder.title.setText(this.data.get(position).getTitle());

        // A duration of exactly "0:00 min" marks a video that is not ready: the row gets the
        // not-ready icon and no thumbnail, duration text or click handler.
        if(duration.equals("0:00 min"))
            holder.playIcon.setImageDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.icon_play_notready_yellow));
        else{
            Glide.with(holder.itemView.getContext()).asBitmap().load(this.data.get(position).getImageURL()).into(holder.image);

            holder.duration.setText(this.data.get(position).getDuration());
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String videoId = data.get(position).getVideoId();
                    holder.frameLayout.setVisibility(View.VISIBLE);
                    activePlayer = VideoFragment.newInstance(videoId,false,false);
                    // The fragment is initialised with the key string resource and with itself
                    // before being committed into this row's frame layout; the cast requires the
                    // item's context to be an AppCompatActivity.
                    activePlayer.initialize(contextRef.get().getResources().getString(R.string.yt_key),activePlayer);
                    ((AppCompatActivity)holder.itemView.getContext()).getSupportFragmentManager().beginTransaction().replace(holder.frameLayout.getId(),activePlayer).commit();
                }
            });
        }
    }

    /**
     * Forwards the flag to the active player and reports whether one existed, returning false when
     * no video has been started.
     */
    public boolean setFullscreen(Boolean b){
        if(this.activePlayer!=null){
            this.activePlayer.setFullscreen(b);
            return true;
        }
        return false;
    }
    public void destroyPlayer(){
        if(this.activePlayer!=null){
            activePlayer.destroy();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is never rebound to another position's
        // data.
        return position;
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView playIcon;
        private FrameLayout frameLayout;
        private TextView title;
        private TextView duration;
        private TextView category;

        public ViewHolder(View itemView) {
            super(itemView);

            this.image    = (ImageView) itemView.findViewById(R.id.image);
            this.playIcon    = (ImageView) itemView.findViewById(R.id.mediacenter_play_icon);
            this.title    = (TextView) itemView.findViewById(R.id.mediacenter_title);
            this.duration = (TextView) itemView.findViewById(R.id.mediacenter_time);
            this.category = (TextView) itemView.findViewById(R.id.mediacenter_category);
            this.frameLayout = itemView.findViewById(R.id.mediacenter_framelayout);
        }
    }

    public MediaCenterAdapter(ArrayList<MediaCenterItem> data,Context c) {
        this.data = data;
        this.contextRef = new WeakReference<>(c);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

}
