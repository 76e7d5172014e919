/*
 * Part of the stand-in replacement of the shop's servers (the real ones cannot be had; see BackendServer).
 * Per-stamp state: stamps, users, notification switches, favourites, notifies, consultant chat, questions, points.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import backend.BackendServer.Bad;
import backend.BackendServer.JsonHandler;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import static backend.Catalogue.objects;
import static backend.Catalogue.s;

class Accounts {

    /** One app installation, known by its stamp. */
    static class Client {
        final String stamp;
        int push = 1, email = 0, sms = 0;
        final Set<String> favorites = new LinkedHashSet<String>();
        String user;
        int points;
        final List<JsonObject> stats = new ArrayList<JsonObject>();
        final List<JsonObject> notifies = new ArrayList<JsonObject>();

        Client(String stamp) {
            this.stamp = stamp;
        }
    }

    private final Catalogue catalogue;
    final Map<String, Client> clients = new LinkedHashMap<String, Client>();
    /** e-mail -> password */
    final Map<String, String> users = new LinkedHashMap<String, String>();
    final List<JsonObject> messages = new ArrayList<JsonObject>();
    final List<String> questions = new ArrayList<String>();
    private final Random random = new Random();
    private int seq;

    Accounts(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    synchronized void reset() {
        clients.clear();
        users.clear();
        messages.clear();
        questions.clear();
        seq = 0;
    }

    /** The stamp's client; any non-empty stamp is accepted (the app may fall back to ANDROID_ID). */
    synchronized Client client(Req r) {
        String stamp = r.need("stamp");
        Client c = clients.get(stamp);
        if (c == null) clients.put(stamp, c = new Client(stamp));
        return c;
    }

    void routes(BackendServer b) {
        b.json("backend.example", "GET", "/api/init", this::init);
        t2(b, "/api/registerMobileUser", this::register);
        t2(b, "/api/authMobileUser", this::auth);
        t2(b, "/api/changePassMobileClient", this::changePassword);
        t2(b, "/api/push_notification", r -> setSwitch(r, "push"));
        t2(b, "/api/email_notification", r -> setSwitch(r, "email"));
        t2(b, "/api/sms_notification", r -> setSwitch(r, "sms"));
        b.json("api.shop.example", "GET", "/api/reset_client_password", this::resetPassword);
        b.json("api.shop.example", "GET", "/api/client_settings.json", this::settings);
        b.route("api.orders.example", "GET", "/api/client_settings", r -> {
            try {
                return Reply.json(settings(r));
            } catch (Bad e) {
                JsonObject o = new JsonObject();
                o.addProperty("message", e.getMessage());
                return Reply.json(o);
            }
        });
        b.json("api.catalog.example", "GET", "/api/favorites", r -> favorites(client(r), null));
        b.json("api.catalog.example", "GET", "/api/favorite", this::favorite);
        b.json("api.shop.example", "GET", "/api/notifies", this::notifies);
        b.json("api.shop.example", "GET", "/api/consultant", this::consultant);
        b.json("api.shop.example", "POST", "/api/consultant_message", this::consultantMessage);
        b.json("api.shop.example backend.shopnet.example", "GET", "/api/store_text", this::storeText);
        b.json("shop-api.example", "GET", "/api/loyalty_stats", this::loyaltyStats);
        b.json("api.vendor.example", "POST", "/api/check_points", this::checkPoints);
    }

    /** backend.example POSTs (T2): success is {"success":true}, failure {"message": text} (ServerConnection.FirstOpDecodeResponse). */
    private void t2(BackendServer b, String path, JsonHandler h) {
        b.route("backend.example", "POST", path, r -> {
            try {
                return Reply.json(h.handle(r));
            } catch (Bad e) {
                JsonObject o = new JsonObject();
                o.addProperty("message", e.getMessage());
                return Reply.json(o);
            }
        });
    }

    private static JsonObject success(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    // ---------------------------------------------------------------- stamps and users

    /** V18: action=set registers the app's own stamp (refused when taken), action=get issues a new one. */
    private synchronized JsonObject init(Req r) {
        String action = r.need("action");
        String stamp;
        if (action.equals("set")) {
            stamp = r.need("stamp");
            if (clients.containsKey(stamp)) {
                JsonObject o = new JsonObject();
                o.addProperty("error", "true");
                JsonObject errors = new JsonObject();
                errors.addProperty("stamp", "Validation rule unique failed for stamp");
                o.add("errors", errors);
                return o;
            }
        } else if (action.equals("get")) {
            do {
                stamp = String.format(Locale.ROOT, "%016x", random.nextLong());
            } while (clients.containsKey(stamp));
        } else {
            throw new Bad("Неизвестное действие: " + action);
        }
        Client c = new Client(stamp);
        clients.put(stamp, c);
        String fav = r.get("favorite");
        if (fav != null) {
            for (String sid : fav.split(",")) if (catalogue.shops.containsKey(sid.trim())) c.favorites.add(sid.trim());
        }
        JsonObject o = new JsonObject();
        o.addProperty("stamp", stamp);
        return o;
    }

    /** V5: registers a new e-mail, or logs in with the right password; a taken e-mail is refused. */
    private synchronized JsonObject register(Req r) {
        Client c = client(r);
        String email = r.need("email").toLowerCase(Locale.ROOT);
        String password = r.need("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Bad("Неверный формат e-mail");
        String known = users.get(email);
        if (known != null && !known.equals(password)) throw new Bad("Пользователь с таким e-mail уже зарегистрирован");
        if (known == null) {
            if (password.length() < 4) throw new Bad("Пароль должен быть не короче 4 символов");
            users.put(email, password);
        }
        c.user = email;
        return success(known == null ? "Регистрация прошла успешно" : "Вы вошли в личный кабинет");
    }

    /** Log-in of a registered user (AuthTask): the e-mail's password must match; the stamp's session becomes the user's. */
    private synchronized JsonObject auth(Req r) {
        Client c = client(r);
        String email = r.need("email").toLowerCase(Locale.ROOT);
        String known = users.get(email);
        if (known == null || !known.equals(r.get("password"))) throw new Bad("Неверный e-mail или пароль");
        c.user = email;
        return success("Вы вошли в личный кабинет");
    }

    /** The e-mail whose session the stamp holds, or null. */
    synchronized String userOf(String stamp) {
        Client c = clients.get(stamp);
        return c == null ? null : c.user;
    }

    synchronized String passwordOf(String email) {
        return users.get(email.toLowerCase(Locale.ROOT));
    }

    /** V2: the current password must match. */
    private synchronized JsonObject changePassword(Req r) {
        client(r);
        String email = r.need("email").toLowerCase(Locale.ROOT);
        String known = users.get(email);
        if (known == null) throw new Bad("Пользователь с таким e-mail не найден");
        if (!known.equals(r.get("currentPassword"))) throw new Bad("Неверный текущий пароль");
        String password = r.need("password");
        if (password.length() < 4) throw new Bad("Пароль должен быть не короче 4 символов");
        users.put(email, password);
        return success("Пароль изменён");
    }

    /** V6: sets a new password (as if mailed to the user). */
    private synchronized JsonObject resetPassword(Req r) {
        client(r);
        String email = r.need("email").toLowerCase(Locale.ROOT);
        if (!users.containsKey(email)) throw new Bad("Пользователь с таким e-mail не найден");
        users.put(email, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        return success("Новый пароль отправлен на " + email);
    }

    // ---------------------------------------------------------------- settings

    private synchronized JsonObject setSwitch(Req r, String which) {
        Client c = client(r);
        String allow = r.need("allow");
        if (!allow.equals("0") && !allow.equals("1")) throw new Bad("Неверное значение allow: " + allow);
        int v = Integer.parseInt(allow);
        if (which.equals("push")) c.push = v;
        else if (which.equals("email")) c.email = v;
        else c.sms = v;
        return success(null);
    }

    /** V27, U3: the stamp's switches and loyalty points. */
    private synchronized JsonObject settings(Req r) {
        Client c = client(r);
        JsonObject o = success(null);
        o.addProperty("push_allow", c.push);
        o.addProperty("email_allow", c.email);
        o.addProperty("sms_allow", c.sms);
        o.addProperty("loyalty_client_points_count", c.points);
        return o;
    }

    // ---------------------------------------------------------------- favourites

    private synchronized JsonObject favorites(Client c, String message) {
        JsonArray list = new JsonArray();
        for (String sid : c.favorites) list.add(catalogue.listEntry(catalogue.shop(sid)));
        JsonObject o = new JsonObject();
        o.add("favorites", list);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    /** V17: action=add|delete of a shop (sid) for the stamp. */
    private synchronized JsonObject favorite(Req r) {
        Client c = client(r);
        String sid = Catalogue.s(catalogue.shop(r.need("sid")), "sid");
        String action = r.need("action");
        if (action.equals("add")) {
            c.favorites.add(sid);
            return favorites(c, "Магазин добавлен в избранное");
        } else if (action.equals("delete")) {
            c.favorites.remove(sid);
            return favorites(c, "Магазин удалён из избранного");
        }
        throw new Bad("Неизвестное действие: " + action);
    }

    // ---------------------------------------------------------------- notifies

    /** V20: news of the stamp's favourite shops and the stamp's own notifies (consultant answers, orders). */
    private synchronized JsonArray notifies(Req r) {
        Client c = client(r);
        JsonArray out = new JsonArray();
        for (String sid : c.favorites) {
            for (JsonObject n : catalogue.newsOf(sid)) {
                out.add(notify(Integer.parseInt(s(n, "id")), seconds(s(n, "date")), s(n, "title"),
                        catalogue.shop(sid), s(n, "id"), 0));
            }
        }
        for (JsonObject n : c.notifies) out.add(n);
        return out;
    }

    private static long seconds(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static JsonObject notify(int id, long date, String text, JsonObject shop, String newsId, int consultant) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("date", date);
        o.addProperty("push_interval", 60);
        o.addProperty("text", text);
        o.add("sid", shop.get("sid"));
        o.addProperty("shop_id", s(shop, "shop_id"));
        o.addProperty("news_id", newsId);
        o.addProperty("consultant", consultant);
        return o;
    }

    /** Adds a notify for the stamp (consultant answer or order news). */
    synchronized void addNotify(String stamp, String text, String sid, boolean consultant) {
        Client c = clients.get(stamp);
        if (c == null) return;
        c.notifies.add(notify(100000 + (++seq), System.currentTimeMillis() / 1000, text, catalogue.shop(sid), "0",
                consultant ? 1 : 0));
    }

    // ---------------------------------------------------------------- consultant

    /** E8: the stamp's chat with the shop, newest first, paged. */
    private synchronized JsonObject consultant(Req r) {
        Client c = client(r);
        String sid = Catalogue.s(catalogue.shop(r.need("sid")), "sid");
        List<JsonObject> chat = new ArrayList<JsonObject>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i);
            if (s(m, "stamp").equals(c.stamp) && s(m, "sid").equals(sid)) chat.add(m);
        }
        int offset = Math.max(0, r.intParam("offset", 0));
        int limit = r.intParam("limit", 20);
        JsonArray list = new JsonArray();
        for (int i = offset; i < chat.size() && (limit <= 0 || i < offset + limit); i++) {
            JsonObject m = new JsonObject();
            for (String k : new String[]{"message", "direction", "date", "sort", "name"}) m.add(k, chat.get(i).get(k));
            list.add(m);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_messages", chat.size());
        o.add("messages", list);
        return o;
    }

    /** E9: stores the user's message ("t") and the shop's automatic acknowledgement ("f", quoting it), with a notify. */
    private synchronized JsonObject consultantMessage(Req r) {
        Client c = client(r);
        JsonObject shop = catalogue.shop(r.need("sid"));
        String text = r.need("message");
        String name = r.get("name", "Покупатель");
        addMessage(c.stamp, s(shop, "sid"), name, text, "t");
        String answer = name + ", спасибо за вопрос «" + text + "»! Консультант магазина «" + s(shop, "company_name")
                + "» ответит вам в рабочее время.";
        addMessage(c.stamp, s(shop, "sid"), s(shop, "company_name"), answer, "f");
        addNotify(c.stamp, answer, s(shop, "sid"), true);
        return new JsonObject();
    }

    private void addMessage(String stamp, String sid, String name, String text, String direction) {
        JsonObject m = new JsonObject();
        m.addProperty("stamp", stamp);
        m.addProperty("sid", sid);
        m.addProperty("name", name);
        m.addProperty("message", text);
        m.addProperty("direction", direction);
        m.addProperty("date", System.currentTimeMillis() / 1000);
        m.addProperty("sort", messages.size() + 1);
        messages.add(m);
    }

    // ---------------------------------------------------------------- questions, loyalty

    /** V28, E26: stores the user's question. */
    private synchronized JsonObject storeText(Req r) {
        String text = r.need("text");
        questions.add(text);
        JsonObject o = new JsonObject();
        o.addProperty("success", "Спасибо! Ваш вопрос №" + questions.size() + " отправлен, мы ответим в ближайшее время");
        return o;
    }

    /** Adds (or with a negative count takes) loyalty points, recorded in the stamp's stats. */
    synchronized void addPoints(String stamp, int count, String comment) {
        Client c = clients.get(stamp);
        if (c == null || count == 0) return;
        c.points += count;
        JsonObject st = new JsonObject();
        st.addProperty("date", new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(new java.util.Date()));
        st.addProperty("comment", comment);
        st.addProperty("count", String.valueOf(count));
        st.addProperty("typeOp", count > 0 ? "Начисление" : "Списание");
        st.addProperty("type_op", count > 0 ? "Начисление" : "Списание");
        c.stats.add(0, st);
    }

    synchronized int points(String stamp) {
        Client c = clients.get(stamp);
        return c == null ? 0 : c.points;
    }

    /** U6: the stamp's points operations, newest first, paged. */
    private synchronized JsonObject loyaltyStats(Req r) {
        Client c = client(r);
        int offset = Math.max(0, r.intParam("offset", 0));
        int limit = r.intParam("limit", 20);
        JsonArray list = new JsonArray();
        for (int i = offset; i < c.stats.size() && (limit <= 0 || i < offset + limit); i++) list.add(c.stats.get(i));
        JsonObject o = new JsonObject();
        o.add("stats", list);
        o.addProperty("total", c.stats.size());
        o.addProperty("points", c.points);
        return o;
    }

    /** E20: the points of a shop's loyalty card: id = phone digits without the first one, magic = password. */
    private JsonObject checkPoints(Req r) {
        JsonObject shop = catalogue.shop(r.need("sid"));
        String id = r.need("id").replaceAll("\\D", "");
        String magic = r.need("magic");
        for (JsonObject card : objects(shop.getAsJsonArray("loyalty_cards"))) {
            String phone = s(card, "phone").replaceAll("\\D", "");
            if (phone.substring(1).equals(id) && s(card, "password").equals(magic)) {
                JsonObject o = new JsonObject();
                o.add("points", card.get("points"));
                return o;
            }
        }
        throw new Bad("Неверный номер телефона или пароль");
    }
}
