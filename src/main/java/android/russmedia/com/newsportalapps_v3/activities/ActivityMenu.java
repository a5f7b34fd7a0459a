/*
 * Builds a full-screen menu from the app config, either for the current cube position or for a
 * named service, and adds a tab bar and a custom action bar. Choosing a row, tab or action-bar
 * entry ends the activity with a RESULT_OK Intent whose url, view type, design and title extras
 * selectItem reads from view tags. When the list starts with a search field, the typed text drives
 * the list. Two or more characters send a query through ApiCommunicator, and apiResponseReceived
 * with request code 19 swaps in result rows. One character, or a touch on the empty field, shows
 * recently chosen results kept as a JSON array in SharedPreferencesCache under search_key.
 * Clearing the field restores the saved list. Fields such as search_field, search_term and the
 * searchresult_* values carry this state between the adapter, the listeners and the API callback.
 * onCreate must set service and cube_position before set_actionbar runs, because has_searchfield
 * reads them.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.MenuItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.PagerItemConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.russmedia.engagement.EngagementEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMenu extends RMActivity {
    /**
     * Matched against a search field item's view_type in set_searchtype to choose the search mode.
     */
    public static final String STR_SEARCHTYPE_WEATHER = "weather";
    public static final String STR_SEARCHTYPE_GEMEINDE = "news";

    /**
     * Separates keyword and URL path inside each cached entry. add_former_search_results splits on
     * it and takes parts 0 and 1.
     */
    private static final String DELIMITER = "/";
    /**
     * Search URLs carry this token; do_search swaps in the encoded keyword, and result URLs get
     * the encoded URL path.
     */
    public static final String PLACEHOLDER = "%%KEYWORD%%";

    /**
     * Besides selecting the response parsing in apiResponseReceived, the code is appended to the
     * type string to form search_key. For example, "weather" + 0 gives "weather0", so weather and
     * municipality searches keep separate caches.
     */
    public static final int SEARCHTYPE_WEATHER = 0;
    public static final int SEARCHTYPE_GEMEINDE = 1;
    /**
     * Cap on cached search entries. add_to_cache drops the oldest entry once this many are stored.
     */
    static final int MAX_SEARCH_SUGGESTIONS = 5;

    // SHARED_MENU BEGIN
    private ConstraintLayout menu_home;
    private ConstraintLayout menu_gemeinde;
    private ConstraintLayout menu_wetter;
    private ConstraintLayout menu_social;
    private ConstraintLayout menu_laendleckicker;

    /**
     * Hidden underline bars under the tabs. setMenuItemSelected makes the one for the current cube
     * position visible.
     */
    private View menu_home_underline;
    private View menu_gemeinde_underline;
    private View menu_wetter_underline;
    private View menu_social_underline;
    private View menu_laendlekicker_underline;
    private ConstraintLayout menu_laendlekicker_layout;
    /**
     * Hidden in onCreate for certain app names.
     */
    private ConstraintLayout menuTabBar;

    // SHARED_MENU END

    private ConstraintLayout menu_leserreporter;
    private ConstraintLayout menu_artikelsuche;
    private ImageView menu_leserreporter_img;

    private ConstraintLayout menu_einstellungen;
    private ImageView menu_einstellungen_img;

    /**
     * Its contents are replaced wholesale as the search changes. It can hold the saved menu list,
     * live search results, or cached former results, each headed by search_field.
     */
    private ArrayAdapter<MenuItem> menuAdapter;
    /**
     * Captured by getView when the searchfield row is built. It is put back as the first row of
     * every search-driven list, so the input stays on screen while results change below it.
     */
    private MenuItem search_field;
    MenuItem loginItem;
    MenuItem kategorien_title;
    MenuItem search_noResults;
    MenuItem services_title;
    /**
     * Taken from the launching Intent. It selects the cube menu and the underline, and
     * has_searchfield uses it again.
     */
    private int cube_position;
    private int searchtype;
    /**
     * Stays null until a searchfield row has been built, since only set_searchtype assigns it. It
     * is the preferences key for the per-type result cache.
     */
    private String search_key = null;
    /**
     * Latest text from the watcher. getView writes it back into the freshly inflated EditText
     * whenever the adapter redraws the search row.
     */
    private String search_term = null;
    private String service;
    private int search_field_position = -1;
    /**
     * One-shot flag. The touch listener sets it when the empty field is tapped, so the search row
     * rebuilt after the list swap asks for focus again.
     */
    private boolean searchfield_touched = false;
    /**
     * Shallow copy of the menu list, taken before checkGPS removes anything. set_menuitems
     * restores it when the search text becomes empty. Because the MenuItem objects are shared,
     * later in-place colour changes also show up in this copy.
     */
    private ArrayList<MenuItem> list_before_search = null;
    private ListView menu_list_view = null;
    private EditText searchText = null;
    private View searchView = null;
    private TextView hint = null;
    /**
     * These three result-styling values are filled once, from the first searchfield item, by
     * set_searchresult_props. While any of them is null, no result rows are built.
     */
    private String searchresult_color = null;
    private String searchresult_fontColor = null;
    private String searchresult_url = null;
    private int design = 0; //behalte design parameter beim menu_item_click response
    private Boolean hasGPS = true;
    /**
     * Holds the login and logout titles passed into the login MenuItem.
     */
    HashMap<String, String> loginItem_hm = new HashMap<String, String>();
    /**
     * Read once in onCreate. The action-bar click handlers use it to choose between the login flow
     * and ActivityUser.
     */
    Boolean userLoggedIn = false;

    /**
     * The row background always uses the app base colour rather than the item's colour. The hint
     * comes from the item title. Color.parseColor throws IllegalArgumentException if font_color is
     * not a colour string it can parse.
     */
    private void set_searchfield_props(View v, MenuItem item){
        String hint = item.title;
        String background = item.color;
        String fontColor = item.font_color;

        v.setBackgroundColor(getAppConfig().getBaseColor());

        EditText edittext = (EditText) v.findViewById(R.id.search_view);
        edittext.setHint(hint);
        edittext.setTextColor(Color.parseColor(fontColor));
    }

    /**
     * For "weather", searchtype becomes 0 and search_key becomes "weather0"; for "news", they
     * become 1 and "news1". Any other view type leaves both fields as they were.
     */
    private void set_searchtype(String viewtype){
        if(viewtype.equals(STR_SEARCHTYPE_WEATHER)) {
            this.searchtype = SEARCHTYPE_WEATHER;
            this.search_key = viewtype + this.searchtype;
        }
        else if(viewtype.equals(STR_SEARCHTYPE_GEMEINDE)) {
            this.searchtype = SEARCHTYPE_GEMEINDE;
            this.search_key = viewtype + this.searchtype;
        }
    }

    /**
     * Runs its body only while one of the three values is still null, so the first searchfield
     * item fixes result colours and URL for the activity's lifetime. The stored URL is prefixed
     * with the versioned API base, and the "devApiActive" preference decides which base is used.
     */
    private void set_searchresult_props(MenuItem item){
        if (this.searchresult_color == null || this.searchresult_fontColor == null || this.searchresult_url == null) {
            this.searchresult_color = item.color;
            this.searchresult_fontColor = item.font_color;
            this.searchresult_url = item.search_result_url;
            boolean pbuildindex = SharedPreferencesCache.getBoolean(this, "devApiActive",false);
            String baseUrl = Utils.get_versioned_url(this,getString(R.string.url_api_base), pbuildindex);
            this.searchresult_url = baseUrl + this.searchresult_url;
        }
    }

    /**
     * Setting empty text fires the watcher with length 0, and that path restores the saved menu
     * list through set_menuitems.
     */
    public void delete_search(View v){
        if(this.searchText!=null) this.searchText.setText("");
    }

    //---------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Slides the menu in from the bottom while the previous screen stays in place.
        overridePendingTransition(R.anim.bottom_in, R.anim.stay_in_place);
        findViewById(android.R.id.content).setBackgroundColor(getAppConfig().getBaseColor());
        // loginItem must exist before any action-bar login click can reach requestUsernameClick.
        generateLoginMenuItem();
        userLoggedIn = User.isUserLoggedin(ActivityMenu.this);

        menu_home = (ConstraintLayout) findViewById(R.id.menu_home_layout);
        menu_gemeinde = (ConstraintLayout) findViewById(R.id.menu_gemeinde_layout);
        menu_social = (ConstraintLayout) findViewById(R.id.menu_wetter_layout);
        menu_wetter = (ConstraintLayout) findViewById(R.id.menu_social_layout);
        menu_laendleckicker = (ConstraintLayout) findViewById(R.id.menu_laendlekicker_layout);
        menu_artikelsuche = (ConstraintLayout) findViewById(R.id.menu_artikelsuche);
        menu_leserreporter = (ConstraintLayout) findViewById(R.id.menu_leserreporter);
        menu_einstellungen = (ConstraintLayout) findViewById(R.id.menu_einstellungen);

        menu_leserreporter_img = (ImageView) findViewById(R.id.menu_leserreporter_img);
        menu_einstellungen_img = (ImageView) findViewById(R.id.menu_einstellungen_img);

        menu_home_underline = (View) findViewById(R.id.menu_home_underline);
        menu_gemeinde_underline = (View) findViewById(R.id.menu_gemeinde_underline);
        menu_wetter_underline = (View) findViewById(R.id.menu_wetter_underline);
        menu_social_underline = (View) findViewById(R.id.menu_social_underline);
        menu_laendlekicker_underline = (View) findViewById(R.id.menu_laendlekicker_underline);
        menuTabBar = (ConstraintLayout) findViewById(R.id.menuTabBar);

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt yields 0 when the extra is absent, so a missing position selects cube 0
        // and the home underline.
        this.cube_position = bundle.getInt("cube_position");
        // Needs the underline views looked up just above.
        setMenuItemSelected(cube_position);
        this.design = bundle.getInt("design");
        // A non-null service switches the menu source from the cube menu to that service's menu.
        this.service = bundle.getString("service");

        // check if the pager navigation is enabled for this app
        boolean pshow_cubenav = getResources().getBoolean(R.bool.show_cubenav);

        // Must come after service and cube_position are set, because has_searchfield inside it
        // reads them. It also uses the leserreporter and einstellungen layouts looked up above.
        set_actionbar(null, this.design);

        this.menu_list_view = (ListView) findViewById(R.id.menu_items);
        // Lets the EditText inside the search row take focus before the ListView does.
        this.menu_list_view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.hint = (TextView) findViewById(R.id.hint);

        String appname = getString(R.string.app_name);
        // For this app name, the menu config's entries are swapped before any menu list is fetched
        // from it.
        if(appname.equals("Radio FM1"))
            radiofm1_no_api_hack();

        if(appname.equals("VIENNA.AT") || appname.equals("Kassel Live"))
            menuTabBar.setVisibility(View.GONE);

        final ArrayList<MenuItem> menu_items;
        // With a service, the tab bar gets no tags or click listeners. Tabs are only wired for the
        // cube menu, and only when cube navigation is enabled.
        if(this.service!=null)
            menu_items = this.getAppConfig().getMenuConfig().getNonCubeMenu(this.service);
        else {
            if (pshow_cubenav)
                write_topMenu_tags();

            menu_items = this.getAppConfig().getMenuConfig().getCubeMenu(this.cube_position);
        }

        // The copy is taken before checkGPS, so a removed locate row is still present in the list
        // that set_menuitems later restores.
        this.list_before_search = (ArrayList<MenuItem>) menu_items.clone();
        // Removes the first locate row when the device has no GPS hardware. It edits menu_items in
        // place.
        checkGPS(menu_items);
        ArrayList<MenuItem> colored_items;
        // overwriteColors only recolours when the resource flag is also true, so both flags must
        // be set.
        if(!appname.equals("Kassel Live") && getRemoteBool("override_menu_colors"))
            colored_items = overwriteColors(menu_items);
        else
            colored_items = menu_items;

        // With a search field the list is used as is. Otherwise the leading login row is dropped
        // and menuheadline rows become titleitem rows.
        ArrayList<MenuItem> adapter_items = colored_items;
        if(!this.has_searchfield())
            adapter_items = makeHeadlines(removeMenuLoginItem(colored_items));

        final ActivityMenu initial_context = this;
        // getView inflates a fresh view on every call and ignores the recycled one. Each redraw of
        // the search row therefore produces a new EditText and watcher, which is why search_term
        // and the focus flag are written back below.
        this.menuAdapter = new ArrayAdapter<MenuItem>(this, R.layout.drawer_list_item, adapter_items) {
            @Override
            public View getView(int position, View view, ViewGroup parent){
                LayoutInflater inflater = (LayoutInflater) ActivityMenu.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                MenuItem item = menu_items.get(position);
                if(item == null)
                    return null;

                // view builder searchfield
                if(item.type.equals("searchfield")) {
                    final String search_url = item.url;
                    search_field = item;
                    search_field_position = position;
                    set_searchtype(item.view_type);
                    searchView = inflater.inflate(R.layout.drawer_list_search, parent, false);
                    final ImageButton button = (ImageButton) searchView.findViewById(R.id.delete_searchterm);
                    searchText = (EditText) searchView.findViewById(R.id.search_view);
                    set_searchfield_props(searchView, search_field);
                    set_searchresult_props(item);


                    // The text is restored before the watcher is attached, so putting it back does
                    // not fire another search or list swap.
                    if(search_term != null){
                        searchText.setText(search_term);
                        searchText.requestFocus();
                        // The delete button is only shown when there is text to clear.
                        if (search_term.length() == 0)
                            button.setVisibility(View.GONE);
                        else
                            button.setVisibility(View.VISIBLE);
                    }
                    if(searchfield_touched){
                        searchfield_touched = false;
                        searchText.requestFocus();
                    }

                    // The length decides the mode. For example, "W" (1 char) shows cached results,
                    // "Wi" (2) queries the API, and an empty field restores the saved menu.
                    searchText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence c, int start, int before, int count) {
                            int max_chars = c.length();
                            search_term = c.toString();
                            if (max_chars >= 2)
                                //apiCommunicator: in case of success, we call back to this view with data
                                do_search(c, search_url);
                            else if (max_chars == 0) {
                                set_menuitems();
                            } else
                                add_former_search_results();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                    });

                    // Reacts only on ACTION_UP while the field is empty, showing cached results.
                    // Returning false lets the EditText still handle the touch, which gives it
                    // focus and the keyboard.
                    searchText.setOnTouchListener(new View.OnTouchListener(){
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            if(search_term == null || search_term.equals("")) {
                                if (action == MotionEvent.ACTION_UP) {
                                    add_former_search_results();
                                    searchfield_touched = true;
                                }
                            }
                            return false;
                        }
                    });
                    return searchView;
                }
                // view builder locate_item
                else if(item.type.equals("locateitem")){
                    View ret = inflater.inflate(R.layout.drawer_list_locate, parent, false);
                    TextView text_view = (TextView) ret.findViewById(R.id.locate_text);
                    text_view.setText(item.title);
                    if(searchresult_color != null)
                        ret.setBackgroundColor(Color.parseColor(searchresult_color));
                    else if(item.color != null)
                        ret.setBackgroundColor(Color.parseColor(item.color));
                    return ret;
                }
                // view builder listitem
                else{
                    // titleitem rows use the headline layout; every other type uses the normal
                    // list row.
                    if(item.type.equals("titleitem"))
                        view = inflater.inflate(R.layout.drawer_list_item_title, parent, false);
                    else
                        view = inflater.inflate(R.layout.drawer_list_item, parent, false);

                    // For one app name, these three titles are forced into the headline layout
                    // whatever their type.
                    if(getString(R.string.app_name).equals("Kassel Live") &&
                            (item.title.equals("Social Media") ||
                             item.title.equals("Service") ||
                             item.title.equals("Stadtteile")))
                        view = inflater.inflate(R.layout.drawer_list_item_title, parent, false);

                    TextView textView = (TextView) view.findViewById(R.id.link_text);
                    textView.setText(UtilsMenu.getItemText(initial_context, item));
                    textView.setTextColor(Color.parseColor(item.font_color));
                    textView.setBackgroundColor(Color.parseColor(item.color));
                    // These tags are what selectItem reads when the row is clicked. The design tag
                    // is written here, but selectItem takes design from the field instead.
                    view.setTag(R.string.menu_item_url_tag, item.url);
                    view.setTag(R.string.menu_item_viewtype_tag, item.view_type);
                    view.setTag(R.string.menu_item_title_tag, item.title);
                    view.setTag(R.string.menu_item_design_tag, Integer.toString(design));
                }
                return view;
            }
        };

        this.menu_list_view.setAdapter(menuAdapter);
        // parent.getItemAtPosition returns whatever the adapter currently holds, so clicks act on
        // search results when those are shown. Only locate, menu, search and login rows react.
        // Title rows and the search field row do nothing on click.
        this.menu_list_view.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = (MenuItem) parent.getItemAtPosition(position);
                // Locate rows finish without url extras and only set the locate flag to true for
                // the caller.
                if(item.type.equals("locateitem")){
                    Intent result = new Intent();
                    result.putExtra(getString(R.string.menu_item_locate_tag), true);
                    setResult(RESULT_OK, result);
                    logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_gemeinde_locate),"");
                    finish();
                    return;
                }
                // Only live API results (type searchitem) are cached. Rows rebuilt from the cache
                // have type menuitem, so choosing one again does not rewrite the cache.
                if(item.type.equals("searchitem")) {
                    String keyword = item.title;
                    // name holds the URL path. apiResponseReceived builds result items with
                    // urlpath in that position.
                    String urlpath = item.name;
                    add_to_cache(keyword, urlpath);
                }
                if(item.type.equals("menuitem") || item.type.equals("searchitem") || item.type.equals("loginitem")) {
                    selectItem(view);
                }
            }
        });
    }

    private void radiofm1_no_api_hack(){

        this.getAppConfig().getMenuConfig().swap_entries();
    }

    /**
     * Stores "keyword/path" strings as a JSON array under search_key, skipping entries already
     * present. At the cap, the oldest entry at index 0 is dropped before appending. For example,
     * [a,b,c,d,e] plus f becomes [b,c,d,e,f].
     */
    private void add_to_cache(String key, String term){
        JSONArray json_cache = null;
        String cache = SharedPreferencesCache.getString(this, this.search_key, null);
        String val = key + this.DELIMITER + term;

        if(cache == null) {
            json_cache = new JSONArray();
            json_cache.put(val);
        }
        else {
            try {
                json_cache = new JSONArray(cache);
                if(!Utils.contains(val, json_cache)) {
                    if (json_cache.length() < MAX_SEARCH_SUGGESTIONS)
                        json_cache.put(val);
                    else {
                        JSONArray repl = new JSONArray();
                        for (int i = 0; i < json_cache.length(); i++)
                            if (i > 0)
                                repl.put(json_cache.get(i));
                        repl.put(val);
                        json_cache = repl;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(json_cache != null && json_cache.length() > 0)
            SharedPreferencesCache.putString(this, this.search_key, json_cache.toString());
    }

    /**
     * Returns null when nothing is stored under search_key or when the stored text is not a JSON
     * array.
     */
    private JSONArray get_from_cache(){
        JSONArray json_cache = null;

        String cache = SharedPreferencesCache.getString(this, this.search_key, null);
        if(cache != null ) {
            try {
                json_cache = new JSONArray(cache);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json_cache;
    }

    /**
     * A relative URL gets the versioned API base. URLs that already start with it are left alone,
     * so the prefix is never doubled.
     */
    private void do_search(CharSequence keyword, String url){
        boolean pbuildindex = SharedPreferencesCache.getBoolean(this, "devApiActive", false);
        String baseUrl = Utils.get_versioned_url(this, getString(R.string.url_api_base), pbuildindex);
        if(!url.startsWith(baseUrl))
            url = baseUrl + url;

        try {
            // URLEncoder turns a keyword such as "St. Gallen" into "St.+Gallen" before it replaces
            // the placeholder.
            keyword = URLEncoder.encode(keyword.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //apiCommunicator: in case of success, we call back to this view with data
        ApiCommunicator.get_json(this, url.replace(PLACEHOLDER, keyword));
    }

    /**
     * Puts back the list captured in onCreate, with the search field row first if it had one.
     */
    private void set_menuitems(){
        this.menuAdapter.clear();
        this.menuAdapter.addAll(this.list_before_search);
        this.menuAdapter.notifyDataSetChanged();
    }

    private void clear_menuitems(){
        ArrayList<MenuItem> list_resuming_search = new ArrayList<MenuItem>();
        list_resuming_search.add(this.search_field);
        this.menuAdapter.clear();
        this.menuAdapter.addAll(list_resuming_search);
        this.menuAdapter.notifyDataSetChanged();
    }

    /**
     * Lists cached entries newest first. A cache of [a,b,c] gives the rows search field, c, b, a.
     */
    private void add_former_search_results(){
        ArrayList<MenuItem> list_resuming_search = new ArrayList<MenuItem>();
        list_resuming_search.add(this.search_field);

        JSONArray json_former_results = get_from_cache();
        if(json_former_results != null) {
            int anz = json_former_results.length();
            // Without the result URL and colours, which are only known after the search row was
            // drawn, only the search field row is shown.
            boolean contraints_fulfilled = this.searchresult_url != null && this.searchresult_color != null && this.searchresult_fontColor != null;

            if (anz > 0 && contraints_fulfilled) {
                for (int i = anz ; i>0; i--) {
                    try {
                        String val = json_former_results.getString(i-1);
                        // An entry without the delimiter has no keys[1]. The resulting exception
                        // is caught below and that entry is skipped.
                        String[] keys = val.split(this.DELIMITER);
                        String keyword = keys[0];
                        String urlpath = keys[1];
                        String url = this.searchresult_url.replace(PLACEHOLDER, URLEncoder.encode(urlpath, "UTF-8"));

                        list_resuming_search.add(new MenuItem(keyword, urlpath,
                                "menuitem",
                                url,
                                this.searchresult_color,
                                this.searchresult_fontColor,
                                "nativeview",
                                false,
                                null,null,null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        this.menuAdapter.clear();
        this.menuAdapter.addAll(list_resuming_search);
        this.menuAdapter.notifyDataSetChanged();
    }


    /**
     * Only request code 19 is treated as search results; any other code is ignored here.
     */
    @Override
    public void apiResponseReceived(String result, int api_requestcode) {
        if(api_requestcode == 19) {
            //---- we call back to this view with data
            try {
                JSONArray json_response = new JSONArray(result);
                int anz_linesOum = json_response.length();

                if(anz_linesOum > 0){
                    ArrayList<String> keywords = new ArrayList<>(0);
                    ArrayList<String> urlpaths = new ArrayList<>(0);
                    for (int i = 0; i < anz_linesOum; i++) {
                        JSONObject json = json_response.getJSONObject(i);
                        // In weather mode, a "name" field is both the shown keyword and the URL
                        // path. Without it, title and township are used, as in municipality mode.
                        if (this.searchtype == SEARCHTYPE_WEATHER) {
                            if(json.has("name")) {
                                String name = json.getString("name");
                                keywords.add(name);
                                urlpaths.add(name);
                            }
                            else{
                                if(json.has("title")) {
                                    String title = json.getString("title");
                                    keywords.add(title);
                                }
                                if(json.has("township")) {
                                    String township = json.getString("township");
                                    urlpaths.add(township);
                                }
                            }
                        } else if (this.searchtype == SEARCHTYPE_GEMEINDE) {
                            if(json.has("title")) {
                                String title = json.getString("title");
                                keywords.add(title);
                            }
                            if(json.has("township")) {
                                String township = json.getString("township");
                                urlpaths.add(township);
                            }
                        }
                    }
                    // keywords and urlpaths are paired by index. If an object had a title but no
                    // township, urlpaths.get throws for a later index, the generic catch absorbs
                    // it, and that row is left out.
                    int anz_results = keywords.size();

                    // A non-empty response that yields no keywords leaves the current list
                    // untouched.
                    if (anz_results > 0) {
                        ArrayList<MenuItem> list_with_results = new ArrayList<MenuItem>();

                        if (this.search_field != null)
                            list_with_results.add(this.search_field);

                        boolean contraints_fulfilled = this.searchresult_url != null && this.searchresult_color != null && this.searchresult_fontColor != null;

                        for (int i = 0; i < anz_results; i++) {
                            if (contraints_fulfilled) {
                                try {
                                    String keyword = keywords.get(i);
                                    String urlpath = urlpaths.get(i);
                                    String url = this.searchresult_url.replace(PLACEHOLDER, URLEncoder.encode(urlpath, "UTF-8"));

                                    MenuItem menuItem = new MenuItem(keyword,
                                            urlpath,
                                            "searchitem",
                                            url,
                                            this.searchresult_color,
                                            this.searchresult_fontColor,
                                            "nativeview",
                                            false,
                                            null,
                                            null,
                                            null);
                                    list_with_results.add(menuItem);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        this.menuAdapter.clear();
                        this.menuAdapter.addAll(list_with_results);
                        this.menuAdapter.notifyDataSetChanged();
                    }
                }
                else{
                    ArrayList<MenuItem> list_without_results = new ArrayList<MenuItem>();
                    if (this.search_field != null)
                        list_without_results.add(this.search_field);
                    this.menuAdapter.clear();
                    this.menuAdapter.addAll(list_without_results);
                    this.menuAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    //write_tags (just once):
    private void write_topMenu_tags(){
        // The url tags are cube indexes as strings. Together with the "cube" view type, they let
        // the caller switch cubes through the same result path as other selections.
        this.menu_home.setTag(R.string.menu_item_url_tag, "0");
        this.menu_gemeinde.setTag(R.string.menu_item_url_tag, "1");
        this.menu_social.setTag(R.string.menu_item_url_tag, "2");
        this.menu_wetter.setTag(R.string.menu_item_url_tag, "3");
        this.menu_laendleckicker.setTag(R.string.menu_item_url_tag, "4");

        this.menu_home.setTag(R.string.menu_item_viewtype_tag, "cube");
        this.menu_gemeinde.setTag(R.string.menu_item_viewtype_tag, "cube");
        this.menu_social.setTag(R.string.menu_item_viewtype_tag, "cube");
        this.menu_wetter.setTag(R.string.menu_item_viewtype_tag, "cube");
        this.menu_laendleckicker.setTag(R.string.menu_item_viewtype_tag, "cube");

        this.menu_home.setTag(R.string.menu_item_title_tag, getString(R.string.menu_tab_home));
        this.menu_gemeinde.setTag(R.string.menu_item_title_tag, getString(R.string.menu_tab_gemeinde));
        this.menu_social.setTag(R.string.menu_item_title_tag, getString(R.string.menu_tab_social));
        this.menu_wetter.setTag(R.string.menu_item_title_tag, getString(R.string.menu_tab_wetter));
        this.menu_laendleckicker.setTag(R.string.menu_item_title_tag, getString(R.string.menu_tab_laendlekicker));

        this.menu_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(menu_home);
            }
        });

        this.menu_gemeinde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(menu_gemeinde);
            }
        });

        this.menu_wetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(menu_wetter);
            }
        });

        this.menu_social.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(menu_social);
            }
        });

        this.menu_laendleckicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(menu_laendleckicker);
            }
        });
    }

    /**
     * The url and viewtype tags must be set on the view, since toString is called on them. The
     * title tag is optional. The design extra always comes from the field, whatever design tag the
     * view carries.
     */
    private void selectItem(View target_tabview) {
        final String url = target_tabview.getTag(R.string.menu_item_url_tag).toString();
        final String viewtype = target_tabview.getTag(R.string.menu_item_viewtype_tag).toString();
        final Object title = target_tabview.getTag(R.string.menu_item_title_tag);
        Intent result = new Intent();
        result.putExtra(getString(R.string.menu_item_url_tag), url);
        result.putExtra(getString(R.string.menu_item_viewtype_tag), viewtype);
        result.putExtra(getString(R.string.menu_item_design_tag), String.valueOf(design));
        if(title != null)
            result.putExtra(getString(R.string.menu_item_title_tag), title.toString());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Fetches the same menu list as onCreate and checks only its first entry. An empty list makes
     * get(0) throw.
     */
    private boolean has_searchfield(){
        ArrayList<MenuItem> menu_items;

        if(service!=null)
            menu_items = this.getAppConfig().getMenuConfig().getNonCubeMenu(this.service);
        else
            menu_items = this.getAppConfig().getMenuConfig().getCubeMenu(this.cube_position);

        if(menu_items.get(0).type.equals("searchfield"))
            return true;
        else
            return false;
    }

    @Override
    public void set_actionbar(String title, int design) {
        ActionBar action_bar = getSupportActionBar();
        action_bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        action_bar.setElevation(0);
        View custom_view = LayoutInflater.from(this).inflate(R.layout.action_bar_menu, null);
        custom_view.setBackgroundColor(getAppConfig().getBaseColor());
        ImageButton button = (ImageButton) custom_view.findViewById(R.id.navbar_menu);
        LinearLayout layout = (LinearLayout) custom_view.findViewById(R.id.navbar_menu_layout);
        ImageView userIcon  = (ImageView) custom_view.findViewById(R.id.navbar_userIcon);
        ImageView logInOut = (ImageView) custom_view.findViewById(R.id.navbar_logInOut);
        TextView username = (TextView) custom_view.findViewById(R.id.navbar_username);
        ConstraintLayout LogInOutLayout = (ConstraintLayout) custom_view.findViewById(R.id.logInOut_layout);
        setLogInOutImage(logInOut);

        // The user icon, login/logout icon, name and their layout share one rule. Not logged in
        // starts the login flow, and logged in opens ActivityUser. The rule uses the login state
        // read in onCreate.
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(!userLoggedIn)
                    requestUsernameClick();
                 else{
                    Intent userIntent = new Intent(ActivityMenu.this, ActivityUser.class);
                    startActivity(userIntent);
                }
            }
        });
        logInOut.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(!userLoggedIn)
                    requestUsernameClick();
                 else{
                    Intent userIntent = new Intent(ActivityMenu.this, ActivityUser.class);
                    startActivity(userIntent);
                }
            }
        });
        username.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(!userLoggedIn)
                    requestUsernameClick();
                 else{
                    Intent userIntent = new Intent(ActivityMenu.this, ActivityUser.class);
                    startActivity(userIntent);
                }
            }
        });
        LogInOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(!userLoggedIn)
                    requestUsernameClick();
                 else{
                    Intent userIntent = new Intent(ActivityMenu.this, ActivityUser.class);
                    startActivity(userIntent);
                }

            }
        });


        username.setText(getUserName());

        // Both the menu button and its layout close the menu without a result.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        boolean has_searchfield = this.has_searchfield();
        // Lists that start with a search field show the search icon on the close button.
        if(has_searchfield)
            button.setImageResource(R.drawable.search_icon);

        final ArrayList<PagerItemConfig> items = this.getAppConfig().
                getNonCubePageConfig();

        // The reporter and settings shortcuts are only wired up if the non-cube page config
        // contains matching page names.
        for(int i=0; i<items.size(); i++)
        {
            String view_key = items.get(i).getName();

            // Any of these three names shows the reporter shortcut and routes it to the
            // leserreporter service.
            if(view_key.equals("todayreporter") || view_key.equals("leserreporter") || view_key.equals("mitmachen")) {
                menu_leserreporter.setVisibility(View.VISIBLE);
                menu_leserreporter.setTag(R.string.menu_item_url_tag, "services/leserreporter");
                menu_leserreporter.setTag(R.string.menu_item_viewtype_tag, "nativeview");
                menu_leserreporter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectItem(v);
                    }
                });
            }
            else if(view_key.equals("einstellungen")){
                menu_einstellungen.setTag(R.string.menu_item_url_tag, "services/settings");
                menu_einstellungen.setTag(R.string.menu_item_viewtype_tag, "nativeview");
                // Only design values 0 and 1 change the settings icon. Other values keep whatever
                // the layout sets.
                if(design == 0)
                    menu_einstellungen_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.settings));
                else if(design == 1)
                    menu_einstellungen_img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.settings_1));

                menu_einstellungen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectItem(v);
                    }
                });

                String app_name = getString(R.string.app_name);
                if(app_name.equals("Radio FM1")) {
                }
            }
        }

        ViewGroup ee_wrapper = null;
        // When engagement is off, the wrapper is made INVISIBLE rather than GONE, so it still
        // takes up its space in the bar.
        if (getAppConfig().cfg().useEngagement()) {
            ee_wrapper = (ViewGroup)custom_view.findViewById(R.id.ee_wrapper_nav_menu);
            EngagementEngine.getInstance().addCurrencyView(ee_wrapper);

            logEngagementViewClick(ee_wrapper, "menu");
        }
        else
        {
            ((ViewGroup)custom_view.findViewById(R.id.ee_wrapper_nav_menu)).setVisibility(View.INVISIBLE);
        }
        // The margin is removed after the custom view has been set on the action bar.
        action_bar.setCustomView(custom_view);
        Utils.removeActionbarMargin(custom_view);
    }

    @Override
    public void navigateTo(String url, String viewtype, String title, int design) {
        //not used
    }

    /**
     * Only makes an underline visible. It never hides the others.
     */
    public void setMenuItemSelected(int cube_pos){
        getMenuUnderlineItemAtCubePos(cube_pos).setVisibility(View.VISIBLE);
    }

    /**
     * Positions 0–3 map to home, gemeinde, wetter and laendlekicker. Any other position falls back
     * to the home underline.
     */
    private View getMenuUnderlineItemAtCubePos(int cube_pos){
        switch (cube_pos){
            case 0:
                return menu_home_underline;
            case 1:
                return menu_gemeinde_underline;
            case 2:
                return menu_wetter_underline;
            case 3:
                return menu_laendlekicker_underline;
            default:
                return menu_home_underline;
        }
    }

    /**
     * Checks only the first entry, by name rather than type, and removes it from the passed list
     * in place.
     */
    private ArrayList<MenuItem> removeMenuLoginItem(ArrayList<MenuItem> items){
        if(items.get(0).name.equals("loginitem"))
            items.remove(0);

        return items;
    }

    /**
     * Recolours every item in place with the resource colours, so the shared objects in
     * list_before_search change too.
     */
    private ArrayList<MenuItem> overwriteColors(ArrayList<MenuItem> items){
        if(getResources().getBoolean(R.bool.override_colors))
            for(int i=0; i < items.size(); i++){
                items.get(i).setColor(colorIntToString(getResources().getColor(R.color.list_items_background)));
                items.get(i).setFontColor(colorIntToString(getResources().getColor(R.color.list_title_font)));
            }


        return items;
    }

    /**
     * Each menuheadline is replaced at the same index by a titleitem copy. Inserting and then
     * removing at i+1 keeps the list size unchanged.
     */
    private ArrayList<MenuItem> makeHeadlines(ArrayList<MenuItem> items){
        for(int i=0; i < items.size(); i++){
            if(items.get(i).type.equals("menuheadline")){
                items.add(i,generateHeadlineMenuItem(items.get(i)));
                items.remove(i+1);
                i++;
            }
        }

        return items;
    }
    @Override
    public String getTag() {
        return null;
    }

    /**
     * Shows the logged-in user's display name, or the login label when nobody is logged in.
     */
    private String getUserName(){
        if(User.isUserLoggedin(ActivityMenu.this))
            return User.getUserData(ActivityMenu.this).user_nice_name;
        else
            return getResources().getString(R.string.forum_login);
    }

    /**
     * Builds a detached View that carries the login item's tags, so the login request goes through
     * the same selectItem result path as a list row.
     */
    private void requestUsernameClick(){
        logCustomFirebaseEvent(getString(R.string.fb_menu_login_button_hit), "");
        View v = new View(ActivityMenu.this);
        v.setTag(R.string.menu_item_url_tag, loginItem.url);
        v.setTag(R.string.menu_item_viewtype_tag,loginItem.view_type);
        v.setTag(R.string.menu_item_title_tag, loginItem.title);
        v.setTag(R.string.menu_item_design_tag, Integer.toString(design));
        selectItem(v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Checks the live login state each time, unlike the userLoggedIn field.
     */
    private void setLogInOutImage(ImageView v){
        if(User.isUserLoggedin(ActivityMenu.this))
            v.setImageDrawable(getResources().getDrawable(R.drawable.menu_logout));
        else
            v.setImageDrawable(getResources().getDrawable(R.drawable.menu_login));
    }

    /**
     * Builds the login row with the "loginitem" name that removeMenuLoginItem looks for, and with
     * the "services/login" URL that requestUsernameClick sends back.
     */
    private void generateLoginMenuItem(){

        loginItem_hm.put("logoutTitle","Logout %");
        loginItem_hm.put("loginTitle","Login / Registrieren");
        loginItem = new MenuItem(" ","loginitem",
                "loginitem",
                "services/login",
                "",
                "",
                "nativeview",
                false,
                null,null,loginItem_hm);
    }

    /**
     * The copy keeps title and url but gets type titleitem, so getView draws it with the headline
     * layout and clicks ignore it. Colours come from resources when the remote override flag is
     * set, and from the source item otherwise.
     */
    private MenuItem generateHeadlineMenuItem(MenuItem item){
        if(getRemoteBool("override_menu_colors"))
            return new MenuItem(item.title,"titleitem",
                    "titleitem",
                    item.url,
                    colorIntToString(getResources().getColor(R.color.list_title_fill)),
                    colorIntToString(getResources().getColor(R.color.list_title_font)),
                    "nativeview",
                    false,
                    null,null,null);
        else
            return new MenuItem(item.title,"titleitem",
                    "titleitem",
                    item.url,
                    item.color,
                    item.font_color,
                    "nativeview",
                    false,
                    null,null,null);
    }

    /**
     * Turns an ARGB int into the "#" string form that Color.parseColor reads. For example, opaque
     * 0xFF336699 becomes "#ff336699". Fully opaque colours always give eight hex digits.
     */
    public String colorIntToString(int color){
        String r = Integer.toHexString(color);
        return "#" + r;
    }

    /**
     * Removes only the first locate row and then stops. The passed list is changed in place, and
     * the result is also kept in hasGPS.
     */
    public void checkGPS(ArrayList<MenuItem> items){
        hasGPS = Utils.hasGPSDevice(this);
        if(!hasGPS) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).type.equals("locateitem")) {
                    items.remove(i);
                    return;
                }
            }
        }
    }
}
