/*
 * Serves the stub server's read side: one parsed data.json, indexed by id, is turned into the JSON
 * each screen of the app asks for. The constructor builds the id maps. The shape methods read them
 * through the value helpers `s`, `i`, `d` and `a`, and pass most replies through `as` so that only
 * fields the app's beans keep survive. Several things change while the server runs: view counts,
 * the "go" counters, comments added through `addComment`, the clock offset `offsetMin` and the
 * per-request `base` URL. Each picture and page link is built from `base`, so it must be set
 * before a reply is built.
 */
package com.garnolor.app.stubserver;

import com.garnolor.app.beam.*;
import com.garnolor.app.context.ViewType;
import com.google.gson.*;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Read side of StubServer: the seed catalogue from data.json (cities, hotels with rooms, prices by
 * date and comments, scenic spots, products, subjects, trips, activities, outing data) and the JSON
 * shapes the app's screens read, built from it. JSON names follow the app's beam classes: replies
 * that the app parses with Gson go through {@link #as}, a round trip through the bean itself.
 */
class Catalog {
    static final Gson G = new Gson();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** With -Dstubserver.check the round trip logs every key a bean does not take. */
    static final boolean CHECK = System.getProperty("stubserver.check") != null;

    final JsonObject data;
    final Map<Integer, JsonObject> hotels = new LinkedHashMap<>(), scenics = new LinkedHashMap<>(),
            products = new LinkedHashMap<>(), subjects = new LinkedHashMap<>(), trips = new LinkedHashMap<>();
    final Map<Integer, JsonArray> cities = new LinkedHashMap<>(), rooms = new HashMap<>(), facilities = new HashMap<>();
    final Map<Integer, JsonObject> roomHotel = new HashMap<>();
    /** Comments per hotel, newest first: {n, t, o, s, e, c, text, pics}. */
    final Map<Integer, List<JsonObject>> comments = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Set<String> went = new HashSet<>();
    final List<String> features = new ArrayList<>();
    final LocalDateTime started = LocalDateTime.now();
    long offsetMin;
    /** Base URL of the request being answered; pictures and pages point back at the server. */
    String base = "";

    /**
     * Rooms and roomHotel are filled from each hotel's nested rooms, so a room id leads straight
     * to its hotel. Seed comments pass through addComment, which inserts at the front, so the last
     * comment in data.json ends up first. A comment's pictures at index 8 are optional.
     */
    Catalog() {
        data = JsonParser.parseString(load()).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("cities")) cities.put(e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray());
        for (JsonElement e : data.getAsJsonArray("facilities")) facilities.put(e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray());
        for (JsonElement e : data.getAsJsonArray("features")) features.add(e.getAsString());
        index("scenics", scenics);
        index("hotels", hotels);
        index("products", products);
        index("subjects", subjects);
        index("trips", trips);
        for (JsonObject h : hotels.values())
            for (JsonElement r : a(h, "rooms")) {
                rooms.put(r.getAsJsonArray().get(0).getAsInt(), r.getAsJsonArray());
                roomHotel.put(r.getAsJsonArray().get(0).getAsInt(), h);
            }
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonArray c = e.getAsJsonArray();
            JsonArray pics = c.size() > 8 ? c.get(8).getAsJsonArray() : new JsonArray();
            addComment(c.get(0).getAsInt(), o("n", c.get(1), "t", c.get(2), "o", c.get(3), "s", c.get(4), "e", c.get(5),
                    "c", c.get(6), "text", c.get(7), "pics", pics));
        }
    }

    /** data.json from the class path, or from the source tree when the class path has no copy. */
    private static String load() {
        try (InputStream in = Catalog.class.getResourceAsStream("data.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Files.readString(Paths.get("stubs/server/com/garnolor/app/stubserver/data.json"));
        } catch (Exception e) {
            throw new IllegalStateException("data.json not found", e);
        }
    }

    private void index(String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : data.getAsJsonArray(key)) into.put(i(e.getAsJsonObject(), "id"), e.getAsJsonObject());
    }

    void addComment(int hotelId, JsonObject c) {
        // Inserting at index 0 keeps each list newest first, so a comment added while running
        // shows on page 1 and among the three on the hotel page.
        comments.computeIfAbsent(hotelId, k -> new ArrayList<>()).add(0, c);
    }

    // ---- JSON and value helpers -------------------------------------------------------------

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2)
            if (kv[k + 1] != null) o.add((String) kv[k], j(kv[k + 1]));
        return o;
    }

    static JsonElement j(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof BigDecimal) return new JsonPrimitive(money((BigDecimal) v));
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Enum) return new JsonPrimitive(((Enum<?>) v).name());
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) a.add(j(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    /** Money as the app shows it: 288 rather than 288.00, 12.5 rather than 12.50. */
    static Number money(BigDecimal b) {
        b = b.setScale(2, RoundingMode.HALF_UP);
        // The value is rounded to cents, then whole amounts become a Long and others drop trailing
        // zeros. For example, 288.004 becomes 288.00 and is sent as 288, while 12.50 is sent as
        // 12.5.
        return b.remainder(BigDecimal.ONE).signum() == 0 ? (Number) b.longValue() : b.stripTrailingZeros();
    }

    /** The reply as the app's bean c sees it (each element for an array). */
    static JsonElement as(Class<?> c, Object v) {
        JsonElement e = j(v);
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(as(c, x));
            return out;
        }
        // Gson parses the element into bean c and serialises it back, so keys the bean lacks
        // disappear and the bean's own defaults appear. With CHECK set, diff reports each dropped
        // key, looking only at the first element of arrays.
        JsonElement out = G.toJsonTree(G.fromJson(e, c));
        if (CHECK) diff(c.getSimpleName(), e, out);
        return out;
    }

    private static void diff(String at, JsonElement want, JsonElement got) {
        if (want.isJsonObject() && got.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : want.getAsJsonObject().entrySet()) {
                JsonElement g = got.getAsJsonObject().get(en.getKey());
                if (g == null) System.out.println("[StubServer] bean drops " + at + "." + en.getKey());
                else diff(at + "." + en.getKey(), en.getValue(), g);
            }
        } else if (want.isJsonArray() && got.isJsonArray() && want.getAsJsonArray().size() > 0 && got.getAsJsonArray().size() > 0) {
            diff(at + "[]", want.getAsJsonArray().get(0), got.getAsJsonArray().get(0));
        }
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        String v = s(o, k);
        // Parsing through BigDecimal accepts "3", "3.0" and "12.7" alike and truncates, so "12.7"
        // gives 12. A missing or null key gives 0.
        return v.isEmpty() ? 0 : new BigDecimal(v).intValue();
    }

    static double d(JsonObject o, String k) {
        String v = s(o, k);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static JsonArray a(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String s(JsonArray a, int k) { return a.get(k).getAsString(); }

    static int i(JsonArray a, int k) { return a.get(k).getAsInt(); }

    static BigDecimal m(JsonArray a, int k) { return a.get(k).getAsBigDecimal(); }

    static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    static <T> List<T> page(List<T> l, int page, int count) {
        // Pages start at 1, and 0 or a negative page counts as 1. With 25 items and count 10, page
        // 3 covers items 20 to 24 and page 4 is empty.
        int from = (Math.max(page, 1) - 1) * count;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + count)));
    }

    static <T> List<T> page(List<T> l, StubServer.Req r) { return page(l, r.page(), r.count()); }

    /** Every word of q occurs in one of the texts (any case). */
    static boolean like(String q, String... texts) {
        String all = String.join(" ", texts).toLowerCase(Locale.ROOT);
        q = q.trim().toLowerCase(Locale.ROOT);
        for (String w : q.split("\\s+")) if (!all.contains(w)) return false;
        // A blank query splits into one empty word, which every text contains, so it is this final
        // test that makes an empty query match nothing.
        return !q.isEmpty();
    }

    static String text(JsonArray a) {
        return a.toString().replaceAll("[\\[\\]\"]", "").replace(",", " ");
    }

    LocalDateTime now() { return LocalDateTime.now().plusMinutes(offsetMin); }

    LocalDate today() { return now().toLocalDate(); }

    static String dt(LocalDateTime t) { return t.withNano(0).format(DT); }

    static String day(LocalDate d) { return d.toString(); }

    /** Accepts "yyyy-MM-dd" with anything after it (the app sends "yyyy-MM-dd 00:00:00"). */
    static LocalDate date(String s) { return LocalDate.parse(s.trim().substring(0, 10)); }

    String pic(String name) { return base + "/img/" + name + ".png"; }

    String pageUrl(String name) { return base + "/page/" + name; }

    static double km(double lng1, double lat1, double lng2, double lat2) {
        double p = Math.PI / 180, x = Math.sin((lat2 - lat1) * p / 2), y = Math.sin((lng2 - lng1) * p / 2);
        // Haversine distance in km, where 12742 is twice the Earth's mean radius. The arguments
        // are longitude first, matching pos and from.
        return 12742 * Math.asin(Math.sqrt(x * x + Math.cos(lat1 * p) * Math.cos(lat2 * p) * y * y));
    }

    /** Position of a hotel or scenic spot; a product sits at its merchant hotel. */
    double[] pos(JsonObject x) {
        // An "items" key is what marks a product, here and in sort, price and anyItem.
        if (x.has("items")) x = hotels.get(i(x, "hotel"));
        return new double[]{d(x, "lng"), d(x, "lat")};
    }

    double km(JsonObject x, double[] at) {
        double[] p = pos(x);
        return km(p[0], p[1], at[0], at[1]);
    }

    static String km1(double km) { return String.format(Locale.ROOT, "%.1f", km); }

    /** Where distances are measured from: the phone's position, else the centre of the city. */
    double[] from(StubServer.Req r) {
        if (r.loc != null) return r.loc;
        JsonArray c = city(r.city);
        return new double[]{c.get(3).getAsDouble(), c.get(4).getAsDouble()};
    }

    JsonArray city(int id) {
        JsonArray c = cities.get(id);
        return c != null ? c : cities.get(data.get("defaultCity").getAsInt());
    }

    int cityId(int id) { return i(city(id), 0); }

    JsonObject hotel(int id) {
        JsonObject h = hotels.get(id);
        if (h == null) throw new StubServer.Refuse(404, "酒店不存在");
        return h;
    }

    JsonObject scenic(int id) {
        JsonObject s = scenics.get(id);
        if (s == null) throw new StubServer.Refuse(404, "景点不存在");
        return s;
    }

    JsonObject product(int id) {
        JsonObject p = products.get(id);
        if (p == null) throw new StubServer.Refuse(404, "产品不存在");
        return p;
    }

    List<JsonObject> in(Map<Integer, JsonObject> m, int city) {
        return m.values().stream().filter(x -> i(x, "city") == city).collect(Collectors.toList());
    }

    // ---- prices and scores -------------------------------------------------------------------

    /** Price of one night: rooms carry a weekday and a Friday/Saturday price. */
    static BigDecimal night(JsonArray room, LocalDate d) {
        DayOfWeek w = d.getDayOfWeek();
        // Index 5 holds the Friday/Saturday price and index 4 the weekday one. A room priced
        // 200/260 costs 260 on a Saturday night and 200 on a Sunday night.
        return m(room, w == DayOfWeek.FRIDAY || w == DayOfWeek.SATURDAY ? 5 : 4);
    }

    BigDecimal minPrice(JsonObject h) {
        BigDecimal min = null;
        for (JsonElement r : a(h, "rooms")) {
            BigDecimal p = night(r.getAsJsonArray(), today());
            if (min == null || p.compareTo(min) < 0) min = p;
        }
        return min;
    }

    static BigDecimal itemMin(JsonObject p) {
        BigDecimal min = null;
        for (JsonElement e : a(p, "items")) if (min == null || m(e.getAsJsonArray(), 2).compareTo(min) < 0) min = m(e.getAsJsonArray(), 2);
        return min;
    }

    List<JsonObject> commentsOf(int hotelId) { return comments.getOrDefault(hotelId, new ArrayList<>()); }

    /** Average of the comments' scores on the app's 0–10 scale; 0 without comments. */
    BigDecimal avg(int hotelId, String k) {
        List<JsonObject> l = commentsOf(hotelId);
        if (l.isEmpty()) return BigDecimal.ZERO;
        double sum = 0;
        for (JsonObject c : l) sum += d(c, k);
        // For example, overall scores 9 and 8 average to 8.5, which score halves to 4.25 and
        // rounds half-up to 4.3.
        return BigDecimal.valueOf(sum / l.size()).setScale(1, RoundingMode.HALF_UP);
    }

    /** Hotel score on the 0–5 scale of the hotel page's RatingBar and the lists. */
    BigDecimal score(int hotelId) { return avg(hotelId, "o").divide(BigDecimal.valueOf(2), 1, RoundingMode.HALF_UP); }

    /** Sort keys shared by the nearby list, catalogs and outing lists (HotelSort names and the outing ones). */
    List<JsonObject> sort(List<JsonObject> l, String sort, double[] at) {
        Comparator<JsonObject> c;
        switch (sort) {
            case "sale": c = Comparator.comparingInt(x -> -i(x, x.has("items") ? "sales" : "sold")); break;
            case "minPrice": c = Comparator.comparing(this::price); break;
            case "maxPrice": c = Comparator.comparing(this::price).reversed(); break;
            case "distance": case "nearBy": c = Comparator.comparingDouble(x -> km(x, at)); break;
            // The default order is best score first. A product is scored by its merchant hotel's
            // comments.
            default: c = Comparator.comparing((JsonObject x) -> score(i(x, x.has("items") ? "hotel" : "id"))).reversed();
        }
        List<JsonObject> out = new ArrayList<>(l);
        // Ties fall back to ascending id, so equal keys keep one order across pages.
        out.sort(c.thenComparingInt(x -> i(x, "id")));
        return out;
    }

    BigDecimal price(JsonObject x) { return x.has("items") ? itemMin(x) : minPrice(x); }

    // ---- shapes ------------------------------------------------------------------------------

    JsonArray colors(JsonArray tags) {
        JsonArray out = new JsonArray(), pal = data.getAsJsonArray("colors");
        for (JsonElement t : tags) {
            // A tag that is not a known feature uses colour 0. The palette repeats by modulo, so
            // feature 7 with 5 colours gets colour 2.
            int k = Math.max(0, features.indexOf(t.getAsString()));
            out.add(o("title", t, "color", pal.get(k % pal.size())));
        }
        return out;
    }

    static JsonObject item(ViewType t, int id, String title, String sub, String pic, JsonObject viewData) {
        return o("viewType", t, "viewId", id, "viewTitle", title, "viewSubtitle", sub, "viewPicture", pic, "viewData", viewData);
    }

    JsonObject hotelItem(JsonObject h) {
        int id = i(h, "id");
        BigDecimal p = minPrice(h);
        String pic = pic("h" + id);
        return item(ViewType.HOTEL, id, s(h, "name"), s(h, "sub"), pic, o("hotelName", s(h, "name"), "hotelRemark", s(h, "sub"),
                "price", p, "tags", colors(a(h, "tags")), "hotelId", id, "name", s(h, "name"), "subTitle", s(h, "sub"),
                "minPrice", p, "pictureUrl", pic));
    }

    JsonObject productItem(JsonObject p) {
        int id = i(p, "id");
        BigDecimal min = itemMin(p);
        String pic = pic("p" + id);
        return item(ViewType.PRODUCT, id, s(p, "name"), s(p, "sum"), pic, o("productName", s(p, "name"), "productRemark", s(p, "tag"),
                "price", min, "tags", colors(a(p, "tags")), "productId", id, "productSubtitle", s(p, "sum"), "minPrice", min, "pictureUrl", pic));
    }

    JsonObject anyItem(JsonObject x) { return x.has("items") ? productItem(x) : hotelItem(x); }

    JsonObject scenicItem(JsonObject s) {
        int id = i(s, "id");
        return item(ViewType.SCENIC, id, s(s, "name"), s(s, "sum"), pic("s" + id), o("scenicId", id, "name", s(s, "name"), "pictureUrl", pic("s" + id)));
    }

    String link(JsonObject t) { return t.has("page") ? pageUrl(s(t, "page")) : null; }

    JsonObject subjectItem(JsonObject t) {
        int id = i(t, "id");
        return item(ViewType.SUBJECT, id, s(t, "title"), s(t, "subhead"), pic("t" + id), o("subjectType", s(t, "type"), "linkUrl", link(t),
                "subjectId", id, "title", s(t, "title"), "pictureUrl", pic("t" + id)));
    }

    JsonObject hotelRow(JsonObject h, double[] at) {
        int id = i(h, "id");
        BigDecimal min = minPrice(h), orig = null;
        for (JsonElement r : a(h, "rooms")) if (orig == null || m(r.getAsJsonArray(), 6).compareTo(orig) < 0) orig = m(r.getAsJsonArray(), 6);
        // The discount is the cheapest price today over the lowest original price, in tenths. For
        // example, 240 × 10 / 300 gives 8.0, shown as "8.0折". A result of 10.0 or more shows no
        // discount.
        BigDecimal off = min.multiply(BigDecimal.TEN).divide(orig, 1, RoundingMode.HALF_UP);
        return o("hotelId", id, "name", s(h, "name"), "pictureUrl", pic("h" + id), "scenicName", s(scenic(i(h, "scenic")), "name"),
                "subTitle", s(h, "sub"), "systemTag", i(h, "sold") >= 300 ? "热销" : null, "minPrice", min,
                "distance", at == null ? null : km1(km(h, at)), "discountValue", off.compareTo(BigDecimal.TEN) < 0 ? off + "折" : null,
                "overallScore", score(id), "orderQuantity", i(h, "sold"), "tags", a(h, "tags"));
    }

    JsonArray hotelRows(List<JsonObject> l, StubServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject h : l) out.add(hotelRow(h, r.loc));
        return (JsonArray) as(Hotel.class, out);
    }

    long buyingTime(JsonObject p) {
        if (!p.has("buyHours")) return 0;
        // Time is counted down to server start plus buyHours. started ignores offsetMin but now()
        // includes it, so moving the clock shortens the countdown. The result is never below 0.
        long secs = java.time.Duration.between(now(), started.plusHours(i(p, "buyHours"))).getSeconds();
        return Math.max(0, secs);
    }

    JsonObject productRow(JsonObject p) {
        int id = i(p, "id");
        return o("productId", id, "productName", s(p, "name"), "productTag", s(p, "tag"), "pictureUrl", pic("p" + id),
                "minPrice", itemMin(p), "originalPrice", s(p, "orig"), "buyingTime", buyingTime(p));
    }

    JsonObject scenicRow(JsonObject s) {
        int id = i(s, "id");
        return o("scenicId", id, "name", s(s, "name"), "location", s(s, "loc"), "pictureUrl", pic("s" + id), "summary", s(s, "sum"));
    }

    JsonArray scenicRows(List<JsonObject> l) {
        return (JsonArray) as(Scenic.class, l.stream().map(this::scenicRow).collect(Collectors.toList()));
    }

    /** A rich-text block list: pairs of (TITLE|NOTE|PHOTO, content). */
    JsonArray blocks(String... tc) {
        JsonArray out = new JsonArray();
        for (int k = 0; k < tc.length; k += 2)
            out.add("PHOTO".equals(tc[k]) ? o("type", tc[k], "content", pic(tc[k + 1]), "info", o("width", 160, "height", 120))
                    : o("type", tc[k], "content", tc[k + 1]));
        return out;
    }

    JsonObject themeData(JsonObject t) {
        int id = i(t, "id");
        return o("subjectId", id, "subjectType", s(t, "type"), "title", s(t, "title"), "subhead", s(t, "subhead"), "desc", s(t, "desc"),
                "pictureUrl", pic("t" + id), "linkUrl", link(t), "tags", a(t, "tags"));
    }

    JsonObject activity(JsonArray a) {
        return o("title", a.get(0), "subhead", a.get(1), "pictureUrl", pic("a_" + s(a, 2)), "link", pageUrl(s(a, 2)), "activityStatus", a.get(3));
    }

    JsonObject banner(JsonArray b) {
        JsonElement t = b.get(1);
        if (t.getAsJsonPrimitive().isNumber())
            return o("pictureUrl", pic(s(b, 0)), "hotelId", t, "name", s(hotel(t.getAsInt()), "name"));
        return o("pictureUrl", pic(s(b, 0)), "link", pageUrl(t.getAsString()));
    }

    JsonArray banners() {
        JsonArray out = new JsonArray();
        for (JsonElement b : data.getAsJsonArray("banners")) out.add(banner(b.getAsJsonArray()));
        return (JsonArray) as(HotelPicture.class, out);
    }

    // ---- home, cities, search ----------------------------------------------------------------

    JsonObject cities() {
        JsonArray hot = new JsonArray(), all = new JsonArray();
        for (JsonArray c : cities.values()) {
            JsonObject city = o("cityId", c.get(0), "name", c.get(1));
            all.add(city);
            if (i(c, 2) == 1) hot.add(city);
        }
        return o("hotCity", as(City.class, hot), "cities", as(City.class, all));
    }

    JsonObject locate(double lng, double lat) {
        JsonArray best = null;
        // A city is matched only within 80 km, so a position farther from every city centre is
        // reported as not served.
        double bestKm = 80;
        for (JsonArray c : cities.values()) {
            double k = km(lng, lat, c.get(3).getAsDouble(), c.get(4).getAsDouble());
            if (k < bestKm) { bestKm = k; best = c; }
        }
        if (best == null) return o("offerService", false, "locateMessage", "您所在的城市暂未开通服务");
        return o("offerService", true, "locateMessage", "", "city", o("cityId", best.get(0), "name", best.get(1)));
    }

    /** The v3 home feed of a city, 8 items a page. */
    JsonArray home(StubServer.Req r) {
        int city = r.city;
        List<JsonObject> l = new ArrayList<>();
        JsonArray bannerList = new JsonArray();
        for (JsonElement b : data.getAsJsonArray("banners")) bannerList.add(banner(b.getAsJsonArray()));
        l.add(item(ViewType.BANNER, 0, "", "", "", o("bannerList", bannerList)));
        int n = 0;
        for (JsonElement e : data.getAsJsonArray("activities")) {
            JsonArray a = e.getAsJsonArray();
            n++;
            if ("PROCESS".equals(s(a, 3)))
                l.add(item(ViewType.ACTIVITY, n, s(a, 0), s(a, 1), pic("a_" + s(a, 2)), o("link", pageUrl(s(a, 2)))));
        }
        for (JsonObject t : in(subjects, city)) l.add(subjectItem(t));
        for (JsonObject s : in(scenics, city)) l.add(scenicItem(s));
        List<JsonObject> cityHotels = in(hotels, city);
        int f = 0;
        for (String feature : features) {
            // At most two FEATURE items are added, in feature order. Each is for a feature carried
            // by at least two of the city's hotels.
            if (cityHotels.stream().filter(h -> has(a(h, "tags"), feature)).count() < 2 || f == 2) continue;
            f++;
            l.add(featureItem(feature, cityHotels));
        }
        for (JsonObject p : in(products, city)) l.add(productItem(p));
        for (JsonObject h : sort(cityHotels, "defaults", null)) l.add(hotelItem(h));
        return (JsonArray) as(HomeItem.class, page(l, r.page(), 8));
    }

    /** A FEATURE item listing the hotels with the feature's tag, then the linked feature's item if any. */
    JsonObject featureItem(String feature, List<JsonObject> cityHotels) {
        List<JsonObject> with = cityHotels.stream().filter(h -> has(a(h, "tags"), feature)).collect(Collectors.toList());
        JsonArray list = new JsonArray();
        for (JsonObject h : with) list.add(hotelItem(h));
        JsonObject links = data.getAsJsonObject("featureLinks");
        // A feature that has a link nests the linked feature's whole FEATURE item as the last
        // entry of its list.
        if (links.has(feature)) list.add(featureItem(links.get(feature).getAsString(), cityHotels));
        return item(ViewType.FEATURE, features.indexOf(feature) + 1, feature + "精选", with.size() + "家" + feature + "酒店",
                pic("c_" + features.indexOf(feature)), o("itemList", list));
    }

    /** The older (v2) home page of a city. */
    JsonObject homeV2(StubServer.Req r) {
        int city = r.city;
        JsonArray tags = new JsonArray(), trips = new JsonArray(), acts = new JsonArray();
        for (int k = 0; k < features.size(); k++) tags.add(o("name", features.get(k), "icon", pic("f_" + k)));
        for (JsonObject t : this.trips.values()) trips.add(trip(t));
        for (JsonElement a : data.getAsJsonArray("activities")) acts.add(activity(a.getAsJsonArray()));
        return o("scenics", scenicRows(page(in(scenics, city), 1, 8)), "tags", as(Tag.class, tags),
                "subjects", as(ThemeData.class, in(subjects, city).stream().map(this::themeData).collect(Collectors.toList())),
                "banners", banners(), "activities", as(ActivityBeam.class, acts),
                "products", as(Product.class, in(products, city).stream().map(this::productRow).collect(Collectors.toList())),
                "trips", as(TravelsBeam.class, trips));
    }

    /** Hotels and products near the phone (or the city centre), sorted by a HotelSort name. */
    JsonArray nearby(StubServer.Req r) {
        List<JsonObject> l = new ArrayList<>(in(hotels, r.city));
        l.addAll(in(products, r.city));
        JsonArray out = new JsonArray();
        for (JsonObject x : page(sort(l, r.s("sort"), from(r)), r)) out.add(anyItem(x));
        return (JsonArray) as(HomeItem.class, out);
    }

    List<JsonObject> findHotels(String q) {
        return hotels.values().stream().filter(h -> like(q, s(h, "name"), s(h, "sub"), s(h, "addr"), text(a(h, "tags")),
                s(scenic(i(h, "scenic")), "name"))).collect(Collectors.toList());
    }

    List<JsonObject> findScenics(String q) {
        return scenics.values().stream().filter(s -> like(q, s(s, "name"), s(s, "loc"), s(s, "sum"), s(s, "title"))).collect(Collectors.toList());
    }

    JsonObject searchBoth(String q, StubServer.Req r) {
        return o("scenicSpots", scenicRows(page(findScenics(q), r)), "hotels", hotelRows(page(findHotels(q), r), r));
    }

    /** The grouped v3 search: hotels, products, subjects and scenic spots matching q. */
    JsonArray search(String q) {
        JsonArray out = new JsonArray(), hs = new JsonArray(), ps = new JsonArray(), ts = new JsonArray(), ss = new JsonArray();
        for (JsonObject h : findHotels(q))
            hs.add(o("hotelId", h.get("id"), "name", h.get("name"), "subTitle", h.get("sub"), "pictureUrl", pic("h" + i(h, "id")), "minPrice", minPrice(h)));
        for (JsonObject p : products.values())
            if (like(q, s(p, "name"), s(p, "tag"), s(p, "dest"), text(a(p, "tags"))))
                ps.add(o("productId", p.get("id"), "productName", p.get("name"), "productSubtitle", p.get("sum"), "pictureUrl", pic("p" + i(p, "id")), "minPrice", itemMin(p)));
        for (JsonObject t : subjects.values())
            if (like(q, s(t, "title"), s(t, "subhead"), s(t, "desc"), text(a(t, "tags"))))
                ts.add(o("subjectId", t.get("id"), "title", t.get("title"), "subhead", t.get("subhead"), "pictureUrl", pic("t" + i(t, "id")),
                        "subjectType", t.get("type"), "linkUrl", link(t)));
        for (JsonObject s : findScenics(q))
            ss.add(o("scenicId", s.get("id"), "name", s.get("name"), "location", s.get("loc"), "pictureUrl", pic("s" + i(s, "id"))));
        String[][] groups = {{"HOTEL", "酒店"}, {"PRODUCT", "产品"}, {"SUBJECT", "专题"}, {"SCENIC", "景点"}};
        JsonArray[] lists = {hs, ps, ts, ss};
        for (int k = 0; k < 4; k++)
            if (lists[k].size() > 0) out.add(o("searchType", groups[k][0], "searchTitle", groups[k][1], "searchResult", lists[k]));
        return (JsonArray) as(SearchResultItem.class, out);
    }

    JsonArray tagGroups(StubServer.Req r) {
        JsonArray cityTags = new JsonArray(), scenicTags = new JsonArray(), featureTags = new JsonArray();
        for (JsonArray c : cities.values()) cityTags.add(o("tagId", c.get(0), "tagName", c.get(1), "tagIcon", pic("city" + i(c, 0))));
        for (JsonObject s : in(scenics, r.city)) scenicTags.add(o("tagId", s.get("id"), "tagName", s.get("name"), "tagIcon", pic("s" + i(s, "id"))));
        for (int k = 0; k < features.size(); k++) featureTags.add(o("tagId", k + 1, "tagName", features.get(k), "tagIcon", pic("f_" + k)));
        JsonArray out = new JsonArray();
        out.add(o("tagType", "CITY", "tagTitle", "热门城市", "tags", cityTags));
        out.add(o("tagType", "SCENIC", "tagTitle", "热门景点", "tags", scenicTags));
        out.add(o("tagType", "FEATURE", "tagTitle", "特色主题", "tags", featureTags));
        return (JsonArray) as(TagBeam.class, out);
    }

    /** Search by a tag: a city, a scenic spot or a feature (tagId 1.. of the feature list). */
    JsonObject byTag(String type, int id, StubServer.Req r) {
        Predicate<JsonObject> hotelIs;
        switch (type) {
            case "CITY": hotelIs = h -> i(h, "city") == id; break;
            case "SCENIC": hotelIs = h -> i(h, "scenic") == id; break;
            case "FEATURE": hotelIs = h -> id >= 1 && id <= features.size() && has(a(h, "tags"), features.get(id - 1)); break;
            default: throw new StubServer.Refuse(400, "标签类型错误");
        }
        List<JsonObject> hs = hotels.values().stream().filter(hotelIs).collect(Collectors.toList());
        List<JsonObject> ss = scenics.values().stream().filter(s -> "CITY".equals(type) ? i(s, "city") == id
                : hs.stream().anyMatch(h -> i(h, "scenic") == i(s, "id"))).collect(Collectors.toList());
        // Without a page parameter, up to 1000 scenic spots and 1000 hotels come back on one page.
        int count = r.p.containsKey("page") ? r.count() : 1000;
        return o("scenicSpots", scenicRows(page(ss, r.page(), count)), "hotels", hotelRows(page(hs, r.page(), count), r));
    }

    JsonObject hotWords() { return o("hotWords", data.get("hotWords")); }

    // ---- hotels ------------------------------------------------------------------------------

    JsonObject facility(JsonArray f) {
        return o("facilityId", s(f, 0), "name", f.get(1), "icon", pic("fac" + i(f, 0)));
    }

    JsonArray facilitiesOf(JsonObject h) {
        JsonArray out = new JsonArray();
        for (JsonElement id : a(h, "fac")) out.add(facility(facilities.get(id.getAsInt())));
        return out;
    }

    String introHtml(JsonObject h) {
        return "<p>" + s(h, "intro") + "</p><p>地址：" + s(h, "addr") + "</p><p>电话：" + s(h, "tel") + "</p>";
    }

    JsonObject comment(JsonObject c) {
        JsonArray pics = new JsonArray();
        for (JsonElement p : a(c, "pics")) pics.add(o("thumbUrl", pic(p.getAsString()), "originalUrl", pic(p.getAsString())));
        return o("customerName", c.get("n"), "createTime", c.get("t"), "content", c.get("text"), "pictures", pics);
    }

    JsonArray pictures(JsonObject h) {
        JsonArray out = new JsonArray();
        int id = i(h, "id");
        for (String k : new String[]{"", "b", "c"}) out.add(o("pictureUrl", pic("h" + id + k), "hotelId", id));
        return out;
    }

    JsonElement hotelDetails(int id) {
        JsonObject h = hotel(id);
        // The view count is stored in the shared hotel object, so pageView rises by one on each
        // details request and lasts until restart.
        h.addProperty("views", i(h, "views") + 1);
        List<JsonObject> cs = commentsOf(id);
        JsonArray fac = facilitiesOf(h), firstFac = new JsonArray(), firstComments = new JsonArray();
        for (int k = 0; k < Math.min(6, fac.size()); k++) firstFac.add(fac.get(k));
        for (JsonObject c : page(cs, 1, 3)) firstComments.add(comment(c));
        return as(HotelDetails.class, o("hotelId", id, "name", h.get("name"), "head", h.get("name"), "subTitle", h.get("sub"),
                "introductionTitle", "酒店介绍", "introduction", introHtml(h), "address", h.get("addr"), "overallScore", score(id),
                "commentCount", String.valueOf(cs.size()), "pageView", h.get("views"), "orderQuantity", h.get("sold"),
                "shopKeeperAvatar", pic("keeper" + id), "pictureUrl", pic("h" + id), "pictures", pictures(h), "tags", a(h, "tags"),
                "comments", firstComments, "hasMoreComments", cs.size() > 3, "facilities", firstFac, "hasMoreFacilities", fac.size() > 6,
                "latitude", s(h, "lat"), "longitude", s(h, "lng"), "scenicName", s(scenic(i(h, "scenic")), "name")));
    }

    /** Nights of a stay, checked: at least one, at most 20, not before today. */
    List<LocalDate> nights(LocalDate arrive, LocalDate leave) {
        if (arrive.isBefore(today())) throw new StubServer.Refuse(400, "入住日期不能早于今天");
        // The leave date is exclusive: arriving on the 1st and leaving on the 3rd gives 2 nights.
        // today() follows the shifted clock.
        long n = java.time.temporal.ChronoUnit.DAYS.between(arrive, leave);
        if (n < 1 || n > 20) throw new StubServer.Refuse(400, "入住天数须在1到20晚之间");
        List<LocalDate> l = new ArrayList<>();
        for (LocalDate d = arrive; d.isBefore(leave); d = d.plusDays(1)) l.add(d);
        return l;
    }

    /** Rooms of the room type still free on every night of the stay (the order store overrides this). */
    int free(JsonArray room, List<LocalDate> nights, int exceptOrder) { return i(room, 7); }

    JsonObject rooms(int hotelId, String arrive, String leave) {
        JsonObject h = hotel(hotelId);
        List<LocalDate> nights = nights(date(arrive), date(leave));
        JsonArray out = new JsonArray();
        for (JsonElement e : a(h, "rooms")) {
            JsonArray room = e.getAsJsonArray();
            BigDecimal min = null;
            // minPrice is the cheapest night of the stay. A stay over Friday and Sunday therefore
            // shows the weekday price.
            for (LocalDate d : nights) if (min == null || night(room, d).compareTo(min) < 0) min = night(room, d);
            out.add(o("roomId", room.get(0), "name", room.get(1), "bedType", room.get(2), "area", s(room, 3), "minPrice", min,
                    "originalPrice", room.get(6), "ensureDesc", money(m(room, 6).subtract(min)) + " 立省",
                    "roomAvailable", free(room, nights, 0) > 0,
                    "packageDesc", blocks("TITLE", "套餐内容", "NOTE", s(room, 8), "NOTE", "免费取消至入住当天12点").toString()));
        }
        return o("rooms", as(Room.class, out));
    }

    JsonObject facilityGroups(int hotelId) {
        JsonObject h = hotel(hotelId);
        JsonArray groups = data.getAsJsonArray("facilityGroups"), out = new JsonArray();
        for (int g = 0; g < groups.size(); g++) {
            JsonArray sub = new JsonArray();
            for (JsonElement id : a(h, "fac")) if (i(facilities.get(id.getAsInt()), 2) == g) sub.add(facility(facilities.get(id.getAsInt())));
            if (sub.size() > 0) out.add(o("facilityTypeName", groups.get(g), "subFacilities", sub));
        }
        return o("name", h.get("name"), "shopKeeperMobile", h.get("tel"), "introduction", introHtml(h), "facilities", out);
    }

    JsonObject allFacilities(int hotelId) {
        JsonArray out = new JsonArray();
        for (JsonElement f : facilitiesOf(hotel(hotelId))) out.add(o("name", f.getAsJsonObject().get("name"), "icon", f.getAsJsonObject().get("icon")));
        return o("facilities", as(Tag.class, out));
    }

    JsonObject comments(int hotelId, StubServer.Req r) {
        hotel(hotelId);
        JsonArray l = new JsonArray();
        for (JsonObject c : page(commentsOf(hotelId), r)) l.add(comment(c));
        return o("overallScore", avg(hotelId, "o"), "commentCount", commentsOf(hotelId).size(), "serviceScore", avg(hotelId, "s"),
                "envScore", avg(hotelId, "e"), "costPerformScore", avg(hotelId, "c"), "comments", as(Comments.class, l));
    }

    JsonObject hotelsOfScenic(int scenicId, StubServer.Req r) {
        scenic(scenicId);
        return o("hotelList", hotelRows(page(sort(hotels.values().stream().filter(h -> i(h, "scenic") == scenicId)
                .collect(Collectors.toList()), "defaults", null), r), r));
    }

    // ---- scenic spots, products --------------------------------------------------------------

    JsonElement scenicDetail(int id) {
        JsonObject s = scenic(id);
        long n = hotels.values().stream().filter(h -> i(h, "scenic") == id).count();
        JsonObject out = scenicRow(s);
        out.add("title", s.get("title"));
        out.add("subTitle", s.get("sub"));
        out.add("alreadyGo", a(s, "go").get(0));
        out.add("wannaGo", a(s, "go").get(1));
        out.add("describe", blocks("NOTE", s(s, "sum"), "PHOTO", "s" + id + "b", "NOTE", "周边有" + n + "家可预订的酒店。"));
        return as(Scenic.class, out);
    }

    JsonObject scenicRecommend(int id) {
        scenic(id);
        JsonArray out = new JsonArray();
        for (JsonObject h : hotels.values()) if (i(h, "scenic") == id) out.add(hotelItem(h));
        for (JsonObject p : products.values()) if (i(p, "scenic") == id) out.add(productItem(p));
        return o("itemList", as(HomeItem.class, out));
    }

    /** "Been there" (k=0) or "want to go" (k=1); a logged-in user counts once per spot. */
    String go(int id, int k, String who) {
        JsonArray go = a(scenic(id), "go");
        // Anonymous calls always count. A user counts once per spot and per kind, because went
        // remembers "user/spot/kind" until the server restarts.
        if (who == null || went.add(who + "/" + id + "/" + k)) go.set(k, new JsonPrimitive(go.get(k).getAsInt() + 1));
        return "";
    }

    JsonElement productDetail(int id) {
        JsonObject p = product(id), h = hotel(i(p, "hotel"));
        JsonObject out = productRow(p);
        boolean tourism = "TOURISM_PRODUCT".equals(s(p, "type"));
        JsonArray items = new JsonArray();
        for (JsonElement e : a(p, "items")) items.add(o("productItemId", e.getAsJsonArray().get(0), "itemName", e.getAsJsonArray().get(1), "stock", s(e.getAsJsonArray(), 3)));
        JsonArray guarantee = new JsonArray();
        guarantee.add(o("key", tourism ? "退改" : "发货", "value", tourism ? "出行前1天可免费退" : "付款后48小时内发货"));
        guarantee.add(o("key", "保障", "value", "商家实名认证"));
        Object[] more = {"productType", p.get("type"), "discountDesc", i(p, "cut") > 0 ? "限时立减" + i(p, "cut") + "元" : "", "sales", p.get("sales"),
                "destination", p.get("dest"), "guaranteeInfo", guarantee,
                "merchantInfo", o("hotelPicture", pic("h" + i(h, "id")), "hotelName", h.get("name"), "customerServiceTel", h.get("tel"), "serviceTime", "09:00-21:00"),
                "summaryInfo", blocks("TITLE", "产品简介", "NOTE", s(p, "sum"), "PHOTO", "p" + id).toString(),
                "describe", blocks("NOTE", s(p, "sum"), "PHOTO", "p" + id + "b").toString(),
                "cost", blocks("TITLE", "费用说明", "NOTE", s(p, "cost")).toString(),
                "notice", blocks("TITLE", "预订须知", "NOTE", s(p, "notice")).toString(),
                "departureDateRule", tourism ? p.get("rule") : null, "endDate", tourism ? day(today().plusDays(i(p, "days"))) : null,
                "productItemList", items, "deliverWay", tourism ? null : o("deliverType", p.get("deliver"), "deliverCost", p.get("dcost"))};
        for (int k = 0; k < more.length; k += 2) if (more[k + 1] != null) out.add((String) more[k], j(more[k + 1]));
        return as(Product.class, out);
    }

    JsonObject productList(StubServer.Req r) {
        return o("products", as(Product.class, page(in(products, r.city), r).stream().map(this::productRow).collect(Collectors.toList())));
    }

    // ---- subjects, trips, activities ---------------------------------------------------------

    JsonArray subjectList(StubServer.Req r) {
        return (JsonArray) as(ThemeData.class, in(subjects, r.city).stream().map(this::themeData).collect(Collectors.toList()));
    }

    JsonElement subject(String idText) {
        // Only an all-digit id is looked up. Anything else, like an unknown id, is refused with
        // 404.
        JsonObject t = idText.matches("\\d+") ? subjects.get(Integer.parseInt(idText)) : null;
        if (t == null) throw new StubServer.Refuse(404, "专题不存在");
        int id = i(t, "id");
        JsonArray scenicsOut = new JsonArray(), related = new JsonArray(), tags = a(t, "tags");
        for (JsonElement sid : a(t, "scenics")) {
            JsonObject s = scenic(sid.getAsInt());
            JsonArray hs = new JsonArray(), ps = new JsonArray(), rec = new JsonArray();
            List<JsonObject> at = hotels.values().stream().filter(h -> i(h, "scenic") == i(s, "id")).collect(Collectors.toList());
            List<JsonObject> tagged = at.stream().filter(h -> a(h, "tags").asList().stream().anyMatch(tags::contains)).collect(Collectors.toList());
            for (JsonObject h : tagged.isEmpty() ? at : tagged) {
                hs.add(o("hotelId", h.get("id"), "hotelName", h.get("name"), "pictureUrl", pic("h" + i(h, "id")), "desc", h.get("sub"),
                        "distance", km1(km(h, pos(s))), "minPrice", minPrice(h)));
                rec.add(hotelItem(h));
            }
            for (JsonObject p : products.values())
                if (i(p, "scenic") == i(s, "id")) { ps.add(productRow(p)); rec.add(productItem(p)); }
            scenicsOut.add(o("scenicId", s.get("id"), "scenicName", s.get("name"), "subhead", s.get("title"),
                    "pictureContent", blocks("PHOTO", "s" + i(s, "id"), "NOTE", s(s, "sum")).toString(),
                    "recommendList", rec, "subjectHotels", hs, "subjectProducts", ps));
        }
        for (JsonObject other : in(subjects, i(t, "city"))) if (other != t) related.add(subjectItem(other));
        return as(ThemeDesc.class, o("subjectType", t.get("type"), "title", t.get("title"), "desc", t.get("desc"), "pictureUrl", pic("t" + id),
                "linkUrl", link(t), "subjectScenics", scenicsOut, "relevantSubjects", related));
    }

    JsonObject trip(JsonObject t) {
        int id = i(t, "id");
        JsonArray parts = new JsonArray();
        int k = 0;
        for (JsonElement e : a(t, "parts")) {
            JsonArray p = e.getAsJsonArray();
            parts.add(o("title", p.get(0), "describe", blocks("NOTE", s(p, 1), "PHOTO", "r" + id + "_" + (++k))));
        }
        return o("tripId", id, "recommendId", t.get("rec"), "title", t.get("title"), "summary", t.get("sum"), "headerImage", pic("r" + id),
                "userAvatar", pic("u_" + s(t, "user").hashCode()), "user", t.get("user"), "date", t.get("date"), "trips", parts);
    }

    JsonArray tripList(StubServer.Req r) {
        return (JsonArray) as(TravelsBeam.class, page(new ArrayList<>(trips.values()), r).stream().map(this::trip).collect(Collectors.toList()));
    }

    JsonElement tripDetail(int id) {
        JsonObject t = trips.get(id);
        if (t == null) throw new StubServer.Refuse(404, "游记不存在");
        return as(TravelsBeam.class, trip(t));
    }

    /** A trip's recommendation: the hotels around the scenic spot it names. */
    JsonObject recommend(int id, StubServer.Req r) {
        return o("type", "HOTEL", "hotelList", hotelsOfScenic(id, r).get("hotelList"));
    }

    JsonArray activities() {
        JsonArray out = new JsonArray();
        for (JsonElement a : data.getAsJsonArray("activities")) out.add(activity(a.getAsJsonArray()));
        return (JsonArray) as(ActivityBeam.class, out);
    }

    JsonObject startup() {
        JsonArray s = data.getAsJsonArray("startup");
        return o("pictureUrl", pic(s(s, 0)), "link", pageUrl(s(s, 1)));
    }

    /** LATEST, OPTIONAL_UPDATE below the latest version, MUST_UPDATE below the minimum one. */
    String version(int versionCode) {
        JsonObject v = data.getAsJsonObject("version");
        // A missing or zero versionCode counts as latest. With latest 3 and min 2, code 1 must
        // update, code 2 may update and code 3 is latest.
        if (versionCode <= 0 || versionCode >= i(v, "latest")) return "LATEST";
        return versionCode < i(v, "min") ? "MUST_UPDATE" : "OPTIONAL_UPDATE";
    }

    // ---- outing (destinations tab) -----------------------------------------------------------

    JsonObject surroundingIndex(int cityId) {
        int city = cityId(cityId);
        JsonArray cityList = new JsonArray(), catalogs = new JsonArray(), going = new JsonArray(), selection = new JsonArray();
        cityList.add(o("cityId", city, "name", city(city).get(1)));
        for (JsonArray c : cities.values()) if (i(c, 0) != city) cityList.add(o("cityId", c.get(0), "name", c.get(1)));
        for (JsonElement e : data.getAsJsonArray("catalogs")) {
            JsonArray c = e.getAsJsonArray();
            if (i(c, 1) == city) catalogs.add(o("catalogId", c.get(0), "name", c.get(2), "pictureUrl", pic("cat" + i(c, 0))));
        }
        for (JsonObject s : in(scenics, city)) going.add(o("viewType", "SCENIC", "viewData", scenicItem(s).get("viewData")));
        for (JsonObject t : in(subjects, city)) going.add(o("viewType", "SUBJECT", "viewData", subjectItem(t).get("viewData")));
        List<JsonObject> l = new ArrayList<>(page(sort(in(hotels, city), "defaults", null), 1, 4));
        l.addAll(page(sort(in(products, city), "sale", null), 1, 2));
        for (JsonObject x : l) selection.add(anyItem(x));
        return o("cityList", as(City.class, cityList), "catalogList", as(com.garnolor.app.beam.Catalog.class, catalogs),
                "goingList", as(GoingList.class, going), "selectionList", as(HomeItem.class, selection));
    }

    JsonArray catalogItems(int cityId, int catalogId, StubServer.Req r) {
        JsonArray c = null;
        for (JsonElement e : data.getAsJsonArray("catalogs")) if (i(e.getAsJsonArray(), 0) == catalogId) c = e.getAsJsonArray();
        if (c == null) throw new StubServer.Refuse(404, "分类不存在");
        String tag = s(c, 3);
        int city = cityId(cityId);
        List<JsonObject> l = new ArrayList<>(in(hotels, city));
        l.addAll(in(products, city));
        l.removeIf(x -> !tag.isEmpty() && !has(a(x, "tags"), tag));
        List<JsonObject> items = sort(l, r.s("sort"), from(r)).stream().map(this::anyItem).collect(Collectors.toList());
        if (c.size() > 4) items.add(0, featureItem(s(c, 4), in(hotels, city)));
        JsonArray out = new JsonArray();
        for (JsonObject x : page(items, r)) out.add(x);
        return (JsonArray) as(HomeItem.class, out);
    }

    /** Outing hotels filtered by type, city, scenic spot and drive distance (from the phone or the city centre). */
    List<JsonObject> outing(StubServer.Req r) {
        int type = r.i("outingTypeId"), city = r.i("cityId") > 0 ? r.i("cityId") : r.city, scenic = r.i("scenicId");
        // A missing distance bound becomes -1, which the filter below treats as no bound.
        int min = r.p.containsKey("minDistance") ? r.i("minDistance") : -1, max = r.p.containsKey("maxDistance") ? r.i("maxDistance") : -1;
        double[] at = from(r);
        List<JsonObject> l = hotels.values().stream().filter(h -> (type <= 0 || i(h, "type") == type) && i(h, "city") == city
                && (scenic <= 0 || i(h, "scenic") == scenic) && (min < 0 || km(h, at) >= min) && (max < 0 || km(h, at) <= max))
                .collect(Collectors.toList());
        return sort(l, r.s("sort"), at);
    }

    JsonElement outingDetail(StubServer.Req r) {
        List<JsonObject> l = outing(r);
        JsonArray types = new JsonArray(), top = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("outingTypes")) types.add(o("outingTypeId", t.getAsJsonArray().get(0), "outingTypeName", t.getAsJsonArray().get(1)));
        // The recommended hotels are the top three of the filtered list by score. The hotelList is
        // the first ten in the requested order.
        for (JsonObject h : sort(l, "defaults", null).subList(0, Math.min(3, l.size())))
            top.add(o("pictureUrl", pic("h" + i(h, "id")), "name", h.get("name"), "hotelId", h.get("id")));
        return as(SurroundBeam.class, o("outingTypeList", types, "recommendHotelList", top, "hotelList", hotelRows(page(l, 1, 10), r)));
    }

    JsonObject outingHotels(StubServer.Req r) { return o("hotelList", hotelRows(page(outing(r), r), r)); }

    JsonObject outingCities() {
        JsonArray out = new JsonArray();
        for (JsonArray c : cities.values()) if (!in(hotels, i(c, 0)).isEmpty()) out.add(o("cityId", c.get(0), "name", c.get(1)));
        return o("cityList", as(SurroundSort.class, out));
    }

    JsonObject outingScenics(int cityId) {
        JsonArray out = new JsonArray();
        for (JsonObject s : in(scenics, cityId(cityId))) out.add(o("scenicId", s.get("id"), "name", s.get("name")));
        return o("scenicList", as(SurroundSort.class, out));
    }

    JsonObject drives() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("drives")) {
            JsonArray d = e.getAsJsonArray();
            out.add(o("timeDesc", d.get(0), "distanceDesc", d.get(1), "minDistance", d.get(2), "maxDistance", d.get(3)));
        }
        return o("driveList", as(SurroundSort.class, out));
    }

    // ---- HTML pages --------------------------------------------------------------------------

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    String page(String name) {
        JsonElement p = data.getAsJsonObject("pages").get(name);
        if (p == null) throw new StubServer.Refuse(404, "页面不存在");
        String body = s(p.getAsJsonArray(), 1);
        if ("about".equals(name)) body += "<p>当前最新版本：" + i(data.getAsJsonObject("version"), "latest") + "</p>";
        return html(s(p.getAsJsonArray(), 0), body);
    }

    String introPage(int hotelId) {
        JsonObject h = hotel(hotelId);
        StringBuilder b = new StringBuilder(introHtml(h)).append("<h4>设施</h4><ul>");
        for (JsonElement f : facilitiesOf(h)) b.append("<li>").append(s(f.getAsJsonObject(), "name")).append("</li>");
        return html(s(h, "name"), b.append("</ul>").toString());
    }

    String giftPage(int hotelId) {
        JsonObject h = hotel(hotelId);
        return html("入住礼", "<p>" + s(h, "name") + "：" + (h.has("gift") ? s(h, "gift") : "暂无礼品") + "</p>");
    }

    /** Title, text and picture of a shared hotel, product, subject or scenic spot. */
    String[] shareOf(String target, int id) {
        switch (target.toUpperCase(Locale.ROOT)) {
            case "HOTEL": { JsonObject h = hotel(id); return new String[]{s(h, "name"), s(h, "sub") + "，" + s(h, "intro"), "h" + id}; }
            case "PRODUCT": { JsonObject p = product(id); return new String[]{s(p, "name"), s(p, "sum"), "p" + id}; }
            case "SCENIC": { JsonObject s = scenic(id); return new String[]{s(s, "name"), s(s, "sum"), "s" + id}; }
            case "SUBJECT": {
                JsonObject t = subjects.get(id);
                if (t == null) throw new StubServer.Refuse(404, "专题不存在");
                return new String[]{s(t, "title"), s(t, "desc"), "t" + id};
            }
            default: throw new StubServer.Refuse(400, "分享类型错误");
        }
    }

    String sharePage(String target, int id) {
        String[] s = shareOf(target, id);
        return html(s[0], "<img src=\"" + pic(s[2]) + "\" width=\"100%\"><p>" + s[1] + "</p>");
    }
}
