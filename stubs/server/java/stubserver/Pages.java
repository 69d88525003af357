// Stand-in for the app's server: the plain HTML pages it serves to the app's WebView and to
// shared links (encyclopedia, strategy, post, postcard).
package stubserver;

final class Pages {

    static StubServer.Resp page(String title, String body) {
        return StubServer.text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px;color:#333}img{max-width:100%;display:block;margin:8px 0}"
                + "img.head{width:40px;display:inline;vertical-align:middle}</style></head><body><h1>" + esc(title) + "</h1>"
                + body + "</body></html>");
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
