package mobi.zallefen.models;

import java.util.ArrayList;

import mobi.zallefen.utils.PALogger;

import org.json.JSONArray;
import org.json.JSONObject;

/** Zallefen poll model class */
public class PAPoll {

    private String pollId;
    private String layoutId;
    private String url;
    private String text;
    private String imageUrl;
    private String theme;

    private ArrayList<PAPollAnswer> answers;
    private String articleUrl;

    public PAPoll() {

    }

    /**
     * Missing keys leave fields null, except theme, which defaults to "light". answers stays null
     * when the key is absent, so null means absent and an empty list means an empty array.
     */
    public PAPoll(JSONObject paPollJson) {

        try {
            if(paPollJson.has("id")) {
                this.pollId = paPollJson.getString("id");
            }
            if(paPollJson.has("l_id")) {
                this.layoutId = paPollJson.getString("l_id");
            }
            if(paPollJson.has("url")) {
                this.url = paPollJson.getString("url");
            }
            if(paPollJson.has("text")) {
                this.text = paPollJson.getString("text");
            }
            if(paPollJson.has("image_url")) {
                this.imageUrl = paPollJson.getString("image_url");
            }
            if(paPollJson.has("theme")) {
                this.theme = paPollJson.getString("theme");
            }
            else {
                this.theme = "light";
            }

            // Create answers array
            if(paPollJson.has("answers")) {
                this.answers = new ArrayList<>();
                JSONArray answersJsonArray = paPollJson.getJSONArray("answers");

                // A malformed answer entry throws to the outer catch. That leaves answers holding
                // only the entries before it, and "d" is never read.
                for(int i=0 ; i<answersJsonArray.length() ; i++) {
                    PAPollAnswer answer = new PAPollAnswer(answersJsonArray.getJSONObject(i));
                    answers.add(answer);
                }
            }

            // Parse inner data object
            if(paPollJson.has("d")) {
                // Has its own catch, so a malformed "d" is only logged and the fields parsed above
                // are kept.
                try {
                    JSONObject dJsonObject = paPollJson.getJSONObject("d");
                    if(dJsonObject.has("url")) {
                        this.articleUrl = dJsonObject.getString("url");
                    }
                }
                catch (Exception e) {
                    PALogger.log("Could not parse the inner data object of the poll");
                }
            }

        } catch (Exception e) {
            PALogger.logError("Could not create template: " + e.getLocalizedMessage());
        }
    }

    /** Gets poll id
     * @return Poll id uri
     */
    public String getPollId() {
        return pollId;
    }

    /** Sets poll id
     * @param pollId poll id uri
     */
    public void setPollId(String pollId) {
        this.pollId = pollId;
    }

    /** Gets layout id
     * @return  uri
     */
    public String getLayoutId() {
        return layoutId;
    }

    /** Sets layout id
     * @param  layoutId uri
     */
    public void setLayoutId(String  layoutId) {
        this.layoutId = layoutId;
    }

    /** Gets poll uri
     * @return Poll url uri
     */
    public String getUrl() {
        return url;
    }

    /** Sets poll url
     * @param url poll url uri
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /** Gets poll text
     * @return Poll text uri
     */
    public String getText() {
        return text;
    }

    /** Sets poll text
     * @param text poll text uri
     */
    public void setText(String text) {
        this.text = text;
    }

    /** Gets poll image uri
     * @return Poll image uri uri
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /** Sets poll image url
     * @param imageUrl poll image uri
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** Get poll answers list
     * @return Poll answers ArrayList
     */
    public ArrayList<PAPollAnswer> getAnswers() {
        return answers;
    }

    /** Set poll answers list
     * @param answers poll answers array
     */
    public void setAnswers(ArrayList<PAPollAnswer> answers) {
        this.answers = answers;
    }

    /** Get poll theme
     * @return PAPollThemeType theme
     */
    public String getTheme() {
        return theme;
    }

    /** Set poll theme
     * @param theme PAPollThemeType
     */
    public void setTheme(String theme) {
        this.theme = theme;
    }

    /** Gets article url
     * @return Article url
     */
    public String getArticleUrl() {
        return articleUrl;
    }

    /** Sets article url
     * @param articleUrl Article url
     */
    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    /**
     * Values for theme. LIGHT is the value used when the JSON has no "theme".
     */
    public class PAPollThemeType {
        public final static String DARK = "dark";
        public final static String LIGHT = "light";
    }

    /**
     * Writes only non-null fields, using the same keys the JSON constructor reads.
     */
    public JSONObject toJSON() {
        JSONObject pollJson = new JSONObject();

        try{

            if(pollId != null) {
                pollJson.put("id", pollId);
            }
            if(layoutId != null) {
                pollJson.put("l_id", layoutId);
            }
            if(url != null) {
                pollJson.put("url", url);
            }
            if(text != null) {
                pollJson.put("text", text);
            }
            if(imageUrl != null) {
                pollJson.put("image_url", imageUrl);
            }
            if(theme != null) {
                pollJson.put("theme", theme);
            }

            // Add answers array
            if(answers != null) {
                JSONArray answersJsonArray = new JSONArray();
                for(int i=0; i<answers.size(); i++) {
                    answersJsonArray.put(answers.get(i).toJSON());
                }
                pollJson.put("answers", answersJsonArray);
            }

            // "d" is always written, as an empty object when articleUrl is null.
            JSONObject dataJson = new JSONObject();
            if(articleUrl != null) {
                dataJson.put("url", articleUrl);
            }
            pollJson.put("d", dataJson);
        }
        catch(Exception e) {
            PALogger.log("Could not translate PAPoll to json object");
        }

        return pollJson;

    }
}
