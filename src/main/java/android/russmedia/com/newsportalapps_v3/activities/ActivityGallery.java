package android.russmedia.com.newsportalapps_v3.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.DownloadImageTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSliderItem;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGallery extends RMActivity {
    private String TAG = "Gallery";
    private JSONArray items;
    private JSONObject config;
    private InfiniteScrollAdapter isa;
    private DiscreteScrollView sliderShow2;
    private String galleryid;
    private boolean showAds = true;
    private int itemCount = 0;
    private TextView galleryCounter;
    private TextView galleryComment;
    private ArrayList<MediaSliderItem> msi;
    private TextView gallery_copyright = null;
    private int design = 0;
    private int page_nr = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        galleryid = extras.getString("galleryid");
        design = extras.getInt("design");
        page_nr = extras.getInt("page_nr");
        showAds = extras.getBoolean("showAds", true);
        String json = extras.getString("json");

        set_actionbar(null, design);

        setContentView(R.layout.activity_gallery);

        sliderShow2 = findViewById(R.id.view_pager);
        gallery_copyright = findViewById(R.id.gallery_copyright);
        galleryCounter = findViewById(R.id.gallery_counter);
        galleryComment = findViewById(R.id.gallery_description);

        ImageButton galleryPrev = findViewById(R.id.article_gallery_prev);
        ImageButton galleryNext = findViewById(R.id.article_gallery_next);

        logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_activity_gallery), "open_gallery", "");

        galleryPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != isa && null != sliderShow2) {
                    try {
                        if (isa.getRealCurrentPosition() != 0) {
                            sliderShow2.smoothScrollToPosition(isa.getClosestPosition(isa.getRealCurrentPosition() - 1));
                        } else {
                            sliderShow2.smoothScrollToPosition(isa.getClosestPosition(isa.getRealItemCount() - 1));
                        }
                    } catch (Exception e) { }
                }
            }
        });

        galleryNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != isa && null != sliderShow2) {
                    try {
                        if (isa.getRealCurrentPosition() != isa.getRealItemCount() - 1) {
                            sliderShow2.smoothScrollToPosition(isa.getClosestPosition(isa.getRealCurrentPosition() + 1));
                        } else {
                            sliderShow2.smoothScrollToPosition(isa.getClosestPosition(0));
                        }
                    } catch (Exception e) { }
                }
            }
        });

        if (json == null) {
            String url = getString(R.string.url_api_gallery) + galleryid;
            ApiCommunicator.get_json(ActivityGallery.this, url);
        } else {
            apiResponseReceived(json, 19);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        Bundle bList = data.getExtras();
        int selection = bList.getInt("selection", -1);
        if (selection > -1 && selection <= items.length() && null != sliderShow2 && null != isa) {
            try {
                sliderShow2.smoothScrollToPosition(isa.getClosestPosition(selection));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void apiResponseReceived(String result, int requestcode) {
        switch (requestcode) {
            case 19:
                try {
                    JSONObject jObject = new JSONObject(result);

                    if (jObject.has("config")) {
                        config = jObject.getJSONObject("config");

                        if (null != config) {
                            track_view(config);
                        }

                        if (config.has("copyright")) {
                            String copyright = config.getString("copyright");
                            gallery_copyright.setText("© " + copyright);
                            gallery_copyright.setVisibility(View.VISIBLE);
                        }
                    }

                    if (jObject.has("elements")) {
                        items = jObject.getJSONArray("elements");
                        if (items.length() > 0) {

                            if (null == isa) {
                                isa = UtilsGallery.genInfiniteAdapter(items, config, this, showAds, 0, false, null, null, true);
                            }

                            sliderShow2.setOrientation(DSVOrientation.HORIZONTAL);
                            sliderShow2.setSlideOnFling(false);
                            sliderShow2.setAdapter(isa);
                            sliderShow2.setItemTransitionTimeMillis(100);

                            itemCount = items.length();

                            galleryCounter.setText(String.format(getString(R.string.gallery_counter_text), 1, itemCount));

                            msi = UtilsGallery.genMediaSliderItemArrayList(items, config, this, showAds, false);
                            if (msi.size() > 0) {

                                setComment(msi.get(0).getDetail_desc());

                                sliderShow2.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                                    @Override
                                    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                                        if (null != galleryCounter
                                                && null != isa
                                                && null != msi) {
                                            galleryCounter.setText(String.format(getString(R.string.gallery_counter_text), isa.getRealPosition(adapterPosition) + 1, itemCount));

                                            MediaSliderItem item = msi.get(isa.getRealPosition(adapterPosition));
                                            setComment(item.getDetail_desc());
                                        }
                                    }
                                });
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    public void setComment(String comment) {
        View gd = findViewById(R.id.gallery_description_background);
        if (null != comment && comment.length() > 0) {
            gd.setVisibility(View.VISIBLE);
            galleryComment.setText(comment);
        } else {
            gd.setVisibility(View.GONE);
        }
    }

    public void share_fb(View view) {

        try {
            logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_activity_gallery), "share_fb","");
            int item = isa.getRealPosition(sliderShow2.getCurrentItem());
            String pic_url = msi.get(item).getPic_url();
            DownloadImageTask task = new DownloadImageTask(null,this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pic_url);
        }  catch (Exception e) {
            Toast.makeText(this,this.getString(R.string.error_gallery_share), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void navigateTo(String url, String title, String code, int design) {
        navigateTo(url, title, code, design,null,0);
    }
}
