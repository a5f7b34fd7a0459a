/*
 * Produces a complete HTML page that loads Google Publisher Tags synchronously and renders one ad
 * slot, with every targeting value inserted directly into the page's script text.
 */
package android.russmedia.com.newsportalapps_v3.helper;

public class Templates {

    /**
     * Each argument lands inside a single-quoted JavaScript string literal without escaping, so
     * values must not contain single quotes, backslashes or line breaks. adunit becomes part of
     * the slot path, and cat is sent as both category and keyword.
     */
    public static String get_adtemplate(String cat, String lat, String lng, String adunit, String adTemplate, String glimr, String width, String articleID){

        // The loader tag is emitted through document.write and split into 'scr' + 'ipt' so that
        // the HTML parser does not end the surrounding inline script early. Synchronous rendering
        // lets gpt.js finish loading before the next script block defines the slot. The slot id
        // and the div passed to googletag.display must both stay 'div-russmedia'. The script
        // protocol follows the page, so a page loaded without https requests gpt.js over http.
        String adScript = "<!DOCTYPE html>\n" +
                "<html lang=\"de\">\n" +
                "<head>\n" +
                "    <title></title>\n" +
                "    <meta charset=\"utf-8\" />\n" +
                "    <meta name=\"robots\" content=\"noindex, nofollow\" />\n" +
                "    <style>\n" +
                "\t<!--\n" +
                "\thtml {\n" +
                "\t\tpadding:0;\n" +
                "\t\tmargin:0;\n" +
                "\t}\n" +
                "\tbody {\n" +
                "\t\tpadding:0;\n" +
                "\t\tmargin:0;\n" +
                "\t}\n" +
                "\t-->\n" +
                "\t</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<!-- Start GPT Sync Tag -->\n" +
                "<script>\n" +
                "  var gptadslots = [];\n" +
                "  (function(){\n" +
                "    var useSSL = 'https:' == document.location.protocol;\n" +
                "    var src = (useSSL ? 'https:' : 'http:') + '//www.googletagservices.com/tag/js/gpt.js';\n" +
                "    document.write('<scr' + 'ipt src=\"' + src + '\"></scr' + 'ipt>');\n" +
                "  })();\n" +
                "</script>\n" +
                "<script>\n" +
                "  gptadslots.push(googletag.defineSlot('/NETWORK_CODE/"+adunit+"', [[300,50],[320,50],[300,250],[320,250]], 'div-russmedia').addService(googletag.pubads()));\n" +
                "  googletag.pubads().enableSyncRendering();\n" +
                "  googletag.pubads()\n" +
                "    .setTargeting('category', ['"+cat+"'])\n" +
                "    .setTargeting('keyword', ['"+cat+"'])\n" +
                "\t.setTargeting('lat', ['" + lat + "'])\n" +
                "\t.setTargeting('lng', ['" + lng + "'])\n" +
                "\t.setTargeting('apptype', ['native-app'])\n" +
                "\t.setTargeting('os', ['android'])\n" +
                "\t.setTargeting('pagetype', ['" + adTemplate + "'])\n" +
                "\t.setTargeting('glimr', ['" + glimr + "'])\n" +
                "\t.setTargeting('screenwidth', ['" + width + "'])\n" +
                "\t.setTargeting('allCategories', [''])\n" +
                "\t.setTargeting('articleID', ['" + articleID + "']);\n" +
                "  googletag.enableServices();\n" +
                "</script>\n" +
                "<div id='div-russmedia'>\n" +
                "    <script>\n" +
                "    googletag.display('div-russmedia');\n" +
                "  </script>\n" +
                "</div>\n" +
                "<!-- End GPT Sync Tag -->\n" +
                "</body>\n" +
                "</html>";

        return adScript;

    }
}
