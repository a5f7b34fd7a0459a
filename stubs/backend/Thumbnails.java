// Stand-in for the thumbnailer of the page config (R.string.thumb_base_url points here). Utils.get_thumburl asks
// for /thumbnails/<size>/<picture URL> (big/, small/, lr_big/ ...; the file name of the picture URL encoded, which
// the server's decoded path gives back as it was). It answers with that picture, as it is, from the data folder
// where the URL points at this server, and 404 for any other picture.
package backend;

final class Thumbnails {

    private static final String OWN = "http://localhost:" + Backend.PORT + "/";

    private Thumbnails() {
    }

    static void register() {
        Backend.route("/thumbnails/", Thumbnails::serve);
    }

    private static Backend.Reply serve(Backend.Request request) throws Exception {
        String picture = request.path.substring(request.path.indexOf('/', "/thumbnails/".length()) + 1);
        return picture.startsWith(OWN) ? Backend.Reply.file("/" + picture.substring(OWN.length())) : Backend.Reply.notFound();
    }
}
