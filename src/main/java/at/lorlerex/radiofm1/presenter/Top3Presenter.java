/*
 * Keeps one shared presenter for the top-three chart view. getInstance builds it lazily with a
 * Navigator, setView must run before chart data arrives, and onChartsResponse trims the chart list
 * to its first three songs before handing it to the view. end clears the shared instance, so the
 * next getInstance builds a fresh presenter.
 */
package at.lorlerex.radiofm1.presenter;

import android.content.Context;

import at.lorlerex.radiofm1.models.ChartsResponse;
import at.lorlerex.radiofm1.models.Song;
import at.lorlerex.radiofm1.utils.Navigator;

import java.util.List;

public class Top3Presenter extends SongPresenter {
    private static Top3Presenter mInstance;

    private Navigator navigator;

    private View view;

    private Top3Presenter(Context context) {
        super(context);
        navigator = new Navigator(context);
    }

    /**
     * Only the context passed on the first call is used; later calls return the existing instance
     * until end resets it.
     */
    public static Top3Presenter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Top3Presenter(context);
        }

        return mInstance;
    }

    public void setView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("You can't set a null view");
        }
        super.setView(view);
        // The view is also kept here under the narrower View type, because only that type offers
        // showTop3.
        this.view = view;
    }

    public void onTop3Clicked() {
        navigator.openListFragment();
    }

    private void checkViewAlreadySetted() {
        if (view == null) {
            throw new IllegalArgumentException("Remember to set a view for this presenter");
        }
    }

    @Override
    public void end() {
        // Clearing the instance before super.end lets a later getInstance create a presenter with
        // a new context.
        mInstance = null;
        super.end();
    }

    @Override
    public void onChartsResponse(ChartsResponse chartsResponse) {
        // setView must have run first, because the view is read here without a null check.
        if (view.isReady()) {
            List<Song> charts = chartsResponse.getCharts();
            // Math.min keeps subList in range: 5 songs give indices 0 to 3, 2 songs give 0 to 2,
            // and an empty list gives an empty list.
            view.showTop3(charts.subList(0, Math.min(3, charts.size())));
        }
    }

    public interface View extends SongPresenter.View {
        void showTop3(List<Song> songList);
    }
}
