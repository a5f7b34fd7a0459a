// Stand-in for the Outbrain SDK (not served by any registry): the picture of an OBRecommendation.
package com.outbrain.OBSDK.Entities;

public interface OBThumbnail {
    String getUrl();
}
