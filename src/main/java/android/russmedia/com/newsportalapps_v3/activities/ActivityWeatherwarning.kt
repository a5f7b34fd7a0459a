/*
 * Shows a detail screen of weather warnings. A JSON array string from the launching Intent is
 * walked element by element, and each warning becomes an inflated card appended to a vertical
 * wrapper. Neighbouring elements that share an IDENTIFIER are merged: their AREADESC values are
 * joined with commas, and only the last element of such a run yields a card. Two lookup tables
 * filled by init_mappings turn EC_GROUP and SEVERITY strings into drawables, so init_mappings has
 * to run before the loop reads them.
 */
package android.russmedia.com.newsportalapps_v3.activities

import android.os.Bundle
import android.russmedia.com.newsportalapps_v3.R
import android.russmedia.com.newsportalapps_v3.helper.Utils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ActivityWeatherwarning : RMActivity() {

    private var design: Int = 0
    /**
     * Keys are EC_GROUP values, matched exactly and case-sensitively; an unlisted group falls back
     * to the default symbol in onCreate.
     */
    private val warning_state_mapping = HashMap<String, Int>()
    /**
     * Keys are SEVERITY values; an unlisted severity leaves the color image as inflated from the
     * layout.
     */
    private val severity_state_mapping = HashMap<String, Int>()

    private val TAG = "ActivityWeatherwarning"

    /**
     * Calling it again only overwrites the same keys with the same drawables.
     */
    fun init_mappings() {
        warning_state_mapping.put("WIND", R.drawable.weatherwarning_state_wind_detail)
        warning_state_mapping.put("SNOWFALL", R.drawable.weatherwarning_state_snow_detail)
        warning_state_mapping.put("SNOWDRIFT", R.drawable.weatherwarning_state_slippery_detail)
        warning_state_mapping.put("RAIN", R.drawable.weatherwarning_state_rain_detail)
        warning_state_mapping.put("FROST", R.drawable.weatherwarning_state_freezy_detail)

        severity_state_mapping.put("Minor", R.drawable.weatherwarning_level_1_detail)
        severity_state_mapping.put("Moderate", R.drawable.weatherwarning_level_2_detail)
        severity_state_mapping.put("Severe", R.drawable.weatherwarning_level_3_detail)
        severity_state_mapping.put("Extreme", R.drawable.weatherwarning_level_4_detail)
    }

    override fun getTag(): String {
        return TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Enable the action bar window feature before the content is set
        window.requestFeature(Window.FEATURE_ACTION_BAR)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weatherwarning)

        val title = "UNWETTER WARNUNG"
        set_actionbar(title, design)

        // Must precede the loop, whose lookups in both maps would otherwise always miss.
        init_mappings()

        val getExtras = intent.extras
        // Expected to be a JSON array of warning objects; a JSONException while parsing or reading
        // it is caught at the end and stops building further cards.
        val data: String? = getExtras?.getString("detail_data")

        val mainLayout = findViewById<LinearLayout>(R.id.weatherwarning_wrapper)
        val inflater = LayoutInflater.from(baseContext)

        var i = 0
        try {
            val jsonArray = JSONArray(data)
            // These are declared outside the loop so values carry between elements: a key missing
            // from an element keeps an earlier element's value, and area_desc builds up across a
            // run of equal identifiers.
            var area_desc: String = ""
            var headline: String = ""
            var description: String = ""
            var severity: String = ""
            var onset: String = ""
            var expires: String = ""
            var ec_group:String = ""
            var identifier_1: String = ""
            while (i < jsonArray.length()) {
                var j: JSONObject = jsonArray.get(i) as JSONObject
                // Runs at most once per element; the labeled loop only lets the break statements
                // leave early without drawing a card.
                search@while (true) {


                    // Without an IDENTIFIER, the previous element's identifier stays in place for
                    // the neighbour comparisons.
                    if (j.has("IDENTIFIER")) {
                        identifier_1 = j.getString("IDENTIFIER")
                    }
                    // Only the immediate neighbours are compared, so equal identifiers that are
                    // not adjacent give separate cards.
                    var sameIdentifierNext = false
                    if (i + 1 < jsonArray.length()) {
                        var jNextIdentifier = jsonArray.get(i + 1) as JSONObject
                        if (jNextIdentifier.has("IDENTIFIER")) {
                            if (identifier_1.equals(jNextIdentifier.getString("IDENTIFIER")))
                                sameIdentifierNext = true
                        }
                    }

                    var sameIdentifierBefore = false
                    if (i - 1 >= 0) {
                        var jPrevIdentifier = jsonArray.get(i - 1) as JSONObject
                        if (jPrevIdentifier.has("IDENTIFIER")) {
                            if (identifier_1.equals(jPrevIdentifier.getString("IDENTIFIER")))
                                sameIdentifierBefore = true
                        }
                    }

                    // Areas of the same warning are collected into one entry
                    if (j.has("AREADESC")) {
                        val name = j.getString("AREADESC")
                        // Example: identifiers A, A, B with areas X, Y, Z give area_desc X, then
                        // "X, Y" for the second element, then Z, because B differs from A.
                        if (sameIdentifierBefore) {
                            area_desc = area_desc + ", " + name
                        } else {
                            area_desc = name
                        }
                    }

                    // This element is not the last of its run, so no card is drawn yet; with A, A,
                    // B only the elements at indexes 1 and 2 produce cards.
                    if (sameIdentifierNext) {
                        break
                    }

                    // These fields are read only from the element that ends a run, so the card
                    // shows that element's headline, severity and times.
                    if (j.has("SEVERITY")) {
                        severity = j.getString("SEVERITY")
                    }
                    if (j.has("HEADLINE")) {
                        headline = j.getString("HEADLINE")
                    }
                    if (j.has("ONSET")) {
                        onset = j.getString("ONSET")
                    }
                    if(j.has("EXPIRES")) {
                        expires = j.getString("EXPIRES")
                    }
                    if (j.has("DESCRIPTION")) {
                        description = j.getString("DESCRIPTION")
                    }
                    if (j.has("EC_GROUP")) {
                        ec_group = j.getString("EC_GROUP")
                    }
                    // Both times are rewritten from the literal-Z timestamp pattern into a
                    // weekday, day, month and time form, joined with " - " and followed by " Uhr".
                    var validity: String = Utils.reformat_date_weatherwarning(onset,"yyyy-MM-dd'T'HH:mm:ss'Z'", "E, d. MMM, HH:mm") + " - " +
                            Utils.reformat_date_weatherwarning(expires,"yyyy-MM-dd'T'HH:mm:ss'Z'", "E, d. MMM, HH:mm") + " Uhr"


                    var state_resource = warning_state_mapping.get(ec_group)
                    if (state_resource == null) state_resource = R.drawable.weatherwarning_state_default_detail

                    // Inflating with a null parent drops the item root's layout attributes, so the
                    // wrapper applies its default layout params in addView.
                    val cell_layout  = inflater.inflate(R.layout.pl_weatherwarning_detail_item, null)
                    val wvWarningColorCell = cell_layout.findViewById<View>(R.id.warning_color) as ImageView
                    val wvWarningStateCell = cell_layout.findViewById<View>(R.id.warning_symbol) as ImageView
                    val wvWarningAreaCell = cell_layout.findViewById<View>(R.id.warning_area_wide) as TextView
                    val wvWarningHeadlineCell = cell_layout.findViewById<View>(R.id.warning_headline) as TextView
                    val wvWarningValidityCell = cell_layout.findViewById<View>(R.id.warning_validity) as TextView
                    val wvWarningDescription = cell_layout.findViewById<View>(R.id.warning_description) as TextView
                    // Any exception while filling this card is printed and only this card is
                    // skipped; the loop goes on with the next element.
                    try {
                        severity_state_mapping.get(severity)?.let { wvWarningColorCell.setImageDrawable(ContextCompat.getDrawable(this, it)) }
                        wvWarningStateCell.setImageDrawable(ContextCompat.getDrawable(this, state_resource))
                        wvWarningAreaCell.setText(area_desc)
                        wvWarningHeadlineCell.setText(headline)
                        wvWarningValidityCell.setText(validity)
                        wvWarningDescription.setText(description)


                        mainLayout.addView(cell_layout)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    // Leaves the single-pass block after a card is drawn so the outer loop
                    // advances.
                    break
                }
                i++
            }
        } catch (e: JSONException) {
            // Cards already added stay on screen.
            e.printStackTrace()
        }
    }


    /**
     * Empty, so any API response reaching this screen is ignored.
     */
    override fun apiResponseReceived(obj: String, tag: Int) {
    }

    override fun navigateTo(url: String?, view_type: String?, view_title: String?, design: Int) {

    }
}
