// Stand-in for the Outbrain SDK (not served by any registry): one recommendation as Outbrain's server
// serves it (mobi.zallefen.external.PAOutbrainManager, intelligence.ArticleRecommendations read it).
// That server is not here, so none is ever made (see Outbrain).
package com.outbrain.OBSDK.Entities;

public interface OBRecommendation {

    String getContent();

    String getSourceName();

    String getAuthor();

    boolean isPaid();

    boolean isVideo();

    boolean shouldOpenInCustomTabs();

    boolean shouldDisplayDisclosureIcon();

    OBThumbnail getThumbnail();

    OBDisclosure getDisclosure();

    // The address the recommendation leads to (Outbrain.getUrl hands it out).
    String getUrl();
}
