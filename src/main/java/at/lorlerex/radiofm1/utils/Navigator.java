package at.lorlerex.radiofm1.utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import at.lorlerex.radiofm1.views.ListFragment;

public class Navigator {

    private Context mContext;

    public Navigator(Context context) {
        mContext = context;
    }

    public void openListFragment() {
        FragmentActivity activity = (FragmentActivity) mContext;
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, new ListFragment())
                .addToBackStack(null)
                .commit();
    }
}
