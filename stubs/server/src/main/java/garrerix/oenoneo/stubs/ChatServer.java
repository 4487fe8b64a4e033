package garrerix.oenoneo.stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the chatbot: a Socket.IO 2.x server (Engine.IO 3, the protocol of the app's socket.io-client
 * 1.0.x) that leads the two conversations of the app's chat screen, one per connection:
 * <ul>
 * <li>sign-up ({@code start} type "subscribe"): pseudo, mail, password, the profile form ({@code update}),
 * then the account is created in the {@link Store}, sent as the user card ({@code user}) and the chat ends
 * ({@code end}) so the app signs in;</li>
 * <li>tasting ({@code start} type "normal", "express" or a button's start type): the user's token, the
 * scanner ({@code bluetooth}), its measure ({@code wine_scan}), feelings ({@code picker}), the rating slider,
 * the label photo ({@code button_picture}, {@code picture}), the unknown wine ({@code wine}), then the
 * tasting is stored and the chat ends on the wine ({@code end} with its id);</li>
 * <li>the tutorial ({@code start} type "tuto"): the user guide, a mail to the team, and a way into the
 * tasting.</li>
 * </ul>
 */
public final class ChatServer {

    /** The address the tutorial's "write to us" opens the mail app with. */
    static final String CONTACT_MAIL = "contact@chat.service.example";

    private final Store store;
    private final SocketIOServer server;
    private final int port;
    private final Map<UUID, Conversation> conversations = new ConcurrentHashMap<>();

    private ChatServer(Store store, int port) {
        this.store = store;
        this.port = port;
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(port);
        configuration.setBossThreads(1);
        // One worker: the server library sends the connect packet before it registers the client in the
        // namespace, so with two workers a first event on another polling connection could be dropped.
        configuration.setWorkerThreads(1);
        // Long polling only, with no upgrade to WebSocket: an event that the client sent while it switched
        // transports could be lost, so a chat's "start" never reached the conversation.
        configuration.setTransports(Transport.POLLING);
        server = new SocketIOServer(configuration);
        server.addConnectListener(client -> conversations.put(client.getSessionId(), new Conversation(client)));
        server.addDisconnectListener(client -> conversations.remove(client.getSessionId()));
        server.addEventListener("start", Map.class, (client, data, ack) -> conversation(client).start(data));
        server.addEventListener("input", String.class, (client, data, ack) -> conversation(client).input(data));
        server.addEventListener("secure_input", String.class, (client, data, ack) -> conversation(client).secureInput(data));
        server.addEventListener("button", Map.class, (client, data, ack) -> conversation(client).onButton(data));
        server.addEventListener("update", Map.class, (client, data, ack) -> conversation(client).update(data));
        server.addEventListener("token", Map.class, (client, data, ack) -> conversation(client).token(data));
        server.addEventListener("bluetooth", Map.class, (client, data, ack) -> conversation(client).bluetooth(data));
        server.addEventListener("wine_scan", Map.class, (client, data, ack) -> conversation(client).measure(data));
        server.addEventListener("picker", Map.class, (client, data, ack) -> conversation(client).picker(data));
        server.addEventListener("button_picture", Map.class, (client, data, ack) -> conversation(client).buttonPicture(data));
        server.addEventListener("picture", Map.class, (client, data, ack) -> conversation(client).picture(data));
        server.addEventListener("wine", Map.class, (client, data, ack) -> conversation(client).wine(data));
    }

    /** Starts the chat server on the store; port 0 takes a free port. */
    public static ChatServer start(Store store, int port) throws IOException {
        ChatServer chat = new ChatServer(store, port == 0 ? freePort() : port);
        chat.server.start();
        return chat;
    }

    /** The address to give the app as its chat address (setting myoneo.chat.url). */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private Conversation conversation(SocketIOClient client) {
        return conversations.computeIfAbsent(client.getSessionId(), id -> new Conversation(client));
    }

    /** One connection's conversation: what was asked last and the answers so far. */
    private final class Conversation {
        private final SocketIOClient client;
        private String step = "";
        // sign-up
        private String pseudo = "";
        private String mail = "";
        private String password = "";
        private Map<?, ?> profile = Map.of();
        // tasting
        private String token = "";
        private Map<?, ?> measure = Map.of();
        private List<Integer> feelings = List.of();
        private int rating;
        private String picture = "";

        Conversation(SocketIOClient client) {
            this.client = client;
        }

        void start(Map<?, ?> data) {
            String type = text(data, "type");
            switch (type) {
                case "subscribe" -> {
                    say("Hello! I am Charles, I will open your account in a few questions.");
                    askPseudo();
                }
                case "tuto" -> tutorial("Here is how a tasting goes: I find your scanner, you put it on the "
                        + "glass, then you tell me what you feel and rate the wine.");
                default -> {
                    say("Let's taste a wine together.");
                    step = "token";
                    client.sendEvent("token");
                }
            }
        }

        // ---- sign-up

        private void askPseudo() {
            step = "pseudo";
            client.sendEvent("input", Map.of("type", "text", "text", "Which pseudo would you like?"));
        }

        private void askMail(String why) {
            step = "mail";
            client.sendEvent("input", Map.of("type", "mail", "text", why));
        }

        private void askPassword(String why) {
            step = "password";
            client.sendEvent("secure_input", Map.of("type", "password", "text", why));
        }

        void input(String text) {
            String answer = text == null ? "" : text.trim();
            switch (step) {
                case "pseudo" -> {
                    if (answer.isEmpty()) {
                        askPseudo();
                        return;
                    }
                    pseudo = answer;
                    askMail("Nice to meet you, " + pseudo + ". What is your e-mail address?");
                }
                case "mail" -> {
                    if (!answer.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                        askMail("This does not look like an e-mail address. Could you type it again?");
                    } else if (store.userByLogin(answer) != null) {
                        askMail("An account already uses this address. Please enter another one.");
                    } else {
                        mail = answer;
                        askPassword("Now choose a password (6 characters or more).");
                    }
                }
                default -> say("I did not ask you anything yet.");
            }
        }

        void secureInput(String text) {
            if (!"password".equals(step)) return;
            if (text == null || text.length() < 6) {
                askPassword("This password is too short: 6 characters or more, please.");
                return;
            }
            password = text;
            step = "profile";
            client.sendEvent("button", buttons("Shall we complete your profile (name, birthday, photo)?", false,
                    button(1, "Complete my profile", "profile", "", ""),
                    button(2, "Later", "skip", "", "")));
        }

        void update(Map<?, ?> data) {
            if (!"update".equals(step)) return;
            profile = data;
            if (!text(data, "name").isEmpty()) pseudo = text(data, "name");
            String newMail = text(data, "mail");
            if (!newMail.isEmpty() && !newMail.equalsIgnoreCase(mail) && store.userByLogin(newMail) != null) {
                say("An account already uses " + newMail + ". Please fill in the form again.");
                client.sendEvent("update");
                return;
            }
            if (!newMail.isEmpty()) mail = newMail;
            createAccount();
        }

        private void createAccount() {
            step = "done";
            Store.User user = store.createUser(mail, password, pseudo, text(profile, "first_name"),
                    text(profile, "last_name"), text(profile, "birthday"), text(profile, "image"));
            if (user == null) {
                say("An account already uses " + mail + ".");
                askMail("Please enter another e-mail address.");
                return;
            }
            Map<String, Object> card = new LinkedHashMap<>();
            // the account as the app reads a signed-in user, and the card's own keys
            card.put("id", user.id);
            card.put("login", user.login);
            card.put("username", user.username);
            card.put("first_name", user.firstName);
            card.put("last_name", user.lastName);
            card.put("picture", user.picture);
            card.put("birthday", user.birthday);
            card.put("token", store.newToken(user));
            card.put("type", user.type);
            card.put("rank", user.rank);
            card.put("points", user.points);
            card.put("profiles", List.of());
            card.put("name", user.username);
            card.put("email", user.login);
            say("Your account is ready:");
            client.sendEvent("user", card);
            say("Welcome aboard, " + pseudo + "!");
            client.sendEvent("end", Map.of());
        }

        // ---- buttons (sign-up, tutorial, tasting)

        void onButton(Map<?, ?> data) {
            switch (text(data, "step")) {
                case "profile" -> {
                    step = "update";
                    client.sendEvent("update");
                }
                case "skip" -> createAccount();
                case "notice" -> tutorial("The user guide is open in your browser. Anything else?");
                case "contact" -> {
                    client.sendEvent("mail", Map.of("mail", CONTACT_MAIL));
                    tutorial("Your mail app is open: write to us at " + CONTACT_MAIL + ". Anything else?");
                }
                case "bluetooth" -> askScanner();
                case "rate" -> {
                    if (!"rate".equals(step)) return;
                    rating = number(data, "value");
                    step = "button_picture";
                    say("You gave it " + rating + ".");
                    client.sendEvent("button_picture", Map.of(
                            "text", "Shall we take a photo of the label?",
                            "buttons", List.of(
                                    button(1, "Take a photo", "picture", "button_picture", "photo"),
                                    button(2, "No photo", "picture", "button_picture", "none"))));
                }
                default -> say("I did not understand this answer.");
            }
        }

        private void tutorial(String text) {
            step = "tuto";
            client.sendEvent("button", buttons(text, false,
                    button(1, "User guide", "notice", "notice", ""),
                    button(2, "Write to us", "contact", "", ""),
                    startButton(3, "Start a tasting", "normal")));
        }

        // ---- tasting

        void token(Map<?, ?> data) {
            if (!"token".equals(step)) return;
            token = text(data, "token");
            if (store.userByToken(token) == null) {
                step = "done";
                say("Please sign in before tasting a wine.");
                client.sendEvent("end", Map.of());
                return;
            }
            say("Switch your scanner on, I am looking for it.");
            askScanner();
        }

        private void askScanner() {
            step = "bluetooth";
            client.sendEvent("bluetooth");
        }

        void bluetooth(Map<?, ?> data) {
            if (!"bluetooth".equals(step)) return;
            if (Boolean.TRUE.equals(data.get("bluetooth"))) {
                step = "wine_scan";
                say("Your scanner is connected. Put it on the glass and press its button.");
                client.sendEvent("wine_scan");
            } else {
                step = "retry";
                client.sendEvent("button", buttons("I could not reach your scanner.", false,
                        button(1, "Try again", "bluetooth", "", "")));
            }
        }

        void measure(Map<?, ?> data) {
            if (!"wine_scan".equals(step)) return;
            measure = data;
            step = "picker";
            say("Strength " + number(data, "strength") + ", tannin " + number(data, "tannin") + ", liveliness "
                    + number(data, "liveliness") + ", guard potential " + number(data, "guardPotential")
                    + ", evolution " + number(data, "evolution") + ".");
            Map<String, Object> picker = new LinkedHashMap<>();
            picker.put("text", "What do you feel? Pick up to 4 feelings.");
            picker.put("step", "feelings");
            picker.put("button", "Validate");
            List<Map<String, Object>> feelings = new ArrayList<>();
            for (Store.Feeling feeling : store.feelings()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", feeling.id);
                item.put("name", feeling.name);
                item.put("picture_url", feeling.picture);
                item.put("alternate_picture_url", feeling.alternatePicture);
                item.put("count", 0);
                feelings.add(item);
            }
            picker.put("feelings", feelings);
            client.sendEvent("picker", picker);
        }

        void picker(Map<?, ?> data) {
            if (!"picker".equals(step)) return;
            List<Integer> chosen = new ArrayList<>();
            if (data.get("feelings") instanceof List<?> ids) {
                for (Object id : ids) chosen.add(((Number) id).intValue());
            }
            feelings = chosen;
            step = "rate";
            client.sendEvent("button", buttons("How would you rate this wine?", true,
                    button(1, "Validate", "rate", "", "")));
        }

        void buttonPicture(Map<?, ?> data) {
            if (!"button_picture".equals(step)) return;
            if ("photo".equals(text(data, "param"))) {
                step = "picture";
                client.sendEvent("picture");
            } else {
                askWine("Then tell me about the wine.");
            }
        }

        void picture(Map<?, ?> data) {
            if (!"picture".equals(step)) return;
            picture = text(data, "picture");
            askWine(picture.isEmpty() ? "No photo then. Tell me about the wine."
                    : "I do not know this label yet. Tell me about the wine.");
        }

        private void askWine(String text) {
            step = "wine";
            say(text);
            client.sendEvent("wine");
        }

        void wine(Map<?, ?> data) {
            if (!"wine".equals(step)) return;
            if (text(data, "domain").isEmpty()) {
                askWine("I need at least the domain of the wine.");
                return;
            }
            Store.User user = store.userByToken(text(data, "token").isEmpty() ? token : text(data, "token"));
            if (user == null) {
                step = "done";
                say("Please sign in before tasting a wine.");
                client.sendEvent("end", Map.of());
                return;
            }
            // the wine as entered, its style from the scanner's measure; the user's tasting rated with the feelings
            Store.Wine wine = store.createWine(user.id, text(data, "domain"), text(data, "designation"),
                    text(data, "country"), text(data, "region"), text(data, "batch"), number(data, "vintage"));
            wine.profile = new Store.Profile(number(measure, "strength"), number(measure, "liveliness"),
                    number(measure, "tannin"), number(measure, "evolution"));
            if (picture.startsWith("http")) wine.picture = picture;
            store.rate(user.id, wine.id, rating, "", feelings);
            int wineId = wine.id;
            step = "done";
            say("Your tasting of " + text(data, "domain") + " is saved.");
            client.sendEvent("end", Map.of("id", wineId));
        }

        private void say(String text) {
            client.sendEvent("message", Map.of("text", text, "type", "text", "from_bot", true));
        }
    }

    // ---- payloads

    private static Map<String, Object> buttons(String text, boolean slide, Map<?, ?>... buttons) {
        Map<String, Object> set = new LinkedHashMap<>();
        set.put("type", "button");
        set.put("text", text);
        set.put("slide", slide);
        set.put("buttons", List.of(buttons));
        return set;
    }

    private static Map<String, Object> button(int id, String label, String step, String callback, String param) {
        Map<String, Object> button = new LinkedHashMap<>();
        button.put("id", id);
        button.put("label", label);
        button.put("type", 0);
        button.put("step", step);
        button.put("callback", callback);
        button.put("param", param);
        button.put("bg_color", "#7B1E3A");
        button.put("text_color", "#FFFFFF");
        return button;
    }

    private static Map<String, Object> startButton(int id, String label, String startType) {
        Map<String, Object> button = button(id, label, "start", "", "");
        button.put("start_type", startType);
        return button;
    }

    private static String text(Map<?, ?> data, String key) {
        Object value = data == null ? null : data.get(key);
        return value == null ? "" : value.toString().trim();
    }

    private static int number(Map<?, ?> data, String key) {
        Object value = data == null ? null : data.get(key);
        if (value instanceof Number n) return n.intValue();
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
