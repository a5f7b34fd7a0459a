/*
 * Resolves a category URL from the given regex mapping once at construction and, on each click,
 * asks the activity to open that category with design 0.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsArticleDetailKt;
import android.view.View;

public class TagClickOpenCategory implements View.OnClickListener {


    RMActivity activity;
    String categoryUrl;
    int design = 0;

    public TagClickOpenCategory(RMActivity activity, String categoryUrlRegexMapping){
        this.activity = activity;
        // Because resolution happens here, later changes to the mapping or the activity do not
        // alter the URL used on click.
        this.categoryUrl = UtilsArticleDetailKt.GetCategoryUrlFromRegexMapping(categoryUrlRegexMapping, activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.openCategory(this.categoryUrl, this.design);
    }
}
