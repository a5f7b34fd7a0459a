package android.russmedia.com.newsportalapps_v3;

import android.content.Context;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.activities.UtilsArticleDetailKt;
import android.russmedia.com.newsportalapps_v3.dataobjects.ApplinkResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** the classification of the links the app is handed */
@RunWith(RobolectricTestRunner.class)
public class ApplinkResultTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String base = context.getString(R.string.url_base);

    private ApplinkResult classify(String link) {
        return new ApplinkResult(Uri.parse(link), context, base);
    }

    @Test
    public void anArticleLinkOnTheWebHostNamesTheArticle() {
        ApplinkResult result = classify(base + "/wien/u-bahn-ausbau/1001?utm_source=app");
        assertEquals(ApplinkResult.TYPE_ARTICLE, result.getType());
        assertEquals("1001", result.getData());
    }

    @Test
    public void aServiceAliasOnTheWebHostBecomesItsService() {
        ApplinkResult result = classify(base + "/verkehr");
        assertEquals(ApplinkResult.TYPE_SERVICE, result.getType());
        assertEquals("services/verkehr", result.getData());
    }

    @Test
    public void categoryAndTownshipLinksBecomeListsOfTheApi() {
        ApplinkResult category = classify(base + "/news/wien");
        assertEquals(ApplinkResult.TYPE_LISTVIEW, category.getType());
        assertTrue(category.getData(), category.getData().endsWith("/at/volat/category/wien"));
        assertEquals(ApplinkResult.TYPE_LISTVIEW, classify(base + "/gemeinde/wien").getType());
    }

    @Test
    public void accountLinksCarryTheirToken() {
        assertEquals(ApplinkResult.TYPE_LOGIN, classify(base + "/#signon").getType());
        ApplinkResult reset = classify(base + "/#reset?h=abc123");
        assertEquals(ApplinkResult.TYPE_RESET, reset.getType());
        assertEquals("abc123", reset.getData());
    }

    @Test
    public void schemeLinksOpenTheirArticleOrWebPage() {
        String scheme = context.getString(R.string.app_scheme);
        ApplinkResult article = classify(scheme + "://mobilenews/1002");
        assertEquals(ApplinkResult.TYPE_ARTICLE, article.getType());
        assertEquals("1002", article.getData());
        ApplinkResult web = classify(scheme + "://webview/https://www.vienna.at/aktion");
        assertEquals(ApplinkResult.TYPE_WEBVIEW, web.getType());
        assertEquals("https://www.vienna.at/aktion", web.getData());
    }

    @Test
    public void aMappingWithoutGroupIsPassedOverForTheNextOne() {
        LinkedHashMap<String, String> mappings = new LinkedHashMap<>();
        mappings.put("https?://www[.]vienna[.]at/tag/wien", "/category/stadt");
        mappings.put("https?://www[.]vienna[.]at/tag/([^/?#]+)", "/category/$1");
        assertEquals("/category/wien", UtilsArticleDetailKt.parseRegEx(base + "/tag/wien", mappings));
    }
}
