/*
 * Keeps every record in insertion-ordered maps and lists guarded by the instance lock, and answers
 * lookups and searches by scanning them one by one. seeded() parses the app-seed.json resource,
 * and load() fills feelings, stores and wines first, drawing a PNG for each and filing it through
 * putMedia. It then adds users and friendships, and replays invitations, cellar, wishes, tastings
 * and shares through the store's own public methods. One counter starting at 1000 numbers new
 * users, wines, dishes, invitations and shares, and renames clashing media names. Returned lists
 * are fresh copies, but the records in them are the stored objects themselves.
 */
package garrerix.oenoneo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The one in-memory store behind every stand-in server (REST backend, SDK server, chatbot): users with
 * password and tokens, wines, cellars, wishes, tastings, feelings, friends and invitations, shares, stores,
 * uploaded media, quote requests and the mails the backend would send. Every method is synchronized, so
 * the HTTP and chat threads may call it at once. Media addresses are kept relative ("/media/..."); the
 * routes make them absolute with the address the client used.
 *
 * <p>Relation status of another user, as GET /users/search answers it: {@link #STATUS_NONE},
 * {@link #STATUS_REQUEST_SENT}, {@link #STATUS_INVITATION_RECEIVED} (with its invitation id),
 * {@link #STATUS_FRIENDS}.
 */
public final class Store {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_REQUEST_SENT = 1;
    public static final int STATUS_INVITATION_RECEIVED = 2;
    public static final int STATUS_FRIENDS = 3;

    /** Largest distance on one style axis (0..100) for a wine to count as matching a style. */
    public static final int STYLE_TOLERANCE = 20;

    static {
        // Pictures are drawn off-screen; no display is needed.
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter MOMENT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final class Profile {
        public int strength, liveliness, tannin, evolution;

        public Profile(int strength, int liveliness, int tannin, int evolution) {
            this.strength = strength;
            this.liveliness = liveliness;
            this.tannin = tannin;
            this.evolution = evolution;
        }

        public int[] values() {
            return new int[]{strength, liveliness, tannin, evolution};
        }
    }

    public static final class User {
        public int id;
        public String login = "", password = "", username = "", firstName = "", lastName = "", birthday = "";
        public String picture = "";
        /** "facebook" for an account made by a Facebook login, else "". */
        public String type = "";
        public String facebookToken;
        public boolean banned;
        public int points, rank = 1;
        public final List<Profile> profiles = new ArrayList<>();
        public final Set<String> tokens = new LinkedHashSet<>();
    }

    public static final class Dish {
        public final int id;
        public final String name;

        Dish(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Offer {
        public final int storeId;
        public final String price;

        public Offer(int storeId, String price) {
            this.storeId = storeId;
            this.price = price;
        }
    }

    public static final class Wine {
        public int id;
        public String domain = "", designation = "", batch = "", region = "", country = "", picture = "", comment = "";
        public int vintage;
        public boolean organic;
        public int aging;
        public double score;
        /** Style values, or null while the wine was never measured. */
        public Profile profile;
        public final List<Dish> dishes = new ArrayList<>();
        public final List<Offer> offers = new ArrayList<>();
        /** The user who added the wine (may edit it), or null for catalogue wines. */
        public Integer createdBy;
    }

    public static final class Tasting {
        public int userId, wineId;
        public String tastedOn;
        public int rating = -1;
        public String comment = "";
        public final List<Integer> feelings = new ArrayList<>();
    }

    public static final class Feeling {
        public int id;
        public String name, picture, alternatePicture;
    }

    public static final class Shop {
        public int id;
        public String type = "", name = "", title = "", subTitle = "", logo = "", url = "";
    }

    public static final class Invitation {
        public int id, fromId, toId;
    }

    public static final class Friendship {
        public int a, b;
        public String since;
    }

    public static final class Share {
        public int id, wineId, fromId, toId;
        public String sharedAt;
        public boolean pending = true;
    }

    public static final class Media {
        public final byte[] bytes;
        public final String contentType;

        Media(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** A mail the backend would have sent (password reset, quote request). */
    public static final class Mail {
        public final String to, subject, body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }
    }

    public static final class QuoteRequest {
        public int userId, wineId, quantity;
        public String department, firstName, lastName, email, phone;
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Wine> wines = new LinkedHashMap<>();
    private final Map<Integer, Feeling> feelings = new LinkedHashMap<>();
    private final Map<Integer, Shop> shops = new LinkedHashMap<>();
    /** user id to (wine id to bottles), most recent last. */
    private final Map<Integer, LinkedHashMap<Integer, Integer>> cellars = new LinkedHashMap<>();
    /** user id to wine ids, most recent last. */
    private final Map<Integer, LinkedHashSet<Integer>> wishes = new LinkedHashMap<>();
    private final List<Tasting> tastings = new ArrayList<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final List<Friendship> friendships = new ArrayList<>();
    private final List<Share> shares = new ArrayList<>();
    private final Map<String, Media> media = new LinkedHashMap<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final List<QuoteRequest> quoteRequests = new ArrayList<>();
    private int nextId = 1000;

    /** An empty store. */
    public Store() {
    }

    /** A store filled with the seed data file {@code app-seed.json}. */
    public static Store seeded() {
        Store store = new Store();
        try (InputStream in = Store.class.getResourceAsStream("/app-seed.json")) {
            store.load(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("seed data", e);
        }
        return store;
    }

    private synchronized int newId() {
        return nextId++;
    }

    // ------------------------------------------------------------------ seed

    private synchronized void load(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("feelings")) {
            JsonObject o = e.getAsJsonObject();
            Feeling f = new Feeling();
            f.id = o.get("id").getAsInt();
            f.name = o.get("name").getAsString();
            Color color = Color.decode(o.get("color").getAsString());
            f.picture = putMedia("feeling-" + f.id + ".png", drawDisc(color, Color.WHITE), "image/png");
            f.alternatePicture = putMedia("feeling-" + f.id + "-alt.png", drawDisc(Color.WHITE, color), "image/png");
            feelings.put(f.id, f);
        }
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            JsonObject o = e.getAsJsonObject();
            Shop s = new Shop();
            s.id = o.get("id").getAsInt();
            s.type = o.get("type").getAsString();
            s.name = o.get("name").getAsString();
            s.title = o.get("title").getAsString();
            s.subTitle = o.get("sub_title").getAsString();
            s.logo = putMedia("store-" + s.id + ".png", drawLabel(Color.decode(o.get("color").getAsString()), s.id), "image/png");
            s.url = "/shops/" + s.name;
            shops.put(s.id, s);
        }
        for (JsonElement e : seed.getAsJsonArray("wines")) {
            JsonObject o = e.getAsJsonObject();
            Wine w = new Wine();
            w.id = o.get("id").getAsInt();
            w.domain = o.get("domain").getAsString();
            w.designation = o.get("designation").getAsString();
            w.batch = o.get("batch").getAsString();
            w.vintage = o.get("vintage").getAsInt();
            w.region = o.get("region").getAsString();
            w.country = o.get("country").getAsString();
            w.organic = o.get("organic").getAsBoolean();
            w.aging = o.get("aging").getAsInt();
            w.score = o.get("score").getAsDouble();
            w.comment = o.get("comment").getAsString();
            JsonArray p = o.getAsJsonArray("profile");
            w.profile = new Profile(p.get(0).getAsInt(), p.get(1).getAsInt(), p.get(2).getAsInt(), p.get(3).getAsInt());
            for (JsonElement d : o.getAsJsonArray("dishes")) w.dishes.add(new Dish(newId(), d.getAsString()));
            for (JsonElement s : o.getAsJsonArray("stores")) {
                JsonObject so = s.getAsJsonObject();
                w.offers.add(new Offer(so.get("id").getAsInt(), so.get("price").getAsString()));
            }
            if (o.has("created_by")) w.createdBy = o.get("created_by").getAsInt();
            w.picture = putMedia("wine-" + w.id + ".png", drawLabel(Color.decode(o.get("color").getAsString()), w.id), "image/png");
            wines.put(w.id, w);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.login = o.get("login").getAsString();
            u.password = o.get("password").getAsString();
            u.username = o.get("username").getAsString();
            u.firstName = o.get("first_name").getAsString();
            u.lastName = o.get("last_name").getAsString();
            u.birthday = o.get("birthday").getAsString();
            u.tokens.add(o.get("token").getAsString());
            u.points = o.get("points").getAsInt();
            u.rank = o.get("rank").getAsInt();
            u.banned = o.has("banned") && o.get("banned").getAsBoolean();
            for (JsonElement pe : o.getAsJsonArray("profiles")) {
                JsonArray p = pe.getAsJsonArray();
                u.profiles.add(new Profile(p.get(0).getAsInt(), p.get(1).getAsInt(), p.get(2).getAsInt(), p.get(3).getAsInt()));
            }
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("friendships")) {
            JsonObject o = e.getAsJsonObject();
            Friendship f = new Friendship();
            f.a = o.getAsJsonArray("users").get(0).getAsInt();
            f.b = o.getAsJsonArray("users").get(1).getAsInt();
            f.since = o.get("since").getAsString();
            friendships.add(f);
        }
        for (JsonElement e : seed.getAsJsonArray("invitations")) {
            JsonObject o = e.getAsJsonObject();
            invite(o.get("from").getAsInt(), o.get("to").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("cellar")) {
            JsonObject o = e.getAsJsonObject();
            setCellar(o.get("user").getAsInt(), o.get("wine").getAsInt(), o.get("quantity").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("wishes")) {
            JsonObject o = e.getAsJsonObject();
            addWish(o.get("user").getAsInt(), o.get("wine").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("tastings")) {
            JsonObject o = e.getAsJsonObject();
            Tasting t = createTasting(o.get("user").getAsInt(), o.get("wine").getAsInt());
            t.tastedOn = o.get("tasted_on").getAsString();
            t.rating = o.get("rating").getAsInt();
            t.comment = o.get("comment").getAsString();
            for (JsonElement f : o.getAsJsonArray("feelings")) t.feelings.add(f.getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("shares")) {
            JsonObject o = e.getAsJsonObject();
            Share s = share(o.get("from").getAsInt(), o.get("to").getAsInt(), o.get("wine").getAsInt());
            s.sharedAt = o.get("shared_at").getAsString();
        }
    }

    // ------------------------------------------------------------------ users and sessions

    /** Creates an account; null when the login (e-mail) is taken. */
    public synchronized User createUser(String login, String password, String username, String firstName,
                                        String lastName, String birthday, String picture) {
        if (userByLogin(login) != null) return null;
        User u = new User();
        u.id = newId();
        u.login = login;
        u.password = password == null ? "" : password;
        u.username = username == null ? "" : username;
        u.firstName = firstName == null ? "" : firstName;
        u.lastName = lastName == null ? "" : lastName;
        u.birthday = birthday == null ? "" : birthday;
        u.picture = picture == null ? "" : picture;
        users.put(u.id, u);
        return u;
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByLogin(String login) {
        if (login == null) return null;
        for (User u : users.values()) if (u.login.equalsIgnoreCase(login.trim())) return u;
        return null;
    }

    /** The user a session token belongs to, banned or not; null for an unknown token. */
    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (u.tokens.contains(token)) return u;
        return null;
    }

    /** Opens a session: a new token for the user. */
    public synchronized String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.tokens.add(token);
        return token;
    }

    /** The account of a Facebook access token, created at its first login. */
    public synchronized User facebookUser(String accessToken) {
        for (User u : users.values()) if (accessToken.equals(u.facebookToken)) return u;
        User u = createUser("fb-" + Math.abs(accessToken.hashCode()) + "@facebook.example", "",
                "Facebook " + (users.size() + 1), "", "", "", "");
        u.type = "facebook";
        u.facebookToken = accessToken;
        return u;
    }

    /** Deletes an account and everything that is only its own. */
    public synchronized void deleteUser(int userId) {
        users.remove(userId);
        cellars.remove(userId);
        wishes.remove(userId);
        tastings.removeIf(t -> t.userId == userId);
        invitations.removeIf(i -> i.fromId == userId || i.toId == userId);
        friendships.removeIf(f -> f.a == userId || f.b == userId);
        shares.removeIf(s -> s.fromId == userId || s.toId == userId);
    }

    public synchronized void addProfile(int userId, int strength, int liveliness, int tannin, int evolution) {
        users.get(userId).profiles.add(new Profile(strength, liveliness, tannin, evolution));
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Users whose name, names or e-mail contain every word of the query, the searcher left out. */
    public synchronized List<User> searchUsers(int searcherId, String query) {
        String[] words = query == null ? new String[0] : query.toLowerCase().trim().split("\\s+");
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u.id == searcherId || u.banned) continue;
            String text = (u.username + " " + u.firstName + " " + u.lastName + " " + u.login).toLowerCase();
            boolean all = true;
            for (String w : words) if (!w.isEmpty() && !text.contains(w)) all = false;
            if (all) found.add(u);
        }
        return found;
    }

    // ------------------------------------------------------------------ catalogue

    public synchronized Wine wine(int id) {
        return wines.get(id);
    }

    public synchronized List<Wine> wines() {
        return new ArrayList<>(wines.values());
    }

    /** Adds a wine to the catalogue on behalf of a user (who may then edit it). */
    public synchronized Wine createWine(Integer userId, String domain, String designation, String country,
                                        String region, String batch, int vintage) {
        Wine w = new Wine();
        w.id = newId();
        w.domain = domain == null ? "" : domain;
        w.designation = designation == null ? "" : designation;
        w.country = country == null ? "" : country;
        w.region = region == null ? "" : region;
        w.batch = batch == null ? "" : batch;
        w.vintage = vintage;
        w.createdBy = userId;
        wines.put(w.id, w);
        return w;
    }

    public synchronized List<Feeling> feelings() {
        return new ArrayList<>(feelings.values());
    }

    public synchronized Feeling feeling(int id) {
        return feelings.get(id);
    }

    public synchronized List<Shop> shops() {
        return new ArrayList<>(shops.values());
    }

    public synchronized Shop shop(int id) {
        return shops.get(id);
    }

    public synchronized Shop shopByName(String name) {
        for (Shop s : shops.values()) if (s.name.equals(name)) return s;
        return null;
    }

    /** Wines whose domain, designation, cuvée, region or country contain every word of the query. */
    public synchronized List<Wine> searchByName(String query, boolean organicOnly) {
        String[] words = query == null ? new String[0] : query.toLowerCase().trim().split("\\s+");
        List<Wine> found = new ArrayList<>();
        for (Wine w : wines.values()) {
            if (organicOnly && !w.organic) continue;
            String text = (w.domain + " " + w.designation + " " + w.batch + " " + w.region + " " + w.country + " "
                    + (w.vintage > 0 ? w.vintage : "")).toLowerCase();
            boolean all = true;
            for (String word : words) if (!word.isEmpty() && !text.contains(word)) all = false;
            if (all) found.add(w);
        }
        return found;
    }

    /**
     * Wines whose style is within {@link #STYLE_TOLERANCE} of every given value (null = any), closest
     * first; excluded ids left out.
     */
    public synchronized List<Wine> searchByStyle(Integer strength, Integer liveliness, Integer tannin, Integer evolution,
                                                 boolean organicOnly, List<Integer> excluded) {
        Integer[] wanted = {strength, liveliness, tannin, evolution};
        List<Wine> found = new ArrayList<>();
        for (Wine w : wines.values()) {
            if (w.profile == null || (organicOnly && !w.organic) || excluded.contains(w.id)) continue;
            int[] v = w.profile.values();
            boolean close = true;
            for (int i = 0; i < 4; i++) if (wanted[i] != null && Math.abs(v[i] - wanted[i]) > STYLE_TOLERANCE) close = false;
            if (close) found.add(w);
        }
        found.sort(Comparator.comparingDouble(w -> distance(w.profile.values(), wanted)));
        return found;
    }

    /** Whether another wine has a style close to this one's. */
    public synchronized boolean hasSimilar(Wine wine) {
        if (wine.profile == null) return false;
        int[] v = wine.profile.values();
        List<Integer> self = new ArrayList<>();
        self.add(wine.id);
        return !searchByStyle(v[0], v[1], v[2], v[3], false, self).isEmpty();
    }

    /** Wines sold by at least one of the stores. */
    public synchronized List<Wine> searchByStores(List<Integer> storeIds, boolean organicOnly) {
        List<Wine> found = new ArrayList<>();
        for (Wine w : wines.values()) {
            if (organicOnly && !w.organic) continue;
            for (Offer o : w.offers) if (storeIds.contains(o.storeId)) { found.add(w); break; }
        }
        return found;
    }

    /** The wine whose picture is the closest to the given picture (a label photo); null without pictures. */
    public synchronized Wine closestByPicture(byte[] photo) {
        float[] probe = signature(photo);
        Wine best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Wine w : wines.values()) {
            Media m = mediaOfAddress(w.picture);
            if (m == null) continue;
            float[] sig = signature(m.bytes);
            double d = 0;
            for (int i = 0; i < sig.length; i++) d += (sig[i] - probe[i]) * (sig[i] - probe[i]);
            if (d < bestDistance) {
                bestDistance = d;
                best = w;
            }
        }
        return best;
    }

    /**
     * How well a wine fits a user's taste: 100 at the user's closest profile, 0 at the far end. 0 for a
     * user without profiles or a wine never measured.
     */
    public synchronized int matchPercentage(User user, Wine wine) {
        if (user == null || user.profiles.isEmpty() || wine.profile == null) return 0;
        double best = Double.MAX_VALUE;
        for (Profile p : user.profiles) {
            int[] pv = p.values();
            best = Math.min(best, distance(wine.profile.values(), new Integer[]{pv[0], pv[1], pv[2], pv[3]}));
        }
        return (int) Math.max(0, Math.round(100 - best / 2));
    }

    private static double distance(int[] v, Integer[] wanted) {
        double d = 0;
        for (int i = 0; i < 4; i++) if (wanted[i] != null) d += (v[i] - wanted[i]) * (double) (v[i] - wanted[i]);
        return Math.sqrt(d);
    }

    // ------------------------------------------------------------------ cellar and wishes

    /** The user's cellar: wine id to bottles, most recently added first. */
    public synchronized List<Map.Entry<Integer, Integer>> cellar(int userId) {
        List<Map.Entry<Integer, Integer>> list = new ArrayList<>(cellars.getOrDefault(userId, new LinkedHashMap<>()).entrySet());
        java.util.Collections.reverse(list);
        return list;
    }

    /** Bottles of a wine in the user's cellar, null when it is not there. */
    public synchronized Integer bottles(int userId, int wineId) {
        return cellars.getOrDefault(userId, new LinkedHashMap<>()).get(wineId);
    }

    public synchronized void setCellar(int userId, int wineId, int quantity) {
        cellars.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(wineId, quantity);
    }

    public synchronized boolean removeFromCellar(int userId, int wineId) {
        LinkedHashMap<Integer, Integer> c = cellars.get(userId);
        return c != null && c.remove(wineId) != null;
    }

    /** The user's wishes, most recent first. */
    public synchronized List<Integer> wishes(int userId) {
        List<Integer> list = new ArrayList<>(wishes.getOrDefault(userId, new LinkedHashSet<>()));
        java.util.Collections.reverse(list);
        return list;
    }

    public synchronized boolean inWishes(int userId, int wineId) {
        return wishes.getOrDefault(userId, new LinkedHashSet<>()).contains(wineId);
    }

    public synchronized void addWish(int userId, int wineId) {
        wishes.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(wineId);
    }

    public synchronized boolean removeWish(int userId, int wineId) {
        LinkedHashSet<Integer> w = wishes.get(userId);
        return w != null && w.remove(wineId);
    }

    // ------------------------------------------------------------------ tastings

    /** The user's tasting of a wine, made today if there is none yet. */
    public synchronized Tasting createTasting(int userId, int wineId) {
        Tasting t = tasting(userId, wineId);
        if (t != null) return t;
        t = new Tasting();
        t.userId = userId;
        t.wineId = wineId;
        t.tastedOn = LocalDate.now().format(DAY);
        tastings.add(t);
        return t;
    }

    public synchronized Tasting tasting(int userId, int wineId) {
        for (Tasting t : tastings) if (t.userId == userId && t.wineId == wineId) return t;
        return null;
    }

    /** Rates, comments and picks the feelings of the user's tasting of a wine (made if missing). */
    public synchronized Tasting rate(int userId, int wineId, int rating, String comment, List<Integer> feelingIds) {
        Tasting t = createTasting(userId, wineId);
        t.rating = rating;
        t.comment = comment == null ? "" : comment;
        t.feelings.clear();
        for (Integer id : feelingIds) if (feelings.containsKey(id)) t.feelings.add(id);
        return t;
    }

    public synchronized boolean deleteTasting(int userId, int wineId) {
        return tastings.removeIf(t -> t.userId == userId && t.wineId == wineId);
    }

    /** The user's tastings, most recently tasted first. */
    public synchronized List<Tasting> tastings(int userId) {
        List<Tasting> list = new ArrayList<>();
        for (Tasting t : tastings) if (t.userId == userId) list.add(t);
        list.sort(Comparator.comparing((Tasting t) -> t.tastedOn).reversed());
        return list;
    }

    /** Everybody's tastings of a wine. */
    public synchronized List<Tasting> tastingsOf(int wineId) {
        List<Tasting> list = new ArrayList<>();
        for (Tasting t : tastings) if (t.wineId == wineId) list.add(t);
        return list;
    }

    // ------------------------------------------------------------------ friends

    public synchronized Invitation invite(int fromId, int toId) {
        for (Invitation i : invitations) if (i.fromId == fromId && i.toId == toId) return i;
        Invitation i = new Invitation();
        i.id = newId();
        i.fromId = fromId;
        i.toId = toId;
        invitations.add(i);
        return i;
    }

    public synchronized Invitation invitation(int id) {
        for (Invitation i : invitations) if (i.id == id) return i;
        return null;
    }

    /** Invitations the user received (incoming = true) or sent. */
    public synchronized List<Invitation> invitations(int userId, boolean incoming) {
        List<Invitation> list = new ArrayList<>();
        for (Invitation i : invitations) if ((incoming ? i.toId : i.fromId) == userId) list.add(i);
        return list;
    }

    /** The invited user accepts: the two become friends. False when it is not the user's invitation. */
    public synchronized boolean acceptInvitation(int userId, int invitationId) {
        Invitation i = invitation(invitationId);
        if (i == null || i.toId != userId) return false;
        invitations.remove(i);
        if (!areFriends(i.fromId, i.toId)) {
            Friendship f = new Friendship();
            f.a = i.fromId;
            f.b = i.toId;
            f.since = LocalDateTime.now().format(MOMENT);
            friendships.add(f);
        }
        return true;
    }

    /** Either side drops an invitation. */
    public synchronized boolean declineInvitation(int userId, int invitationId) {
        Invitation i = invitation(invitationId);
        if (i == null || (i.toId != userId && i.fromId != userId)) return false;
        return invitations.remove(i);
    }

    public synchronized Friendship friendship(int a, int b) {
        for (Friendship f : friendships) if ((f.a == a && f.b == b) || (f.a == b && f.b == a)) return f;
        return null;
    }

    public synchronized boolean areFriends(int a, int b) {
        return friendship(a, b) != null;
    }

    public synchronized boolean unfriend(int a, int b) {
        return friendships.removeIf(f -> (f.a == a && f.b == b) || (f.a == b && f.b == a));
    }

    /** The user's friends, in the order they became friends. */
    public synchronized List<User> friends(int userId) {
        List<User> list = new ArrayList<>();
        for (Friendship f : friendships) {
            if (f.a == userId && users.containsKey(f.b)) list.add(users.get(f.b));
            if (f.b == userId && users.containsKey(f.a)) list.add(users.get(f.a));
        }
        return list;
    }

    /** How another user stands to the viewer (STATUS_*). */
    public synchronized int status(int viewerId, int otherId) {
        if (areFriends(viewerId, otherId)) return STATUS_FRIENDS;
        for (Invitation i : invitations) {
            if (i.fromId == viewerId && i.toId == otherId) return STATUS_REQUEST_SENT;
            if (i.fromId == otherId && i.toId == viewerId) return STATUS_INVITATION_RECEIVED;
        }
        return STATUS_NONE;
    }

    /** The invitation between the two users, either way, or null. */
    public synchronized Invitation invitationBetween(int a, int b) {
        for (Invitation i : invitations)
            if ((i.fromId == a && i.toId == b) || (i.fromId == b && i.toId == a)) return i;
        return null;
    }

    // ------------------------------------------------------------------ shares

    public synchronized Share share(int fromId, int toId, int wineId) {
        Share s = new Share();
        s.id = newId();
        s.fromId = fromId;
        s.toId = toId;
        s.wineId = wineId;
        s.sharedAt = LocalDateTime.now().format(MOMENT);
        shares.add(s);
        return s;
    }

    public synchronized Share shareById(int id) {
        for (Share s : shares) if (s.id == id) return s;
        return null;
    }

    /** Pending shares the user received, newest first. */
    public synchronized List<Share> pendingShares(int userId) {
        List<Share> list = new ArrayList<>();
        for (Share s : shares) if (s.toId == userId && s.pending && wines.containsKey(s.wineId)) list.add(0, s);
        return list;
    }

    /** The recipient accepts a share: the wine joins the recipient's tastings. Null if not theirs. */
    public synchronized Tasting acceptShare(int userId, int shareId) {
        Share s = shareById(shareId);
        if (s == null || s.toId != userId || !s.pending) return null;
        s.pending = false;
        return createTasting(userId, s.wineId);
    }

    /** The recipient ignores a share. */
    public synchronized boolean ignoreShare(int userId, int shareId) {
        Share s = shareById(shareId);
        if (s == null || s.toId != userId || !s.pending) return false;
        s.pending = false;
        return true;
    }

    // ------------------------------------------------------------------ media, mails, quotes

    /** Keeps the bytes and gives the address they are served at ("/media/<name>"). */
    public synchronized String putMedia(String fileName, byte[] bytes, String contentType) {
        String safe = fileName == null ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = media.containsKey(safe) ? newId() + "-" + safe : safe;
        media.put(name, new Media(bytes, contentType == null || contentType.equals("null") ? guessType(name) : contentType));
        return "/media/" + name;
    }

    public synchronized Media media(String name) {
        return media.get(name);
    }

    /** The stored media of an address this store gave out (absolute or not), else null. */
    public synchronized Media mediaOfAddress(String address) {
        if (address == null) return null;
        int at = address.indexOf("/media/");
        return at < 0 ? null : media.get(address.substring(at + "/media/".length()));
    }

    public synchronized void sendMail(String to, String subject, String body) {
        outbox.add(new Mail(to, subject, body));
    }

    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    public synchronized void addQuoteRequest(QuoteRequest q) {
        quoteRequests.add(q);
    }

    public synchronized List<QuoteRequest> quoteRequests() {
        return new ArrayList<>(quoteRequests);
    }

    // ------------------------------------------------------------------ pictures

    static String guessType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    /**
     * A picture's signature: its mean colour on a 4x4 grid (48 values in 0..1) when it decodes as an
     * image, else the spread of its byte values (48 buckets), so any two uploads can be compared.
     */
    static float[] signature(byte[] bytes) {
        float[] sig = new float[48];
        BufferedImage image = null;
        try {
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException ignored) {
        }
        if (image != null && image.getWidth() > 0 && image.getHeight() > 0) {
            int w = image.getWidth(), h = image.getHeight();
            for (int gy = 0; gy < 4; gy++) {
                for (int gx = 0; gx < 4; gx++) {
                    long r = 0, g = 0, b = 0, n = 0;
                    for (int y = gy * h / 4; y < Math.max((gy + 1) * h / 4, gy * h / 4 + 1); y += Math.max(1, h / 64)) {
                        for (int x = gx * w / 4; x < Math.max((gx + 1) * w / 4, gx * w / 4 + 1); x += Math.max(1, w / 64)) {
                            int rgb = image.getRGB(Math.min(x, w - 1), Math.min(y, h - 1));
                            r += (rgb >> 16) & 0xff;
                            g += (rgb >> 8) & 0xff;
                            b += rgb & 0xff;
                            n++;
                        }
                    }
                    int cell = (gy * 4 + gx) * 3;
                    sig[cell] = r / (255f * n);
                    sig[cell + 1] = g / (255f * n);
                    sig[cell + 2] = b / (255f * n);
                }
            }
        } else if (bytes.length > 0) {
            for (byte v : bytes) sig[(v & 0xff) * 48 / 256]++;
            for (int i = 0; i < sig.length; i++) sig[i] /= bytes.length;
        }
        return sig;
    }

    /** A bottle label: the wine's colour with a pale band whose place depends on the id. */
    static byte[] drawLabel(Color color, int id) {
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 120, 160);
        g.setColor(new Color(245, 240, 225));
        g.fillRect(10, 30 + (id % 5) * 20, 100, 40);
        g.dispose();
        return png(image);
    }

    /** A round picture: a disc of one colour on another. */
    static byte[] drawDisc(Color disc, Color background) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0, 0, 64, 64);
        g.setColor(disc);
        g.fillOval(8, 8, 48, 48);
        g.dispose();
        return png(image);
    }

    /** The radar chart of four style values (0..100): strength up, then clockwise. */
    public static byte[] drawChart(int[] values, int size) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int c = size / 2;
        double radius = size * 0.45;
        g.setColor(new Color(220, 220, 220));
        g.drawPolygon(new int[]{c, c + (int) radius, c, c - (int) radius}, new int[]{c - (int) radius, c, c + (int) radius, c}, 4);
        Polygon shape = new Polygon();
        for (int i = 0; i < 4; i++) {
            double r = radius * Math.max(0, Math.min(100, values[i])) / 100.0;
            double angle = -Math.PI / 2 + i * Math.PI / 2;
            shape.addPoint(c + (int) Math.round(r * Math.cos(angle)), c + (int) Math.round(r * Math.sin(angle)));
        }
        g.setColor(new Color(139, 30, 63, 170));
        g.fillPolygon(shape);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
