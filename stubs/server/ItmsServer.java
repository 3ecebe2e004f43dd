// Stand-in for the company server that the app talks to (which can't be had here). It runs as it is
// with JDK classes only: java stubs/server/ItmsServer.java [port] [seed file], listening on
// 127.0.0.1 (port 8089 unless given). Users, controls, bills and reasons come from seed.txt beside
// it; what the app sends is kept in memory while the server runs and every answer is computed from
// that. Each request is printed to stdout as "path field=value&...". Uploaded pictures are saved
// in a temporary folder that the first line printed names.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ItmsServer {

    static final List<String[]> users = new ArrayList<>();
    static final Map<String, Map<String, String>> controls = new LinkedHashMap<>();
    static final Map<String, Map<String, String>> bills = new LinkedHashMap<>();
    static final List<String> reasons = new ArrayList<>();
    static Path uploads;

    static final String[] CTRL_FIELDS = {"ctrlid", "ctrlno", "ctrlcrcode", "ctrlemcode", "ctrlemname", "ctrlemsur",
            "ctrlcrno", "ctrlgpsst", "bucode", "bulat", "bulong", "ctrltran",
            "ctrlsdate1", "ctrlsdate2", "ctrlsdate3", "ctrlsdate4", "ctrlsdate5"};
    static final String[] INV_FIELDS = {"ctrlid", "invid", "invno", "dtcode", "invq10", "cucode", "cudesc", "ardesc",
            "invdate", "invdue", "shdesc", "shlat", "shlong", "invtran", "recnote", "custatus", "custatusqr",
            "SHADDR1", "SHADDR2", "SHADDR3", "SHTEL", "invckstatus", "invuload"};
    static final String[] CHECK_FIELDS = {"invcklat", "invcklong", "invckdesc", "invckdate", "invcknote"};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        load(Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.txt"));
        uploads = Files.createTempDirectory("itms-uploads");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ItmsServer::handle);
        server.start();
        System.out.println("ItmsServer listening on 127.0.0.1:" + port + ", uploads in " + uploads);
    }

    static void load(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "USER":
                    users.add(f);
                    break;
                case "CTRL":
                    controls.put(f[1], record(CTRL_FIELDS, f));
                    break;
                case "INV":
                    Map<String, String> bill = record(INV_FIELDS, f);
                    for (String k : CHECK_FIELDS) {
                        bill.put(k, "");
                    }
                    bill.put("INVPIC", "0");
                    bill.put("INVSIGN", "0");
                    bills.put(f[2], bill);
                    break;
                case "REASON":
                    reasons.add(f[1]);
                    break;
            }
        }
    }

    static Map<String, String> record(String[] names, String[] f) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            r.put(names[i], f[i + 1]);
        }
        return r;
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = type.startsWith("multipart/") ? new LinkedHashMap<>() : form(body);
        String answer;
        Charset charset = StandardCharsets.UTF_8;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "pod_getmbappuser.php":
                answer = "[]";
                for (String[] u : users) {
                    if (u[1].equals(form.get("sUname")) && u[2].equals(form.get("sUpwd"))) {
                        answer = "[" + json("UNAME", u[1], "USERID", u[3], "EMNAME", u[4], "CRCODE", u[5]) + "]";
                    }
                }
                break;
            case "pod_getinvtdata.php":
                answer = invData(form.get("sCrcode"));
                break;
            case "pod_updatepoddata.php": {
                Map<String, String> bill = bills.get(form.get("sInvid"));
                boolean known = bill != null && bill.get("ctrlid").equals(form.get("sCtrlid"));
                if (known) {
                    bill.put("invcklat", form.get("sLat"));
                    bill.put("invcklong", form.get("sLongt"));
                    bill.put("invckdesc", form.get("sConfirmInv"));
                    bill.put("invckdate", form.get("sConfirmDate"));
                    bill.put("invckstatus", form.get("sInvckstatus"));
                    bill.put("invcknote", form.get("sInvcknote"));
                    bill.put("invuload", "Y");
                }
                answer = "[" + json("StatusID", known ? "1" : "0", "INVULOAD", known ? "Y" : "N") + "]";
                break;
            }
            case "pod_updatecrstatus.php": {
                Map<String, String> ctrl = controls.get(form.get("sCtrlid"));
                int step = parse(form.get("sCrStatus"));
                boolean known = ctrl != null && step >= 0 && step < 4;
                if (known) {
                    ctrl.put("ctrlsdate" + (step + 1), String.format("%tY/%<tm/%<td %<tH:%<tM:%<tS", new java.util.Date()));
                    ctrl.put("ctrlslat" + (step + 1), form.get("slatFrom"));
                    ctrl.put("ctrlslong" + (step + 1), form.get("slongFrom"));
                }
                answer = status(known);
                break;
            }
            case "pod_updatectrlgps.php":
            case "pod_updatectrlgps_status.php": {
                Map<String, String> ctrl = controls.get(form.get("sCtrlid"));
                if (ctrl != null) {
                    ctrl.put("lat", form.get("sLat"));
                    ctrl.put("longt", form.get("sLongt"));
                    if (form.containsKey("sStatus")) {
                        ctrl.put("ctrlgpsst", form.get("sStatus"));
                    }
                }
                answer = status(ctrl != null);
                break;
            }
            case "pod_getctrldata.php": {
                List<String> rows = new ArrayList<>();
                for (String id : new LinkedHashSet<>(List.of(String.valueOf(form.get("sCtrlid")).split(",")))) {
                    Map<String, String> ctrl = controls.get(id.trim());
                    if (ctrl != null) {
                        rows.add(json("CTRLID", ctrl.get("ctrlid"), "CTRLGPSST", ctrl.get("ctrlgpsst")));
                    }
                }
                answer = "[" + String.join(",", rows) + "]";
                break;
            }
            case "pod_uploadimg3.php":
            case "pod_uploadimgsign3.php":
                answer = upload(type, body, form, path.contains("sign") ? "INVSIGN" : "INVPIC");
                break;
            case "json-inv-web.php": {
                Map<String, String> bill = bills.getOrDefault(form.get("sID"), Map.of());
                answer = json("INVID", bill.getOrDefault("invid", ""), "SHADDR1", bill.getOrDefault("SHADDR1", ""),
                        "SHADDR2", bill.getOrDefault("SHADDR2", ""), "SHADDR3", bill.getOrDefault("SHADDR3", ""),
                        "SHTEL", bill.getOrDefault("SHTEL", ""), "INVPIC", bill.getOrDefault("INVPIC", "0"),
                        "INVSIGN", bill.getOrDefault("INVSIGN", "0"));
                charset = Charset.forName("TIS-620");
                break;
            }
            case "reason.txt":
                answer = String.join("\n", reasons) + "\n";
                break;
            default:
                answer = null;
        }
        System.out.println(path + " " + form);
        byte[] out = answer == null ? new byte[0] : answer.getBytes(charset);
        ex.getResponseHeaders().set("Content-Type", (path.endsWith(".txt") ? "text/plain" : "application/json")
                + "; charset=" + charset.name());
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String invData(String crcode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> bill : bills.values()) {
            Map<String, String> ctrl = controls.get(bill.get("ctrlid"));
            if (ctrl == null || !ctrl.get("ctrlcrcode").equals(crcode)) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>(ctrl);
            for (int i = 1; i <= 5; i++) {
                row.putIfAbsent("ctrlslat" + i, "");
                row.putIfAbsent("ctrlslong" + i, "");
            }
            row.remove("lat");
            row.remove("longt");
            for (Map.Entry<String, String> e : bill.entrySet()) {
                if (!e.getKey().equals(e.getKey().toUpperCase())) {
                    row.put(e.getKey(), e.getValue());
                }
            }
            List<String> pairs = new ArrayList<>();
            row.forEach((k, v) -> {
                pairs.add(k);
                pairs.add(v);
            });
            rows.add(json(pairs.toArray(new String[0])));
        }
        return "[" + String.join(",", rows) + "]";
    }

    /** Saves the multipart field filUpload; the INVID is the file name's part before "_". */
    static String upload(String type, byte[] body, Map<String, String> form, String counter) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"filUpload\"")) {
                continue;
            }
            String header = part.substring(0, head);
            int at = header.indexOf("filename=\"") + 10;
            String fileName = Paths.get(header.substring(at, header.indexOf('"', at))).getFileName().toString();
            byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            form.put("filUpload", fileName + " (" + data.length + " bytes)");
            Map<String, String> bill = bills.get(fileName.split("_")[0]);
            if (bill == null || data.length == 0) {
                break;
            }
            Files.write(uploads.resolve(counter + "_" + fileName), data);
            bill.put(counter, String.valueOf(parse(bill.get(counter)) + 1));
            return json("StatusID", "1");
        }
        return json("StatusID", "0");
    }

    static Map<String, String> form(byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String status(boolean ok) {
        return "[" + json("StatusID", ok ? "1" : "0") + "]";
    }

    static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String json(String... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":\"")
                    .append(String.valueOf(pairs[i + 1]).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }
}
