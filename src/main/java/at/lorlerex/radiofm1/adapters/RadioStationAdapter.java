/*
 * Pages through a list of radio stations in a ViewPager, building each page from the cover layout
 * and filling it through a RadioStationViewHolder. The page view itself is the key object returned
 * by instantiateItem, which is why isViewFromObject compares by identity and destroyItem casts the
 * object back to a View to remove it.
 */
package at.lorlerex.radiofm1.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import at.lorlerex.radiofm1.models.RadioStation;
import at.vienna.android.R;

import java.util.List;

public class RadioStationAdapter extends PagerAdapter {
    /**
     * Held by reference; getCount and the lookups read the caller's list directly.
     */
    private List<RadioStation> radioStations;
    private OnItemClickListener onItemClickListener;

    public RadioStationAdapter(List<RadioStation> radioStations, OnItemClickListener onItemClickListener) {
        this.radioStations = radioStations;
        this.onItemClickListener = onItemClickListener;
    }
    
    public interface OnItemClickListener {
        void onItemClicked(RadioStation radioStation, int position);
    }

    /**
     * Linear scan comparing ids with equals; returns null when no station matches, and a station
     * with a null id throws.
     */
    public RadioStation getRadioStationById(String radioStationId) {
        for(RadioStation radioStation: radioStations) {
            if(radioStation.getId().equals(radioStationId)) {
                return radioStation;
            }
        }
        return null;
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside the list.
     */
    public RadioStation getRadioStationByPosition(int currentRadioStationIndex) {
        return radioStations.get(currentRadioStationIndex);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RadioStation radioStation = radioStations.get(position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.radio_item_cover, null);
        RadioStationViewHolder holder = new RadioStationViewHolder(view);
        // Tags each page with its station id, so the page for a station can be found by tag in the
        // container.
        view.setTag(radioStation.getId());
        holder.fillRadioStationInfo(radioStation);
        // The pager needs instantiateItem to add the view to the container itself; destroyItem
        // removes it again.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return radioStations.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull  Object object) {
        container.removeView((View) object);
    }
}
