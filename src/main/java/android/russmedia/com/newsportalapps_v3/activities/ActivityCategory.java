package android.russmedia.com.newsportalapps_v3.activities;

import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.caching.ArticleDetailCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.fragments.CategoryFragment;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.models.ActionBarModel;
import android.russmedia.com.newsportalapps_v3.models.EventModel;
import android.view.Window;

import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityCategory extends RMActivity {
    public static final String CATEGORY_URL = "category_url";
    private String TAG = "ActivityCategory";
    private RMFragment category_fragment;
    private int design = 0;
    private ArticleDetailCache adc;

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void initObservers() {
        super.initObservers();
        /**
         * ActionBarModel
         */
        ViewModelProviders.of(this).get(ActionBarModel.class).getRequest()
                .observe(this, request -> {
                    String title = request.getTitle();
                    int design = request.getDesign();
                    set_actionbar(title, design);
                });

        /**
         * EventModel
         */
        ViewModelProviders.of(this).get(EventModel.class).getRequest().observe(this, data -> {
            int eventType = data.getEventType();
            JSONObject jObject = JsonParser.JSONObject(data.getEventData());
            if (eventType == 1) {
                flushAdCache();
            } else if (eventType == 4) {
                ArrayList<ListObject> listElements = JsonParser.getListElements(this, getArticleDetailCache(),  null, TAG, jObject, false,
                        getAdvertisement(), getString(R.string.article_template_add_ext), getResources().getBoolean(R.bool.redesign_aufmacher), false);
                JSONObject jConfig = JsonParser.getConfig(jObject);
                RMListData data2 = new RMListData(jConfig, listElements);
                category_fragment.dataReceived(data2,true);
            } else if (eventType == 5) { //load more
                ArrayList<ListObject> listElements = JsonParser.getListElements(this, getArticleDetailCache(),  null, TAG, jObject, false,
                        getAdvertisement(), getString(R.string.article_template_add_ext), getResources().getBoolean(R.bool.redesign_aufmacher), false);
                category_fragment.insertLoadMore(listElements);

                JSONObject jConfig = JsonParser.getJSONObject(jObject, "config");
                category_fragment.track(jConfig);
            }
        });
    }


    @Override
    public void apiResponseReceived(String result, int requestcode) {

    }

    @Override
    public void navigateTo(String url, String title, String code, int design) {
        String def_url = this.getString(R.string.url_native_article);
        if (url.startsWith(def_url)) {
            String slug = Utils.getAfterLastSlash(url);
            openArticle(slug, design, getArticleDetail(slug));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        Bundle extras = getIntent().getExtras();
        String category_url = extras.getString(CATEGORY_URL);
        design = extras.getInt("design");


        set_actionbar(null,design);

        CategoryFragment ccf = new CategoryFragment();
        category_fragment = CategoryFragment.newInstance(category_url,0,design, RMFragment.Page.Category, null, false, null);
        getSupportFragmentManager().beginTransaction().add(R.id.activity_category_wrapper,category_fragment).commit();
    }



    public ArticleDetail getArticleDetail(String slug_for_detail) {
        int articles_read = SharedPreferencesCache.getInt(this,"articles_read", 0);
        articles_read++;
        SharedPreferencesCache.putInt(this,"articles_read", articles_read);

        String str_data = getArticleDetailCache().get(slug_for_detail);
        ArticleDetail data = null;
        if (null != str_data) {
             data = (ArticleDetail) Utils.deSerialize(str_data);
        }
        return data;
    }


    public ArticleDetailCache getArticleDetailCache() {
        if (null == adc) {
            adc = new ArticleDetailCache();
        }
        return adc;
    }


}
