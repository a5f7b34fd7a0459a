package at.lorlerex.radiofm1.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.lorlerex.radiofm1.adapters.ChartsRecyclerAdapter;
import at.lorlerex.radiofm1.models.ChartsResponse;
import at.lorlerex.radiofm1.presenter.ListPresenter;
import at.vienna.android.R;

/**
 * The whole charts, opened from the top 3 by the Navigator.
 */
public class ListFragment extends Fragment implements ListPresenter.View {

    private ListPresenter mPresenter;
    private ChartsRecyclerAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPresenter = ListPresenter.getInstance(getContext());
        mPresenter.setView(this);
        mPresenter.initialize();
        mAdapter = new ChartsRecyclerAdapter(getContext(), mPresenter);

        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setClickable(true);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.requestCharts();
    }

    @Override
    public void onDestroyView() {
        mPresenter.end();
        super.onDestroyView();
    }

    @Override
    public boolean isReady() {
        return getView() != null;
    }

    @Override
    public void showCharts(ChartsResponse chartsResponse) {
        mAdapter.setData(chartsResponse);
        mPresenter.requestPlayingSong();
    }

    @Override
    public void displayStopButton(int songId) {
        mAdapter.setCurrentSongId(songId);
    }

    @Override
    public void resetStopButton() {
        mAdapter.resetCurrentSongId();
    }
}
