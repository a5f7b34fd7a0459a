package com.russmedia.engagement.classes.subchallenges;

import org.json.JSONObject;

/**
 * The special data of a loyal-collector challenge: a user who collected enough points may unlock a number of
 * paid articles with them.
 */
public class LoyalCollectorService implements SpecialData {

    public static final String TYPE = "loyal_collector";

    private final boolean loyal;
    private final int articlesRemaining;
    private final boolean articleAlreadyBought;

    public LoyalCollectorService(JSONObject json) {
        loyal = json.optBoolean("loyal");
        articlesRemaining = json.optInt("articles_remaining");
        articleAlreadyBought = json.optBoolean("article_bought");
    }

    /** whether the user collected enough points to unlock articles */
    public boolean isLoyal() {
        return loyal;
    }

    /** how many articles the user may still unlock */
    public int getArticlesRemaining() {
        return articlesRemaining;
    }

    /** whether the user already unlocked the article the challenge was registered for */
    public boolean isArticleAlreadyBought() {
        return articleAlreadyBought;
    }
}
