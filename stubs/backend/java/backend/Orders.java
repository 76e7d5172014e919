/*
 * Part of the stand-in replacement of the shop's servers (the real ones cannot be had; see BackendServer).
 * Orders: drafts, placed and paid orders, both history lists, reviews.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer.Bad;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import static backend.Catalogue.i;
import static backend.Catalogue.objects;
import static backend.Catalogue.s;

class Orders {

    static class Order {
        long id;
        long sys;
        String stamp;
        String sid;
        String status; // draft, new, paid
        String date;
        String payid;
        final List<JsonObject> items = new ArrayList<JsonObject>(); // {item, count}
        final List<JsonObject> fields = new ArrayList<JsonObject>(); // {id, type, title, description, price}
        JsonObject review;
        double sum;
        int bonus;
    }

    private final Catalogue catalogue;
    private final Accounts accounts;
    final List<Order> orders = new ArrayList<Order>();
    /** stamp -> Last-Modified of its history (strictly increasing, one second apart at least) */
    private final Map<String, Long> versions = new LinkedHashMap<String, Long>();
    private long seq;

    Orders(Catalogue catalogue, Accounts accounts) {
        this.catalogue = catalogue;
        this.accounts = accounts;
    }

    synchronized void reset() {
        orders.clear();
        versions.clear();
        seq = 0;
    }

    void routes(BackendServer b) {
        b.json("api.shop.example", "POST", "/api/cart_template_order", this::templateOrder);
        b.route("api.order-service.example", "POST", "/api/proxy_order", this::proxyOrder);
        b.route("api.shop-backend.example", "POST", "/api/cart_order_draft", this::draft);
        b.route("api.orders.example", "POST", "/api/remove_draft", this::removeDraft);
        b.json("api.shop.example", "POST", "/api/update_order_pay", this::updatePay);
        b.route("api.store.example", "GET", "/api/history", this::shopHistory);
        b.json("shopservice.example", "GET", "/api/history", this::history);
        b.json("shopservice.example", "POST", "/api/review", this::review);
    }

    // ---------------------------------------------------------------- placing

    /** Checks an order body (stamp, sid, items, fields) and builds the order (not yet stored). */
    private Order build(Req r) {
        Order o = new Order();
        o.stamp = accounts.client(r).stamp;
        JsonObject shop = catalogue.shop(r.need("sid"));
        o.sid = s(shop, "sid");
        JsonElement items = r.body.get("items");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) throw new Bad("Корзина пуста");
        double money = 0;
        for (JsonObject line : objects(items.getAsJsonArray())) {
            String id = s(line, "unit_id");
            JsonObject item = catalogue.items.get(id);
            if (item == null || !o.sid.equals(catalogue.itemShop.get(id))) throw new Bad("Товар не найден: " + id);
            if (item.has("allow_order") && i(item, "allow_order") == 0) throw new Bad("Товар нельзя заказать: " + s(item, "name"));
            int count = i(line, "count");
            if (count <= 0) throw new Bad("Неверное количество товара: " + s(item, "name"));
            JsonObject l = new JsonObject();
            l.add("item", item);
            l.addProperty("count", count);
            o.items.add(l);
            if (i(item, "is_loyalty_product") == 1) o.bonus += (int) Math.round(Catalogue.price(item)) * count;
            else money += Catalogue.price(item) * count;
        }
        JsonObject params = shop.getAsJsonObject("info").getAsJsonObject("params");
        if (money < Catalogue.d(params, "minimal_order")) {
            throw new Bad("Минимальная сумма заказа " + s(params, "minimal_order") + " руб.");
        }
        if (o.bonus > accounts.points(o.stamp)) throw new Bad("Недостаточно баллов: нужно " + o.bonus);
        Map<String, JsonObject> given = new LinkedHashMap<String, JsonObject>();
        JsonElement fields = r.body.get("fields");
        if (fields != null && fields.isJsonArray()) {
            for (JsonObject f : objects(fields.getAsJsonArray())) given.put(s(f, "id"), f);
        }
        for (JsonObject t : objects(shop.getAsJsonObject("info").getAsJsonArray("order_template"))) {
            JsonObject f = given.get(s(t, "id"));
            JsonElement v = f == null ? null : f.get("value");
            String text = v == null || v.isJsonNull() ? "" : v.isJsonObject() ? s(v.getAsJsonObject(), "name") : v.getAsString();
            if (text.trim().isEmpty()) {
                if (t.get("required").getAsBoolean()) throw new Bad("Не заполнено поле «" + s(t, "title") + "»");
                continue;
            }
            JsonObject field = new JsonObject();
            field.add("id", t.get("id"));
            field.add("type", t.get("type"));
            field.add("title", t.get("title"));
            field.addProperty("description", text.trim());
            field.add("price", JsonNull.INSTANCE);
            if (t.has("params") && t.getAsJsonArray("params").size() > 0) {
                JsonObject chosen = null;
                for (JsonObject p : objects(t.getAsJsonArray("params"))) if (s(p, "name").equals(text.trim())) chosen = p;
                if (chosen == null) throw new Bad("Неверное значение поля «" + s(t, "title") + "»: " + text);
                if (s(t, "type").equals("price")) {
                    field.add("price", chosen.get("value"));
                    money += Catalogue.d(chosen, "value");
                }
            }
            o.fields.add(field);
        }
        for (String id : given.keySet()) {
            boolean known = false;
            for (JsonObject t : objects(shop.getAsJsonObject("info").getAsJsonArray("order_template"))) known |= s(t, "id").equals(id);
            if (!known) throw new Bad("Неизвестное поле заказа: " + id);
        }
        o.sum = money;
        o.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        return o;
    }

    /** Stores a built order under a new number. */
    private synchronized Order store(Order o, String status) {
        o.id = ++seq;
        o.sys = 7000 + o.id;
        o.status = status;
        orders.add(o);
        if (!status.equals("draft")) placed(o);
        bump(o.stamp);
        return o;
    }

    /** Points and notify of a placed (not draft) order. */
    private void placed(Order o) {
        JsonObject shop = catalogue.shop(o.sid);
        if (o.bonus > 0) accounts.addPoints(o.stamp, -o.bonus, "Оплата баллами заказа №" + o.sys);
        int percent = i(shop, "loyalty_percent");
        if (percent > 0) accounts.addPoints(o.stamp, (int) Math.floor(o.sum * percent / 100), "Начисление за заказ №" + o.sys);
        accounts.addNotify(o.stamp, "Заказ №" + o.sys + " принят магазином «" + s(shop, "company_name") + "»", o.sid, false);
    }

    private synchronized Order find(String stamp, String key, boolean bySys) {
        for (Order o : orders) {
            if (o.stamp.equals(stamp) && String.valueOf(bySys ? o.sys : o.id).equals(key)) return o;
        }
        throw new Bad("Заказ не найден: " + key);
    }

    /** V21/E18: places an order, or completes the draft named by sys_order_id (with payid when paid by card). */
    private synchronized JsonObject templateOrder(Req r) {
        Order o;
        String draftSys = r.get("sys_order_id");
        if (draftSys != null && !draftSys.isEmpty()) {
            o = find(accounts.client(r).stamp, draftSys, true);
            if (!o.status.equals("draft")) throw new Bad("Заказ №" + draftSys + " уже оформлен");
            o.payid = r.get("payid");
            o.status = o.payid != null && !o.payid.isEmpty() ? "paid" : "new";
            placed(o);
            bump(o.stamp);
        } else {
            o = store(build(r), "new");
            o.payid = r.get("payid");
            if (o.payid != null && !o.payid.isEmpty()) o.status = "paid";
        }
        JsonObject res = new JsonObject();
        res.addProperty("success", "Заказ №" + o.sys + " принят. Спасибо за покупку!");
        res.addProperty("order_id", String.valueOf(o.id));
        res.addProperty("sys_order_id", String.valueOf(o.sys));
        return res;
    }

    /**
     * E19: OrderProxyResponse {success:"true", sum, comment} or {success:"false", error, messages}. The proxy checks
     * and prices the order; InfoFragment then places it with cart_template_order, so nothing is stored here.
     */
    private Reply proxyOrder(Req r) {
        JsonObject res = new JsonObject();
        try {
            Order o = build(r);
            res.addProperty("success", "true");
            res.addProperty("sum", String.valueOf(Math.round(o.sum)));
            res.addProperty("comment", "Заказ проверен магазином");
        } catch (Bad e) {
            res.addProperty("success", "false");
            res.addProperty("error", e.getMessage());
            JsonArray m = new JsonArray();
            m.add(e.getMessage());
            res.add("messages", m);
        }
        return Reply.json(res);
    }

    /** E2: a draft before card payment: AlbaCardResponse {success, order_id, sys_order_id (string), check}. */
    private Reply draft(Req r) {
        JsonObject res = new JsonObject();
        try {
            Order o = store(build(r), "draft");
            res.addProperty("success", true);
            res.addProperty("message", "Черновик заказа №" + o.sys + " создан");
            res.addProperty("order_id", o.id);
            res.addProperty("sys_order_id", String.valueOf(o.sys));
            res.addProperty("check", true);
        } catch (Bad e) {
            res.addProperty("success", false);
            res.addProperty("check", false);
            res.addProperty("error", e.getMessage());
            res.addProperty("message", e.getMessage());
        }
        return Reply.json(res);
    }

    /** E3: removes a draft: DelDraftResponse {success, sys_order_id, check, error:Boolean, message}. */
    private synchronized Reply removeDraft(Req r) {
        JsonObject res = new JsonObject();
        try {
            Order o = find(accounts.client(r).stamp, r.need("sys_order_id"), true);
            if (!o.status.equals("draft")) throw new Bad("Заказ №" + o.sys + " уже оформлен, черновика нет");
            orders.remove(o);
            res.addProperty("success", true);
            res.addProperty("error", false);
            res.addProperty("message", "Черновик заказа №" + o.sys + " удалён");
            res.addProperty("sys_order_id", String.valueOf(o.sys));
            res.addProperty("check", false);
        } catch (Bad e) {
            res.addProperty("success", false);
            res.addProperty("error", true);
            res.addProperty("message", e.getMessage());
        }
        return Reply.json(res);
    }

    /** V24: marks an order paid by card (cc_pay = transaction id). */
    private synchronized JsonObject updatePay(Req r) {
        Order o = find(accounts.client(r).stamp, r.need("order_id"), false);
        if (!o.sid.equals(s(catalogue.shop(r.need("sid")), "sid"))) throw new Bad("Заказ не из этого магазина");
        if (o.status.equals("draft")) throw new Bad("Заказ №" + o.sys + " ещё не оформлен");
        o.payid = r.need("cc_pay");
        o.status = "paid";
        bump(o.stamp);
        JsonObject res = new JsonObject();
        res.addProperty("success", "Оплата заказа №" + o.sys + " принята");
        res.addProperty("order_id", String.valueOf(o.id));
        return res;
    }

    /** V23: a review (rating 1..5) of one of the stamp's orders. */
    private synchronized JsonObject review(Req r) {
        Order o = find(accounts.client(r).stamp, r.need("sys_order_id"), true);
        if (o.status.equals("draft")) throw new Bad("Заказ №" + o.sys + " ещё не оформлен");
        int rating = r.intParam("review_rating", 0);
        if (rating < 1 || rating > 5) throw new Bad("Оценка должна быть от 1 до 5");
        JsonObject review = new JsonObject();
        review.addProperty("review_comment", r.get("review_comment", ""));
        review.addProperty("review_rating", String.valueOf(rating));
        o.review = review;
        bump(o.stamp);
        JsonObject res = new JsonObject();
        res.addProperty("success", "Спасибо за отзыв о заказе №" + o.sys + "!");
        return res;
    }

    // ---------------------------------------------------------------- history

    private synchronized void bump(String stamp) {
        Long last = versions.get(stamp);
        long now = System.currentTimeMillis() / 1000 * 1000;
        versions.put(stamp, last == null ? now : Math.max(now, last + 1000));
    }

    private synchronized List<Order> placedOrders(String stamp, String sid) {
        List<Order> out = new ArrayList<Order>();
        for (int k = orders.size() - 1; k >= 0; k--) {
            Order o = orders.get(k);
            if (o.stamp.equals(stamp) && !o.status.equals("draft") && (sid == null || o.sid.equals(sid))) out.add(o);
        }
        return out;
    }

    /** E12 (ellenia HistoryResponse, Last-Modified required): the stamp's orders in one shop, newest first. */
    private synchronized Reply shopHistory(Req r) {
        String stamp = accounts.client(r).stamp;
        String sid = s(catalogue.shop(r.need("sid")), "sid");
        List<Order> list = placedOrders(stamp, sid);
        int offset = Math.max(0, r.intParam("offset", 0));
        int limit = r.intParam("limit", 0);
        JsonArray arr = new JsonArray();
        for (int k = offset; k < list.size() && (limit <= 0 || k < offset + limit); k++) {
            Order o = list.get(k);
            JsonObject j = head(o);
            JsonObject shop = new JsonObject();
            JsonObject info = catalogue.shop(o.sid);
            shop.add("sid", info.get("sid"));
            shop.add("company_name", info.get("company_name"));
            shop.add("currency", info.getAsJsonObject("info").get("currency"));
            j.add("shop", shop);
            arr.add(j);
        }
        JsonObject res = new JsonObject();
        res.add("orders", arr);
        res.addProperty("total", list.size());
        Long v = versions.get(stamp);
        return Reply.json(res).lastModified(v == null ? Catalogue.DATA_TIME : v);
    }

    /** V22 (vvvshop OrderHistoryResponse): all the stamp's orders with buyer data, delivery, shop and review. */
    private synchronized JsonObject history(Req r) {
        String stamp = accounts.client(r).stamp;
        JsonArray arr = new JsonArray();
        for (Order o : placedOrders(stamp, null)) {
            JsonObject j = head(o);
            JsonObject shopJson = catalogue.shop(o.sid);
            JsonObject info = new JsonObject();
            for (String k : new String[]{"id", "sid", "shop_id", "scope", "company_name", "company_url", "contact_city",
                    "contact_address", "contact_email", "contact_phone", "logotype_url", "logotype_thumbnail"}) {
                info.add(k, shopJson.get(k));
            }
            for (Map.Entry<String, JsonElement> e : shopJson.getAsJsonObject("info").entrySet()) {
                if (!e.getKey().equals("info_pages") && !e.getKey().equals("news")) info.add(e.getKey(), e.getValue());
            }
            // a shop without loyalty or card payment keeps "loyalty": [] / "cardPayment": [] in its data (PHP's empty
            // array); this call leaves them out, as its ShopInfo.Params reads them as objects
            if (info.has("params")) {
                JsonObject params = info.getAsJsonObject("params").deepCopy();
                for (String k : new String[]{"loyalty", "cardPayment"}) {
                    if (params.get(k) instanceof JsonArray && params.getAsJsonArray(k).size() == 0) params.remove(k);
                }
                info.add("params", params);
            }
            j.add("shop", info);
            j.addProperty("buyer_name", fieldText(o, 2)); // the ids InfoFragment gives name and address
            j.addProperty("address", fieldText(o, 1));
            j.addProperty("phone", fieldText(o, 3));
            j.addProperty("email", fieldText(o, 4));
            j.addProperty("comment", fieldText(o, 7));
            for (JsonObject f : o.fields) {
                if (s(f, "type").equals("price")) {
                    JsonObject d = new JsonObject();
                    d.add("id", f.get("id"));
                    d.add("title", f.get("description"));
                    d.add("price", f.get("price"));
                    j.add("delivery", d);
                }
            }
            j.add("review", o.review);
            arr.add(j);
        }
        JsonObject res = new JsonObject();
        res.addProperty("total_orders", arr.size());
        res.add("orders", arr);
        return res;
    }

    private static String fieldText(Order o, int id) {
        for (JsonObject f : o.fields) if (i(f, "id") == id) return s(f, "description");
        return "";
    }

    /** Fields common to both history shapes. */
    private JsonObject head(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("sys_order_id", o.sys);
        j.addProperty("date", o.date);
        j.addProperty("status", o.status);
        JsonArray items = new JsonArray();
        int count = 0, bonusCount = 0;
        for (JsonObject l : o.items) {
            JsonObject item = l.getAsJsonObject("item");
            JsonObject it = new JsonObject();
            it.add("id", item.get("id"));
            it.add("title", item.get("name"));
            it.add("description", item.get("description"));
            it.add("quantity", l.get("count"));
            it.add("currency", item.get("currency"));
            it.addProperty("price", String.valueOf(Math.round(Catalogue.price(item))));
            it.addProperty("is_loyalty_product", i(item, "is_loyalty_product"));
            it.add("photos", item.get("photos"));
            items.add(it);
            if (i(item, "is_loyalty_product") == 1) bonusCount += i(l, "count");
            else count += i(l, "count");
        }
        j.add("items", items);
        JsonArray fields = new JsonArray();
        for (JsonObject f : o.fields) fields.add(f);
        j.add("fields", fields);
        j.addProperty("price", Math.round(o.sum));
        j.addProperty("bonus", o.bonus);
        j.addProperty("allItemsCount", count);
        j.addProperty("allBonusItemsCount", bonusCount);
        j.addProperty("payid", o.payid);
        return j;
    }
}
