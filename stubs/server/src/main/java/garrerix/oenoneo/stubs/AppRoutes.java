package garrerix.oenoneo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST backend: every path and verb the app's ApiManagerImpl calls, answered from
 * the {@link Store} in the shapes the app's entities read (snake_case keys, lists paged with
 * {"has_more", "wines"|"users"}, errors {"code","message","key"}).
 *
 * <p>Sessions: the user token of the signed JWT names the user. A call without any token gets an
 * empty answer on the listings that read an empty answer as "signed out" (profile, cellar, wishes,
 * tastings, wine edit) and error 13002 elsewhere; an unknown token or a banned account gets error
 * 13002 (unauthorised account) everywhere. Login errors: 10001 unknown e-mail, 10002 wrong password.
 *
 * <p>Media (uploads, wine labels, feelings, store logos) are served back at GET /media/&lt;name&gt;, taste
 * charts are drawn at GET /charts/&lt;strength&gt;-&lt;liveliness&gt;-&lt;tannin&gt;-&lt;evolution&gt;.png, store pages at
 * GET /shops/&lt;name&gt;. Addresses in answers are absolute, made from the Host the client called.
 */
public final class AppRoutes {

    public static final int UNAUTHORIZED = 13002;
    public static final int UNKNOWN_MAIL = 10001;
    public static final int WRONG_PASSWORD = 10002;
    public static final int MAIL_TAKEN = 10003;
    public static final int NOT_FOUND = 10004;
    public static final int BAD_REQUEST = 10005;
    public static final int NOT_FRIENDS = 10006;

    /** Wines per page of every wine list; users per page of the user search. */
    public static final int WINES_PER_PAGE = 5;
    public static final int USERS_PER_PAGE = 10;

    private static final String SUCCESS = "{\"success\":true}";
    private static final Pattern NUMBER = Pattern.compile("-?\\d+");
    private static final Pattern CHART = Pattern.compile("(\\d+)-(\\d+)-(\\d+)-(\\d+)(-small)?\\.png");

    private final Store store;

    private AppRoutes(Store store) {
        this.store = store;
    }

    /** Adds the backend's routes to the HTTP stand-in. */
    public static void register(HttpStandIn http, Store store) {
        AppRoutes r = new AppRoutes(store);
        http.route("POST", "/auth/login", r::login);
        http.route("POST", "/auth/forgotten", r::forgotten);
        http.route("POST", "/auth/check", r::checkMail);
        http.route("GET", "/auth/profile", c -> r.signedIn(c, true, u -> Answer.ok(r.me(c, u).toString())));
        http.route("PUT", "/auth/profile", c -> r.signedIn(c, false, u -> r.updateProfile(c, u)));
        http.route("DELETE", "/auth/profile", c -> r.signedIn(c, false, u -> { store.deleteUser(u.id); return Answer.ok(SUCCESS); }));
        http.route("PUT", "/auth/password", c -> r.signedIn(c, false, u -> r.setPassword(c, u)));
        http.route("POST", "/media/upload", r::upload);
        http.route("GET", "/media/*", r::media);
        http.route("GET", "/charts/*", r::chart);
        http.route("GET", "/shops/*", r::shopPage);
        http.route("GET", "/notifications", c -> r.signedIn(c, false, r::notifications));
        http.route("GET", "/feelings", c -> r.signedIn(c, false, u -> r.feelings(c)));
        http.route("GET", "/stores", r::stores);

        http.route("GET", "/wines", c -> r.signedIn(c, false, u -> r.wine(c, u)));
        http.route("POST", "/wines", c -> r.signedIn(c, false, u -> r.searchWines(c, u)));
        http.route("PUT", "/wines", c -> r.signedIn(c, true, u -> r.editWine(c, u)));
        http.route("POST", "/askQuote", c -> r.signedIn(c, false, u -> r.askQuote(c, u)));

        http.route("GET", "/wineCellar", c -> r.signedIn(c, true, u -> r.cellar(c, u)));
        http.route("POST", "/wineCellar", c -> r.signedIn(c, false, u -> r.addToCellar(c, u)));
        http.route("PATCH", "/wineCellar", c -> r.signedIn(c, false, u -> r.setBottles(c, u)));
        http.route("DELETE", "/wineCellar", c -> r.signedIn(c, false, u -> r.removeFromCellar(c, u)));

        http.route("GET", "/wishes", c -> r.signedIn(c, true, u -> r.wishes(c, u)));
        http.route("POST", "/wishes", c -> r.signedIn(c, false, u -> r.addWish(c, u)));
        http.route("DELETE", "/wishes", c -> r.signedIn(c, false, u -> r.removeWish(c, u)));

        http.route("GET", "/tastings", c -> r.signedIn(c, true, u -> r.tastings(c, u)));
        http.route("PATCH", "/tastings", c -> r.signedIn(c, false, u -> r.rate(c, u)));
        http.route("DELETE", "/tastings", c -> r.signedIn(c, false, u -> r.deleteTasting(c, u)));

        http.route("GET", "/friends", c -> r.signedIn(c, false, u -> r.friends(c, u)));
        http.route("POST", "/friends", c -> r.signedIn(c, false, u -> r.invite(c, u)));
        http.route("DELETE", "/friends", c -> r.signedIn(c, false, u -> r.unfriend(c, u)));
        http.route("GET", "/friends/validated", c -> r.signedIn(c, false, u -> r.validatedFriends(c, u)));
        http.route("POST", "/friends/invitations", c -> r.signedIn(c, false, u -> r.acceptInvitation(c, u)));
        http.route("DELETE", "/friends/invitations", c -> r.signedIn(c, false, u -> r.declineInvitation(c, u)));
        http.route("GET", "/friends/*", c -> r.signedIn(c, false, u -> r.userCard(c, u)));
        http.route("GET", "/users/search", c -> r.signedIn(c, false, u -> r.searchUsers(c, u)));
        http.route("GET", "/users", r::users);

        http.route("POST", "/wines/share", c -> r.signedIn(c, false, u -> r.share(c, u)));
        http.route("PATCH", "/wines/share", c -> r.signedIn(c, false, u -> r.acceptShare(c, u)));
        http.route("DELETE", "/wines/share", c -> r.signedIn(c, false, u -> r.ignoreShare(c, u)));
    }

