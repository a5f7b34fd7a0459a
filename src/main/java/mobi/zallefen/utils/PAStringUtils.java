package mobi.zallefen.utils;

/**
 * String helpers of the ZalleFen SDK
 */
public class PAStringUtils {

    /**
     * Returns true if the string is null or has no characters
     */
    public static boolean isEmptyString(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Returns how similar two strings are, from 0 (nothing in common) to 1 (equal, ignoring case),
     * based on the Levenshtein distance between them
     */
    public static double similarity(String first, String second) {
        String longer = first == null ? "" : first.toLowerCase();
        String shorter = second == null ? "" : second.toLowerCase();
        if (longer.length() < shorter.length()) {
            String swap = longer;
            longer = shorter;
            shorter = swap;
        }
        if (longer.length() == 0) {
            return 1.0;
        }
        return (longer.length() - levenshteinDistance(longer, shorter)) / (double) longer.length();
    }

    private static int levenshteinDistance(String first, String second) {
        int[] costs = new int[second.length() + 1];
        for (int j = 0; j < costs.length; j++) {
            costs[j] = j;
        }
        for (int i = 1; i <= first.length(); i++) {
            int previousDiagonal = costs[0];
            costs[0] = i;
            for (int j = 1; j <= second.length(); j++) {
                int above = costs[j];
                int substitution = previousDiagonal + (first.charAt(i - 1) == second.charAt(j - 1) ? 0 : 1);
                costs[j] = Math.min(Math.min(costs[j - 1] + 1, above + 1), substitution);
                previousDiagonal = above;
            }
        }
        return costs[second.length()];
    }
}
