/*
 * Shows a weather forecast for one township or for a latitude/longitude position. Data comes from
 * the "weatherdata" entry in JsonCache, or from a getJson request with code 31 whose reply reaches
 * jsonReceived, is checked, cached and handed to weatherdata_received. That method fills day_data,
 * hour_data and detail_data, works out the night flag from sunrise and sunset, and then renders
 * the top tile, hour scroller, day list, link tiles and diagrams. Link tiles call show_view, which
 * fades the main view out and slides in a detail, diagram, sailing or radar panel; onBackPressed
 * reverses this. onCreateView must run before any loading, because it creates jsonCache and looks
 * up the views that every render method uses.
 */
package android.russmedia.com.newsportalapps_v3.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.caching.JsonCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.Advertisement;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListAd;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMLatLon;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.WeatherConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.ActionBarRequest;
import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.TrackingRequest;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.RMLocationManager;
import android.russmedia.com.newsportalapps_v3.helper.RMWeatherBarChart;
import android.russmedia.com.newsportalapps_v3.helper.RMWeatherCustomLineChart;
import android.russmedia.com.newsportalapps_v3.helper.RMWeatherLineChart;
import android.russmedia.com.newsportalapps_v3.helper.RMWeatherRadarHandler;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.AdFactory;
import android.russmedia.com.newsportalapps_v3.misc.SailingSlidePagerAdapter;
import android.russmedia.com.newsportalapps_v3.models.ActionBarModel;
import android.russmedia.com.newsportalapps_v3.models.TrackingModel;
import android.russmedia.com.newsportalapps_v3.viewholder.adapters.WeatherDaypreviewAdapter;
import android.russmedia.com.newsportalapps_v3.viewholder.adapters.WeatherHourscrollerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherFragment extends RMFragment implements OnMapReadyCallback
{
	/**
	 * These ids are set on link tiles with View.setId, and show_view picks the panel to open by
	 * reading them back; onFragmentFocused also builds a bare View with ID_SAIL_LINK to open the
	 * sailing panel.
	 */
	public static final int ID_DETAIL_LINK = 0;
	private static final int ID_DIAGRAM_LINK = 1;
	private static final int ID_SAIL_LINK = 2;
	private static final int ID_RADAR_LINK = 3;
	/**
	 * Key looked up in the advertisement's global config to find the ad slot for this page.
	 */
	private static final String PAGE = "services/weather";
	/**
	 * Filled again from the JSON on every weatherdata_received; day_data.get(0) is the fallback
	 * top tile and supplies the radar panel's weekday.
	 */
	private ArrayList<JSONObject> day_data = null;
	private ArrayList<JSONObject> hour_data = null;
	private ArrayList<JSONObject> detail_data = null;
	/**
	 * Appended to by each render_daydata call; render_detail uses the entry at index i as the
	 * headline for detail tile i.
	 */
	private ArrayList<String> weekday_strings = new ArrayList<>();
	/**
	 * Created once in onCreateView and kept while the fragment object lives, so the same instance
	 * is reused when the view is rebuilt.
	 */
	private JsonCache jsonCache = null;
	private Animation fade_out = null;
	private Animation fade_in = null;
	private Animation right_in = null;
	private Animation right_out = null;
	private LayoutInflater inflater = null;
	private String township_nicename = null;
	private RelativeLayout main_view = null;
	private RelativeLayout detail_view = null;
    private RelativeLayout diagram_view = null;
    private RelativeLayout sail_view = null;
    private RelativeLayout radar_view = null;
	private ProgressBar progress = null;
	private ScrollView scroller = null;
	private RMLocationManager locationManager = null;
	/**
	 * Lower-cased state key of the top tile, with "_m" appended at night; it is used to look up
	 * the new-design icon.
	 */
	private String actual_weather_state = null;
	private ActionBarModel actionBarModel = null;
	private TrackingModel trackingModel = null;
	private WeatherConfig weatherConfig = null;
	private Advertisement advertisement = null;
	/**
	 * Cleared only at the end of a weatherdata_received call that finds a "detail" object; until
	 * then every init call starts a load.
	 */
	private boolean first_init = true;
	/**
	 * Computed from sunrise and sunset in weatherdata_received; it picks night colours in
	 * setViewBackground, adds the "_m" state suffix, and is passed to the sailing pager adapter.
	 */
	private boolean night = false;
	/**
	 * Parsed with the pattern "HH:mm", so only the hour and minute fields are meaningful.
	 */
	private Date sunrise = null;
	private Date sunset = null;
	RMWeatherRadarHandler weatherRadarHandler = null;
	/**
	 * Used by track when the track_once resource is true, so the tracking request goes out once
	 * per fragment instance.
	 */
	private boolean tracked = false;
    /**
     * Inflated root kept across onCreateView calls, so the same layout and the lookups done with
     * it are reused after the view is destroyed and created again.
     */
    private View view = null;

	/**
	 * Both models are scoped to the activity, so they are shared with the activity and its other
	 * fragments; actionBarModel stays null until this runs, and set_actionbar does nothing until
	 * then.
	 */
	public void initObservers()
	{
		actionBarModel = ViewModelProviders.of(getActivity()).get(ActionBarModel.class);
		trackingModel = ViewModelProviders.of(getActivity()).get(TrackingModel.class);
	}

	/**
	 * Config and advertisement travel as strings in the arguments Bundle, so they are restored
	 * with the fragment; onCreate parses them back.
	 */
	public static WeatherFragment newInstance(int position, String config, String advertisement, boolean survey)
	{
		WeatherFragment pane = new WeatherFragment();
		pane.setPage(position);
		pane.setHasSearchField(survey);
		Bundle args = new Bundle();
		args.putString("config", config);
		args.putString("ad", advertisement);
		pane.setArguments(args);
		return pane;
	}

	/**
	 * Throws if the fragment was made without arguments, since getArguments() is used without a
	 * null check; newInstance always sets them.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		String config_string = args.getString("config");
		if(config_string != null)
            config = JsonParser.JSONObject(config_string);
		// The "ad" argument is turned back into an Advertisement with Utils.deSerialize, the
		// reverse of the string the caller passed to newInstance.
		advertisement = (Advertisement)Utils.deSerialize(args.getString("ad"));
		weatherConfig = new WeatherConfig(getContext());
		set_page_type(Page.Weather);
	}

    /**
     * Reads data.config.region.township; JsonParser.nestedJSONObject takes a path whose segments
     * are separated by '>'.
     */
    private String getTownshipIdFromData(JSONObject data)
    {
        JSONObject config = JsonParser.nestedJSONObject(data, "config>region");
        return JsonParser.getString(config, "township");
    }

	/**
	 * Reuses the cached response only when it belongs to the requested township; otherwise it
	 * builds the township URL and requests it, and the reply arrives later in jsonReceived.
	 */
	public void init_with_township_id(String township_id)
	{
	    JSONObject cached_response = jsonCache.getJsonObject("weatherdata");
		String found_township_id = getTownshipIdFromData(cached_response);
		// Utils.equalsNullSafe lets a null requested id match a cached response that has no
		// township id.
		if (cached_response != null && Utils.equalsNullSafe(township_id, found_township_id)) {
			weatherdata_received(cached_response);
		} else {
			String url_format = Utils.get_versioned_url(getContext(), getString(R.string.url_weather_township), SharedPreferencesCache.getBoolean(getContext(), "devApiActive", false));
			// A null id falls back to the standard township from RMLocationManager; the null check
			// comes first because replacing "%s" with null would fail.
			township_id = township_id != null ? township_id : RMLocationManager.get_standard_township(getContext());
			url_format = url_format.replace("%s", township_id);
			// Request code 31 routes the reply to the matching case in jsonReceived.
			getJson(url_format, 31);
		}
	}

	/**
	 * Any cached response is used here, whatever position it was fetched for; reloadFragment
	 * removes the "weatherdata" entry before calling this, so that a new position is really
	 * fetched.
	 */
	public void init_with_lat_lon(double pos_lat, double pos_lon)
	{
        JSONObject cached_response = jsonCache.getJsonObject("weatherdata");
        if (cached_response != null)
        {
			weatherdata_received(cached_response);
		}
        else
        {
			String url_format = Utils.get_versioned_url(getContext(), getString(R.string.url_weather_lat_lon), SharedPreferencesCache.getBoolean(getContext(), "devApiActive", false));
			// The URL template holds %lat and %lon placeholders, which are filled with
			// Double.toString, for example 47.5 becomes "47.5".
			url_format = url_format.replace("%lat", Double.toString(pos_lat)).replace("%lon", Double.toString(pos_lon));
			getJson(url_format, 31);
		}
	}

	/**
	 * Inflates and wires the layout only on the first call; later calls return the stored view, so
	 * animations, jsonCache and view references are created once.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		if(view == null) {
			view = inflater.inflate(R.layout.fr_weather, container, false);
			locationManager = new RMLocationManager(getContext());
			Context context = getContext();
			if(jsonCache == null)
                jsonCache = new JsonCache(context);
			fade_out = AnimationUtils.loadAnimation(context, R.anim.fade_out);
			fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			right_in = AnimationUtils.loadAnimation(context, R.anim.right_in);
			right_out = AnimationUtils.loadAnimation(context, R.anim.right_out);
			progress = view.findViewById(R.id.prog_bar);
			main_view = view.findViewById(R.id.weather_view_main);
			detail_view = view.findViewById(R.id.weather_view_detail);
            diagram_view = view.findViewById(R.id.weather_view_diagrams);
            sail_view = view.findViewById(R.id.weather_view_sailing);
            radar_view = view.findViewById(R.id.weather_view_radar);
			scroller = view.findViewById(R.id.weather_scroller);
			// The content stays hidden until weatherdata_received shows it, while the progress bar
			// is shown.
			scroller.setVisibility(View.GONE);
		}
		return view;
	}

    public void onViewCreated(View view, Bundle savedInstaceState)
	{
		super.onViewCreated(view, savedInstaceState);
		init();
	}

	/**
	 * Runs from onViewCreated and onFragmentFocused, but loads data only while first_init is true,
	 * so focusing the fragment again after a complete load does not refetch.
	 */
	private void init()
	{
		if(this.getContext() == null)
			return;
		if(locationManager == null)
		{
			locationManager = new RMLocationManager(this.getContext());
		}
		// The location source is chosen in order: first the township from the cached weather
		// service params, then the device position, then the standard township.
		if(first_init)
		{
			ServiceParams weather_service_params = UtilsService.getServiceParamsCached(getContext(), UtilsService.ServiceType.WEATHER);
			String township_id = null;
			if(weather_service_params != null)
				township_id = weather_service_params.getTownship();
			RMLatLon lat_lon = null;
			if(locationManager != null)
				lat_lon = locationManager.get_lat_lon();
			if(township_id != null)
				init_with_township_id(township_id);
			else if(lat_lon != null)
				init_with_lat_lon(lat_lon.lat, lat_lon.lon);
			else
				init_with_township_id(RMLocationManager.get_standard_township(getContext()));
		}
	}

	/**
	 * Parses a weather JSON response into the shared lists and renders every section; it is called
	 * with cached data or with a fresh network reply that passed the check in jsonReceived.
	 */
	public void weatherdata_received(JSONObject object)
	{
		if(object == null)
			return;
		if(progress != null)
            progress.setVisibility(View.GONE);
		scroller.setVisibility(View.VISIBLE);
		day_data = new ArrayList<>();
		hour_data = new ArrayList<>();
		JsonParser.getJSONArray(object, "townships");
		JSONArray day_array = JsonParser.getJSONArray(object, "day");
		JSONArray hour_array = JsonParser.getJSONArray(object, "hour");
		JSONObject data_config = JsonParser.getJSONObject(object, "config");
		JSONObject detail = JsonParser.getJSONObject(object, "detail");
		if(detail != null)
		{
			// Only hours and minutes are parsed, so the resulting Dates sit on the epoch day and
			// are compared field by field, not by instant.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			String sunrise_string = JsonParser.getString(detail, "sunrise");
			String sunset_string = JsonParser.getString(detail, "sunset");
			try
			{
				if(sunrise_string != null)
					sunrise = format.parse(sunrise_string);
				if(sunset_string != null)
					sunset = format.parse(sunset_string);
				Date now = new Date();
				// Day means the time is strictly after sunrise and strictly before sunset. For
				// example, with sunrise 06:30 and sunset 20:15, 06:31 is day while 06:30 and 20:15
				// are both night.
				if((now.getHours() > sunrise.getHours() || now.getHours() == sunrise.getHours() && now.getMinutes() > sunrise.getMinutes()) && (now.getHours() < sunset.getHours() || now.getHours() == sunset.getHours() && now.getMinutes() < sunset.getMinutes()))
                    night = false;
				else
                    night = true;
			}
			catch(ParseException e)
			{
				//ignore
			}
		}
		// A "config" object in the response replaces the fragment config, and that config is later
		// sent with tracking requests.
		if(data_config != null)
            config = data_config;
		if(day_array != null)
		{
			for(int i = 0, n = day_array.length(); i < n; i++)
			{
				JSONObject day = JsonParser.getJSONObject(day_array, i);
				if(day != null)
					day_data.add(day);
			}
		}
		if(config != null)
		{
			JSONObject config_region = JsonParser.getJSONObject(config, "region");
			if(config_region != null)
			{
				township_nicename = JsonParser.getString(config_region, "nicename");
				if(township_nicename != null)
				{
					// The action bar is refreshed only when a region nicename is present, because
					// set_actionbar shows township_nicename as its title.
					set_actionbar(0);
				}
			}
		}
		if(hour_array != null)
		{
			for(int i = 0, n = hour_array.length(); i < n; i++)
			{
				JSONObject hour = JsonParser.getJSONObject(hour_array, i);
				if(hour != null)
					hour_data.add(hour);
			}
		}
		// The ad is processed even when the fragment is detached, but the top tile is drawn only
		// while attached, since it calls getResources and getString.
		process_ad();
        if(isAdded()) {
            render_topdata();
        }
		render_links();
		// detail_data is reset before the null check, so a response without "detail" leaves it
		// empty; in that case the day list, diagrams and the first_init reset are all skipped.
		detail_data = new ArrayList<>();
		if(detail == null)
			return;
		// Collects "day1", "day2" and so on until the first missing key. With day1, day2 and day4
		// present, only two entries are kept.
		boolean next_day_found = true;
		int day_index = 1;
		while(next_day_found)
		{
			JSONObject next_day_detail = JsonParser.getJSONObject(detail, "day" + day_index);
			if(next_day_detail != null)
			{
				detail_data.add(next_day_detail);
				day_index++;
			}
			else
				next_day_found = false;
		}
		// Rendered after detail_data is built, because WeatherDaypreviewAdapter takes it together
		// with day_data.
		render_daydata();
		if(weatherConfig.useNewWeatherdesign())
            render_diagrams();
		// Set only after a full render, so a response missing "detail" leaves init still loading
		// the next time it runs.
		first_init = false;
	}

	/**
	 * Places an ad in the weather placeholder when the advertisement's global config has an entry
	 * under PAGE whose config carries a title and an adtechAd with both alias and size.
	 */
	private void process_ad()
	{
		RMActivity act = (RMActivity)getActivity();
		if(advertisement != null && act != null)
		{
			JSONObject global_config = advertisement.getGlobalConfig();
			if(global_config != null && global_config.has(PAGE))
			{
				JSONArray weather_global_config = JsonParser.getJSONArray(global_config, PAGE);
				if(weather_global_config != null && weather_global_config.length() > 0)
				{
					// Only the first element of the page's config array is used.
					JSONObject global_config_obj = JsonParser.getJSONObject(weather_global_config, 0);
					JSONObject config_obj = JsonParser.getJSONObject(global_config_obj, "config");
					String title_ad = JsonParser.getString(config_obj, "title");
					JSONObject adtech_ad = JsonParser.getJSONObject(config_obj, "adtechAd");
					String alias = JsonParser.getString(adtech_ad, "alias");
					String size = JsonParser.getString(adtech_ad, "size");
					// All three values must be present; otherwise the placeholder keeps whatever
					// it held before.
					if(alias != null && size != null && title_ad != null)
					{
						LinearLayout ad_view = view.findViewById(R.id.weather_adview_placeholder);
						ad_view.removeAllViews();
						ListAd listad = new ListAd(alias, size, title_ad, 1);
						AdFactory.init_ad(act, ad_view, listad, false, null, null, null);
						ad_view.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Fills the top tile from the hour entry that matches the current hour (new design only) or
	 * else from the first day entry, and then chooses the background, icon, temperatures and, in
	 * the old design, a small main chart.
	 */
	private void render_topdata()
	{
		// Returns when both lists are empty, which keeps day_data.get(0) below from running on an
		// empty list; the isAdded check repeats the caller's guard.
		if(hour_data.isEmpty() && day_data.isEmpty() || !isAdded())
			return;
		JSONObject active_tile_data = null;
		int h = Utils.get_actual_hour();
		if(weatherConfig.useNewWeatherdesign())
		{
			for(int i = 0; i < hour_data.size(); i++)
			{
				JSONObject hour = hour_data.get(i);
				// Hour values can run past 23 across days, so they are reduced modulo 24. For
				// example, 26 becomes 2 and matches when the current hour is 2; the first match in
				// list order wins.
				int day_hour = JsonParser.getInt(hour, "hour") % 24;
				if(day_hour == h)
				{
					active_tile_data = hour;
					break;
				}
			}
		}
		// Reached in the old design, or when no hour entry matches the current hour.
		if(active_tile_data == null)
            active_tile_data = day_data.get(0);
		String short_state = JsonParser.getString(active_tile_data, "weather_state");
		FrameLayout background_frame = view.findViewById(R.id.weather_background);
		TextView headline = (TextView)Utils.findViewById(getContext(), "weather_top_headline");
		if(headline != null)
            headline.setText(township_nicename);
		ImageView weather_icon = view.findViewById(R.id.weather_icon_main);
		TextView weather_desc = view.findViewById(R.id.weather_status_main);
		TextView major_temp = view.findViewById(R.id.weather_temp_main);
		if(short_state != null)
		{
			short_state = short_state.toLowerCase();
			// Adding the suffix lets the background and icon lookups pick night variants; for
			// example, "Sunny" at night becomes "sunny_m".
			if (night)
                short_state += "_m";
			actual_weather_state = short_state;
			int background_res = weatherConfig.get_weather_background(short_state, getContext());
			if(weatherConfig.useNewWeatherdesign())
			{
				String day_of_week = JsonParser.getString(active_tile_data, "dayofweek");
				Integer day_date = JsonParser.getInt(active_tile_data, "day");
				Integer month = JsonParser.getInt(active_tile_data, "month");
				Integer year = JsonParser.getInt(active_tile_data, "year");
				Integer temp = JsonParser.getInt(active_tile_data, "temperature_int");
				ImageView bg_view = (ImageView)Utils.findViewById(getContext(), "weather_wrapper_top_background");
				TextView day_of_week_view = (TextView)Utils.findViewById(getContext(), "weather_top_day_of_week");
				TextView day_date_view = (TextView)Utils.findViewById(getContext(), "weather_top_day_of_month");
				int icon_id = weatherConfig.get_weather_icon(actual_weather_state);
				if(bg_view != null)
                    bg_view.setImageDrawable(ResourcesCompat.getDrawable(getResources(), background_res, null));
				weather_icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), icon_id, null));
				if(day_of_week != null && day_of_week_view != null)
                    day_of_week_view.setText(day_of_week + ", ");
				if(day_date != null && month != null && year != null)
				{
					if(day_date_view != null)
					{
						// The year field is taken as an offset from 1900 and the month as 1-based,
						// so a month of 3 becomes GregorianCalendar index 2; "MMM" formats it as a
						// short month name.
						GregorianCalendar date = new GregorianCalendar(year + 1900, month - 1, day_date);
						CharSequence month_string = android.text.format.DateFormat.format("MMM", date);
						day_date_view.setText(day_date + " " + month_string);
					}
				}
				if(temp != null)
                    major_temp.setText(String.valueOf(temp));
			}
			else
			{
				// The old design sets the background on the frame and downloads the icon, while
				// the new design sets the background image and uses a bundled icon resource.
				background_frame.setBackground(ResourcesCompat.getDrawable(getResources(), background_res, null));
				Utils.download_weather_icon(short_state, weather_icon);
				if(!hour_data.isEmpty())
				{
					LinearLayout chart_wrapper = (LinearLayout)Utils.findViewById(getContext(), "chart_main_wrapper");
					if(chart_wrapper != null)
                        chart_wrapper.removeAllViews();
					TextView diagram_headline = (TextView)Utils.findViewById(getContext(), "weather_diagram_main_headline");
					String chart_type = getString(R.string.weather_diagram);
					float scale = getResources().getDisplayMetrics().density;
					if(chart_type.equals("bar"))
					{
						LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_barchart, chart_wrapper);
						BarChart chart = wrapper.findViewById(R.id.weather_bar_chart);
						// 70 dp is converted to pixels and rounded by adding 0.5 before
						// truncating; at density 2.0 that gives (int)140.5 = 140 px.
						int pixel_height = (int)(70 * scale + 0.5f);
						chart.getLayoutParams().height = pixel_height;
						if(diagram_headline != null)
							new RMWeatherBarChart(chart, diagram_headline, hour_data, weatherConfig.get_weather_maindiagram(short_state, getContext()), true, weatherConfig);
					}
					else if(chart_type.equals("line"))
					{
						LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_linechart, chart_wrapper);
						LineChart chart = wrapper.findViewById(R.id.weather_line_chart);
						int pixel_height = (int)(70 * scale + 0.5f);
						chart.getLayoutParams().height = pixel_height;
						if(diagram_headline != null)
							new RMWeatherLineChart(getContext(), chart, diagram_headline, hour_data, weatherConfig.get_weather_maindiagram(short_state, getContext()), true);
					}
				}
				RelativeLayout extremes_wrapper = (RelativeLayout)Utils.findViewById(getContext(), "weather_extremes_main");
				if(extremes_wrapper != null)
					extremes_wrapper.removeAllViews();
				// Fresh extremes views are inflated into the cleared wrapper each time, so
				// repeated renders do not stack copies.
				inflater.inflate(R.layout.pl_weather_extremes, extremes_wrapper, true);
				Integer max = JsonParser.getInt(active_tile_data, "tempmax");
				Integer min = JsonParser.getInt(active_tile_data, "tempmin");
				Integer temp = JsonParser.getInt(active_tile_data, "temperature_int");
				if(extremes_wrapper != null)
				{
					if(max != null)
					{
						TextView max_view = extremes_wrapper.findViewById(R.id.weather_extreme_max_text);
						max_view.setText(max + "°");
					}
					if(min != null)
					{
						TextView min_view = extremes_wrapper.findViewById(R.id.weather_extreme_min_text);
						min_view.setText(min + "°");
					}
				}
				if(temp != null)
					major_temp.setText(temp + "°");
			}
		}
		// The description text is set in both designs, and even when short_state is null.
		String short_state_text = JsonParser.getString(active_tile_data, "weather_text");
		if(short_state_text != null)
            weather_desc.setText(short_state_text);
	}

	/**
	 * Fills the horizontal hour scroller, starting at the first entry at or after the current
	 * hour, and the vertical day list, then records each day's weekday name for render_detail.
	 */
	private void render_daydata()
	{
		RecyclerView recycler = view.findViewById(R.id.weather_hour_scroller);
		recycler.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
		int hour = Utils.get_actual_hour();
		ArrayList<JSONObject> hour_data_filtered = null;
		if(hour_data.size() > 0)
		{
			hour_data_filtered = new ArrayList<>();
			boolean show = false;
			for(int i = 0; i < hour_data.size(); i++)
			{
				JSONObject hour_data_item = hour_data.get(i);
				Integer h = JsonParser.getInt(hour_data_item, "hour");
				// Once the first entry at or after the current hour is found, every later entry is
				// kept as well. At hour 23 with entries 22, 23, 24, 25, it keeps 23, 24 and 25
				// even though 24 % 24 is 0.
				if(show == false && h % 24 >= hour)
				    show = true;
				if(show)
                    hour_data_filtered.add(hour_data_item);
			}
			recycler.setAdapter(new WeatherHourscrollerAdapter(hour_data_filtered, weatherConfig.useNewWeatherdesign(), weatherConfig, sunrise, sunset));
		}
        RecyclerView recycler_day = view.findViewById(R.id.weather_rv_day);
		recycler_day.setNestedScrollingEnabled(false);
		recycler_day.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
		// Nested scrolling is turned off so the day list scrolls with the surrounding ScrollView;
		// the fragment itself is passed to the adapter.
		recycler_day.setAdapter(new WeatherDaypreviewAdapter(day_data, detail_data, this, weatherConfig.useNewWeatherdesign()));
		// Weekday names are appended in day order, so index i lines up with detail_data index i
		// for the headlines in render_detail.
		for(int i = 0; i < day_data.size(); i++)
		{
			JSONObject day_data_obj = day_data.get(i);
			String dayofweek = JsonParser.getString(day_data_obj, "dayofweek");
			weekday_strings.add(dayofweek);
		}
	}

	/**
	 * Rebuilds the detail panel with one tile per entry in detail_data; it is called from
	 * show_view for ID_DETAIL_LINK.
	 */
	private void render_detail()
	{
		int length = detail_data.size();
		if(length > 0)
		{
			LinearLayout day_detailwrapper = view.findViewById(R.id.weather_pl_day_detail);
			day_detailwrapper.removeAllViews();
			for(int i = 0; i < length; i++)
			{
				JSONObject day_detail = detail_data.get(i);
				View view = inflater.inflate(R.layout.pl_weather_day_detail_tile, day_detailwrapper, false);
				TextView detail_headline = view.findViewById(R.id.weather_detail_headline);
				TextView detail_text = view.findViewById(R.id.weather_detail_text);
				// Tiles beyond the number of recorded weekdays keep the headline text from the
				// layout.
				if(weekday_strings.size() > i)
                    detail_headline.setText(weekday_strings.get(i));
				LinearLayout detail_symbols_wrapper = view.findViewById(R.id.weather_detail_pl_symbols);
				LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				Utils.add_day_detail_pictos(detail_symbols_wrapper, day_detail, weatherConfig.useNewWeatherdesign(), weatherConfig);
				String detail_text_string = JsonParser.getString(day_detail, "regionalforecast");
				if(detail_text_string != null)
                    detail_text.setText(detail_text_string);
				if(weatherConfig.useNewWeatherdesign())
				{
					layout_params.setMargins(0, 0, 0, 5);
					// In the new design the first tile gets rounded top corners, the last gets
					// rounded bottom corners and the middle ones are flat. With one entry only the
					// i == 0 branch runs.
					if(i == 0)
						setViewBackground(view, 1, false);
					else if(i == length - 1)
						setViewBackground(view, 3, false);
					else
						setViewBackground(view, 2, false);
				}
				day_detailwrapper.addView(view, layout_params);
			}
		}
	}

	/**
	 * Rebuilds the link tiles under the links headline and, in the new design, rounds the group's
	 * outer corners.
	 */
	private void render_links()
	{
        TextView links_headline = view.findViewById(R.id.weather_links_headline);
		links_headline.setText(R.string.weather_links_headline);
		LinearLayout day_detailwrapper = view.findViewById(R.id.weather_pl_links);
		day_detailwrapper.removeAllViews();
		if(hour_data != null && !hour_data.isEmpty())
		{
			if(!weatherConfig.useNewWeatherdesign())
                add_link(day_detailwrapper, R.drawable.wetterdiagramme, "Wetterdiagramme", ID_DIAGRAM_LINK);
		}
		// The sail and radar links are added only when the app_name string resource equals this
		// exact value.
		if(getString(R.string.app_name).equals("VOL.AT"))
		{
			add_link(day_detailwrapper, R.drawable.segelwetter, "Segelwetter", ID_SAIL_LINK);
			add_link(day_detailwrapper, R.drawable.wetterradar, "Wetterradar", ID_RADAR_LINK);
		}
		if(weatherConfig.useNewWeatherdesign())
		{
			// A single tile gets all corners rounded (mode 0); with three tiles the modes are 1, 2
			// and 3 for top, middle and bottom. With no tiles the loop does nothing.
			int child_count = day_detailwrapper.getChildCount();
			if(child_count == 1)
				setViewBackground(day_detailwrapper.getChildAt(0), 0, false);
			else
				for(int i = 0; i < child_count; i++)
					if(i == 0)
                        setViewBackground(day_detailwrapper.getChildAt(i), 1, false);
					else if(i == child_count - 1)
                        setViewBackground(day_detailwrapper.getChildAt(i), 3, false);
					else
                        setViewBackground(day_detailwrapper.getChildAt(i), 2, false);
		}
	}

	/**
	 * Inflated without a parent, so the LayoutParams given to addView decide the size.
	 */
	private void add_link(LinearLayout wrapper, int drawable, String text, int id)
	{
		View view = inflater.inflate(R.layout.pl_weather_link_tile, null);
		ImageView link_icon = view.findViewById(R.id.weather_link_icon);
		TextView link_text = view.findViewById(R.id.weather_link_text);
		link_icon.setBackground(ResourcesCompat.getDrawable(getResources(), drawable, null));
		link_text.setText(text);
		// The id read back by show_view chooses which panel opens when the tile is tapped.
		view.setId(id);
		view.setOnClickListener(this::show_view);
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if(weatherConfig.useNewWeatherdesign())
            layout_params.setMargins(0, 0, 0, 5);
		wrapper.addView(view, layout_params);
	}

	/**
	 * Fills the temperature, depression, sunshine and windspeed chart containers with the chart
	 * type named by the weather_diagram string, in the old or new design.
	 */
	private void render_diagrams()
	{
		// The new design looks up containers whose names end in "_new", for example
		// "chart_temperature_wrapper_new".
		String id_suffix = "";
		if(weatherConfig.useNewWeatherdesign())
			id_suffix = "_new";
		if(weatherConfig.useNewWeatherdesign())
		{
			RelativeLayout diagram_wrapper = (RelativeLayout)Utils.findViewById(getContext(), "weather_wrapper_diagrams");
			if(diagram_wrapper != null)
                diagram_wrapper.setVisibility(View.VISIBLE);
		}
		LinearLayout temperature_wrapper = (LinearLayout)Utils.findViewById(getContext(), "chart_temperature_wrapper" + id_suffix);
		if(temperature_wrapper != null)
            temperature_wrapper.removeAllViews();
		LinearLayout depression_wrapper = (LinearLayout)Utils.findViewById(getContext(), "chart_depression_wrapper" + id_suffix);
		if(depression_wrapper != null)
            depression_wrapper.removeAllViews();
		LinearLayout sunshine_wrapper = (LinearLayout)Utils.findViewById(getContext(), "chart_sunshine_wrapper" + id_suffix);
		if(sunshine_wrapper != null)
            sunshine_wrapper.removeAllViews();
		LinearLayout windspeed_wrapper = (LinearLayout)Utils.findViewById(getContext(), "chart_windspeed_wrapper" + id_suffix);
		if(windspeed_wrapper != null)
            windspeed_wrapper.removeAllViews();
		String chart_type = getString(R.string.weather_diagram);
		// chart kinds: 0 temperature, 1 depression, 2 sunshine, 3 windspeed
		if(chart_type.equals("bar"))
		{
			if(temperature_wrapper != null)
			{
				LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_barchart, temperature_wrapper);
				BarChart chart = wrapper.findViewById(R.id.weather_bar_chart);
				// The fourth argument is the chart kind listed in the comment above, and false is
				// passed for the flag that render_topdata sets to true for its main chart.
				new RMWeatherBarChart(chart, null, hour_data, 0, false, weatherConfig);
			}
			if(depression_wrapper != null)
			{
				LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_barchart, depression_wrapper);
				BarChart chart = wrapper.findViewById(R.id.weather_bar_chart);
				new RMWeatherBarChart(chart, null, hour_data, 1, false, weatherConfig);
			}
			if(sunshine_wrapper != null)
			{
				LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_barchart, sunshine_wrapper);
				BarChart chart = wrapper.findViewById(R.id.weather_bar_chart);
				new RMWeatherBarChart(chart, null, hour_data, 2, false, weatherConfig);
			}
			if(windspeed_wrapper != null)
			{
				LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_barchart, windspeed_wrapper);
				BarChart chart = wrapper.findViewById(R.id.weather_bar_chart);
				new RMWeatherBarChart(chart, null, hour_data, 3, false, weatherConfig);
			}
		}
		else if(chart_type.equals("line"))
		{
			if(temperature_wrapper != null)
			{
				// The old design restyles the container's parent before inflating the plain line
				// chart; the new design inflates the custom chart layout, which has its own header
				// and text.
				if(!weatherConfig.useNewWeatherdesign())
				{
					forceOldDiagramDesign(temperature_wrapper);
					LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_linechart, temperature_wrapper);
					LineChart chart = wrapper.findViewById(R.id.weather_line_chart);
					new RMWeatherLineChart(getContext(), chart, null, hour_data, 0, false);
				}
				else
				{
					// Each new-design chart has a header with rounded top corners, a description
					// and a headline; sunrise and sunset are passed to the chart along with the
					// hour data.
					LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_custom_linechart, temperature_wrapper);
					View header = wrapper.findViewById(R.id.weather_custom_linechart_header);
					setViewBackground(header, 1, false);
					TextView text = wrapper.findViewById(R.id.weather_custom_linechart_desc);
					text.setText(getString(R.string.weather_diagram_text_temp));
					TextView headline = wrapper.findViewById(R.id.weather_custom_linechart_headline);
					headline.setText(getString(R.string.weather_diagram_headline_temp));
					LineChart chart = wrapper.findViewById(R.id.weather_line_chart);
					new RMWeatherCustomLineChart(chart, hour_data, 0, sunrise, sunset);
				}
			}
			if(depression_wrapper != null)
			{
				if(!weatherConfig.useNewWeatherdesign())
				{
					forceOldDiagramDesign(depression_wrapper);
					LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_linechart, depression_wrapper);
					LineChart chart = wrapper.findViewById(R.id.weather_line_chart);
					new RMWeatherLineChart(getContext(), chart, null, hour_data, 1, false);
				}
				else
				{
					LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_custom_linechart, depression_wrapper);
                    View header = wrapper.findViewById(R.id.weather_custom_linechart_header);
                    setViewBackground(header, 1, false);
					TextView text = wrapper.findViewById(R.id.weather_custom_linechart_desc);
					text.setText(getString(R.string.weather_diagram_text_depression));
					TextView headline = wrapper.findViewById(R.id.weather_custom_linechart_headline);
					headline.setText(getString(R.string.weather_diagram_headline_depression));
					LineChart chart = wrapper.findViewById(R.id.weather_line_chart);
					new RMWeatherCustomLineChart(chart, hour_data, 1, sunrise, sunset);
				}
			}
			if(sunshine_wrapper != null)
			{
				if(!weatherConfig.useNewWeatherdesign())
				{
					forceOldDiagramDesign(sunshine_wrapper);
					LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_linechart, sunshine_wrapper);
					LineChart chart = wrapper.findViewById(R.id.weather_line_chart);
					new RMWeatherLineChart(getContext(), chart, null, hour_data, 2, false);
				}
				else
				{
					LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_custom_linechart, sunshine_wrapper);
                    View header = wrapper.findViewById(R.id.weather_custom_linechart_header);
                    setViewBackground(header, 1, false);
					TextView text = wrapper.findViewById(R.id.weather_custom_linechart_desc);
					text.setText(getString(R.string.weather_diagram_text_sunshine));
					TextView headline = wrapper.findViewById(R.id.weather_custom_linechart_headline);
					headline.setText(getString(R.string.weather_diagram_headline_sunshine));
					LineChart chart = wrapper.findViewById(R.id.weather_line_chart);
					new RMWeatherCustomLineChart(chart, hour_data, 2, sunrise, sunset);
				}
			}
			if(windspeed_wrapper != null)
			{
				if(!weatherConfig.useNewWeatherdesign())
				{
					forceOldDiagramDesign(windspeed_wrapper);
					LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_linechart, windspeed_wrapper);
					LineChart chart = wrapper.findViewById(R.id.weather_line_chart);
					new RMWeatherLineChart(getContext(), chart, null, hour_data, 3, false);
				}
				else
				{
					LinearLayout wrapper = (LinearLayout)inflater.inflate(R.layout.pl_weather_custom_linechart, windspeed_wrapper);
                    View header = wrapper.findViewById(R.id.weather_custom_linechart_header);
                    setViewBackground(header, 1, false);
					TextView text = wrapper.findViewById(R.id.weather_custom_linechart_desc);
					text.setText(getString(R.string.weather_diagram_text_windspeed));
					TextView headline = wrapper.findViewById(R.id.weather_custom_linechart_headline);
					headline.setText(getString(R.string.weather_diagram_headline_windspeed));
					LineChart chart = wrapper.findViewById(R.id.weather_line_chart);
					new RMWeatherCustomLineChart(chart, hour_data, 3, sunrise, sunset);
				}
			}
		}
	}

	/**
	 * Sets a fixed background colour on the chart container's parent and makes that parent's first
	 * child visible with a bottom border drawable.
	 */
	private void forceOldDiagramDesign(LinearLayout viewgroup)
	{
		View background = (View)viewgroup.getParent();
		View view_arrow = ((ViewGroup)viewgroup.getParent()).getChildAt(0);
		View view_headline = ((ViewGroup)viewgroup.getParent()).getChildAt(0);
		if(background != null)
            background.setBackgroundColor(Color.parseColor("#70000000"));
		if(view_arrow != null)
		{
			view_arrow.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.border_bottom, null));
			view_arrow.setVisibility(View.VISIBLE);
		}
		if(view_headline != null)
            view_headline.setVisibility(View.VISIBLE);
	}

	/**
	 * Mode 0 rounds all corners, 1 rounds the top, 3 rounds the bottom, and any other value, such
	 * as 2, sets a flat colour. Night selects the darker colour, and clicked changes only mode 1.
	 */
	private void setViewBackground(View view, int mode, boolean clicked)
	{
		switch(mode)
		{
			case 0:
				view.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.weather_rounded_corners, null));
				if(night)
					((GradientDrawable)view.getBackground()).setColor(Color.parseColor("#FF0C2533"));
				else
					((GradientDrawable)view.getBackground()).setColor(Color.parseColor("#FF009ADC"));
				break;
			case 1:
				view.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.weather_rounded_corners_top, null));
				if(clicked)
				{
					if(night)
						((GradientDrawable)view.getBackground()).setColor(Color.parseColor("#FF103244"));
					else
						((GradientDrawable)view.getBackground()).setColor(Color.parseColor("#FF00AAF5"));
				}
				else if(night)
					((GradientDrawable)view.getBackground()).setColor(Color.parseColor("#FF0C2533"));
				else
					((GradientDrawable)view.getBackground()).setColor(Color.parseColor("#FF009ADC"));
				break;
			// The default label sits before case 3 but only catches values with no case label, so
			// 3 still reaches its own case.
			default:
				if(night)
					view.setBackgroundColor(Color.parseColor("#FF0C2533"));
				else
					view.setBackgroundColor(Color.parseColor("#FF009ADC"));
				break;
			// In this case the colour is replaced only at night; by day the drawable keeps the
			// colour it was loaded with.
			case 3:
				view.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.weather_rounded_corners_bottom, null));
				if(night)
					((GradientDrawable)view.getBackground()).setColor(Color.parseColor("#FF0C2533"));
				break;
		}
	}

	/**
	 * Returns true, consuming the back press, when a sub panel is open: the open panel slides out
	 * and the main view fades back in; returns false when the main view is already showing.
	 */
	public boolean onBackPressed()
	{
		// Only one panel is closed, checked in the order detail, diagram, sailing, radar; closing
		// the radar panel also pauses its timer.
		if(main_view != null && main_view.getVisibility() != View.VISIBLE)
		{
			scroller.pageScroll(ScrollView.FOCUS_UP);
			if(detail_view.getVisibility() == View.VISIBLE)
			{
				detail_view.startAnimation(right_out);
				detail_view.setVisibility(View.GONE);
			}
			else if(diagram_view.getVisibility() == View.VISIBLE)
			{
				diagram_view.startAnimation(right_out);
				diagram_view.setVisibility(View.GONE);
			}
			else if(sail_view.getVisibility() == View.VISIBLE)
			{
				sail_view.startAnimation(right_out);
				sail_view.setVisibility(View.GONE);
			}
			else if(radar_view.getVisibility() == View.VISIBLE)
			{
				radar_view.startAnimation(right_out);
				radar_view.setVisibility(View.GONE);
				if(weatherRadarHandler != null)
					weatherRadarHandler.pause_timer();
			}
			main_view.startAnimation(fade_in);
			main_view.setVisibility(View.VISIBLE);
            set_actionbar(0);
			// Tracks the return to the main view with the current config, as show_view does when
			// opening a panel.
			trackingModel.setRequest(new TrackingRequest(config));
            return true;
		}
        return false;
	}

	/**
	 * Runs init again, which loads data only while first_init is still true; a "segelwetter"
	 * subpage opens the sailing panel once, and the request is then cleared so it does not repeat.
	 */
	@Override
	public void onFragmentFocused()
	{
		init();
		set_actionbar(0);
		String navigate_to = getSubpage();
		if(navigate_to != null)
        {
		    if(navigate_to.equals("segelwetter"))
            {
				// show_view reads only getId, so a bare View that carries the sail id is enough to
				// open the panel.
				View current_tab = new View(getContext());
				current_tab.setId(ID_SAIL_LINK);
				show_view(current_tab);
            }
			setNavigateTosubpageWhenFocused(null);
		}
	}

	/**
	 * Sends the title and button state to the activity-wide model; show_view passes 1 and the
	 * return to the main view passes 0.
	 */
	private void set_actionbar(int button_id)
	{
		if(actionBarModel != null)
			actionBarModel.setRequest(new ActionBarRequest(button_id, township_nicename, getDesign(), getMenuIcon(), getPage()));
	}

	/**
	 * Shows the progress bar, stores the township from the link's "township" parameter as the new
	 * weather location, and loads it.
	 */
	public void navigateTo(String link, String highlight, String nicename)
	{
		showLoadIndicator();
		String township_id = Utils.getUrlParam(link, "township");
		// With no nicename given, the capitalised township id is used as the display name; this
		// local value only goes to the location manager and does not change the field.
		String township_nicename = nicename == null && township_id != null ? Utils.capitalize(township_id) : nicename;
		locationManager.change_weather_location(getContext(), township_id, township_nicename);
		init_with_township_id(township_id);
	}

	/**
	 * Opens the panel that matches the tile id; the main view is hidden, the action bar switched
	 * and tracking sent even if the id matches no panel.
	 */
	public void show_view(View view)
	{
		int id = view.getId();
		// Scrolls to the top first, so the panel that slides in starts at its top.
		scroller.pageScroll(ScrollView.FOCUS_UP);
		main_view.startAnimation(fade_out);
		main_view.setVisibility(View.GONE);
        set_actionbar(1);
		trackingModel.setRequest(new TrackingRequest(config));
		if(id == ID_DIAGRAM_LINK)
		{
			diagram_view.startAnimation(right_in);
			diagram_view.setVisibility(View.VISIBLE);
			render_diagrams();
		}
		else if(id == ID_SAIL_LINK)
		{
			sail_view.startAnimation(right_in);
			sail_view.setVisibility(View.VISIBLE);
			render_sailing();
		}
		else if(id == ID_RADAR_LINK)
		{
			radar_view.startAnimation(right_in);
			radar_view.setVisibility(View.VISIBLE);
			render_radar();
		}
		else if(id == ID_DETAIL_LINK)
		{
			detail_view.startAnimation(right_in);
			detail_view.setVisibility(View.VISIBLE);
			render_detail();
		}
	}

	/**
	 * A new pager adapter is created each time the panel opens, so the night flag of that moment
	 * is passed to it.
	 */
	private void render_sailing()
	{
		ViewPager sailing_pager_wrapper = (ViewPager)view.findViewById(R.id.weather_sailing_pager);
		SailingSlidePagerAdapter pager_adapter = new SailingSlidePagerAdapter(weatherConfig, night);
		sailing_pager_wrapper.setAdapter(pager_adapter);
	}

	/**
	 * The first time the panel opens it inflates the radar layout and asks for the map
	 * asynchronously; later it only resumes the handler timer, once onMapReady has created the
	 * handler.
	 */
	private void render_radar()
	{
		SeekBar weather_radar_seekbar = (SeekBar)radar_view.findViewById(R.id.weather_radar_seekbar);
		// The seekbar is present only after the radar layout has been inflated, so its absence
		// marks the first opening.
		if(weather_radar_seekbar == null) {
			inflater.inflate(R.layout.weather_radar, radar_view, true);
			SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.weather_radar_map);
			mapFragment.getMapAsync(this);
        } else if(weatherRadarHandler != null)
			weatherRadarHandler.resume_timer();
		if(weatherConfig.useNewWeatherdesign())
		{
			LinearLayout first_child = (LinearLayout)radar_view.getChildAt(0);
			if(first_child != null)
			{
				View top = first_child.getChildAt(0);
				View headline = first_child.getChildAt(1);
				if(top != null)
                    setViewBackground(top, 0, false);
				if(headline != null)
                    setViewBackground(headline, 0, false);
			}
			TextView day_of_week_view = (TextView)Utils.findViewById(getContext(), "weather_radar_day_of_week");
			// The weekday shown comes from the first day entry.
			String day_of_week = JsonParser.getString(day_data.get(0), "dayofweek");
			if(day_of_week != null)
                day_of_week_view.setText(day_of_week);
		}
	}

	/**
	 * Exposed so other code, such as the radar handler that receives this fragment, can read the
	 * day or night state.
	 */
	public boolean isNight()
    {
        return night;
    }

	/**
	 * Called once the map from render_radar is ready; the handler takes the map, the seekbar and
	 * the time label, and stores them for later pause and resume calls.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		SeekBar seekbar = view.findViewById(R.id.weather_radar_seekbar);
		TextView time_of_day = (TextView)Utils.findViewById(getContext(), "weather_radar_time_of_day");
		weatherRadarHandler = new RMWeatherRadarHandler(this, googleMap, seekbar, time_of_day);
	}

	/**
	 * With no link, a known device position clears the cached data and the stored township and
	 * loads by position; otherwise the stored township is reloaded. With a link, only its township
	 * parameter is used.
	 */
	public void reloadFragment(String reload_link)
	{
		if(reload_link == null)
        {
			RMLatLon lat_lon = locationManager.get_lat_lon();
			if(lat_lon != null)
			{
				// Removing the cache entry is needed, because init_with_lat_lon uses any cached
				// response regardless of position.
				jsonCache.removeObject("weatherdata");
				locationManager.change_weather_location(getContext(), null, null);
				init_with_lat_lon(lat_lon.lat, lat_lon.lon);
			}
			else
			{
				String township_id = locationManager.get_weather_location();
				locationManager.change_weather_location(getContext(), township_id, null);
				init_with_township_id(township_id);
			}
        }
		else
        {
			// A link with no township parameter does nothing.
			String township_id = Utils.getUrlParam(reload_link, "township");
            if(township_id != null)
				init_with_township_id(township_id);
		}
	}

	/**
	 * Only request code 31 is handled; a reply that fails Utils.isWeatherDataSane is dropped,
	 * leaving both the cache and the screen as they were.
	 */
	@Override
	public void jsonReceived(JSONObject json, int request)
	{
		switch (request) {
			case 31:
				boolean valid = Utils.isWeatherDataSane(json);
				if (!valid) return;
	            // The reply is cached with a lifetime argument of 60, before the isAdded check, so
	            // a reply that arrives while detached is still used on the next init.
	            jsonCache.putJsonObject("weatherdata", json, 60);
	            if (isAdded())
	            {
	                weatherdata_received(json);
	            }
				break;
		}
	}

	/**
	 * Hides the content while a load runs; weatherdata_received makes it visible again.
	 */
	@Override public void showLoadIndicator()
    {
        progress.setVisibility(View.VISIBLE);
        scroller.setVisibility(View.GONE);
    }

    @Override public void hideLoadIndicator()
    {
        progress.setVisibility(View.GONE);
        scroller.setVisibility(View.VISIBLE);
    }

	/**
	 * These list callbacks from the base class are left empty because this page has no list data.
	 */
	@Override public void dataChanged() {}
	@Override public void dataReceived(RMListData data, boolean single_data) {}
	@Override public void loadmore() {}
	@Override public void insertLoadMore(ArrayList<ListObject> objects) {}
	@Override public void scrollToTop() {}

	/**
	 * A non-null config replaces the stored one; tracking is then sent on every call, or only on
	 * the first call when the track_once resource is true.
	 */
	@Override
	public void track(JSONObject config)
	{
		if(config != null)
        	this.config = config;
		if(this.config != null)
		{
			boolean track_once = getResources().getBoolean(R.bool.track_once);
            if(track_once)
			{
				if(!tracked)
				{
					trackingModel.setRequest(new TrackingRequest(this.config));
					tracked = true;
				}
			}
			else
                trackingModel.setRequest(new TrackingRequest(this.config));
		}
    }
}
