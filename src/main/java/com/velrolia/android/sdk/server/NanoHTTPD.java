package com.velrolia.android.sdk.server;

import com.velrolia.android.sdk.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A small single-file web server in the manner of the old NanoHTTPD 1.x, with what LocalHTTPD uses:
 * the constructor starts a thread that accepts the connections on myServerSocket; each request is read
 * in its own thread (request line, headers, query parameters), handed to serve(), and its Response is
 * written back before the connection is closed.
 */
public abstract class NanoHTTPD {

    protected final ServerSocket myServerSocket;

    /**
     * Starts the server on the given port of the loopback interface, the address the ad's WebView uses.
     * A BindException tells that the port is taken. Nothing is served from wwwroot: serve() answers
     * every request.
     */
    public NanoHTTPD(int port, File wwwroot) throws IOException {
        myServerSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        new HTTPSession(myServerSocket.accept());
                    }
                } catch (IOException e) {
                    Log.d("AdSDK", "[httpd] stopped accepting: " + e.getMessage());
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Answers one request.
     *
     * @param uri    the path of the request, decoded, without the query
     * @param method "GET", "POST", ...
     * @param header the request headers, names in lower case
     * @param parms  the parameters of the query, decoded
     * @param files  the uploaded files (none are read)
     */
    public abstract Response serve(String uri, String method, Properties header, Properties parms, Properties files);

    public static class Response {
        public String status;
        public String mimeType;
        public InputStream data;

        public Response(String status, String mimeType, InputStream data) {
            this.status = status;
            this.mimeType = mimeType;
            this.data = data;
        }

        public Response(String status, String mimeType, String txt) {
            this(status, mimeType, new ByteArrayInputStream(txt.getBytes(Charset.forName("UTF-8"))));
        }
    }

    private class HTTPSession implements Runnable {
        private final Socket mySocket;

        HTTPSession(Socket socket) {
            mySocket = socket;
            Thread thread = new Thread(this);
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(mySocket.getInputStream(), "UTF-8"));
                String requestLine = in.readLine();
                if (requestLine == null) {
                    return;
                }
                StringTokenizer st = new StringTokenizer(requestLine);
                String method = st.nextToken();
                String uri = st.nextToken();

                Properties parms = new Properties();
                int qmi = uri.indexOf('?');
                if (qmi >= 0) {
                    decodeParms(uri.substring(qmi + 1), parms);
                    uri = uri.substring(0, qmi);
                }
                uri = URLDecoder.decode(uri, "UTF-8");

                Properties header = new Properties();
                String line;
                while ((line = in.readLine()) != null && line.length() > 0) {
                    int p = line.indexOf(':');
                    if (p >= 0) {
                        header.put(line.substring(0, p).trim().toLowerCase(Locale.US), line.substring(p + 1).trim());
                    }
                }

                sendResponse(serve(uri, method, header, parms, new Properties()));
            } catch (Exception e) {
                Log.e(e);
            } finally {
                try {
                    mySocket.close();
                } catch (IOException e) {
                    Log.e(e);
                }
            }
        }

        private void decodeParms(String query, Properties parms) throws UnsupportedEncodingException {
            StringTokenizer st = new StringTokenizer(query, "&");
            while (st.hasMoreTokens()) {
                String e = st.nextToken();
                int sep = e.indexOf('=');
                if (sep >= 0) {
                    parms.put(URLDecoder.decode(e.substring(0, sep), "UTF-8"), URLDecoder.decode(e.substring(sep + 1), "UTF-8"));
                } else {
                    parms.put(URLDecoder.decode(e, "UTF-8"), "");
                }
            }
        }

        private void sendResponse(Response response) throws IOException {
            OutputStream out = mySocket.getOutputStream();
            String head = "HTTP/1.0 " + response.status + "\r\n"
                    + "Content-Type: " + response.mimeType + "\r\n"
                    + "Connection: close\r\n"
                    + "\r\n";
            out.write(head.getBytes(Charset.forName("UTF-8")));
            if (response.data != null) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = response.data.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                response.data.close();
            }
            out.flush();
        }
    }
}
