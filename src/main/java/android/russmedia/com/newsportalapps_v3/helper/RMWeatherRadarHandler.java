/*
 * Animates 24 image overlays on a GoogleMap, one per 15-minute step beginning six hours ago at the
 * full hour, driven by a SeekBar. The constructor moves the camera, starts one MapOverlayTask per
 * step with the shared overlays list and its index, and records the matching HH:mm label in times.
 * added_all_overlays needs every slot in overlays filled: it blocks touch on the seek bar, swaps
 * the visible overlay on each progress change and starts a one-second timer that advances the
 * progress on the UI thread. pause_timer and resume_timer stop and restart that loop.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.asynctasks.MapOverlayTask;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RMWeatherRadarHandler {
    Timer myTimer;

    private SeekBar seekBar;
    private TextView day_time;
    private ArrayList<String> times;
    private RMFragment fragment;
    /**
     * Step currently shown by the timer loop, 0..23; reset to 0 by resume_timer.
     */
    private int timer_value;

    /**
     * One slot per step; the index matches both the seek bar progress and times.
     */
    ArrayList<GroundOverlay> overlays;

    public void resume_timer() {
        timer_value = 0;
        // Each call creates a new Timer, and pause_timer cancels only the one stored here; the
        // first tick runs at once, then every 1000 ms.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }
        }, 0, 1000);
    }

    public void pause_timer() {
        if(myTimer != null) {
            myTimer.cancel();
        }
    }

    /**
     * Runs on the Timer thread, so it posts Timer_Tick to the UI thread, where the SeekBar may be
     * changed; the tick is skipped once the fragment has no activity.
     */
    private void TimerMethod() {
        if(fragment != null) {
            if (fragment.getActivity() != null) {
                if (Timer_Tick != null) {
                    fragment.getActivity().runOnUiThread(Timer_Tick);
                }
            }
        }
    }

    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            // Wraps around: after progress 23 the next tick goes back to 0.
            if(timer_value == seekBar.getMax()) {
                timer_value = 0;
            } else {
                timer_value++;
            }
            // Changing the progress fires onProgressChanged from added_all_overlays, which swaps
            // the visible overlay.
            seekBar.setProgress(timer_value);
        }
    };

    public RMWeatherRadarHandler(RMFragment rmfragment, GoogleMap google_map, SeekBar seekbar, TextView daytime) {
        seekBar = seekbar;
        fragment = rmfragment;
        day_time = daytime;

        times = new ArrayList<>();

        google_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        google_map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.204, 9.934), 7.5f));
        google_map.setTrafficEnabled(false);

        google_map.getUiSettings().setZoomControlsEnabled(false);

        // the overlay starts six hours ago at a full hour and has 24 timesteps of 15 minutes
        Calendar cal = Calendar.getInstance();
        Date date_now = new Date();

        cal.setTime(date_now);
        // E.g. at 14:37 this gives 08:00, and the 24 steps run from 08:00 to 13:45.
        cal.add(Calendar.HOUR_OF_DAY, -6);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        overlays = new ArrayList<>(24);
        for(int i = 0; i < 24; ++i) {
            // Pre-filled with nulls so all 24 slots exist and can be set by index in any order.
            overlays.add(i, null);
        }

        for(int i = 0; i < 24; ++i) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yMMdd_HHmm");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");

            String file_name = simpleDateFormat.format(cal.getTime());
            times.add(i, simpleDateFormat2.format(cal.getTime()));

            GroundOverlayOptions groundOverlayOption = new GroundOverlayOptions().
                            transparency(0.6f);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // Two corners defining the rectangle the image is stretched over.
            builder.include(new LatLng(46.40264354670494, 8.38825988769532));
            builder.include(new LatLng(48.13515502150234, 12.473757743835456));
            groundOverlayOption.positionFromBounds(builder.build());

            // Hidden until its step is selected.
            groundOverlayOption.visible(false);

            // The formatted step time is inserted as the image name.
            String src = "http://niederschlag.lwz-vorarlberg.at/rincaportal/portallib/v2020//php/API/_factory.php?pu=default&op=wmsimg&a=INCAL_VW1398&p=INCAL_RR05m_vwr&i="+file_name+".gif&lm=1583743120";

            // THREAD_POOL_EXECUTOR lets the 24 loads run in parallel instead of one after another;
            // fragment must be attached here, since its activity is passed on.
            new MapOverlayTask(fragment.getActivity(), this, google_map, groundOverlayOption, overlays, i, 24).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, src);

            cal.add(Calendar.MINUTE, 15);
        }

        // Progress 0..23 maps one-to-one to the overlay and time indices.
        seekbar.setMax(23);
    }

    public void added_all_overlays() {
        // Consuming every touch keeps the user from dragging the bar; only the timer moves it.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        seekBar.setVisibility(View.VISIBLE);

        final int seekbar_max = seekBar.getMax();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int max = seekbar_max;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                GroundOverlay previous_overlay;
                // At 0 the previous step is the last one, so the wrap from 23 back to 0 hides
                // overlay 23.
                if(i == 0) {
                    previous_overlay = overlays.get(overlays.size() - 1);
                } else {
                    previous_overlay = overlays.get(i - 1);
                }
                GroundOverlay current = overlays.get(i);

                show(current);
                hide(previous_overlay);

                if(day_time != null) {
                    day_time.setText(times.get(i));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        resume_timer();
    }

    private void hide(GroundOverlay overlay) {
        overlay.setVisible(false);
    }

    private void show(GroundOverlay overlay) {
        overlay.setVisible(true);
    }
}
