/*
 * Backs a pager with RMFragment pages and can fake endless paging. In that mode it reports 100
 * times the fragment count and maps each position back with modulo. Endless mode is turned off
 * when there are fewer than 4 fragments or the device runs below Lollipop.
 */
package android.russmedia.com.newsportalapps_v3.intelligence;

import android.os.Build;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class VerySimplePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<RMFragment> fragments;
    /**
     * Number of virtual copies in endless mode; with 5 fragments getCount returns 500.
     */
    private static int VIRTUAL_PAGES = 100;
    private boolean isEndless = true;

    public VerySimplePagerAdapter(FragmentManager fm, ArrayList<RMFragment> fragments){
        super(fm);
        this.fragments = fragments;
        if (fragments.size() < 4 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            isEndless = false;
        }
    }

    public int getRealPosition(int position) {
        if (!isEndless) return position;
        return (position % fragments.size());
    }

    @Override
    public int getCount() {
        if (!isEndless) return fragments.size();

        return fragments.size() * VIRTUAL_PAGES;
    }

    @Override
    public Fragment getItem(int position) {

        if (isEndless) {
            position = position % fragments.size();
        }

        return fragments.get(position);
    }

    public void scrollToTop(int position) {
        RMFragment rmf0 = (RMFragment)this.getItem(position);
        rmf0.scrollToTop();
    }

    public int getStartIndex() {
        if (isEndless) {
            // Starting in the middle leaves room to swipe both ways; with 5 fragments it gives
            // 250, and 250 % 5 = 0, which is the first fragment.
            return (getCount()/2);
        }
        return 0;
    }


    /**
     * With 5 fragments, current 1 and destination 4, res is 3 and resP is 2, so 2 is returned;
     * with destination 2, -1 is returned.
     */
    public int calculateDistanceToPage(int currentItem, int destinationIndex) {
        int size = fragments.size();
        if (isEndless) {
            destinationIndex = destinationIndex % size;
        }
        int res = destinationIndex - currentItem;
        int resP = size - destinationIndex + currentItem;
        if (res > resP && isEndless) {
            return resP;
        }

        return (res * -1);
    }

    public boolean isEndless() {
        return this.isEndless;
    }
}
