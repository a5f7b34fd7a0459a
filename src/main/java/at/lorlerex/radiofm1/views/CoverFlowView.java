package at.lorlerex.radiofm1.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import at.lorlerex.radiofm1.adapters.RadioStationAdapter;
import at.lorlerex.radiofm1.adapters.RadioStationViewHolder;
import at.lorlerex.radiofm1.config.RadioConfig;
import at.lorlerex.radiofm1.models.CoverFlowSongInfo;
import at.lorlerex.radiofm1.models.RadioStation;
import at.lorlerex.radiofm1.presenter.CoverFlowPresenter;
import at.vienna.android.R;

import java.util.List;

public class CoverFlowView extends FrameLayout implements CoverFlowPresenter.View,
        View.OnAttachStateChangeListener, RadioStationAdapter.OnItemClickListener,
        ViewPager.OnPageChangeListener, ViewGroup.OnHierarchyChangeListener {

    private CoverFlowPresenter mPresenter;
    private List<RadioStation> mRadioStations;
    private RadioStationAdapter mAdapter;
    private ViewPager mViewPager;
    private boolean isAttachedToWindow = false;

    public CoverFlowView(Context context) {
        super(context, null);
    }

    public CoverFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadioStations = RadioConfig.getRadioStations(context);
        if (mRadioStations == null) {
            // this app has no radio stations
            setVisibility(GONE);
            return;
        }
        setupPresenter();
        inflateLayout(context);
        setupViewPager();
        addOnAttachStateChangeListener(this);
    }

    private void setupPresenter() {
        mPresenter = CoverFlowPresenter.getInstance(getContext());
        mPresenter.setView(this);
        mPresenter.initialize();
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.radio_cover_flow, this, true);
    }

    private void setupViewPager() {
        mViewPager = findViewById(R.id.cover_flow_pager);
        mAdapter = new RadioStationAdapter(mRadioStations, this);
        // the adapter adds a page for each station it shows
        mViewPager.setOnHierarchyChangeListener(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    private RadioStation getRadioStation(View coverFlowItem) {
        return mAdapter.getRadioStationById((String) coverFlowItem.getTag());
    }

    @Override
    public void onChildViewAdded(View parent, View coverFlowItem) {
        final RadioStation radioStation = getRadioStation(coverFlowItem);
        final int position = mRadioStations.indexOf(radioStation);
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(radioStation, position);
            }
        };
        RadioStationViewHolder holder = new RadioStationViewHolder(coverFlowItem);
        coverFlowItem.setOnClickListener(onClickListener);
        holder.setControlButtonClickListener(onClickListener);
        holder.setSelected(position == mViewPager.getCurrentItem());
        holder.setDisplayStopButton(mPresenter.isCurrentlyPlaying(radioStation.getId()));
    }

    @Override
    public void onChildViewRemoved(View parent, View coverFlowItem) {
    }

    @Override
    public void onItemClicked(RadioStation radioStation, int position) {
        if (position != mViewPager.getCurrentItem()) {
            mViewPager.setCurrentItem(position, true);
        } else {
            mPresenter.onRadioControlClicked(radioStation);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        RadioStation selectedRadioStation = mAdapter.getRadioStationByPosition(position);
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            View coverFlowItem = mViewPager.getChildAt(i);
            new RadioStationViewHolder(coverFlowItem).setSelected(getRadioStation(coverFlowItem) == selectedRadioStation);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void updateSongInfo(CoverFlowSongInfo songInfo) {
        View coverFlowItem = mViewPager.findViewWithTag(songInfo.getRadioStationId());
        if (coverFlowItem == null) return;

        new RadioStationViewHolder(coverFlowItem).fillSongInfo(songInfo);
        if (songInfo.getCover() != null) {
            ImageView coverImageView = coverFlowItem.findViewById(R.id.image_cover);
            coverImageView.setImageBitmap(songInfo.getCover());
        }
    }

    @Override
    public void setCover(Bitmap cover) {
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            View coverFlowItem = mViewPager.getChildAt(i);
            if (mPresenter.isCurrentlyPlaying(getRadioStation(coverFlowItem).getId())) {
                ImageView coverImageView = coverFlowItem.findViewById(R.id.image_cover);
                coverImageView.setImageBitmap(cover);
            }
        }
    }

    @Override
    public void updateControlButton() {
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            View coverFlowItem = mViewPager.getChildAt(i);
            boolean isPlaying = mPresenter.isCurrentlyPlaying(getRadioStation(coverFlowItem).getId());
            new RadioStationViewHolder(coverFlowItem).setDisplayStopButton(isPlaying);
        }
    }

    @Override
    public void resetCover() {
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            ImageView coverImageView = mViewPager.getChildAt(i).findViewById(R.id.image_cover);
            coverImageView.setImageBitmap(null);
        }
    }

    @Override
    public void resetSongInfo() {
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            View coverFlowItem = mViewPager.getChildAt(i);
            new RadioStationViewHolder(coverFlowItem).fillRadioStationInfo(getRadioStation(coverFlowItem));
        }
    }

    @Override
    public boolean isReady() {
        return isAttachedToWindow;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        isAttachedToWindow = true;
        mPresenter.requestSongInfo();
        updateControlButton();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        isAttachedToWindow = false;
    }
}
