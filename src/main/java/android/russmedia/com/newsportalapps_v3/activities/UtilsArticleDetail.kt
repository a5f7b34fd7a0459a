package android.russmedia.com.newsportalapps_v3.activities

import android.content.Context
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache
import android.russmedia.com.newsportalapps_v3.helper.JsonParser
import android.russmedia.com.newsportalapps_v3.helper.Utils
import android.russmedia.com.newsportalapps_v3.listeners.TagClickOpenCategory
import android.view.ViewGroup
import android.widget.TextView

import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

fun ExtractArticleId(ArticleUrl: String): Int
{
    var articleID = 0;

    if (ArticleUrl.startsWith("http"))
    {
        try
        {
            articleID = ArticleUrl.split("/").last().toInt();
        }
        catch (e: Exception)
        {
            // Just don't set the id and return 0
        }
    }

    return articleID;
}

fun GetArticleIDFromRegexMapping(articleUrl: String, ctx: Context): String?
{
    val articleMappingData = parseStringArray(R.array.article_mappings, ctx)
    return parseRegEx(articleUrl, articleMappingData)
}

fun GetCategoryUrlFromRegexMapping(articleUrl: String, ctx: Context): String?
{
    val categoryMappingData = parseStringArray(R.array.category_mappings, ctx)
    val resultingCategory: String? = parseRegEx(articleUrl, categoryMappingData)

    val isDevApiActive = SharedPreferencesCache.getBoolean(ctx, "devApiActive", false)
    return Utils.get_versioned_api_url_from_relative_path(ctx, resultingCategory, isDevApiActive)
}


fun parseRegEx(articleUrl: String, mappings: HashMap<String, String>): String?
{
    var resultingString: String? = null;

    mappings.forEach { (regexString, repOrRepPattern) ->
        val p = Pattern.compile(regexString)
        val m = p.matcher(articleUrl)

        if (m.find())
        {
            if(m.groupCount() > 0)
            {
                println(m.group(1))

                // First assume that the result is the provided replacement pattern:
                resultingString = repOrRepPattern;

                // Now parse the replacement pattern to find the $x variables and replace them with the corresponding matching groups
                // to build the result.
                // Now replace the $\d values with the matched groups:
                for (i in 0..m.groupCount())
                {
                    val replaceKey = "$" + i;
                    val replaceValue = m.group(i);

                    if (replaceValue != null)
                    {
                        resultingString = resultingString!!.replace(replaceKey, replaceValue);
                    }
                }

                return resultingString;
            }
        }
    }

    return resultingString;
}

fun parseStringArray(stringArrayResourceId: Int, ctx: Context): HashMap<String, String>
{
    val stringArray = ctx.resources.getStringArray(stringArrayResourceId);
    val outputArray = HashMap<String, String>();
    for (entry in stringArray) {
        // Each entry in the array is like:
        // <k>|<v>
        // get the key and value
        val splitResult = entry.split(Regex("\\|"), 2)
        outputArray[splitResult[0]] = splitResult[1];
    }

    return outputArray;
}

// Fill the tag ui elements into the given view wrapper
fun insertArticleTags(activity: RMActivity, wrapper: ViewGroup, articleTags: JSONArray)
{
    // Showing the tags as text
    var tagDescription = TextView(activity)
    tagDescription.setText(R.string.article_tag_description)
    wrapper.addView(tagDescription)

    var articleTagsLink: JSONObject?
    var numberArticleTags = articleTags.length()

    if (numberArticleTags > 0) {
        var i = 0
        while (i++ < numberArticleTags) {
            articleTagsLink = JsonParser.getJSONObject(JsonParser.getJSONObject(articleTags, i - 1),"link")
            insertArticleTag(
                activity,
                wrapper,
                articleTagsLink,
                checkIfIsLastElementAndReturnSuffix(numberArticleTags, i - 1, ", ")
            )
        }
    }
}

fun insertArticleTag(activity: RMActivity, wrapper: ViewGroup, articleTag: JSONObject?, suffix: String) {
    val title = JsonParser.getString(articleTag,"title")
    val href = JsonParser.getString(articleTag,"href")

    if (title != null && href != null) {
        val tagItem = activity.getLayoutInflater().inflate(R.layout.pl_article_tag_textview, null) as TextView
        tagItem.setText(title + suffix)
        tagItem.setOnClickListener(TagClickOpenCategory(activity, href))
        wrapper.addView(tagItem)
    }
}



// Add a trailing separator to an article tag element which is not the last element in the tag array.
//  `length` the number of elements in the array
//  `position` the index of the current array element
//  `suffix` which should be attached between two elements (most likely a ,)
// if position is the last index (length - 1) it returns an empty string
fun checkIfIsLastElementAndReturnSuffix(length: Int, position: Int, suffix: String): String {
    return if (position == length - 1) {
        ""
    } else {
        suffix
    }
}
