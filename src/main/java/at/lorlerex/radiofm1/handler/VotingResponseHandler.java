/*
 * Callback for a parsed voting result, plus the inherited no-connection error.
 */
package at.lorlerex.radiofm1.handler;

import at.lorlerex.radiofm1.models.VotingResponse;

public interface VotingResponseHandler extends NoConnectionHandler {

    void onVotingResponse(VotingResponse votingResponse);
}
