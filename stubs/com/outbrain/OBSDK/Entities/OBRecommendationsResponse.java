// Stand-in for the Outbrain SDK (not served by any registry): the recommendations Outbrain's server
// answers a request with. That server is not here, so no response is ever made (see Outbrain).
package com.outbrain.OBSDK.Entities;

import com.outbrain.OBSDK.FetchRecommendations.OBRequest;

import java.util.ArrayList;

public interface OBRecommendationsResponse {

    ArrayList<OBRecommendation> getAll();

    OBRecommendation get(int index);

    OBRequest getObRequest();
}
