package android.russmedia.com.newsportalapps_v3.helper;

import android.text.Html;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns a feed stream into Entry objects, either from RSS/XML or from a JSON object holding a
 * "posts" array. All methods are static and keep no state between calls.
 */
public class FeedParser {

    /**
     * Our Log.x Tag
     */
    private static final String TAG = "FeedParser";

    /**
     * Parses the InputStream into Entry-objects
     * Currently supports only RSS/XML or custom JSON
     *
     * @param in the input
     * @param isJSON true if it's custom JSON
     * @return List&lt;Entry&gt;
     * @throws Exception on parse error (caught by caller)
     */
    public static List<Entry> parse(InputStream in, boolean isJSON) throws Exception, XmlPullParserException, IOException, ParseException {


        if (isJSON) {

            //read the whole stream into one string
            Scanner s = new Scanner(in).useDelimiter("\\A");
            // The "\\A" delimiter makes the whole stream one token. An empty stream has no token,
            // so "" is used and then rejected below.
            String jsonString = s.hasNext() ? s.next() : "";
            // Empty input throws instead of returning an empty list, so the caller can tell an
            // empty response apart from a feed with zero posts.
            if (jsonString != null && !jsonString.isEmpty()) {
                return readJSONFeed(jsonString); //feed: may can throw Exception
            } else {
                throw new Exception(TAG + ".parse() --> json inputStream hasNext() is false");
            }

        } else {

            XmlPullParser parser = Xml.newPullParser();
            // Namespaces are off so prefixed tags such as "content:encoded" and
            // "vmh:articleCategory" keep their prefix in getName() and match the literal names
            // below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the first start tag so the loop begins at the root element, past any prolog
            // or whitespace.
            parser.nextTag();

            return readRSSFeed(parser); //rss: may can throw Exception

        }
    }

