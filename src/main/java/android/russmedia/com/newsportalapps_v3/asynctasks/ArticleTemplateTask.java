package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleTemplate;
import android.russmedia.com.newsportalapps_v3.helper.RMHttpClient;

/**
 * Downloads the article html template (url with font and add-on parts) and stores it as ArticleTemplate
 */
public class ArticleTemplateTask extends AsyncTask<String, Void, String> {

    private Context context;

    public ArticleTemplateTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... paths) {
        return new RMHttpClient().download(paths[0]);
    }

    @Override
    protected void onPostExecute(String html) {
        if (!html.equals("")) {
            ArticleTemplate.getInstance().set_template(context, html);
        }
    }
}
