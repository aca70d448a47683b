/*
 * Backend stand-in (see BackendStub): the positions of a client as on a date. The server's system
 * date, the securities list (one page at a time, or one symbol), the symbols the client holds or
 * held, one security's details and the cash details. Everything is computed from seed.json:
 * "holdings" (per userId: each security's dated movements of owned, earmarked, pledged, freeze,
 * blocked, pendingIn, pendingOut and saved volumes), "prices" (per symbol, dated) and
 * "cashBalances" (per userId: dated settled, earmarked, pendingIn and pendingOut amounts).
 * As on a date, a security's volumes are the sums of its movements up to that day; what is
 * available is what is owned less what is earmarked, pledged, frozen or blocked.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import backend.BackendStub.Call;
import backend.BackendStub.Session;

class PositionsRoutes {

    static final String DATE = "dd/MM/yyyy";
    /** Securities per page of the positions list. */
    static final int PAGE_SIZE = 10;
    static final String NO_DATA = "No data found";
    static final String[] VOLUMES = {"owned", "earmarked", "pledged", "freeze", "blocked", "pendingIn", "pendingOut", "saved"};
    static final String[] CASH = {"settled", "earmarked", "pendingIn", "pendingOut"};

    private final BackendStub stub;

    PositionsRoutes(BackendStub stub) {
        this.stub = stub;
    }

    void register() {
        stub.route("/getTime/getSystemDate", call -> {
            JsonObject o = new JsonObject();
            o.addProperty("date", BackendStub.now(DATE));
            return o;
        });
        stub.route("/position/positionDetails/getPositionInfo", this::positionInfo);
        stub.route("/position/positionCashDetails/getFilteredPosSecurities", this::filtered);
        stub.route("/position/positionCashDetails/getAllSecuritySymbols", this::symbols);
        stub.route("/position/positionSecurityDetails/getPositionSecurityDetails", this::securityDetails);
        stub.route("/position/positionCashDetails/getPositionCashDetails", this::cashDetails);
    }

    /** One security as on a date: its name and summed volumes. */
    static class Position {
        String symbol;
        String name;
        final TreeMap<String, Long> v = new TreeMap<>();

        long get(String key) {
            return v.getOrDefault(key, 0L);
        }

        long available() {
            return get("owned") - get("earmarked") - get("pledged") - get("freeze") - get("blocked");
        }
    }

    // ---- data ------------------------------------------------------------------------------------

    private static Date parse(String text) {
        SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean upTo(JsonObject dated, Date day) {
        return !parse(dated.get("date").getAsString()).after(day);
    }

    /** The client's account, when the request names it; else null. */
    private static JsonObject account(Call call, Session session) {
        return session.client.get("accountId").getAsString().equals(call.text("accountId")) ? session.client : null;
    }


    /** The client's securities (by symbol) as on the day, including those no longer owned. */
    private List<Position> positions(JsonObject client, Date day) {
        List<Position> result = new ArrayList<>();
        for (JsonElement e : stub.clientList("holdings", client)) {
            JsonObject holding = e.getAsJsonObject();
            Position p = new Position();
            p.symbol = holding.get("symbol").getAsString();
            p.name = holding.get("name").getAsString();
            for (JsonElement m : holding.getAsJsonArray("movements")) {
                if (upTo(m.getAsJsonObject(), day)) {
                    for (String key : VOLUMES) {
                        if (m.getAsJsonObject().has(key)) {
                            p.v.put(key, p.get(key) + m.getAsJsonObject().get(key).getAsLong());
                        }
                    }
                }
            }
            result.add(p);
        }
        result.sort((a, b) -> a.symbol.compareTo(b.symbol));
        return result;
    }

    /** Those owned on the day. */
    private List<Position> owned(JsonObject client, Date day) {
        List<Position> result = new ArrayList<>();
        for (Position p : positions(client, day)) {
            if (p.get("owned") > 0) {
                result.add(p);
            }
        }
        return result;
    }

    /** The latest price of the symbol on or before the day, or null. */
    private JsonObject price(String symbol, Date day) {
        JsonObject all = stub.data.getAsJsonObject("prices");
        JsonObject latest = null;
        if (all != null && all.has(symbol)) {
            for (JsonElement e : all.getAsJsonArray(symbol)) {
                JsonObject p = e.getAsJsonObject();
                if (upTo(p, day) && (latest == null || parse(p.get("date").getAsString()).after(parse(latest.get("date").getAsString())))) {
                    latest = p;
                }
            }
        }
        return latest;
    }

    private BigDecimal value(Position p, JsonObject price) {
        return price == null ? BigDecimal.ZERO : new BigDecimal(price.get("price").getAsString()).multiply(BigDecimal.valueOf(p.get("owned")));
    }

    /** The summed cash amounts up to the day by kind; null when the client had no cash then. */
    private TreeMap<String, BigDecimal> cash(JsonObject client, Date day) {
        TreeMap<String, BigDecimal> sums = null;
        for (JsonElement e : stub.clientList("cashBalances", client)) {
            JsonObject item = e.getAsJsonObject();
            if (upTo(item, day)) {
                if (sums == null) {
                    sums = new TreeMap<>();
                    for (String kind : CASH) {
                        sums.put(kind, BigDecimal.ZERO);
                    }
                }
                String kind = item.get("kind").getAsString();
                sums.put(kind, sums.get(kind).add(new BigDecimal(item.get("amount").getAsString())));
            }
        }
        return sums;
    }

    // ---- replies ---------------------------------------------------------------------------------

    /** Plain amount with two decimals, as the app formats it ("1234.50"). */
    private static String amount(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Amount ready to show ("1,234.50"). */
    private static String shown(BigDecimal value) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** Volume ready to show ("12,000"). */
    private static String shown(long volume) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(volume);
    }

    private static JsonObject reply(String status, String messageKey, String message, Session session) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty(messageKey, message);
        o.addProperty("sessionToken", session.token);
        return o;
    }

    private static JsonObject row(Position p) {
        JsonObject row = new JsonObject();
        row.addProperty("symbol", p.symbol);
        row.addProperty("balance", shown(p.get("owned")));
        row.addProperty("available", shown(p.available()));
        row.addProperty("earmarked", shown(p.get("earmarked")));
        row.addProperty("pledged", shown(p.get("pledged")));
        return row;
    }

    /** The cash figures: available (settled), earmarked, what can still be earmarked, and that less what is pending out. */
    private static JsonObject cashFigures(TreeMap<String, BigDecimal> sums) {
        BigDecimal availableEarmarking = sums.get("settled").subtract(sums.get("earmarked"));
        JsonObject o = new JsonObject();
        o.addProperty("availableCash", amount(sums.get("settled")));
        o.addProperty("earmarked", amount(sums.get("earmarked")));
        o.addProperty("currentAvailableCash", shown(availableEarmarking.subtract(sums.get("pendingOut"))));
        o.addProperty("availableEarmarking", amount(availableEarmarking));
        o.addProperty("pendingIn", amount(sums.get("pendingIn")));
        o.addProperty("pendingOut", amount(sums.get("pendingOut")));
        return o;
    }

    /** One page of the securities owned on the date, with the portfolio value and the cash summary. */
    private JsonElement positionInfo(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject client = account(call, session);
        Date day = parse(call.text("date"));
        if (client == null || day == null) {
            return reply("Failure", "message", NO_DATA, session);
        }
        List<Position> owned = owned(client, day);
        TreeMap<String, BigDecimal> cash = cash(client, day);
        if (owned.isEmpty() && cash == null) {
            return reply("Failure", "message", NO_DATA, session);
        }
        JsonObject o = reply("Success", "message", "", session);
        BigDecimal total = BigDecimal.ZERO;
        Date priceDate = null;
        for (Position p : owned) {
            JsonObject price = price(p.symbol, day);
            total = total.add(value(p, price));
            if (price != null && (priceDate == null || parse(price.get("date").getAsString()).after(priceDate))) {
                priceDate = parse(price.get("date").getAsString());
            }
        }
        o.addProperty("portfolioValue", amount(total));
        if (priceDate != null) {
            o.addProperty("priceDate", new SimpleDateFormat(DATE, Locale.ENGLISH).format(priceDate));
        }
        if (cash != null) {
            o.add("summary", cashFigures(cash));
        }
        int page = Math.max(1, Integer.parseInt(call.text("page").isEmpty() ? "1" : call.text("page")));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(owned.size(), page * PAGE_SIZE); i++) {
            rows.add(row(owned.get(i)));
        }
        if (rows.size() > 0) {
            o.add("securities", rows);
        }
        return o;
    }

    /** The position in one symbol on the date. */
    private JsonElement filtered(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject client = account(call, session);
        Date day = parse(call.text("date"));
        JsonArray rows = new JsonArray();
        if (client != null && day != null) {
            for (Position p : owned(client, day)) {
                if (p.symbol.equalsIgnoreCase(call.text("symbol"))) {
                    rows.add(row(p));
                }
            }
        }
        JsonObject o = reply("Success", "message", rows.size() == 0 ? NO_DATA : "", session);
        if (rows.size() > 0) {
            o.add("securities", rows);
        }
        return o;
    }

    /** Every symbol the client has a holding record of, for the filter. */
    private JsonElement symbols(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonArray list = new JsonArray();
        for (Position p : positions(session.client, new Date(Long.MAX_VALUE))) {
            JsonObject s = new JsonObject();
            s.addProperty("securityId", p.symbol);
            s.addProperty("symbol", p.symbol);
            s.addProperty("securityName", p.name);
            list.add(s);
        }
        JsonObject o = BackendStub.reply(list.size() == 0 ? "failure" : "success", list.size() == 0 ? NO_DATA : "", session);
        o.add("securities", list);
        return o;
    }

    /** One security's volumes and value on the date; the app sends its symbol as the securityId. */
    private JsonElement securityDetails(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject client = account(call, session);
        Date day = parse(call.text("date"));
        Position p = null;
        if (client != null && day != null) {
            for (Position each : positions(client, day)) {
                if (each.symbol.equals(call.text("securityId")) && !each.v.isEmpty()) {
                    p = each;
                }
            }
        }
        if (p == null) {
            return reply("Failure", "errorMessage", NO_DATA, session);
        }
        JsonObject price = price(p.symbol, day);
        JsonObject data = new JsonObject();
        data.addProperty("priceDate", price == null ? "" : price.get("date").getAsString());
        data.addProperty("securityName", p.name);
        data.addProperty("securityCode", p.symbol);
        data.addProperty("positionOwned", "" + p.get("owned"));
        data.addProperty("availableCash", "" + p.available());
        data.addProperty("availableEarmarking", "" + (p.available() - p.get("pendingOut")));
        data.addProperty("earmarked", "" + p.get("earmarked"));
        data.addProperty("volume", "" + p.get("saved"));
        data.addProperty("pledged", "" + p.get("pledged"));
        data.addProperty("freeze", "" + p.get("freeze"));
        data.addProperty("blocked", "" + p.get("blocked"));
        data.addProperty("pendingIn", "" + p.get("pendingIn"));
        data.addProperty("pendingOut", "" + p.get("pendingOut"));
        data.addProperty("totalValue", amount(value(p, price)));
        JsonObject o = reply("Success", "errorMessage", "", session);
        o.add("data", data);
        return o;
    }

    /** The cash figures on the date. */
    private JsonElement cashDetails(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject client = account(call, session);
        Date day = parse(call.text("date"));
        TreeMap<String, BigDecimal> cash = client == null || day == null ? null : cash(client, day);
        if (cash == null) {
            return reply("Failure", "errorMessage", NO_DATA, session);
        }
        JsonObject o = reply("Success", "errorMessage", "", session);
        o.add("data", cashFigures(cash));
        return o;
    }
}
