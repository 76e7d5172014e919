/*
 * Part of the stand-in replacement of the shop's servers (the real ones cannot be had; see BackendServer).
 * The read-only catalogue (categories, shops, catalogs, items, news, countries, public info) and its queries.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import backend.BackendServer.Bad;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;

/**
 * Loads the shops, catalogs, items, news and placeholder images from the data folder once, indexes
 * them by id, and answers the catalogue routes and a geocoding route from those in-memory copies.
 */
class Catalogue {

    /** The catalogue's Last-Modified time (data never changes while the server runs). */
    static final long DATA_TIME = 1717200000000L; // 2024-06-01 00:00:00 GMT
    /** Key of a catalog's sub-catalogs in the ShopResponse catalog tree. */
    static final String CHILDREN = "items";
    private static final String[] LIST_KEYS = {"id", "sid", "shop_id", "scope", "company_name", "company_url",
            "contact_city", "contact_address", "contact_email", "contact_phone", "logotype_url", "logotype_thumbnail"};

    final JsonArray scopes;
    final JsonArray countries;
    final JsonObject publicInfo;
    final JsonArray popular;
    final Map<String, JsonObject> shops = new LinkedHashMap<String, JsonObject>();
    /** every orderable item (merge variants too) by id; item -> shop sid; item -> catalog id */
    final Map<String, JsonObject> items = new LinkedHashMap<String, JsonObject>();
    final Map<String, String> itemShop = new LinkedHashMap<String, String>();
    /** list items (merge groups, not their variants) per catalog id */
    final Map<String, List<JsonObject>> catalogItems = new LinkedHashMap<String, List<JsonObject>>();
    final Map<String, JsonObject> catalogs = new LinkedHashMap<String, JsonObject>();
    final Map<String, String> catalogShop = new LinkedHashMap<String, String>();
    /** item parameter names, numbered from 1 (the id of FiltersResponse.param_filters and of param_filter[id]) */
    final List<String> paramNames = new ArrayList<String>();

    /** The kinds of image the catalogue names, each with its placeholder in data/images (a coloured disc). */
    private static final String[] IMAGE_KINDS = {"items", "catalogs", "news", "scopes", "slides", "logos"};
    /** placeholder PNG per kind of image, read once with the catalogue */
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();

    static File dataDir() {
        String p = System.getProperty("backend.data");
        if (p != null) return new File(p);
        for (String c : new String[]{"stubs/backend/data", "../data", "data"}) {
            if (new File(c, "scopes.json").isFile()) return new File(c);
        }
        throw new IllegalStateException("backend: data folder not found; set -Dbackend.data");
    }

    Catalogue(File dir) {
        scopes = read(new File(dir, "scopes.json")).getAsJsonArray();
        countries = read(new File(dir, "countries.json")).getAsJsonArray();
        publicInfo = read(new File(dir, "public_info.json")).getAsJsonObject();
        popular = read(new File(dir, "popular.json")).getAsJsonArray();
        for (String kind : IMAGE_KINDS) {
            try {
                // Every picture the catalogue names is served as one of these six placeholder
                // discs, so the app gets a coloured disc in place of each real product, catalog,
                // news, scope, slide or logo image.
                images.put(kind, Files.readAllBytes(new File(dir, "images/" + kind + ".png").toPath()));
            } catch (IOException e) {
                throw new IllegalStateException("backend: no placeholder image for " + kind, e);
            }
        }
        File[] dirs = new File(dir, "shops").listFiles(File::isDirectory);
        Arrays.sort(dirs);
        for (File d : dirs) {
            JsonObject shop = read(new File(d, "shop.json")).getAsJsonObject();
            String sid = s(shop, "sid");
            shops.put(sid, shop);
            indexCatalogs(sid, shop.getAsJsonArray("catalogs"), null);
            for (JsonElement e : read(new File(d, "items.json")).getAsJsonArray()) {
                JsonObject it = e.getAsJsonObject();
                catalogItems.get(s(it, "catalog")).add(it);
                indexItem(sid, it);
                if (it.has("merge_items")) {
                    for (JsonElement v : it.getAsJsonArray("merge_items")) indexItem(sid, v.getAsJsonObject());
                }
            }
        }
    }

