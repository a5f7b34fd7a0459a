package mobi.zallefen.models;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

/** Zallefen poll answer model class */
public class PAPollAnswer {

    private String answerId;
    private String text;
    private String imageUrl;

    public PAPollAnswer(JSONObject paPollAnswerJson) {

        try {
            if(paPollAnswerJson.has("id")) {
                this.answerId = paPollAnswerJson.getString("id");
            }
            if(paPollAnswerJson.has("text")) {
                this.text = paPollAnswerJson.getString("text");
            }
            if(paPollAnswerJson.has("image_url")) {
                this.imageUrl = paPollAnswerJson.getString("image_url");
            }
        } catch (Exception e) {
            PALogger.logError("Could not create poll answer: " + e.getLocalizedMessage());
        }
    }

    /** Gets the answer id
     * @return Answer id
     */
    public String getAnswerId() {
        return answerId;
    }

    /** Gets the answer text
     * @return Answer text
     */
    public String getText() {
        return text;
    }

    /** Gets the answer image url
     * @return Answer image url
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public JSONObject toJSON() {
        JSONObject answerJson = new JSONObject();

        try{
            if(answerId != null) {
                answerJson.put("id", answerId);
            }
            if(text != null) {
                answerJson.put("text", text);
            }
            if(imageUrl != null) {
                answerJson.put("image_url", imageUrl);
            }
        }
        catch(Exception e) {
            PALogger.log("Could not translate PAPollAnswer to json object");
        }

        return answerJson;
    }
}