    // ------------------------------------------------------------------ sessions

    private interface UserRoute {
        Answer handle(Store.User user) throws Exception;
    }

    /**
     * Runs the route for the signed-in user of the call. Without a token: an empty answer where the app
     * reads one as signed out (emptyWhenSignedOut), else 13002; unknown token or banned account: 13002.
     */
    private Answer signedIn(Call call, boolean emptyWhenSignedOut, UserRoute route) throws Exception {
        if (call.userToken == null || call.userToken.isEmpty()) {
            return emptyWhenSignedOut ? new Answer(200, "") : unauthorized();
        }
        Store.User user = store.userByToken(call.userToken);
        if (user == null || user.banned) return unauthorized();
        return route.handle(user);
    }

    private static Answer unauthorized() {
        return Answer.error(403, UNAUTHORIZED, "Unauthorised account", "error_unautorized");
    }

    private static Answer badRequest(String what) {
        return Answer.error(400, BAD_REQUEST, "Missing or wrong " + what, "bad_request");
    }

    private static Answer notFound(String what) {
        return Answer.error(404, NOT_FOUND, what + " not found", "not_found");
    }

    // ------------------------------------------------------------------ account

    private Answer login(Call c) {
        Store.User user;
        String type = c.param("type");
        if ("1".equals(type)) {
            String accessToken = c.param("access_token");
            if (accessToken == null || accessToken.isEmpty()) return badRequest("access_token");
            user = store.facebookUser(accessToken);
        } else if ("3".equals(type)) {
            user = store.userByLogin(c.param("login"));
            if (user == null) return Answer.error(404, UNKNOWN_MAIL, "Unknown e-mail", "error_login_unknown");
            if (!user.password.equals(c.param("password")))
                return Answer.error(401, WRONG_PASSWORD, "Wrong password", "error_login_password");
        } else {
            return badRequest("type");
        }
        if (user.banned) return unauthorized();
        JsonObject me = userJson(base(c), user, null);
        me.addProperty("token", store.newToken(user));
        return Answer.ok(me.toString());
    }

    private Answer forgotten(Call c) {
        Store.User user = store.userByLogin(c.param("login"));
        if (user == null) return Answer.error(404, UNKNOWN_MAIL, "Unknown e-mail", "error_login_unknown");
        store.sendMail(user.login, "Mot de passe oublié",
                "Bonjour " + user.username + ", choisissez un nouveau mot de passe : " + base(c) + "/reset?login=" + user.login);
        return Answer.ok(SUCCESS);
    }

