/*
 * StubServer: the small working replacement of the app's backend, for the tests and for running the
 * app locally. It is a test source, never part of the app. It runs on the JDK's HTTP server on
 * loopback, keeps its state in memory seeded from data.json beside this file, and answers every
 * call of net/RequestDataApiImpl, the two multipart uploads (comment with pictures, profile) and the
 * pages the app opens (hotel introduction and share pages, about, agreement), in the app's envelope.
 */
package com.garnolor.app.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Replies: HTTP 200 with {"status":"success","code":200,"data":…,"message":""}, or
 * {"code":N,"message":…} for a refusal: 401 not logged in, 403 bad signature, 404 unknown item,
 * 400 anything else the call cannot do, 411/412 bad phone/verify code at login. Multipart
 * uploads send their refusal with that HTTP status too, since the app reads only the status there.
 * Headers read: token, cityId, location ("lng,lat"), versionCode; a request with a sign header is
 * checked the way SystemUtils.operateSign signs.
 */
public class StubServer {
    static final class Refuse extends RuntimeException {
        final int code;

        Refuse(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: all its parameters (query, form or multipart text, path), files and headers. */
    static final class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        long fileBytes;
        boolean multipart;
        String token = "";
        int city, version;
        double[] loc;
        Shop.Account user;

        String s(String k) { return p.getOrDefault(k, ""); }

        int i(String k) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int page() { return Math.max(1, i("page")); }

        int count() { return i("count") > 0 ? i("count") : 10; }
    }

    interface H { Object on(Req r); }

    /** An HTML page reply. */
    static final class Html {
        final String text;

        Html(String text) { this.text = text; }
    }

    private static final class Route {
        final String verb;
        final String[] parts;
        final H h;

        Route(String spec, H h) {
            verb = spec.substring(0, spec.indexOf(' '));
            parts = spec.substring(spec.indexOf(' ') + 1).split("/");
            this.h = h;
        }
    }

    private final HttpServer http;
    private final Shop shop = new Shop();
    private final List<Route> routes = new ArrayList<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        routes();
        http.start();
    }

