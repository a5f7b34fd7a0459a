/*
 * Single shared holder of the article HTML template. set_template adds the font CSS and an
 * optional margin rule right after the first "<style>" tag and caches the result in
 * SharedPreferences. getContent reloads from that cache when the in-memory copy is still empty,
 * for instance in a new process, and then fills in "%content%". Callers must have called
 * set_template at least once in some run, or getContent returns an empty template.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

public class ArticleTemplate {
    private static final String TEMPLATE_CACHE_KEY = "ArticleTemplate";
    private static ArticleTemplate ourInstance = new ArticleTemplate();
    private String html = "";

    public static ArticleTemplate getInstance() {
        return ourInstance;
    }

    private ArticleTemplate() {
    }

    public void set_template(Context ctx, String html) {
        this.html = html;
        String css_font_file = Utils.loadFileFromAssets("fonts/font.css", ctx);
        // Both insertions go directly after the first "<style>", so when both apply, the margin
        // rule ends up before the font CSS.
        if (css_font_file != null)
            this.html = this.html.replaceFirst("<style>", "<style>" + css_font_file);
        // Padding default for article:
        if (!"".equals(ctx.getString(R.string.article_template_add_ext)))
            this.html = this.html.replaceFirst("<style>", "<style>" +
                    ".vodl-region-article {" +
                    "margin: 0 10px;" +
                    "}");
        SharedPreferencesCache.putString(ctx, TEMPLATE_CACHE_KEY, this.html);
    }

    public String getContent(Context ctx, String content) {
        String html_content = this.html;
        if (html_content.equals("")) {
            // Fills the in-memory copy from the cache so later calls skip the preference read.
            this.html = html_content = SharedPreferencesCache.getString(ctx, TEMPLATE_CACHE_KEY, "");
        }

        if (content != null) {
            // Replaces every literal "%content%"; a null content returns the template with the
            // placeholder left in place.
            html_content = html_content.replace("%content%", content);
        }

        return html_content;
    }
}
