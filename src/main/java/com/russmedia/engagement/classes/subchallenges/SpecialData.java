package com.russmedia.engagement.classes.subchallenges;

/**
 * The data a challenge of a special kind carries besides its points (see Challenge.getSpecialData()).
 */
public interface SpecialData {
}