    /**
     * Reads RSS/XML feed from parser into Entry-list.
     */
    private static List<Entry> readRSSFeed(final XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {

        //1) Setup our return array and hold some initial values
        List<Entry> entries = new ArrayList<>();
        // The fields below hold the values of the current item. They are reset at each <item>
        // start and turned into an Entry at its end tag.
        int eventType = parser.getEventType();
        boolean in_item = false;
        String guid = "";
        String title = "";
        String content = "";
        String link = "";
        String articleImage = "";
        // badge is never assigned in the loop, so every RSS entry carries an empty badge.
        String badge = "";
        String category = "";
        long pubDate = 0;

        //2) fill some vars with data from the XML
        while (eventType != XmlPullParser.END_DOCUMENT){

            if (eventType == XmlPullParser.START_TAG){

                //we need the info that we are in an item - otherwise the parser may find <link> from the site-url first and blow everything up...
                if (parser.getName().equalsIgnoreCase("item")){
                    // Resetting keeps an item that lacks a tag from inheriting the previous item's
                    // value.
                    in_item = true;
                    guid = "";
                    title = "";
                    content = "";
                    link = "";
                    articleImage = "";
                    category = "";
                    pubDate = 0;
                } else if (in_item){

                    if (parser.getName().equalsIgnoreCase("title")){
                        // nextText() consumes up to the matching end tag, so the parser.next() at
                        // the bottom continues after this element.
                        title = parser.nextText();
                    } else if (parser.getName().equalsIgnoreCase("link")){
                        link = parser.nextText();
                    } else if (parser.getName().equalsIgnoreCase("content:encoded")){
                        content = parser.nextText();
                        try{
                            // Html.fromHtml strips markup and decodes entities. If this throws,
                            // the raw HTML text is kept and the item is still added.
                            content = Utils.trimTrailing(Html.fromHtml(content)).toString();
                        } catch (Exception e){
                            Log.e(TAG, "readRSSFeed() threw on content from html + trimTrailing", e);
                        }
                    } else if (parser.getName().equalsIgnoreCase("guid")){
                        guid = parser.nextText();
                    } else if (parser.getName().equalsIgnoreCase("enclosure")){
                        // The image comes from an attribute, not from text. getAttributeValue
                        // returns null when the enclosure has no url attribute.
                        articleImage = parser.getAttributeValue(null, "url");
                    } else if (parser.getName().equalsIgnoreCase("vmh:articleCategory")){
                        String str = parser.nextText();
                        // The tag value is mapped to a category: "uncategorized" becomes "" and
                        // "welt-news" becomes "Welt", case-insensitively. Any other value is kept
                        // as is.
                        if (str.equalsIgnoreCase("uncategorized")){
                            category = ""; //gets to 'All Posts'
                        } else if (str.equalsIgnoreCase("welt-news")){
                            category = "Welt";
                        } else {
                            category = str;
                        }
                    } else if (parser.getName().equalsIgnoreCase("pubDate")){ //example '<pubDate>Thu, 06 Sep 2018 23:45:54 +0000</pubDate>'
                        // A date that doesn't match the pattern throws ParseException out of
                        // readRSSFeed and fails the whole feed. On the JSON path only that field
                        // falls back to 0.
                        pubDate = getAsTimestamp(parser.nextText());
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // An Entry is only produced on </item>. Tags outside an item never produce one.
                if (parser.getName().equalsIgnoreCase("item")){
                    in_item = false;
                    entries.add(new Entry(guid, title, content, link, articleImage, badge, category, pubDate));
                }
            }

            //go to next
            eventType = parser.next();
        }

        //3) got something?
        return entries;
    }

    /**
     * Convert custom JSON-string into list of Entry-objects.
     * @param jsonString the string to parse
     * @return List&lt;Entry&gt;
     * @throws Exception if the parse failes
     */
    private static List<Entry> readJSONFeed(String jsonString) throws Exception{
        if (jsonString == null || jsonString.isEmpty()){
            throw new Exception("FeedPaser.readJSONFeed() jsonString is null or empty");
        } else {
            List<Entry> entries = new ArrayList<>();
            // The root must be an object with a "posts" array. If either is missing, JSONException
            // leaves this method and the whole feed fails.
            JSONObject root = new JSONObject(jsonString);
            JSONArray postsArray = root.getJSONArray("posts");
            int arrayLength = postsArray.length();
            for (int i = 0; i < arrayLength; i++){
                //surround just this one entry with try/catch so that a reload only fails for this single entry
                try {
                    // A post that throws, e.g. one missing "id", "title_plain" or "badge", is
                    // logged and left out. The rest are still returned.
                    entries.add(jsonPostToEntry(postsArray.getJSONObject(i)));
                } catch (Exception e){
                    Log.e(TAG, "readJSONFeed() threw on add entry -> entry skipped", e);
                }
            }
            return entries;
        }
    }

    /**
     * Convert a single JSON-post into an Entry-object
     * @param jsonObject one item of posts-array
     * @return Entry
     */
    private static Entry jsonPostToEntry(JSONObject jsonObject) throws JSONException{

        //vars -> std value
        String link = "remote/" + jsonObject.getString("id");
        // id, title_plain and badge are required. Any of them missing throws out of this method.
        // The link becomes a pseudo-path, e.g. id "42" gives "remote/42".
        String title = Html.fromHtml(jsonObject.getString("title_plain")).toString(); //decode HTML-snippets in title
        String guid = jsonObject.getString("id");
        String content = "";
        String articleImage = "";
        String badge = Html.fromHtml(jsonObject.getString("badge")).toString();
        String category = "";
        long pubDate = 0;

        //attachments
        try {
            // Attachments are optional. Any failure in this block leaves the image as "".
            if (jsonObject.getJSONArray("attachments").length() > 0){
                JSONObject attachment = jsonObject.getJSONArray("attachments").getJSONObject(0); //take first
                JSONObject images = attachment.getJSONObject("images");
                //take medium instead full, if images larger then 1000 x 1000 pixels
                JSONObject full = images.getJSONObject("full");
                // medium is used when either side exceeds 1000. For example, 1200x800 takes
                // medium, while 1000x1000 still takes full.
                if (full.getInt("width") > 1000 || full.getInt("height") > 1000){
                    JSONObject medium = images.getJSONObject("medium");
                    articleImage = medium.getString("url");
                } else {
                    articleImage = full.getString("url");
                }
            } else{
                Log.w(TAG, "jsonPostToEntry() attachments empty -> no image");
                articleImage = "";
            }
        } catch (Exception e){
            Log.w(TAG, "jsonPostToEntry() threw on attachments", e);
            articleImage = "";
        }

        //date --> pubDate == date
        try{
            // If the date is missing or doesn't parse, pubDate stays 0.
            pubDate = getJsonTimeAsTimestamp(jsonObject.getString("date")); //example "2018-09-06 23:54:36"
        } catch (Exception e){
            Log.e(TAG, "jsonPostToEntry() threw on pubDate", e);
        }

        //content
        try{
            content = jsonObject.getString("excerpt");
            // This removes every <a ...>...</a> element including its text, non-greedily, so each
            // link goes separately. "." doesn't match a newline, so an anchor spanning lines
            // stays.
            content = content.replaceAll("<(a .*?)>(.*?)</a>", ""); //excerpt will end with something like ' <a class="more-link" href="woslink">[&hellip;]</a></p>\n' -> we remove the most of it
            content = Utils.trimTrailing(Html.fromHtml(content)).toString(); //decode HTML-snippets in text
        } catch (Exception e){
            Log.e("FeedParser", "jsonPostToEntry() threw on content", e);
            content = "";
        }

        //category
        try{
            String delimiter = " | ";
            // Tag titles are joined with " | ", e.g. titles A and B give "A | B". Without a "tags"
            // array the category stays "".
            JSONArray tagsArray = jsonObject.getJSONArray("tags");
            StringBuilder categoryBuilder = new StringBuilder("");
            int arrayLength = tagsArray.length();
            for (int i=0; i < arrayLength; i++){
                try {
                    // A tag without a title is logged and skipped. The loop then goes on with the
                    // next tag.
                    categoryBuilder.append(tagsArray.getJSONObject(i).getString("title"));
                    if (i < arrayLength - 1){ //if it's not the last index, we add delimiter
                        categoryBuilder.append(delimiter);
                    }
                } catch (Exception e) { //protect on loop so we may skip this
                    Log.e(TAG, "jsonPostToEntry() can't get title from tag; tags: " + tagsArray, e);
                }
            }
            category = categoryBuilder.toString();
        } catch (Exception e){
            Log.e(TAG, "jsonPostToEntry() threw on tags/category", e);
        }

        //return it
        return new Entry(guid, title, content, link, articleImage, badge, category, pubDate);
    }

    /**
     * Takes the date-string from rss and converts it
     * @param dateString e.g. Tue, 28 Nov 2017 10:14:33 +0000
     * @return TimestampInMs as long
     * @throws ParseException if the string can't be converted
     */
    private static long getAsTimestamp(final String dateString) throws ParseException{
        // Locale.ENGLISH lets names like "Thu" and "Sep" parse whatever the device language is. Z
        // reads offsets like "+0000". A new formatter is made per call, so no SimpleDateFormat
        // instance is shared between threads.
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        Date d = fmt.parse(dateString);
        return d.getTime();
    }

    /**
     * Takes the date-string from custom-api and converts it
     * @param dateString e.g. 2018-10-08 14:52:09
     * @return TimestampInMs as long
     * @throws ParseException if the string can't be converted
     */
    private static long getJsonTimeAsTimestamp(final String dateString) throws ParseException{
        // The string carries no time zone, so it is read in the device's default zone. For
        // example, "2018-09-06 23:54:36" is taken as local time.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
        Date d = fmt.parse(dateString);
        return d.getTime();
    }

    /**
     * One entry
     *
     * --> the contents of an &lt;item&gt;-tag
     *
     */
    public static class Entry {

        /**
         * Our constructor
         *
         * Use given data to fill the object.
         *
         * @param guid the GUID (Globally Unique IDentifier)
         * @param title the &lt;title&gt;
         * @param content the &lt;content&gt;
         * @param link the &lt;link&gt;
         * @param imageUrl the &lt;enclosure url="xx"&gt;
         * @param badge the &lt;badge&gt;
         * @param category the &lt;category&gt;
         * @param pubDate the &lt;pubDate&gt;
         */
        public Entry(final String guid, final String title, final String content, final String link,
                     final String imageUrl, final String badge, final String category, final long pubDate) {
            // Values are stored as given, with no defaulting, so a null from the parser, such as a
            // missing enclosure url, is kept.
            this.title = title;
            this.content = content;
            this.link = link;
            this.articleImage = imageUrl;
            this.guid = guid;
            this.badge = badge;
            this.category = category;
            this.pubDate = pubDate;
        }

        /**
         * Checks if two entry-objects are holding the same data
         * @param other the other entry
         * @return boolean
         */
        @Override
        public boolean equals(final Object other){
            // badge is not compared, so two entries that differ only in badge are equal.
            boolean returnValue = false;

            if (this == other){
                return true;
            } else if (other instanceof Entry) {
                Entry otherEntry = (Entry) other;
                if (this.title.equals(otherEntry.title) &&
                        this.content.equals(otherEntry.content) &&
                        this.link.equals(otherEntry.link) &&
                        this.articleImage.equals(otherEntry.articleImage) &&
                        this.guid.equals(otherEntry.guid) &&
                        this.category.equals(otherEntry.category) &&
                        this.pubDate == otherEntry.pubDate ) {
                    returnValue = true;
                }
            }

            return returnValue;
        }

        /**
         * All fields are public and final, so an Entry can't change after construction.
         */
        public final String title;
        public final String content;
        public final String link;
        public final String articleImage;
        public final String badge;
        public final String guid;
        public final String category;
        public final long pubDate;
    }
}
