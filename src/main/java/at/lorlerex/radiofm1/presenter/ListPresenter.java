/*
 * Shared presenter for the charts list. It inherits song playback and voting from SongPresenter,
 * forwards chart responses to its own view, and drops them while that view is not ready.
 */
package at.lorlerex.radiofm1.presenter;

import android.content.Context;

import at.lorlerex.radiofm1.models.ChartsResponse;

public class ListPresenter extends SongPresenter {
    private View view;
    private static ListPresenter mInstance;

    private ListPresenter(Context context) {
        super(context);
    }

    public static ListPresenter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ListPresenter(context);
        }
        return mInstance;
    }

    public void setView(View view) {
        if (view == null) throw new IllegalArgumentException("You can't set a null view");

        // The parent keeps its own view reference for stop-button updates, so both references must
        // be set.
        super.setView(view);
        this.view = view;
    }


    private void checkViewAlreadySetted() {
        if(view == null) throw new IllegalArgumentException("Remember to set a view for this presenter");
    }

    public interface View extends SongPresenter.View {
        void showCharts(ChartsResponse chartsResponse);
    }

    @Override
    public void end() {
        // Cleared before unbinding so the next getInstance starts fresh.
        mInstance = null;
        super.end();
    }

    @Override
    public void onChartsResponse(ChartsResponse chartsResponse) {
        if(!view.isReady()) return;

        view.showCharts(chartsResponse);
    }
}
