// Stand-in for the Outbrain SDK (not served by any registry): the disclosure (icon and link) of a paid
// OBRecommendation.
package com.outbrain.OBSDK.Entities;

public interface OBDisclosure {
    String getIconUrl();

    String getClickUrl();
}