    /** Starts a server on a free loopback port. */
    public static StubServer start() {
        try {
            return new StubServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The base URL the app's API_ENDPOINT setting takes, e.g. http://127.0.0.1:41234 */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The last SMS verify code issued for the phone, or null. */
    public String lastCode(String mobile) {
        synchronized (shop) {
            return shop.issued.get(mobile);
        }
    }

    /** Tells the server that the payment of an unpaid order went through; false if there is no such order. */
    public boolean markPaid(int orderId) {
        synchronized (shop) {
            return shop.markPaid(orderId);
        }
    }

    /** Tells the server that the payment of an unpaid order failed (TRADE_FAIL); false if there is no such order. */
    public boolean markFailed(int orderId) {
        synchronized (shop) {
            return shop.markFailed(orderId);
        }
    }

    /** Moves the server clock on (merchant responses, time-outs, order states follow it). */
    public void advanceMinutes(long minutes) {
        synchronized (shop) {
            shop.offsetMin += minutes;
            shop.tick();
        }
    }

    /** Runs the server alone: java … StubServer [port] (default 18080). */
    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("[StubServer] listening on " + s.url());
    }

    private void on(String spec, H h) { routes.add(new Route(spec, h)); }

    /** Path parameters carry the names RequestDataApiImpl signs them under. */
    private void routes() {
        Shop s = shop;
        // home, cities, search
        on("GET /v3/home", s::home);
        on("GET /v2/home", s::homeV2);
        on("GET /v2/home/hotels", r -> s.hotelRows(Catalog.page(s.sort(s.in(s.hotels, r.city), "defaults", null), r), r));
        on("GET /banners", r -> s.banners());
        on("GET /activity/startup", r -> s.startup());
        on("GET /version/detection", r -> s.version(r.version));
        on("GET /v2/cities", r -> s.cities());
        on("GET /locateCity/lng/{lng}/lat/{lat}", r -> s.locate(Double.parseDouble(r.s("lng")), Double.parseDouble(r.s("lat"))));
        on("GET /search/nearbyItems", s::nearby);
        on("GET /v2/search/hotWords", r -> s.hotWords());
        on("GET /v3/search", r -> s.search(r.s("q")));
        on("GET /search", r -> s.searchBoth(r.s("search"), r));
        on("GET /v2/search", r -> s.searchBoth(r.s("tag"), r));
        on("GET /searchHotels", r -> s.hotelRows(Catalog.page(s.findHotels(r.s("search")), r), r));
        on("GET /searchScenicSpots", r -> s.scenicRows(Catalog.page(s.findScenics(r.s("search")), r)));
        on("GET /searchTags", s::tagGroups);
        on("GET /search/tag/{tagType}/{tagId}", r -> s.byTag(r.s("tagType"), r.i("tagId"), r));
        on("GET /share/content", s::share);
        // hotels
        on("GET /hotel/{hotelId}", r -> s.hotelDetails(r.i("hotelId")));
        on("GET /v2/hotel/{hotelId}/availableRooms", r -> s.rooms(r.i("hotelId"), r.s("arriveTime"), r.s("leaveTime")));
        on("GET /v2/hotel/{hotelId}/introduction", r -> s.facilityGroups(r.i("hotelId")));
        on("GET /hotel/{hotelId}/introduction", r -> s.facilityGroups(r.i("hotelId")));
        on("GET /hotel/{hotelId}/facility", r -> s.allFacilities(r.i("hotelId")));
        on("GET /v2/hotel/{hotelId}/comments", r -> s.comments(r.i("hotelId"), r));
        on("UPLOAD /hotel/{hotelId}/comment", r -> s.comment(r, r.i("hotelId")));
        // scenic spots, products
        on("GET /scenic/list", r -> s.scenicRows(Catalog.page(s.in(s.scenics, r.city), r)));
        on("GET /city/{cityId}/scenicSpots", r -> s.scenicRows(Catalog.page(s.in(s.scenics, r.i("cityId")), r)));
        on("GET /v2/scenic/{scenicId}", r -> s.scenicDetail(r.i("scenicId")));
        on("GET /v2/scenic/{scenicId}/hotels", r -> s.hotelsOfScenic(r.i("scenicId"), r));
        on("GET /scenic/{scenicId}/recommend", r -> s.scenicRecommend(r.i("scenicId")));
        on("POST /scenic/{scenicId}/wannaGo", r -> s.go(r.i("scenicId"), 1, r.user == null ? null : r.user.mobile));
        on("POST /scenic/{scenicId}/alreadyGo", r -> s.go(r.i("scenicId"), 0, r.user == null ? null : r.user.mobile));
        on("GET /product/list", s::productList);
        on("GET /product/{productId}", r -> s.productDetail(r.i("productId")));
        on("POST /product/order/make", s::productMake);
        on("POST /product/order/submit", s::productSubmit);
        // orders and payment
        on("POST /v2/order/make", s::makeOrder);
        on("POST /v2/order/submit", s::submitOrder);
        on("GET /v2/order/list", s::orderList);
        on("GET /v2/order/{orderId}", r -> s.orderDetail(r, r.i("orderId")));
        on("POST /v2/order/{orderId}/delete", r -> s.deleteOrder(r, r.i("orderId")));
        on("POST /v2/order/{orderId}/checkIn", r -> s.checkIn(r, r.i("orderId")));
        on("POST /v2/order/{orderId}/receiveGoods", r -> s.receive(r, r.i("orderId")));
        on("GET /comment/orders", s::unCommented);
        on("GET /prePay/order/{orderId}", r -> s.prePay(r, r.i("orderId")));
        on("POST /v2/pay/order/{orderId}", r -> s.pay(r, r.i("orderId")));
        on("GET /v3/pay/order/{orderId}/{payment}/result", r -> s.orderDetail(r, r.i("orderId")));
        on("GET /rule/refund", r -> s.data.get("refund").getAsString());
        on("POST /v3/directPay/make", s::directCoupons);
        on("POST /v3/directPay/submit", s::directSubmit);
        on("POST /v2/directPay", s::checkPay);
        on("GET /v2/directPay/orders", s::checkList);
        // found room
        on("POST /temporaryBooking/find", s::find);
        on("GET /temporaryBooking/check", s::checkFind);
        on("POST /temporaryBooking/cancel", s::cancelFind);
        on("GET /temporaryBooking/response/hotels", s::respondedHotels);
        on("GET /temporaryBooking/response/list", s::responseList);
        on("GET /temporaryBooking/response/{responseId}", r -> s.responseDetail(r, r.i("responseId")));
        on("POST /temporaryBooking/response/{responseId}/selecting", r -> s.select(r, r.i("responseId")));
        // me, login, coupons
        on("GET /mobile/{mobile}/verifyCode", r -> s.sendCode(r.s("mobile")));
        on("POST /login", s::login);
        on("POST /logout", s::logout);
        on("GET /my", s::counts);
        on("GET /my/info", s::info);
        on("UPLOAD /my/info/update", s::updateInfo);
        on("GET /my/coupons", s::myCoupons);
        on("GET /coupons", s::couponsBy);
        on("POST /promotion", s::promotion);
        // trips, activities, subjects, outing
        on("GET /trip/list", s::tripList);
        on("GET /trip/{tripId}", r -> s.tripDetail(r.i("tripId")));
        on("GET /recommend/{recommendId}", r -> s.recommend(r.i("recommendId"), r));
        on("GET /activity/list", r -> s.activities());
        on("GET /subjects", s::subjectList);
        on("GET /subject/{subjectId}", r -> s.subject(r.s("subjectId")));
        on("GET /surrounding/index", r -> s.surroundingIndex(r.i("cityId") > 0 ? r.i("cityId") : r.city));
        on("GET /surrounding/{cityId}/catalog/{catalogId}/itemList", r -> s.catalogItems(r.i("cityId"), r.i("catalogId"), r));
        on("GET /outing/typeDetail", s::outingDetail);
        on("GET /outing/hotHotels", s::outingHotels);
        on("GET /outing/city/list", r -> s.outingCities());
        on("GET /outing/scenic/list", r -> s.outingScenics(r.i("cityId") > 0 ? r.i("cityId") : r.city));
        on("GET /outing/drive/list", r -> s.drives());
        // pages and pictures
        on("GET /agreement", r -> new Html(s.page("agreement")));
        on("GET /about", r -> new Html(s.page("about")));
        on("GET /page/{name}", r -> new Html(s.page(r.s("name"))));
        on("GET /share/hotel/{hotelId}/introduction", r -> new Html(s.introPage(r.i("hotelId"))));
        on("GET /share/{target}/{id}", r -> new Html(s.sharePage(r.s("target"), r.i("id"))));
        on("GET /gift/{hotelId}", r -> new Html(s.giftPage(r.i("hotelId"))));
        on("GET /img/{name}", r -> image(r.s("name")));
        // test-only: a payment went through; the clock moves on
        on("POST /test/paid/{orderId}", r -> s.markPaid(r.i("orderId")) ? "" : fail(404, "订单不存在或已支付"));
        on("POST /test/clock/{minutes}", r -> { s.offsetMin += r.i("minutes"); return Catalog.dt(s.now()); });
    }

    private static Object fail(int code, String message) { throw new Refuse(code, message); }

    private void handle(HttpExchange x) throws IOException {
        boolean upload = false;
        try {
            Req r = new Req();
            String verb = x.getRequestMethod(), type = header(x, "Content-Type");
            String[] path = x.getRequestURI().getPath().split("/");
            query(x.getRequestURI().getRawQuery(), r.p);
            byte[] body = x.getRequestBody().readAllBytes();
            if (type.startsWith("multipart/")) {
                r.multipart = upload = true;
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            } else if (body.length > 0) {
                query(new String(body, StandardCharsets.UTF_8), r.p);
            }
            Route route = null;
            for (Route t : routes)
                if ((t.verb.equals(verb) || t.verb.equals("UPLOAD") && verb.equals("POST")) && match(t.parts, path, r.p)) {
                    route = t;
                    break;
                }
            if (route == null) {
                send(x, 404, "application/json; charset=UTF-8", Catalog.o("code", 404, "message", "无此接口").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            upload = route.verb.equals("UPLOAD");
            Object data;
            synchronized (shop) {
                shop.base = "http://" + (header(x, "Host").isEmpty() ? url().substring(7) : header(x, "Host"));
                shop.tick();
                r.token = header(x, "token");
                r.user = shop.tokens.get(r.token);
                r.version = (int) num(header(x, "versionCode"));
                r.city = shop.cityId((int) num(header(x, "cityId")));
                String[] loc = header(x, "location").split(",");
                if (loc.length == 2) r.loc = new double[]{num(loc[0]), num(loc[1])};
                checkSign(x, r);
                data = route.h.on(r);
            }
            if (data instanceof Html) send(x, 200, "text/html; charset=UTF-8", ((Html) data).text.getBytes(StandardCharsets.UTF_8));
            else if (data instanceof byte[]) send(x, 200, ((byte[]) data)[0] == (byte) 0xFF ? "image/jpeg" : "image/png", (byte[]) data);
            else {
                JsonObject env = Catalog.o("status", "success", "code", 200, "data", data, "message", "");
                send(x, 200, "application/json; charset=UTF-8", env.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            Refuse f = e instanceof Refuse ? (Refuse) e : new Refuse(400, "请求参数错误");
            if (!(e instanceof Refuse)) e.printStackTrace();
            System.out.println("[StubServer] " + x.getRequestMethod() + " " + x.getRequestURI() + " -> " + f.code + " " + f.getMessage());
            send(x, upload ? f.code : 200, "application/json; charset=UTF-8",
                    Catalog.o("code", f.code, "message", f.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String header(HttpExchange x, String name) {
        String v = x.getRequestHeaders().getFirst(name);
        return v == null ? "" : v.trim();
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** No cache headers: the app caches every request, and must fetch them again each time. */
    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** k=v pairs joined by '&' (a query or a form body); empty pairs, such as a trailing '&', are skipped. */
    private static void query(String q, Map<String, String> into) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            into.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
        }
    }

    private static boolean match(String[] pattern, String[] path, Map<String, String> into) {
        if (pattern.length != path.length) return false;
        Map<String, String> vars = new LinkedHashMap<>();
        for (int k = 0; k < path.length; k++) {
            if (pattern[k].startsWith("{")) vars.put(pattern[k].substring(1, pattern[k].length() - 1), path[k]);
            else if (!pattern[k].equals(path[k])) return false;
        }
        into.putAll(vars);
        return true;
    }

    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** multipart/form-data: text parts become parameters (UTF-8), file parts go to files. */
    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, mark, 0);
        while (at >= 0) {
            int start = at + mark.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int next = indexOf(b, mark, start), head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) break;
            String h = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, head + 4, next - 2);
            Matcher n = NAME.matcher(h), f = FILE.matcher(h);
            if (n.find()) {
                if (f.find()) {
                    r.files.put(n.group(1), content);
                    r.fileBytes += content.length;
                } else {
                    r.p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] b, byte[] m, int from) {
        outer:
        for (int k = from; k <= b.length - m.length; k++) {
            for (int j = 0; j < m.length; j++) if (b[k + j] != m[j]) continue outer;
            return k;
        }
        return -1;
    }

    /**
     * sign = md5(params sorted by key as k=v joined by '&' + "&timestamp=" + timestamp
     * [+ "&fileTotalSpace=" + bytes of the files for multipart]). The params are the query, form
     * or multipart text fields and the path parameters, which is exactly the map
     * RequestDataApiImpl (and the uploads) sign, so every call carrying a sign is checked.
     */
    private static void checkSign(HttpExchange x, Req r) {
        String sign = header(x, "sign");
        if (sign.isEmpty()) return;
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(r.p).entrySet()) {
            if (b.length() > 0) b.append('&');
            b.append(e.getKey()).append('=').append(e.getValue());
        }
        b.append("&timestamp=").append(header(x, "timestamp"));
        if (r.multipart) b.append("&fileTotalSpace=").append(r.fileBytes);
        if (!Shop.md5(b.toString()).equalsIgnoreCase(sign)) throw new Refuse(403, "签名错误");
    }

    // ---- pictures --------------------------------------------------------------------------

    private final Map<String, byte[]> pngs = new LinkedHashMap<>();

    /** An uploaded picture, or a small generated PNG: a colour from the name, with a lighter band. */
    private byte[] image(String file) {
        String name = file.replaceAll("\\.png$", "");
        if (shop.uploads.containsKey(name)) return shop.uploads.get(name);
        return pngs.computeIfAbsent(name, n -> {
            int[] size = n.equals("startup") ? new int[]{360, 640} : n.matches("(fac|f_|icon|gift|city).*") ? new int[]{48, 48}
                    : n.matches("(u_|keeper|avatar).*") ? new int[]{96, 96} : new int[]{160, 120};
            int hash = n.hashCode(), rgb = 0x404040 | (hash & 0xBFBFBF);
            return png(size[0], size[1], rgb);
        });
    }

    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                int c = y > h * 2 / 3 ? (rgb | 0x808080) : rgb;
                for (int k = 0; k < w; k++) {
                    raw.write(c >> 16 & 255);
                    raw.write(c >> 8 & 255);
                    raw.write(c & 255);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                raw.writeTo(d);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(head);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", head.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
