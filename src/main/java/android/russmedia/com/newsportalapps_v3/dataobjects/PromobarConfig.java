/*
 * Manages a row of promotional links in the action bar and persists both the items and two flags
 * through SharedPreferencesCache. With fresh items, initialize caches them, shows them only if the
 * enabled flag was already true, and then sets that flag. Without fresh items, it shows the cached
 * items when the stretched flag is set, and then clears the enabled flag. The static
 * stretchActionBar reads the enabled flag to apply a promobar theme and stores the outcome as the
 * stretched flag, which setVisible and initialize check.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PromobarConfig {

    /**
     * Empty until addPromobarItems is called. isReady treats an empty list as not ready, which
     * makes getPromobarItems read from the cache instead.
     */
    private ArrayList<MenuItem> promobar_items = new ArrayList<>();
    private View actionBarView = null;

    /**
     * Replaces the current list rather than appending to it.
     */
    public void addPromobarItems(ArrayList<MenuItem> promobar_items) {
        this.promobar_items = promobar_items;
    }

    public void initialize(Context c, View v) {

        actionBarView = v;

        if(isReady()) {

            // Caches the serialized items, so a later instance that has no items can still place
            // them.
            SharedPreferencesCache.putString(c, "promobar_cache", Utils.serialize(promobar_items));

            // Reads the flag left by an earlier initialize before overwriting it below. On the
            // pass where the flag first becomes true, the new items are cached but not shown.
            if(isEnabled(c)) {

                setVisible(true);
                // Assumes R.id.promobar is a LinearLayout, because of this cast.
                placeViews(c, (LinearLayout) v.findViewById(R.id.promobar));

            }

            setEnabled(c, true);

        } else {

            // With no fresh items, the bar is shown only when the stretched flag is set, and
            // placeViews then uses the cached list.
            if(actionBarStretched(c)) {

                setVisible(true);
                placeViews(c, (LinearLayout) v.findViewById(R.id.promobar));

            }

            setEnabled(c, false);

        }

    }

    /**
     * Adds one TextView per item without removing existing children. Each view has width 0 and
     * weight 1, so the items share the row equally; with four items, each gets a quarter. If
     * getPromobarItems returns null, nothing is added.
     */
    public void placeViews(Context c, LinearLayout layout) {

        ArrayList<MenuItem> items = getPromobarItems(c);

        if(items != null) {

            for(int i = 0; i < items.size(); i++) {

                MenuItem current = items.get(i);

                TextView item = new TextView(c);
                item.setText(current.title);
                item.setTextSize(12);
                item.setTextColor(Color.WHITE);
                item.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                item.setTypeface(null, Typeface.BOLD);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // c must be usable both as RMActivity and as CubeActivity, because the
                        // click handler casts it to each.
                        RMActivity act = (RMActivity) c;
                        act.logCustomFirebaseEvent(c.getResources().getString(R.string.fb_analytics_services_promobar),"element",current.title);
                        act.navigateTo(current.url, current.view_type, current.title, 0,  (CubeActivity) c, 0);

                    }
                });

                item.setLayoutParams(
                    new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (float) 1
                    )
                );

                layout.addView(item);

            }

        }

    }

    /**
     * Acts only after initialize has stored the view and while the stretched flag is set;
     * otherwise the call does nothing.
     */
    public void setVisible(Boolean bool) {

        if(actionBarView != null && actionBarStretched(actionBarView.getContext())) {

            if(bool) {

                actionBarView.findViewById(R.id.promobar).setVisibility(View.VISIBLE);

            } else {

                actionBarView.findViewById(R.id.promobar).setVisibility(View.GONE);

            }

        }

    }

    public void setEnabled(Context c, Boolean value) {

        SharedPreferencesCache.putBoolean(c, "promobar_enabled", value);

    }

    public Boolean isEnabled(Context c) {

        return SharedPreferencesCache.getBoolean(c, "promobar_enabled", false);

    }

    public Boolean actionBarStretched(Context c) {

        return SharedPreferencesCache.getBoolean(c, "promobar_stretched", false);

    }

    public ArrayList<MenuItem> getPromobarItems(Context c) {

        if(!isReady()) {

            try {
                // Any exception during deserialization makes this return null, which placeViews
                // treats as having no items.
                return (ArrayList<MenuItem>) Utils.deSerialize(SharedPreferencesCache.getString(c,"promobar_cache", "err"));
            } catch(Exception ex) {
                return null;
            }

        }

        return promobar_items;
    }

    public Boolean isReady() {

        return promobar_items.size() > 0;

    }

    /**
     * Static, so it can run before any PromobarConfig exists. setTheme only affects views inflated
     * afterwards, so this must run before the activity's layout is inflated.
     */
    public static void stretchActionBar(Context c) {

        if(SharedPreferencesCache.getBoolean(c, "promobar_enabled", false)) {
            c.setTheme(R.style.SplashTheme_Promobar);
            SharedPreferencesCache.putBoolean(c, "promobar_stretched", true);
        } else {
            SharedPreferencesCache.putBoolean(c, "promobar_stretched", false);
        }

    }

}
