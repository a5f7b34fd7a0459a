/*
 * Fills a horizontally scrolling row with one cover thumbnail per story in the bound Cutnutstories
 * item. Each bind inflates fresh thumbnail layouts into a new LinearLayout and swaps it in as the
 * scroll view's only child, so nothing from an earlier bind survives. Tapping a thumbnail starts
 * ActivityStory with the full story list and that thumbnail's index. The remaining lifecycle
 * callbacks do nothing.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.content.Context;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityStory;
import android.russmedia.com.newsportalapps_v3.dataobjects.Cutnutstories;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.helper.Cutnutstory;
import android.russmedia.com.newsportalapps_v3.helper.RoundedCornerImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class CutnutstoriesViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    public View convertView;

    public CutnutstoriesViewHolder(View itemView) {
        super(itemView);
        convertView = itemView;
    }

    @Override
    public void setCurrentItem(int position, ListObject listObject) {
        // The item view must be a HorizontalScrollView, or this cast throws a ClassCastException.
        HorizontalScrollView storyholder = (HorizontalScrollView) convertView;
        LinearLayout storyreihe = new LinearLayout(convertView.getContext());
        storyreihe.removeAllViews();
        LayoutInflater imginflater = (LayoutInflater) convertView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // load data and add them to viewholder
        final Cutnutstories stories = (Cutnutstories) listObject;
        for (int i = 0; i < stories.getCutnutstories().size(); i++) {
            Cutnutstory story = stories.getCutnutstories().get(i);
            // Inflated with a null parent, so the row uses the layout params set further down.
            RelativeLayout storyimage = (RelativeLayout) imginflater.inflate(R.layout.pl_story_image, null);
            // add story to view
            RoundedCornerImageView story_image = (RoundedCornerImageView) storyimage.findViewById(R.id.story_thumb);
            // The same placeholder shows while the cover loads and if the cover URL fails to load.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_image)
                    .error(R.drawable.placeholder_image);
            Glide.with(convertView).load(story.getCoverUrl()).apply(options).into(story_image);
            // A fixed copy of the loop index, because the lambda can only use effectively final
            // locals. For the third thumbnail it holds 2.
            final int story_nr = i;
            story_image.setOnClickListener(v -> {
                Intent intent = new Intent(convertView.getContext(), ActivityStory.class);
                // The whole list goes along with the tapped index, so the story screen can start
                // at that story and still reach the others.
                intent.putExtra("stories", stories.getCutnutstories());
                intent.putExtra("story", story_nr);
                //start the new activity
                convertView.getContext().startActivity(intent);
            });

            // An equal weight of 1 and 5 pixel side margins give each thumbnail a small gap from
            // its neighbours.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(5, 0, 5, 0);
            storyimage.setLayoutParams(params);
            storyreihe.addView(storyimage);
        }
        // Removing the previous row before adding the new one keeps a recycled holder from
        // stacking rows, since a HorizontalScrollView takes only one direct child.
        storyholder.removeAllViews();
        storyholder.addView(storyreihe);
    }

    @Override
    public void on_attach() {

    }

    @Override
    public void on_detach() {

    }

    @Override
    public void on_reload() {

    }

    @Override
    public void on_data_received_after_display(DeferredData data) {

    }

    @Override
    public void translate(boolean translate) {

    }

}
