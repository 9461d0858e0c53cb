// Stand-in for the app's backend, which cannot be had here: an HTTPS server on 127.0.0.1:443 that
// keeps its data in memory and answers the app's requests from what it holds and receives. It also
// serves a plain sign-in page in place of the Twitch sign-in service. Payloads are deciphered and
// answers enciphered with the app's own kodol.
package backend;

import com.lorleVia.kodol;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
    public static final String BASE = "https://app-host.example";
    private static BackendServer running;

    /** Chat rooms by script name: chatbox.php and adminchatbox.php. */
    public final Map<String, List<Message>> rooms = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final List<String[]> penalties = new ArrayList<>();
    public final List<String[]> bans = new ArrayList<>();
    public final List<String[]> reports = new ArrayList<>();
    public final List<String[]> ideas = new ArrayList<>();
    public final List<String[]> counterRecords = new ArrayList<>();
    public final Map<String, Integer> counters = new ConcurrentHashMap<>();
    public volatile String live = "0";
    /** The fields of the last chat request, as the rooms' scripts read them. */
    public volatile String[] lastChatRequest;
    private final HttpsServer server;

    public static class Message {
        public final int id;
        public final String time, author, text;
        public volatile boolean blocked;

        Message(int id, String author, String text) {
            this.id = id;
            this.author = author;
            this.text = text;
            this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
    }

    public static class User {
        public final String name, playerId, modLevel;
        public volatile String token, version;

        User(String name, String playerId, String modLevel) {
            this.name = name;
            this.playerId = playerId;
            this.modLevel = modLevel;
        }

        public String rank() {
            if (name.equals("developer1") || name.equals("developer2")) {
                return "Fejlesztő";
            }
            return "1".equals(modLevel) ? "Moderátor" : "Felhasználó";
        }

        public String avatar() {
            return BASE + "/android/avatar/" + enc(name) + ".png";
        }
    }

    /** Starts the server once per process, with the key of the JVM's trust store. */
    public static synchronized BackendServer start() throws Exception {
        if (running == null) {
            running = new BackendServer();
        }
        return running;
    }

    /** Takes the server down, as when there is no connection. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private BackendServer() throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            if (path.endsWith("/streamData/streamData.htm")) {
                reply(exchange, 200, "text/plain", live.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/twitchLogin.php")) {
                reply(exchange, 200, "text/html", signIn(param(query, "user"), param(query, "mod"), query).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/android/avatar/")) {
                reply(exchange, 200, "image/png", avatar(path));
            } else if (path.endsWith("/szamlalo.php")) {
                count(fields(decrypt(param(query, "cucc"))));
                reply(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/coding.php") || path.endsWith("/tartalomkodol.php")) {
                // fileName=X.php?cucc=HEX, or melyiket=X.php?cucc=HEX: the app puts no "&".
                String target = query.substring(query.indexOf('=') + 1);
                String script = target.substring(0, target.indexOf('?'));
                String payload = decrypt(target.substring(target.lastIndexOf('=') + 1));
                String answer = answer(script, payload);
                reply(exchange, 200, "text/plain", encrypt(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String answer(String script, String payload) {
        String[] f = fields(payload);
        switch (script) {
            case "chatbox.php":
            case "adminchatbox.php":
                return chat(rooms.computeIfAbsent(script, k -> new ArrayList<>()), f);
            case "buntetopont.php": {
                penalties.add(f);
                int total = 0;
                for (String[] p : penalties) {
                    total += p[1].equals(f[1]) ? Integer.parseInt(p[3].trim()) : 0;
                }
                return f[1] + " büntetőpontjai: " + total;
            }
            case "webban.php":
                bans.add(f);
                return f[1] + " kitiltva eddig: " + f[3];
            case "hibajelentes.php":
                reports.add(f);
                return "OK";
            case "otletek.php":
                ideas.add(f);
                return "OK";
            case "FCM.php": {
                User user = user(f[0]);
                user.token = f[2];
                user.version = f[3];
                return "OK";
            }
            case "userInfo.php":
            case "felhasznalo.php":
                return userHtml(user(f[0]));
            case "moderators.php": {
                StringBuilder html = new StringBuilder("<b>Moderátorok</b>");
                for (User u : users.values()) {
                    if (!u.rank().equals("Felhasználó")) {
                        html.append("<br>").append(u.name).append(" [").append(u.rank()).append("]");
                    }
                }
                return html.toString();
            }
            default:
                throw new IllegalArgumentException("unknown script " + script);
        }
    }

    /** user|mennyi|N|ids...|list|desc lists; user|text|...|chatwrite, user|chatblokkol|id...|chatblokkol and chatenged change. */
    private String chat(List<Message> room, String[] f) {
        lastChatRequest = f;
        String action = f[f.length - 1];
        if (action.equals("desc")) {
            int wanted = f[2].matches("\\d+") ? Integer.parseInt(f[2]) : room.size();
            JSONArray list = new JSONArray();
            for (int i = room.size() - 1; i >= 0 && list.length() < wanted; i--) {
                list.put(messageJson(room.get(i)));
            }
            return new JSONObject(Map.of("ok", list)).toString();
        }
        if (action.equals("chatwrite")) {
            room.add(new Message(room.size() + 1, f[0], f[1]));
            return "Üzenet elküldve!";
        }
        // The id is the third field up to its own encoded "|".
        int id = Integer.parseInt(f[2].substring(0, f[2].indexOf('|')));
        Message message = room.get(id - 1);
        message.blocked = action.equals("chatblokkol");
        return message.blocked ? "Hozzászólás tiltva!" : "Hozzászólás engedélyezve!";
    }

    private JSONObject messageJson(Message m) {
        User author = user(m.author);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("mikor", m.time);
        json.put("uzenet", m.blocked ? "<i>Tiltott hozzászólás</i>" : m.text);
        json.put("neve", m.author);
        json.put("wneve", "knev" + m.author + "-knev");
        json.put("jog", author.rank().equals("Felhasználó") ? "0" : "1");
        json.put("jogosultsag", author.rank());
        json.put("chatid", "chatid" + m.id + "-chatid");
        json.put("blokkolva", "blokkolva-" + (m.blocked ? "tiltva" : "enged") + "-blokkolva");
        json.put("avatarlogo", author.avatar());
        return new JSONObject(json);
    }

    private String userHtml(User user) {
        int points = 0, messages = 0;
        String banned = "nincs";
        for (String[] p : penalties) {
            points += p[1].equals(user.name) ? Integer.parseInt(p[3].trim()) : 0;
        }
        for (String[] b : bans) {
            banned = b[1].equals(user.name) ? b[3] + " (" + b[2] + ")" : banned;
        }
        for (List<Message> room : rooms.values()) {
            for (Message m : room) {
                messages += m.author.equals(user.name) ? 1 : 0;
            }
        }
        return "<b>" + user.name + "</b> [" + user.rank() + "]<br>Azonosító: " + user.playerId
                + "<br>Büntetőpontok: " + points + "<br>Kitiltva: " + banned + "<br>Chat üzenetek: " + messages;
    }

    /** The sign-in page: a form, then a redirect-free page whose URL carries ?authData=. */
    private synchronized String signIn(String name, String mod, String query) throws Exception {
        if (query != null && query.startsWith("authData=")) {
            return "<html><body>Sikeres bejelentkezés!</body></html>";
        }
        if (name == null || name.isEmpty()) {
            return "<html><body><form action=\"/android/twitchLogin.php\">Twitch név: <input name=\"user\">"
                    + "<label><input type=\"checkbox\" name=\"mod\" value=\"1\">Moderátor</label>"
                    + "<button>Belépés</button></form></body></html>";
        }
        User existing = users.get(name);
        User user = new User(name, existing != null ? existing.playerId : String.valueOf(users.size() + 1), "1".equals(mod) ? "1" : "0");
        users.put(name, user);
        String authData = encrypt(String.join("split", user.name, user.playerId, "1", "0", user.modLevel, user.avatar()));
        return "<html><head><meta http-equiv=\"refresh\" content=\"0; url=/android/twitchLogin.php?authData=" + authData
                + "\"></head><body>" + BASE + "/android/twitchLogin.php?authData=" + authData + "</body></html>";
    }

    /** The URL the sign-in page sends the browser on to. */
    public String signInUrl(String name, boolean moderator) throws Exception {
        String page = signIn(name, moderator ? "1" : "0", null);
        return page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>"));
    }

    private void count(String[] f) {
        counterRecords.add(f);
        counters.merge(f[1] + "|" + f[2], 1, Integer::sum);
    }

    private User user(String name) {
        return users.computeIfAbsent(name, n -> new User(n, String.valueOf(users.size() + 1), "0"));
    }

    private static byte[] avatar(String path) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() | 0x404040));
        g.fillOval(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Splits on "|" and URL-decodes each field, as the app URL-encodes them. */
    private static String[] fields(String payload) {
        String[] f = payload.split("\\|", -1);
        for (int i = 0; i < f.length; i++) {
            f[i] = URLDecoder.decode(f[i], StandardCharsets.UTF_8);
        }
        return f;
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String decrypt(String hex) throws Exception {
        return new String(new kodol().decrypt(hex), StandardCharsets.UTF_8);
    }

    private static String encrypt(String text) throws Exception {
        return kodol.bytesToHex(new kodol().encrypt(text));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
