// Stand-in for the Adition ad server of the velrolia SDK (com.velrolia.android.sdk.AditionView), which is
// not to be had: an AditionView whose custom ad-server URL points here asks it for an ad in the SDK's own
// request shape (AdRequestDAO.createRequestURI), /adition/<network id>/banner?sid=<content unit id>.
// The ad of a content unit it knows is the ad JSON that AdDAO reads, its document
// data/adition/<network id>/<content unit id>.json; for any other content unit it answers
// 204 No Content, which the SDK takes for "no ad" (HTTPConnection.adRequest). Every other path below
// /adition/ is a document of the data folder: the creatives' files (data/adition/files/).
package backend;

import java.io.File;

final class AditionAdServer {

    private AditionAdServer() {
    }

    static void register() {
        Backend.route("/adition/", AditionAdServer::serve);
    }

    private static Backend.Reply serve(Backend.Request request) throws Exception {
        String[] parts = request.path.split("/"); // "", "adition", network id, "banner"
        if (parts.length == 4 && parts[3].equals("banner")) {
            String ad = "adition/" + parts[2] + "/" + request.param("sid");
            if (request.param("sid") == null || !new File(Backend.DATA, ad + ".json").isFile()) {
                return new Backend.Reply(204, "text/plain", "");
            }
            return Backend.Reply.json(Backend.document(ad));
        }
        return Backend.Reply.file(request.path);
    }
}