    private void indexCatalogs(String sid, JsonArray list, String parent) {
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            if (parent != null) c.addProperty("parent", parent);
            catalogs.put(s(c, "id"), c);
            catalogShop.put(s(c, "id"), sid);
            catalogItems.put(s(c, "id"), new ArrayList<JsonObject>());
            if (c.has("children")) indexCatalogs(sid, c.getAsJsonArray("children"), s(c, "id"));
        }
    }

    private void indexItem(String sid, JsonObject it) {
        items.put(s(it, "id"), it);
        itemShop.put(s(it, "id"), sid);
        for (JsonObject p : objects(it.getAsJsonArray("params"))) {
            if (!paramNames.contains(s(p, "param"))) paramNames.add(s(p, "param"));
        }
    }

    /** The placeholder for an image's path: its kind's folder, or a logo's for any other path. */
    byte[] image(String path) {
        for (String kind : IMAGE_KINDS) {
            if (path.contains("/" + kind + "/")) return images.get(kind);
        }
        return images.get("logos");
    }

    static JsonElement read(File f) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read " + f, e);
        }
    }

    void routes(BackendServer b) {
        b.json("apideliverycity.ru", "GET", "/api/agregate_scopes.json", r -> categories(scopes, r.need("owner"), false));
        b.json("api.backend.example", "GET", "/api/agregate_scopes.json", r -> categories(scopes, r.need("owner"), true));
        b.json("api.backend.example", "GET", "/api/scopes.json", r -> categories(scopes, r.need("owner"), true));
        b.json("api.shop.example api.backend.example", "GET", "/api/search.json", this::searchShops);
        b.json("api.shop.example api.vendor.example", "GET", "/api/popular.json", r -> popular());
        b.json("api.shopservice.example api.example", "GET", "/api/agregate_public_info.json", r -> {
            JsonElement info = publicInfo.get(r.need("owner"));
            if (info == null) throw new Bad("Неизвестный владелец: " + r.get("owner"));
            return info;
        });
        b.json("api.shopservice.example api.catalog.example", "GET", "/api/countries", r -> countries);
        b.json("api.shopservice.example", "GET", "/api/news/newsById", r -> newsById(r.need("id")));
        b.json("api.shop.example", "GET", "/api/agregate_news", r -> news(null, r));
        b.json("api.shop.example", "GET", "/api/news", r -> news(shop(r.need("id")), r));
        b.json("api.store.example", "GET", "/api/companies", r -> companies(r, true));
        b.json("api.catalog-host.example", "GET", "/api/companies", r -> companies(r, false));
        b.json("api.catalog-host.example", "GET", "/api/catalogs.json", r -> companies(r, false));
        b.route("api.catalog-host.example", "GET", "/api/catalog.json",
                r -> Reply.json(catalogNode(catalog(r.need("id")), true)).lastModified(DATA_TIME));
        b.json("api.shop.example api.store.example", "GET", "/api/item", this::itemsById);
        b.json("api.store.example", "GET", "/api/filters", this::filters);
        b.route("api.store.example", "GET", "/api/items.json", r -> Reply.json(items(r, false)).lastModified(DATA_TIME));
        b.json("api.store.example", "GET", "/api/search_items", r -> items(r, true));
        b.route("api.storefront.example", "GET", "/api/shop", this::shopInfo);
        b.route("api.storefront.example", "GET", "/api/shop.json", this::shopInfo);
        b.json("api.storefront.example", "GET", "/api/infoPageById", r -> infoPage(r.need("id")));
    }

    // ---------------------------------------------------------------- categories (scopes)

    /** vvvshop Category tree, or (ellenia) AgregateScope tree with counts of child scopes. */
    private JsonArray categories(JsonArray list, String owner, boolean counts) {
        if (!owner.equals("vvvshop")) throw new Bad("Неизвестный владелец: " + owner);
        JsonArray out = new JsonArray();
        for (JsonObject c : objects(list)) {
            JsonObject o = new JsonObject();
            o.add("id", c.get("id"));
            o.add("title", c.get("title"));
            o.add("image", c.get("image"));
            int ship = c.has("allow_ship_type") ? c.get("allow_ship_type").getAsInt() : 0;
            int loc = c.has("uLocReq") ? c.get("uLocReq").getAsInt() : 0;
            // the key spelling is inferred from the getters getAllowShipType()/getULocReq(): both forms are sent
            o.addProperty("allow_ship_type", ship);
            o.addProperty("allowShipType", ship);
            o.addProperty("uLocReq", loc);
            o.addProperty("u_loc_req", loc);
            // AgregateScopesFragment opens a scope's children when its count > 0, else its shops: count = children
            if (counts) o.addProperty("count", c.has("children") ? c.getAsJsonArray("children").size() : 0);
            if (c.has("children")) o.add("children", categories(c.getAsJsonArray("children"), owner, counts));
            else o.add("children", new JsonArray());
            out.add(o);
        }
        return out;
    }

    /** ids of the scope and all its descendants */
    private Set<String> scopeIds(String id) {
        Set<String> out = new LinkedHashSet<String>();
        collectScope(scopes, id, false, out);
        return out;
    }

    private void collectScope(JsonArray list, String id, boolean inside, Set<String> out) {
        for (JsonObject c : objects(list)) {
            boolean in = inside || s(c, "id").equals(id);
            if (in) out.add(s(c, "id"));
            if (c.has("children")) collectScope(c.getAsJsonArray("children"), id, in, out);
        }
    }

    // ---------------------------------------------------------------- shops

    JsonObject shop(String sidOrId) {
        for (JsonObject shop : shops.values()) {
            if (s(shop, "sid").equals(sidOrId) || s(shop, "id").equals(sidOrId)) return shop;
        }
        throw new Bad("Магазин не найден: " + sidOrId);
    }

    /** vvvshop/ellenia popular Catalog shape, plus the list fields of ShopCategory/CatalogsResponse.Catalog. */
    JsonObject listEntry(JsonObject shop) {
        JsonObject o = new JsonObject();
        for (String k : LIST_KEYS) o.add(k, shop.get(k));
        int count = 0;
        for (Map.Entry<String, List<JsonObject>> e : catalogItems.entrySet()) {
            if (catalogShop.get(e.getKey()).equals(s(shop, "sid"))) count += e.getValue().size();
        }
        o.addProperty("items_count", count);
        o.add("snippet", shop.get("snippet"));
        o.add("review_rate", shop.get("review_rate"));
        o.add("loyalty_shop_items", shop.get("loyalty_shop_items"));
        o.add("params", shop.get("params"));
        o.add("min_order", shop.get("min_order"));
        return o;
    }

    private JsonObject popular() {
        JsonArray list = new JsonArray();
        for (JsonElement sid : popular) list.add(listEntry(shop(sid.getAsString())));
        JsonObject o = new JsonObject();
        o.add("catalogs", list);
        return o;
    }

    private JsonObject searchShops(Req r) {
        String term = r.need("term").toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonObject shop : shops.values()) {
            if (matches(shop, term) || !matchingItems(shop, term).isEmpty()) list.add(listEntry(shop));
        }
        JsonObject o = new JsonObject();
        o.add("catalogs", list);
        return o;
    }

    private boolean matches(JsonObject shop, String term) {
        return (s(shop, "company_name") + " " + s(shop, "snippet")).toLowerCase(Locale.ROOT).contains(term);
    }

    private List<JsonObject> matchingItems(JsonObject shop, String term) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Map.Entry<String, List<JsonObject>> e : catalogItems.entrySet()) {
            if (!catalogShop.get(e.getKey()).equals(s(shop, "sid"))) continue;
            for (JsonObject it : e.getValue()) if (itemMatches(it, term)) out.add(it);
        }
        return out;
    }

    private static boolean itemMatches(JsonObject it, String term) {
        return (s(it, "name") + " " + s(it, "description")).toLowerCase(Locale.ROOT).contains(term);
    }

    /**
     * /api/companies and /api/catalogs.json: shops filtered by scope, stype (0 delivery, 1 pickup), country,
     * filter[] (ballsOnly, workNow), term; sorted by sort (popular, min_order, distance, name); paged.
     * vvvshop (api.store.example) answers {catalogs}, ellenia {catalogs, total_count}.
     */
    private JsonObject companies(Req r, boolean vvvshop) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        String scope = r.get("scope");
        Set<String> scopeIds = scope == null || scope.isEmpty() ? null : scopeIds(scope);
        if (scopeIds != null && scopeIds.isEmpty()) throw new Bad("Категория не найдена: " + scope);
        String stype = r.get("stype");
        String country = r.get("country");
        String term = r.get("term") == null ? null : r.get("term").trim().toLowerCase(Locale.ROOT);
        List<String> filters = r.all("filter[]");
        for (JsonObject shop : shops.values()) {
            if (scopeIds != null && !scopeIds.contains(s(shop, "scope"))) continue;
            if ("0".equals(stype) && !shop.get("delivery").getAsBoolean()) continue;
            if ("1".equals(stype) && !shop.get("pickup").getAsBoolean()) continue;
            if (country != null && !country.isEmpty() && !country.equals(s(shop, "country"))) continue;
            if (filters.contains("ballsOnly") && i(shop, "loyalty_shop_items") != 1) continue;
            if (filters.contains("workNow") && !openNow(shop)) continue;
            if (term != null && !term.isEmpty() && !matches(shop, term) && matchingItems(shop, term).isEmpty()) continue;
            list.add(shop);
        }
        final Double lat = r.doubleParam("lat");
        final Double lng = r.doubleParam("lng");
        List<String> sorts = r.all("sort");
        String sort = sorts.isEmpty() ? "" : sorts.get(0);
        if (sort.equals("popular")) {
            list.sort(Comparator.comparingInt((JsonObject s) -> i(s, "popularity")).reversed());
        } else if (sort.equals("min_order")) {
            list.sort(Comparator.comparingDouble((JsonObject s) -> d(s, "min_order")));
        } else if (sort.equals("distance") && lat != null && lng != null) {
            list.sort(Comparator.comparingDouble((JsonObject s) -> distance(s, lat, lng)));
        } else if (sort.equals("name")) {
            list.sort(Comparator.comparing((JsonObject s) -> s(s, "company_name")));
        }
        int total = list.size();
        JsonArray out = new JsonArray();
        for (JsonObject shop : page(list, r)) {
            JsonObject o = listEntry(shop);
            if (lat != null && lng != null) o.addProperty("distance", Math.round(distance(shop, lat, lng) * 10) / 10.0);
            if (term != null && !term.isEmpty()) {
                List<JsonObject> found = matchingItems(shop, term);
                JsonArray its = new JsonArray();
                for (JsonObject it : found.isEmpty() ? firstItems(shop, 3) : found) its.add(it);
                o.add("items", its);
            }
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("catalogs", out);
        if (!vvvshop) o.addProperty("total_count", total);
        return o;
    }

    private List<JsonObject> firstItems(JsonObject shop, int n) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Map.Entry<String, List<JsonObject>> e : catalogItems.entrySet()) {
            if (catalogShop.get(e.getKey()).equals(s(shop, "sid"))) out.addAll(e.getValue());
        }
        return out.subList(0, Math.min(n, out.size()));
    }

    private static <T> List<T> page(List<T> list, Req r) {
        int offset = Math.max(0, r.intParam("offset", 0));
        int limit = r.intParam("limit", 0);
        int end = limit <= 0 ? list.size() : Math.min(list.size(), offset + limit);
        return offset >= end ? new ArrayList<T>() : list.subList(offset, end);
    }

    private static boolean openNow(JsonObject shop) {
        JsonArray h = shop.getAsJsonArray("hours");
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"));
        String now = String.format(Locale.ROOT, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        return now.compareTo(h.get(0).getAsString()) >= 0 && now.compareTo(h.get(1).getAsString()) < 0;
    }

    private static double distance(JsonObject shop, double lat, double lng) {
        JsonObject a = shop.getAsJsonObject("info").getAsJsonArray("addresses").get(0).getAsJsonObject();
        return km(lat, lng, d(a, "lat"), d(a, "lng"));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * /api/shop (E25, U1): ShopResponse {info, items (catalog tree), last_update, loyalty, mode flags}.
     * 304 when last_update equals the shop's current last_update.
     */
    private Reply shopInfo(Req r) {
        String key = r.get("sid") != null ? r.need("sid") : r.get("id");
        if (key == null || key.isEmpty()) throw new Bad("Не указан параметр sid");
        JsonObject shop = shop(key);
        String last = r.get("last_update");
        if (last != null && last.equals(s(shop, "last_update"))) return Reply.notModified();
        JsonObject info = new JsonObject();
        for (String k : LIST_KEYS) info.add(k, shop.get(k));
        for (Map.Entry<String, JsonElement> e : shop.getAsJsonObject("info").entrySet()) info.add(e.getKey(), e.getValue().deepCopy());
        for (JsonObject p : objects(info.getAsJsonArray("info_pages"))) p.remove("content");
        if (!"1".equals(r.get("card_payment")) && r.path.equals("/api/shop")) info.addProperty("card_payment", false);
        JsonObject o = new JsonObject();
        o.add("info", info);
        JsonArray tree = new JsonArray();
        for (JsonObject c : objects(shop.getAsJsonArray("catalogs"))) tree.add(catalogNode(c, false));
        o.add("items", tree);
        o.add("last_update", shop.get("last_update"));
        // the basket's points limits, for every shop (0 when the shop has no loyalty programme)
        JsonElement programme = shop.getAsJsonObject("info").getAsJsonObject("params").get("loyalty");
        JsonObject loyalty = new JsonObject();
        for (String k : new String[]{"loyalty_max_items_summ", "loyalty_min_order_summ"}) {
            loyalty.addProperty(k, programme != null && programme.isJsonObject() && programme.getAsJsonObject().has(k)
                    ? s(programme.getAsJsonObject(), k) : "0");
        }
        o.add("loyalty", loyalty);
        for (Map.Entry<String, JsonElement> e : shop.getAsJsonObject("flags").entrySet()) o.add(e.getKey(), e.getValue());
        return Reply.json(o);
    }

    /** ShopResponse.Item: a catalog {id, name, count, photos, parent, sub-catalogs}. */
    private JsonObject catalogNode(JsonObject c, boolean withItems) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("name", c.get("name"));
        o.addProperty("parent", c.has("parent") ? s(c, "parent") : "0");
        o.addProperty("count", subtreeItems(s(c, "id")).size());
        JsonArray photos = new JsonArray();
        JsonObject ph = new JsonObject();
        ph.add("thumbnail_url", c.get("image"));
        photos.add(ph);
        o.add("photos", photos);
        JsonArray children = new JsonArray();
        for (JsonObject ch : objects(c.getAsJsonArray("children"))) children.add(catalogNode(ch, withItems));
        o.add(CHILDREN, children);
        if (withItems) {
            JsonArray its = new JsonArray();
            for (JsonObject it : catalogItems.get(s(c, "id"))) its.add(it);
            o.add("goods", its);
        }
        return o;
    }

    private JsonObject catalog(String id) {
        JsonObject c = catalogs.get(id);
        if (c == null) throw new Bad("Каталог не найден: " + id);
        return c;
    }

    /** list items of a catalog and its sub-catalogs */
    private List<JsonObject> subtreeItems(String catalogId) {
        List<JsonObject> out = new ArrayList<JsonObject>(catalogItems.get(catalogId));
        for (JsonObject ch : objects(catalogs.get(catalogId).getAsJsonArray("children"))) out.addAll(subtreeItems(s(ch, "id")));
        return out;
    }

    /** E14: the shop's info page by id. */
    private JsonObject infoPage(String id) {
        for (JsonObject shop : shops.values()) {
            for (JsonObject p : objects(shop.getAsJsonObject("info").getAsJsonArray("info_pages"))) {
                if (s(p, "id").equals(id)) {
                    JsonObject o = p.deepCopy();
                    JsonArray pages = new JsonArray();
                    pages.add(p.deepCopy());
                    o.add("info_pages", pages);
                    return o;
                }
            }
        }
        throw new Bad("Страница не найдена: " + id);
    }

    // ---------------------------------------------------------------- news

    private List<JsonObject> allNews(JsonObject only) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject shop : shops.values()) {
            if (only != null && only != shop) continue;
            for (JsonObject n : objects(shop.getAsJsonObject("info").getAsJsonArray("news"))) {
                JsonObject o = n.deepCopy();
                o.add("sid", shop.get("sid"));
                o.add("shop_id", shop.get("shop_id"));
                out.add(o);
            }
        }
        out.sort(Comparator.comparing((JsonObject n) -> s(n, "date")).reversed());
        return out;
    }

    List<JsonObject> newsOf(String sid) {
        return allNews(shop(sid));
    }

    private JsonObject news(JsonObject shop, Req r) {
        if (shop == null) r.need("owner");
        List<JsonObject> all = allNews(shop);
        JsonArray list = new JsonArray();
        for (JsonObject n : page(all, r)) list.add(n);
        JsonObject o = new JsonObject();
        o.add("news", list);
        o.addProperty("total", all.size());
        return o;
    }

    private JsonObject newsById(String id) {
        for (JsonObject n : allNews(null)) if (s(n, "id").equals(id)) return n;
        throw new Bad("Новость не найдена: " + id);
    }

    // ---------------------------------------------------------------- items

    /** E1/E10: {items} by comma-separated ids (unknown ids are skipped). */
    private JsonObject itemsById(Req r) {
        JsonArray list = new JsonArray();
        for (String id : r.need("id").split(",")) {
            JsonObject it = items.get(id.trim());
            if (it != null) list.add(it);
        }
        JsonObject o = new JsonObject();
        o.add("items", list);
        return o;
    }

    /**
     * items.json (E15) and search_items (E16): ItemsResponse {items, title, total, total_merge}, filtered by parent
     * catalog (or shop id / filter for search), term, price_filter[start|end], param_filter[id][i]; sorted by
     * order (name|price) and sort (asc|desc); paged by offset/limit (limit 0 = all).
     */
    private JsonObject items(Req r, boolean search) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        String title;
        String term = search ? r.need("term").toLowerCase(Locale.ROOT) : null;
        String parent = search ? r.get("filter", "0") : r.need("parent");
        if (!parent.equals("0")) {
            list.addAll(subtreeItems(s(catalog(parent), "id")));
            title = s(catalog(parent), "name");
        } else {
            String sid = search && r.get("id") != null && !r.get("id").isEmpty() ? s(shop(r.get("id")), "sid") : null;
            for (Map.Entry<String, List<JsonObject>> e : catalogItems.entrySet()) {
                if (sid == null || sid.equals(catalogShop.get(e.getKey()))) list.addAll(e.getValue());
            }
            title = search ? "Результаты поиска" : "Все товары";
        }
        Double from = r.doubleParam("price_filter[start]");
        Double to = r.doubleParam("price_filter[end]");
        Map<String, List<String>> wanted = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("param_filter\\[(\\d+)]\\[\\d*]").matcher(e.getKey());
            if (!m.matches()) continue;
            int pid = Integer.parseInt(m.group(1));
            if (pid < 1 || pid > paramNames.size()) throw new Bad("Неизвестный параметр фильтра: " + pid);
            String name = paramNames.get(pid - 1);
            if (!wanted.containsKey(name)) wanted.put(name, new ArrayList<String>());
            wanted.get(name).addAll(e.getValue());
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject it : list) {
            double price = price(it);
            if (from != null && price < from) continue;
            if (to != null && price > to) continue;
            if (term != null && !itemMatches(it, term)) continue;
            if (!hasParams(it, wanted)) continue;
            out.add(it);
        }
        String order = r.get("order", "");
        boolean desc = "desc".equals(r.get("sort"));
        Comparator<JsonObject> cmp = null;
        if (order.equals("price")) cmp = Comparator.comparingDouble(Catalogue::price);
        else if (order.equals("name")) cmp = Comparator.comparing((JsonObject it) -> s(it, "name"));
        if (cmp != null) out.sort(desc ? cmp.reversed() : cmp);
        else if (desc) Collections.reverse(out);
        int merged = 0;
        for (JsonObject it : out) merged += it.has("merge_items") ? it.getAsJsonArray("merge_items").size() : 1;
        JsonArray arr = new JsonArray();
        for (JsonObject it : page(out, r)) arr.add(it);
        JsonObject o = new JsonObject();
        o.add("items", arr);
        o.addProperty("title", title);
        // total counts every product (each variant of a merge group); total_merge counts the list's entries
        // with a group as one entry: the adapters page by total_merge when the list holds a merge group
        o.addProperty("total", merged);
        o.addProperty("total_merge", out.size());
        return o;
    }

    /** the price a buyer pays: discount_price when set */
    static double price(JsonObject it) {
        JsonElement dp = it.get("discount_price");
        String p = dp != null && !dp.isJsonNull() ? dp.getAsString() : s(it, "price");
        return Double.parseDouble(p);
    }

    private static boolean hasParams(JsonObject it, Map<String, List<String>> wanted) {
        for (Map.Entry<String, List<String>> w : wanted.entrySet()) {
            boolean ok = false;
            List<JsonObject> variants = new ArrayList<JsonObject>();
            variants.add(it);
            variants.addAll(objects(it.getAsJsonArray("merge_items")));
            for (JsonObject v : variants) {
                for (JsonObject p : objects(v.getAsJsonArray("params"))) {
                    if (s(p, "param").equals(w.getKey()) && w.getValue().contains(s(p, "value"))) ok = true;
                }
            }
            if (!ok) return false;
        }
        return true;
    }

    /** E11: {param_filters:[{id, title, values:[{value}]}], price_filter:{start, end}} of a catalog's items. */
    private JsonObject filters(Req r) {
        List<JsonObject> list = subtreeItems(s(catalog(r.need("catalog")), "id"));
        Map<String, Set<String>> values = new LinkedHashMap<String, Set<String>>();
        double min = Double.MAX_VALUE, max = 0;
        for (JsonObject it : list) {
            min = Math.min(min, price(it));
            max = Math.max(max, price(it));
            List<JsonObject> variants = new ArrayList<JsonObject>();
            variants.add(it);
            variants.addAll(objects(it.getAsJsonArray("merge_items")));
            for (JsonObject v : variants) {
                for (JsonObject p : objects(v.getAsJsonArray("params"))) {
                    if (!values.containsKey(s(p, "param"))) values.put(s(p, "param"), new LinkedHashSet<String>());
                    values.get(s(p, "param")).add(s(p, "value"));
                }
            }
        }
        JsonArray pf = new JsonArray();
        for (Map.Entry<String, Set<String>> e : values.entrySet()) {
            JsonObject f = new JsonObject();
            f.addProperty("id", paramNames.indexOf(e.getKey()) + 1);
            f.addProperty("title", e.getKey());
            JsonArray vs = new JsonArray();
            for (String v : e.getValue()) {
                JsonObject vo = new JsonObject();
                vo.addProperty("value", v);
                vs.add(vo);
            }
            f.add("values", vs);
            pf.add(f);
        }
        JsonObject price = new JsonObject();
        price.addProperty("start", list.isEmpty() ? 0 : min);
        price.addProperty("end", list.isEmpty() ? 0 : max);
        JsonObject o = new JsonObject();
        o.add("param_filters", pf);
        o.add("price_filter", price);
        return o;
    }

    // ---------------------------------------------------------------- geocoding

    /** Google geocode shape from the shops' addresses: latlng -> nearest (within 30 km), address -> text match. */
    Reply geocode(Req r) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        String latlng = r.get("latlng");
        String text = r.get("address");
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonObject shop : shops.values()) all.addAll(objects(shop.getAsJsonObject("info").getAsJsonArray("addresses")));
        JsonObject o = new JsonObject();
        if (latlng != null && latlng.contains(",")) {
            String[] ll;
            double lat, lng;
            try {
                ll = latlng.split(",");
                lat = Double.parseDouble(ll[0].trim());
                lng = Double.parseDouble(ll[1].trim());
            } catch (RuntimeException e) {
                o.addProperty("status", "INVALID_REQUEST");
                return Reply.json(o);
            }
            JsonObject best = null;
            for (JsonObject a : all) {
                if (best == null || km(lat, lng, d(a, "lat"), d(a, "lng")) < km(lat, lng, d(best, "lat"), d(best, "lng"))) best = a;
            }
            if (best != null && km(lat, lng, d(best, "lat"), d(best, "lng")) < 30) found.add(best);
        } else if (text != null && !text.trim().isEmpty()) {
            String t = text.trim().toLowerCase(Locale.ROOT);
            int exact = 0;
            for (JsonObject a : all) {
                String full = (s(a, "city") + ", " + s(a, "route") + " " + s(a, "street_number")).toLowerCase(Locale.ROOT);
                if (full.contains(t)) found.add(exact++, a);
                else if (t.contains(s(a, "route").toLowerCase(Locale.ROOT))) found.add(a);
            }
        } else {
            o.addProperty("status", "INVALID_REQUEST");
            o.addProperty("error_message", "Invalid request. Missing the 'address' or 'latlng' parameter.");
            return Reply.json(o);
        }
        JsonArray results = new JsonArray();
        for (JsonObject a : found) {
            JsonObject res = new JsonObject();
            JsonArray comps = new JsonArray();
            comps.add(component(s(a, "street_number"), s(a, "street_number"), "street_number"));
            comps.add(component(s(a, "route"), s(a, "route"), "route"));
            comps.add(component(s(a, "city"), s(a, "city"), "locality", "political"));
            // The country component and the formatted address name Russia for every match, and
            // location_type is ROOFTOP for every result, whichever shop address matched.
            comps.add(component("Россия", "RU", "country", "political"));
            res.add("address_components", comps);
            res.addProperty("formatted_address", s(a, "route") + ", " + s(a, "street_number") + ", " + s(a, "city") + ", Россия");
            JsonObject loc = new JsonObject();
            loc.add("lat", a.get("lat"));
            loc.add("lng", a.get("lng"));
            JsonObject geo = new JsonObject();
            geo.add("location", loc);
            geo.addProperty("location_type", "ROOFTOP");
            res.add("geometry", geo);
            JsonArray types = new JsonArray();
            types.add("street_address");
            res.add("types", types);
            results.add(res);
        }
        o.add("results", results);
        o.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        return Reply.json(o);
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        JsonArray t = new JsonArray();
        for (String s : types) t.add(s);
        c.add("types", t);
        return c;
    }

    // ---------------------------------------------------------------- json helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }
}
