// Stand-in for the reader-report upload of the VIENNA.AT API (E14), which is not to be had. It reads the multipart
// form UgcUploadTask posts (its text fields and the files of "files[]"), keeps each report in `reports` and answers
// with the new report's id.
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Leserreporter {

    public static final class Report {
        public int id;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<Upload> files = new ArrayList<>();
    }

    public static final class Upload {
        public String name;
        public String type;
        public byte[] data;
    }

    public static final List<Report> reports = Collections.synchronizedList(new ArrayList<>());

    static void register() {
        Backend.route("/api/v3/leserreporter", Leserreporter::upload);
    }

    private static synchronized Backend.Reply upload(Backend.Request request) throws Exception {
        String type = request.headers.containsKey("Content-Type") ? request.headers.get("Content-Type").get(0) : "";
        if (!"POST".equals(request.method) || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
            return new Backend.Reply(400, "text/plain", "multipart form expected");
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
        Report report = new Report();
        int start = indexOf(request.body, boundary, 0);
        while (start >= 0) {
            int from = start + boundary.length + 2;                       // past the boundary's CRLF (or "--")
            int next = indexOf(request.body, boundary, from);
            if (next < 0) {
                break;
            }
            int split = indexOf(request.body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), from);
            String headers = new String(request.body, from, split - from, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(request.body, split + 4, next - 2);  // without the CRLF before the boundary
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                Upload upload = new Upload();
                upload.name = filename;
                int at = headers.toLowerCase().indexOf("content-type:");
                upload.type = at < 0 ? null : headers.substring(at + 13).split("\r\n")[0].trim();
                upload.data = content;
                report.files.add(upload);
            } else if (name != null) {
                report.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
        report.id = 7001 + reports.size();
        reports.add(report);
        return Backend.Reply.json(new JSONObject().put("id", report.id));
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
