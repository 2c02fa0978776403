// Stand-in for the campaign server (/eyesontheroad/*.php), for local runs and tests.
package campaign;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CampaignServer {
    private static final int[] BADGES = {20, 80, 200, 500, 800, 1000, 1500, 2000, 2500, 3000};
    private static final int[] CHECKPOINTS = {200, 1000, 2000, 3000};

    /** Devices are created only by createMember.php, so every known device is a member. */
    private static class Device {
        String name = "", email = "", plate = "", address = "", mobile = "";
        BigDecimal km = BigDecimal.ZERO;
        boolean updated;
        int pending; // checkpoint of a won reward waiting for its details, 0 if none
    }

    private final HttpServer server;
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, String> plates = new HashMap<>(); // upper-cased plate -> device id
    private final Map<Integer, Integer> stock = new HashMap<>();

    private CampaignServer(int port, int stockPerCheckpoint) throws IOException {
        for (int cp : CHECKPOINTS) stock.put(cp, stockPerCheckpoint);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/eyesontheroad/", this::handle);
        server.start();
    }

    public static CampaignServer start(int port, int stockPerCheckpoint) throws IOException {
        return new CampaignServer(port, stockPerCheckpoint);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().substring("/eyesontheroad/".length());
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, String> f = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8)), r;
            synchronized (this) {
                switch (path) {
                    case "createMember.php": r = createMember(f); break;
                    case "checkDeviceId.php": r = checkDevice(f); break;
                    case "updatedistance.php": r = updateDistance(f); break;
                    case "updatedetail.php": r = updateDetail(f); break;
                    default: ex.sendResponseHeaders(404, -1); return;
                }
            }
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
            r.forEach((k, v) -> xml.append('<').append(k).append('>').append(escape(v)).append("</").append(k).append('>'));
            byte[] body = xml.append("</result>").toString().getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private Map<String, String> createMember(Map<String, String> f) {
        String name = get(f, "sName"), email = get(f, "sEmail");
        if (name.isEmpty() || email.isEmpty()) return reply("sMsg", "FAIL");
        Device d = devices.computeIfAbsent(get(f, "sDeviceId"), k -> new Device());
        d.name = name;
        d.email = email;
        return reply("sMsg", "OK");
    }

    private Map<String, String> checkDevice(Map<String, String> f) {
        Device d = devices.get(get(f, "sDeviceId"));
        if (d == null) return reply("sExist", "N", "sType", "", "sName", "", "sEmail", "", "sFacebookId", "", "iDistance", "");
        return reply("sExist", "Y", "sType", "M", "sName", d.name, "sEmail", d.email,
                "sFacebookId", "", "iDistance", d.km.stripTrailingZeros().toPlainString());
    }

    private Map<String, String> updateDistance(Map<String, String> f) {
        Device d = devices.get(get(f, "sDeviceId"));
        BigDecimal add = null;
        try {
            add = new BigDecimal(get(f, "iDistance").trim());
        } catch (NumberFormatException e) { // stays null: FAIL
        }
        if (d == null || add == null || add.signum() < 0)
            return reply("sMsg", "FAIL", "sReward", "N", "sMember", "N", "sWinner", "", "sBadge", "NOBADGE");
        BigDecimal old = d.km;
        d.km = old.add(add);
        String badge = d.updated ? "NOBADGE" : "BADGEFIRSTUSE";
        d.updated = true;
        int badgeKm = passed(BADGES, old, d.km), cp = passed(CHECKPOINTS, old, d.km);
        if (badgeKm > 0) badge = "BADGE" + badgeKm;
        String winner = "";
        if (cp > 0 && stock.get(cp) > 0) {
            winner = "WINNER" + cp;
            d.pending = cp;
        }
        return reply("sMsg", "OK", "sReward", cp > 0 ? "Y" : "N", "sMember", "Y",
                "sWinner", winner, "sBadge", badge);
    }

    private Map<String, String> updateDetail(Map<String, String> f) {
        String id = get(f, "sDeviceId"), plate = get(f, "sLicensePlate").trim().toUpperCase(Locale.ROOT);
        Device d = devices.get(id);
        String holder = plates.get(plate);
        if (!plate.isEmpty() && holder != null && !holder.equals(id)) return reply("sMsg", "DUPPLATE");
        if (!"Y".equals(get(f, "sTNC")) || d == null || d.pending == 0) return reply("sMsg", "FAIL");
        int cp = d.pending;
        d.pending = 0;
        if (stock.get(cp) <= 0) return reply("sMsg", "NOMORE");
        stock.put(cp, stock.get(cp) - 1);
        if (!get(f, "sName").isEmpty()) d.name = get(f, "sName"); // keep sign-up's name/email if blank
        if (!get(f, "sEmail").isEmpty()) d.email = get(f, "sEmail");
        plates.remove(d.plate);
        d.plate = plate;
        if (!plate.isEmpty()) plates.put(plate, id);
        d.address = get(f, "sAddress");
        d.mobile = get(f, "sMobile");
        return reply("sMsg", "OK");
    }

    /** Highest mark with old < mark <= now, or 0. */
    private static int passed(int[] marks, BigDecimal old, BigDecimal now) {
        int best = 0;
        for (int m : marks) {
            BigDecimal km = BigDecimal.valueOf(m);
            if (old.compareTo(km) < 0 && km.compareTo(now) <= 0) best = m;
        }
        return best;
    }

    private static Map<String, String> reply(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static String get(Map<String, String> f, String key) {
        return f.getOrDefault(key, "");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: CampaignServer <port> [stockPerCheckpoint]");
            System.exit(2);
        }
        CampaignServer s = start(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 2);
        System.out.println("Campaign server on http://127.0.0.1:" + s.getPort() + "/eyesontheroad");
    }
}