    private Answer checkMail(Call c) {
        String login = c.param("login");
        if (login == null || login.isEmpty()) return badRequest("login");
        JsonObject o = new JsonObject();
        if (store.userByLogin(login) != null) o.addProperty("error", "exists");
        else o.addProperty("available", true);
        return Answer.ok(o.toString());
    }

    /** The signed-in user with the token of the call. */
    private JsonObject me(Call c, Store.User user) {
        JsonObject me = userJson(base(c), user, null);
        me.addProperty("token", c.userToken);
        return me;
    }

    private Answer updateProfile(Call c, Store.User user) {
        String login = c.param("login");
        if (login != null && !login.isEmpty() && !login.equalsIgnoreCase(user.login)) {
            if (store.userByLogin(login) != null) return Answer.error(409, MAIL_TAKEN, "E-mail already used", "error_mail_taken");
            user.login = login;
        }
        if (c.param("username") != null) user.username = c.param("username");
        if (c.param("birthday") != null) user.birthday = c.param("birthday");
        if (c.param("first_name") != null) user.firstName = c.param("first_name");
        if (c.param("last_name") != null) user.lastName = c.param("last_name");
        if (c.files.containsKey("picture")) user.picture = putUpload(c, "picture");
        return Answer.ok(me(c, user).toString());
    }

    private Answer setPassword(Call c, Store.User user) {
        if (!user.password.equals(c.param("old_password")))
            return Answer.error(401, WRONG_PASSWORD, "Wrong password", "error_password");
        String next = c.param("new_password");
        if (next == null || next.length() < 6) return Answer.ok("{\"error\":\"password_too_short\"}");
        user.password = next;
        return Answer.ok(SUCCESS);
    }

    // ------------------------------------------------------------------ media

    private String putUpload(Call c, String field) {
        return store.putMedia(c.fileNames.get(field), c.files.get(field), null);
    }

    private Answer upload(Call c) {
        if (!c.files.containsKey("image")) return badRequest("image");
        JsonObject o = new JsonObject();
        o.addProperty("image", abs(base(c), putUpload(c, "image")));
        return Answer.ok(o.toString());
    }

    private Answer media(Call c) {
        Store.Media m = store.media(c.path.substring("/media/".length()));
        return m == null ? notFound("Media") : Answer.content(m.bytes, m.contentType);
    }

    private Answer chart(Call c) {
        Matcher m = CHART.matcher(c.path.substring("/charts/".length()));
        if (!m.matches()) return notFound("Chart");
        int[] values = {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
        return Answer.content(Store.drawChart(values, m.group(5) != null ? 96 : 320), "image/png");
    }

    private Answer shopPage(Call c) {
        Store.Shop shop = store.shopByName(c.path.substring("/shops/".length()));
        if (shop == null) return notFound("Store");
        String html = "<html><body><h1>" + shop.title + "</h1><p>" + shop.subTitle + "</p></body></html>";
        return Answer.content(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // ------------------------------------------------------------------ notifications, feelings, stores

    private Answer notifications(Store.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("friend_invitations", !store.invitations(user.id, true).isEmpty());
        o.addProperty("wine_sharings", !store.pendingShares(user.id).isEmpty());
        return Answer.ok(o.toString());
    }

    private Answer feelings(Call c) {
        JsonArray a = new JsonArray();
        for (Store.Feeling f : store.feelings()) a.add(feelingJson(base(c), f, 0));
        return Answer.ok(a.toString());
    }

    private Answer stores(Call c) {
        JsonArray a = new JsonArray();
        for (Store.Shop s : store.shops()) a.add(storeJson(base(c), s, ""));
        return Answer.ok(a.toString());
    }

    // ------------------------------------------------------------------ wines

    private Answer wine(Call c, Store.User user) {
        Integer id = intParam(c, "id");
        Store.Wine wine = id == null ? null : store.wine(id);
        if (wine == null) return notFound("Wine");
        // hide_user_profile=true: the wine without its match to the user's taste profiles.
        boolean hideProfile = "true".equals(c.param("hide_user_profile"));
        JsonObject o = wineJson(base(c), wine, user, store.tasting(user.id, wine.id));
        if (hideProfile) o.addProperty("match_percentage", 0);
        return Answer.ok(o.toString());
    }

    private Answer searchWines(Call c, Store.User user) {
        Integer type = intParam(c, "type");
        boolean organic = "true".equals(c.param("organic"));
        int page = page(c);
        if (type == null) return badRequest("type");
        switch (type) {
            case 1:
                return Answer.ok(winePage(base(c), user, store.searchByName(c.param("query"), organic), page).toString());
            case 2: {
                Integer[] wanted = {intParam(c, "strength"), intParam(c, "liveliness"), intParam(c, "tannin"), intParam(c, "evolution")};
                List<Store.Wine> found = store.searchByStyle(wanted[0], wanted[1], wanted[2], wanted[3], organic, ids(c.param("exclude")));
                if ("true".equals(c.param("count_only"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("count", found.size());
                    return Answer.ok(o.toString());
                }
                JsonObject answer = winePage(base(c), user, found, page);
                // In a style search the match is the closeness to the style asked for.
                for (int i = 0; i < answer.getAsJsonArray("wines").size(); i++) {
                    JsonObject w = answer.getAsJsonArray("wines").get(i).getAsJsonObject();
                    int[] v = store.wine(w.get("id").getAsInt()).profile.values();
                    double d = 0;
                    for (int k = 0; k < 4; k++) if (wanted[k] != null) d += (v[k] - wanted[k]) * (double) (v[k] - wanted[k]);
                    w.addProperty("match_percentage", (int) Math.max(0, Math.round(100 - Math.sqrt(d) / 2)));
                }
                return Answer.ok(answer.toString());
            }
            case 3: {
                byte[] photo = c.files.get("tag");
                if (photo == null) return badRequest("tag");
                Store.Wine found = store.closestByPicture(photo);
                List<Store.Wine> list = found == null ? Collections.emptyList() : Collections.singletonList(found);
                return Answer.ok(winePage(base(c), user, list, 1).toString());
            }
            case 4:
                return Answer.ok(winePage(base(c), user, store.searchByStores(ids(c.param("stores")), organic), page).toString());
            default:
                return badRequest("type");
        }
    }

    private Answer editWine(Call c, Store.User user) {
        Integer id = intParam(c, "wine_id");
        Store.Wine wine = id == null ? null : store.wine(id);
        if (wine == null) return notFound("Wine");
        if (wine.createdBy == null || wine.createdBy != user.id) return Answer.ok("{\"error\":\"not_editable\"}");
        if (c.param("domain") != null) wine.domain = c.param("domain");
        if (c.param("batch") != null) wine.batch = c.param("batch");
        if (intParam(c, "vintage") != null) wine.vintage = intParam(c, "vintage");
        if (c.param("designation") != null) wine.designation = c.param("designation");
        if (c.param("region") != null) wine.region = c.param("region");
        if (c.param("country") != null) wine.country = c.param("country");
        if (c.param("picture_url") != null) wine.picture = c.param("picture_url");
        return Answer.ok(SUCCESS);
    }

    private Answer askQuote(Call c, Store.User user) {
        Integer wineId = intParam(c, "wine_id");
        Integer quantity = intParam(c, "quantity");
        if (wineId == null || store.wine(wineId) == null) return notFound("Wine");
        if (quantity == null || c.param("email") == null) return badRequest("quantity or email");
        Store.QuoteRequest q = new Store.QuoteRequest();
        q.userId = user.id;
        q.wineId = wineId;
        q.quantity = quantity;
        q.department = c.param("department");
        q.firstName = c.param("first_name");
        q.lastName = c.param("last_name");
        q.email = c.param("email");
        q.phone = c.param("phone");
        store.addQuoteRequest(q);
        Store.Wine w = store.wine(wineId);
        store.sendMail(q.email, "Demande de devis", q.firstName + " " + q.lastName + " (" + q.phone + ", " + q.department
                + ") demande un devis pour " + q.quantity + " bouteilles de " + w.domain + " " + w.designation
                + (w.vintage > 0 ? " " + w.vintage : ""));
        return Answer.ok(SUCCESS);
    }

    // ------------------------------------------------------------------ cellar and wishes

    private Answer cellar(Call c, Store.User user) {
        List<Store.Wine> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : store.cellar(user.id)) if (store.wine(e.getKey()) != null) list.add(store.wine(e.getKey()));
        return Answer.ok(winePage(base(c), user, list, page(c)).toString());
    }

    private Answer addToCellar(Call c, Store.User user) {
        Integer wineId = intParam(c, "wine_id");
        Integer quantity = intParam(c, "quantity");
        if (wineId == null || store.wine(wineId) == null) return notFound("Wine");
        if (quantity == null || quantity < 1) return badRequest("quantity");
        Integer had = store.bottles(user.id, wineId);
        store.setCellar(user.id, wineId, (had == null ? 0 : had) + quantity);
        return Answer.ok(SUCCESS);
    }

    private Answer setBottles(Call c, Store.User user) {
        Integer wineId = intParam(c, "wine_id");
        Integer quantity = intParam(c, "quantity");
        if (wineId == null || store.bottles(user.id, wineId) == null) return notFound("Cellar wine");
        if (quantity == null || quantity < 0) return badRequest("quantity");
        store.setCellar(user.id, wineId, quantity);
        return Answer.ok(SUCCESS);
    }

    private Answer removeFromCellar(Call c, Store.User user) {
        Integer wineId = intParam(c, "wine_id");
        return wineId != null && store.removeFromCellar(user.id, wineId) ? Answer.ok(SUCCESS) : notFound("Cellar wine");
    }

    private Answer wishes(Call c, Store.User user) {
        Integer of = intParam(c, "id");
        int owner = of == null ? user.id : of;
        if (owner != user.id && !store.areFriends(user.id, owner))
            return Answer.error(403, NOT_FRIENDS, "Not a friend", "not_friends");
        List<Store.Wine> list = new ArrayList<>();
        for (Integer id : store.wishes(owner)) if (store.wine(id) != null) list.add(store.wine(id));
        return Answer.ok(winePage(base(c), user, list, page(c)).toString());
    }

    private Answer addWish(Call c, Store.User user) {
        Integer wineId = intParam(c, "wine_id");
        if (wineId == null || store.wine(wineId) == null) return notFound("Wine");
        store.addWish(user.id, wineId);
        return Answer.ok(SUCCESS);
    }

    private Answer removeWish(Call c, Store.User user) {
        Integer wineId = intParam(c, "wine_id");
        return wineId != null && store.removeWish(user.id, wineId) ? Answer.ok(SUCCESS) : notFound("Wish");
    }

    // ------------------------------------------------------------------ tastings

    /**
     * The tasted wines of the user or of a friend (id), most recent first, each with that person's
     * rating, comment and feelings; the user's own list starts with the wines friends shared and the
     * user has not answered yet (with sharer, sharing_id, shared_at).
     */
    private Answer tastings(Call c, Store.User user) {
        Integer of = intParam(c, "id");
        int owner = of == null ? user.id : of;
        if (owner != user.id && !store.areFriends(user.id, owner))
            return Answer.error(403, NOT_FRIENDS, "Not a friend", "not_friends");
        List<JsonObject> items = new ArrayList<>();
        if (owner == user.id) {
            for (Store.Share s : store.pendingShares(user.id)) {
                JsonObject w = wineJson(base(c), store.wine(s.wineId), user, store.tasting(user.id, s.wineId));
                Store.User from = store.user(s.fromId);
                JsonObject sharer = new JsonObject();
                sharer.addProperty("id", s.fromId);
                sharer.addProperty("username", from == null ? "" : from.username);
                sharer.addProperty("picture", from == null ? "" : abs(base(c), from.picture));
                w.add("sharer", sharer);
                w.addProperty("sharing_id", s.id);
                w.addProperty("shared_at", s.sharedAt);
                items.add(w);
            }
        }
        for (Store.Tasting t : store.tastings(owner)) {
            if (store.wine(t.wineId) != null) items.add(wineJson(base(c), store.wine(t.wineId), user, t));
        }
        return Answer.ok(page(items, page(c), WINES_PER_PAGE, "wines").toString());
    }

    /** Rating, comment and feelings of the user's tasting of the wine (id = wine id). */
    private Answer rate(Call c, Store.User user) {
        Integer wineId = intParam(c, "id");
        if (wineId == null || store.wine(wineId) == null) return notFound("Wine");
        Integer rating = intParam(c, "rating");
        store.rate(user.id, wineId, rating == null ? -1 : rating, c.param("comment"), ids(c.param("feelings")));
        return Answer.ok(SUCCESS);
    }

    /** Deletes the user's tasting of the wine (id = wine id, as the app sends it). */
    private Answer deleteTasting(Call c, Store.User user) {
        Integer wineId = intParam(c, "id");
        return wineId != null && store.deleteTasting(user.id, wineId) ? Answer.ok(SUCCESS) : notFound("Tasting");
    }

    // ------------------------------------------------------------------ friends and users

    private Answer friends(Call c, Store.User user) {
        JsonObject o = new JsonObject();
        JsonArray invitations = new JsonArray();
        for (Store.Invitation i : store.invitations(user.id, true)) {
            Store.User from = store.user(i.fromId);
            if (from != null) invitations.add(userJson(base(c), from, user));
        }
        JsonArray pending = new JsonArray();
        for (Store.Invitation i : store.invitations(user.id, false)) {
            Store.User to = store.user(i.toId);
            if (to != null) pending.add(userJson(base(c), to, user));
        }
        JsonArray validated = new JsonArray();
        for (Store.User f : store.friends(user.id)) validated.add(userJson(base(c), f, user));
        o.add("invitations", invitations);
        o.add("pending", pending);
        o.add("validated", validated);
        return Answer.ok(o.toString());
    }

    private Answer validatedFriends(Call c, Store.User user) {
        JsonArray a = new JsonArray();
        for (Store.User f : store.friends(user.id)) a.add(userJson(base(c), f, user));
        return Answer.ok(a.toString());
    }

    private Answer userCard(Call c, Store.User user) {
        Integer id = number(c.path.substring("/friends/".length()));
        Store.User other = id == null ? null : store.user(id);
        return other == null ? notFound("User") : Answer.ok(userJson(base(c), other, user).toString());
    }

    private Answer invite(Call c, Store.User user) {
        Integer id = intParam(c, "user_id");
        Store.User other = id == null ? null : store.user(id);
        if (other == null || other.id == user.id) return notFound("User");
        if (store.areFriends(user.id, other.id)) return Answer.ok("{\"error\":\"already_friends\"}");
        store.invite(user.id, other.id);
        return Answer.ok(SUCCESS);
    }

    /** Ends a friendship, or withdraws the invitation between the two users. */
    private Answer unfriend(Call c, Store.User user) {
        Integer id = intParam(c, "user_id");
        if (id == null) return badRequest("user_id");
        if (store.unfriend(user.id, id)) return Answer.ok(SUCCESS);
        Store.Invitation i = store.invitationBetween(user.id, id);
        return i != null && store.declineInvitation(user.id, i.id) ? Answer.ok(SUCCESS) : notFound("Friend");
    }

    private Answer acceptInvitation(Call c, Store.User user) {
        Integer id = intParam(c, "id");
        return id != null && store.acceptInvitation(user.id, id) ? Answer.ok(SUCCESS) : notFound("Invitation");
    }

    private Answer declineInvitation(Call c, Store.User user) {
        Integer id = intParam(c, "id");
        return id != null && store.declineInvitation(user.id, id) ? Answer.ok(SUCCESS) : notFound("Invitation");
    }

    private Answer searchUsers(Call c, Store.User user) {
        List<JsonObject> items = new ArrayList<>();
        for (Store.User u : store.searchUsers(user.id, c.param("query"))) items.add(userJson(base(c), u, user));
        return Answer.ok(page(items, page(c), USERS_PER_PAGE, "users").toString());
    }

    private Answer users(Call c) {
        Store.User viewer = store.userByToken(c.userToken);
        JsonArray a = new JsonArray();
        for (Store.User u : store.users()) if (!u.banned) a.add(userJson(base(c), u, viewer));
        return Answer.ok(a.toString());
    }

    // ------------------------------------------------------------------ shares

    /** Shares a wine (id) with friends (friends = user ids); those that are not friends are skipped. */
    private Answer share(Call c, Store.User user) {
        Integer wineId = intParam(c, "id");
        if (wineId == null || store.wine(wineId) == null) return notFound("Wine");
        int shared = 0;
        for (Integer friend : ids(c.param("friends"))) {
            if (store.areFriends(user.id, friend)) {
                store.share(user.id, friend, wineId);
                shared++;
            }
        }
        return shared > 0 ? Answer.ok(SUCCESS) : Answer.ok("{\"error\":\"no_friend\"}");
    }

    private Answer acceptShare(Call c, Store.User user) {
        Integer id = intParam(c, "id");
        Store.Share s = id == null ? null : store.shareById(id);
        Store.Tasting t = s == null ? null : store.acceptShare(user.id, id);
        return t == null ? notFound("Share") : Answer.ok(wineJson(base(c), store.wine(t.wineId), user, t).toString());
    }

    private Answer ignoreShare(Call c, Store.User user) {
        Integer id = intParam(c, "id");
        return id != null && store.ignoreShare(user.id, id) ? Answer.ok(SUCCESS) : notFound("Share");
    }

    // ------------------------------------------------------------------ shapes

    /** http://host of the call, for absolute addresses. */
    private static String base(Call c) {
        String host = c.headers.get("host");
        return "http://" + (host == null ? "127.0.0.1" : host);
    }

    /** A store address made absolute; "" stays "" (no picture). */
    static String abs(String base, String address) {
        if (address == null || address.isEmpty()) return "";
        return address.startsWith("/") ? base + address : address;
    }

    private static String chartAddress(String base, int[] v, boolean small) {
        return base + "/charts/" + v[0] + "-" + v[1] + "-" + v[2] + "-" + v[3] + (small ? "-small" : "") + ".png";
    }

    /** A user as the app's UserEntity reads it, for other stand-ins (e.g. the chatbot); base = "http://host:port". */
    public static JsonObject userJson(Store store, String base, Store.User user, Store.User viewer) {
        return new AppRoutes(store).userJson(base, user, viewer);
    }

    /** A wine as the app's WineEntity reads it for the viewer (with the viewer's tasting), for other stand-ins. */
    public static JsonObject wineJson(Store store, String base, Store.Wine wine, Store.User viewer) {
        return new AppRoutes(store).wineJson(base, wine, viewer, store.tasting(viewer.id, wine.id));
    }

    /** A feeling as the app's FeelingEntity reads it, for other stand-ins. */
    public static JsonObject feelingJson(Store store, String base, Store.Feeling feeling) {
        return new AppRoutes(store).feelingJson(base, feeling, 0);
    }

    /** A user as UserEntity reads it, as seen by the viewer (status, invitation, friends_since); no token. */
    private JsonObject userJson(String base, Store.User u, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("login", u.login);
        o.addProperty("username", u.username);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("picture", abs(base, u.picture));
        o.addProperty("birthday", u.birthday);
        o.addProperty("type", u.type);
        o.addProperty("points", u.points);
        o.addProperty("rank", u.rank);
        o.addProperty("tasted_wines_number", store.tastings(u.id).size());
        JsonArray profiles = new JsonArray();
        for (Store.Profile p : u.profiles) {
            JsonObject po = new JsonObject();
            po.addProperty("strength", p.strength);
            po.addProperty("liveliness", p.liveliness);
            po.addProperty("tannin", p.tannin);
            po.addProperty("evolution", p.evolution);
            po.addProperty("chart_url", chartAddress(base, p.values(), false));
            profiles.add(po);
        }
        o.add("profiles", profiles);
        String since = "";
        if (viewer != null && viewer.id != u.id) {
            o.addProperty("status", store.status(viewer.id, u.id));
            Store.Invitation i = store.invitationBetween(viewer.id, u.id);
            if (i != null) o.addProperty("invitation_id", i.id);
            Store.Friendship f = store.friendship(viewer.id, u.id);
            if (f != null) since = f.since;
        }
        o.addProperty("friends_since", since);
        return o;
    }

    private JsonObject feelingJson(String base, Store.Feeling f, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("count", count);
        o.addProperty("picture_url", abs(base, f.picture));
        o.addProperty("alternate_picture_url", abs(base, f.alternatePicture));
        o.addProperty("name", f.name);
        return o;
    }

    private JsonObject storeJson(String base, Store.Shop s, String price) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("type", s.type);
        o.addProperty("logo_url", abs(base, s.logo));
        o.addProperty("title", s.title);
        o.addProperty("name", s.name);
        o.addProperty("price", price);
        o.addProperty("url", abs(base, s.url));
        o.addProperty("sub_title", s.subTitle);
        return o;
    }

    /**
     * A wine as WineEntity reads it for the viewer: the viewer's cellar and wishes, and the rating,
     * comment and feelings of the given tasting (the viewer's, or a friend's in a friend's list).
     */
    private JsonObject wineJson(String base, Store.Wine w, Store.User viewer, Store.Tasting tasting) {
        JsonObject o = new JsonObject();
        o.addProperty("id", w.id);
        o.addProperty("domain", w.domain);
        o.addProperty("designation", w.designation);
        o.addProperty("batch", w.batch);
        o.addProperty("vintage", w.vintage);
        o.addProperty("region", w.region);
        o.addProperty("country", w.country);
        o.addProperty("picture", abs(base, w.picture));
        o.addProperty("comment", w.comment);
        o.addProperty("organic", w.organic);
        o.addProperty("aging", w.aging);
        o.addProperty("score", w.score);
        o.addProperty("match_percentage", store.matchPercentage(viewer, w));
        Integer bottles = store.bottles(viewer.id, w.id);
        o.addProperty("in_cellar", bottles != null);
        if (bottles != null) o.addProperty("quantity", bottles);
        o.addProperty("in_wishes", store.inWishes(viewer.id, w.id));
        o.addProperty("can_buy", !w.offers.isEmpty());
        o.addProperty("can_edit", w.createdBy != null && w.createdBy == viewer.id);
        o.addProperty("has_similar_wines", store.hasSimilar(w));
        if (w.profile != null) {
            JsonObject p = new JsonObject();
            p.addProperty("strength", w.profile.strength);
            p.addProperty("liveliness", w.profile.liveliness);
            p.addProperty("tannin", w.profile.tannin);
            p.addProperty("evolution", w.profile.evolution);
            o.add("wine_profile", p);
            o.addProperty("chart_url", chartAddress(base, w.profile.values(), false));
            o.addProperty("small_chart_url", chartAddress(base, w.profile.values(), true));
        } else {
            o.addProperty("chart_url", "");
            o.addProperty("small_chart_url", "");
        }
        JsonArray dishes = new JsonArray();
        for (Store.Dish d : w.dishes) {
            JsonObject dj = new JsonObject();
            dj.addProperty("id", d.id);
            dj.addProperty("name", d.name);
            dishes.add(dj);
        }
        o.add("drink_with", dishes);
        JsonArray stores = new JsonArray();
        for (Store.Offer offer : w.offers) {
            Store.Shop s = store.shop(offer.storeId);
            if (s != null) stores.add(storeJson(base, s, offer.price));
        }
        o.add("stores", stores);
        // Feelings of everybody who tasted the wine, with how many picked each.
        List<Store.Tasting> all = store.tastingsOf(w.id);
        JsonArray feelings = new JsonArray();
        for (Store.Feeling f : store.feelings()) {
            int count = 0;
            for (Store.Tasting t : all) if (t.feelings.contains(f.id)) count++;
            if (count > 0) feelings.add(feelingJson(base, f, count));
        }
        o.add("feelings", feelings);
        o.addProperty("tasters_number", all.size());
        JsonArray mine = new JsonArray();
        if (tasting != null) {
            for (Integer id : tasting.feelings) {
                Store.Feeling f = store.feeling(id);
                if (f != null) mine.add(feelingJson(base, f, 0));
            }
            o.addProperty("tasted_on", tasting.tastedOn);
            o.addProperty("my_rating", tasting.rating);
            o.addProperty("my_comment", tasting.comment);
        } else {
            o.addProperty("my_rating", -1);
        }
        o.add("my_feelings", mine);
        o.addProperty("shared_at", "");
        return o;
    }

    private JsonObject winePage(String base, Store.User viewer, List<Store.Wine> wines, int page) {
        List<JsonObject> items = new ArrayList<>();
        int from = Math.max(0, (page - 1) * WINES_PER_PAGE);
        // Only the wines of the page are shaped; the others just count for has_more.
        for (int i = 0; i < wines.size(); i++) {
            items.add(i >= from && i < from + WINES_PER_PAGE
                    ? wineJson(base, wines.get(i), viewer, store.tasting(viewer.id, wines.get(i).id)) : null);
        }
        return page(items, page, WINES_PER_PAGE, "wines");
    }

    /** Page n (from 1) of the items as {"has_more": .., key: [..]}. */
    private static JsonObject page(List<JsonObject> items, int page, int size, String key) {
        int from = Math.max(0, (page - 1) * size);
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + size); i++) a.add(items.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("has_more", items.size() > from + size);
        o.add(key, a);
        return o;
    }

    private static int page(Call c) {
        Integer page = intParam(c, "page");
        return page == null || page < 1 ? 1 : page;
    }

    private static Integer intParam(Call c, String name) {
        return number(c.param(name));
    }

    private static Integer number(String text) {
        if (text == null) return null;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The ids of a list field, however it was written: "[3, 7]", "3,7" or "3". */
    private static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<>();
        if (text == null) return ids;
        Matcher m = NUMBER.matcher(text);
        while (m.find()) ids.add(Integer.parseInt(m.group()));
        return ids;
    }
}
