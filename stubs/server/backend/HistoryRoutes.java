/*
 * Backend stand-in (see BackendStub): securities and cash history, page by page and filtered, the
 * detail of one transaction, and the lookups of the history filters (securities transaction
 * descriptions, cash transaction types). The security picker's lookup is in LorRoutes.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.BackendStub.Call;
import backend.BackendStub.Session;

class HistoryRoutes {

    /** Rows per page; the app sends the 1-based page number as "noOfRecords". */
    static final int PAGE_SIZE = 10;
    static final String NO_DATA = "No data found";

    private final BackendStub stub;

    HistoryRoutes(BackendStub stub) {
        this.stub = stub;
    }

    void register() {
        stub.route("/history/historyFilter/getSecurityHistoryFilter", this::securityHistory);
        stub.route("/history/historyFilter/getCashHistoryFilter", this::cashHistory);
        stub.route("/history/securityHistoryDetail/getSecurityHistoryDetail", this::securityDetail);
        stub.route("/history/cashHistoryDetail/getCashHistoryDetail", this::cashDetail);
        stub.route("/history/historyMain/cashTransactionLookup", this::cashTransactionLookup);
        stub.route("/position/positionCashDetails/GetAllTransactionDescription", this::transactionDescriptions);
    }

    // ---- data ----------------------------------------------------------------------------------

    /** The client's security transactions (empty when it has none). */
    private JsonArray securityRows(JsonObject client) {
        return stub.clientList("securityHistory", client);
    }

    private JsonObject cashAccount(JsonObject client) {
        JsonObject all = stub.data.getAsJsonObject("cashHistory");
        String userId = client.get("userId").getAsString();
        return all != null && all.has(userId) ? all.getAsJsonObject(userId) : null;
    }

    /** The client's security (securityId, securitySymbol, name) from the picker's list. */
    private JsonObject security(JsonObject client, String securityId) {
        JsonObject all = stub.data.getAsJsonObject("historySecurities");
        String userId = client.get("userId").getAsString();
        if (all != null && all.has(userId)) {
            for (JsonElement e : all.getAsJsonArray(userId)) {
                if (e.getAsJsonObject().get("securityId").getAsString().equals(securityId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private String securityDescription(String transactionCode) {
        for (JsonElement e : stub.data.getAsJsonArray("securityTransactionTypes")) {
            if (e.getAsJsonObject().get("transactionCode").getAsString().equals(transactionCode)) {
                return e.getAsJsonObject().get("description").getAsString();
            }
        }
        return transactionCode;
    }

    private String cashDescription(String trnCode, String oprCode) {
        for (JsonElement e : stub.data.getAsJsonArray("cashTransactionTypes")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("trnCode").getAsString().equals(trnCode) && t.get("oprCode").getAsString().equals(oprCode)) {
                return t.get("description").getAsString();
            }
        }
        return trnCode;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Newest first: by date, then by transaction id. */
    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Collections.sort(rows, (a, b) -> {
            try {
                int byDate = format.parse(text(b, "date")).compareTo(format.parse(text(a, "date")));
                return byDate != 0 ? byDate : text(b, "transactionId").compareTo(text(a, "transactionId"));
            } catch (ParseException e) {
                return text(b, "transactionId").compareTo(text(a, "transactionId"));
            }
        });
        return rows;
    }

    /** The rows of the requested page; an unreadable page number reads as page 1. */
    private static List<JsonObject> page(List<JsonObject> rows, String noOfRecords) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(noOfRecords.trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = (page - 1) * PAGE_SIZE;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    // ---- securities -----------------------------------------------------------------------------

    /** Filters by securityId and by transaction code ("transactionDescId"); "" means any. */
    private JsonElement securityHistory(Call call) {
        Session session = stub.requireSession(call, "session");
        String securityId = call.text("securityId");
        String code = call.text("transactionDescId");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement e : securityRows(session.client)) {
            JsonObject row = e.getAsJsonObject();
            if ((securityId.isEmpty() || securityId.equals(text(row, "securityId")))
                    && (code.isEmpty() || code.equals(text(row, "transactionCode")))) {
                matching.add(row);
            }
        }
        List<JsonObject> rows = page(newestFirst(matching), call.text("noOfRecords"));
        if (rows.isEmpty()) {
            return BackendStub.reply("failure", NO_DATA, session);
        }
        JsonArray security = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject s = security(session.client, text(row, "securityId"));
            JsonObject o = new JsonObject();
            o.addProperty("date", text(row, "date"));
            o.addProperty("transDesc", securityDescription(text(row, "transactionCode")));
            o.addProperty("symbol", s == null ? text(row, "securityId") : text(s, "securitySymbol"));
            o.addProperty("volume", text(row, "volume"));
            o.addProperty("TransactionId", text(row, "transactionId"));
            o.addProperty("transactionCode", text(row, "transactionCode"));
            o.addProperty("operationCode", text(row, "operationCode"));
            o.addProperty("rowsCount", "" + matching.size());
            security.add(o);
        }
        JsonObject o = BackendStub.reply("success", "", session);
        o.add("security", security);
        return o;
    }

    private JsonElement securityDetail(Call call) {
        Session session = stub.requireSession(call, "session");
        for (JsonElement e : securityRows(session.client)) {
            JsonObject row = e.getAsJsonObject();
            if (text(row, "transactionId").equals(call.text("transactionId"))
                    && text(row, "transactionCode").equals(call.text("transactionCode"))
                    && text(row, "operationCode").equals(call.text("operationCode"))) {
                JsonObject s = security(session.client, text(row, "securityId"));
                JsonObject detail = new JsonObject();
                for (String key : new String[]{"available", "blocked", "transRef", "date", "pledge", "freeze", "transactionId", "pendingIn", "pendingOut"}) {
                    detail.addProperty(key, text(row, key));
                }
                detail.addProperty("transDesc", securityDescription(text(row, "transactionCode")));
                detail.addProperty("transVolume", text(row, "volume"));
                detail.addProperty("securitySymbol", s == null ? text(row, "securityId") : text(s, "securitySymbol"));
                detail.addProperty("securityName", s == null ? "" : text(s, "name"));
                JsonObject o = BackendStub.reply("success", "", session);
                o.add("security", detail);
                return o;
            }
        }
        return BackendStub.reply("failure", NO_DATA, session);
    }

    /** The securities transaction descriptions the filter offers: {transactionCode, description, symbolId}. */
    private JsonElement transactionDescriptions(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject o = BackendStub.reply("success", "", session);
        o.add("transactions", stub.data.getAsJsonArray("securityTransactionTypes").deepCopy());
        return o;
    }

    // ---- cash -----------------------------------------------------------------------------------

    /** Filters by transaction type (transactionCode with operationCode); "" means any. */
    private JsonElement cashHistory(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject account = cashAccount(session.client);
        String trnCode = call.text("transactionCode");
        String oprCode = call.text("operationCode");
        List<JsonObject> matching = new ArrayList<>();
        if (account != null) {
            for (JsonElement e : account.getAsJsonArray("transactions")) {
                JsonObject row = e.getAsJsonObject();
                if ((trnCode.isEmpty() || trnCode.equals(text(row, "trnCode")))
                        && (oprCode.isEmpty() || oprCode.equals(text(row, "oprCode")))) {
                    matching.add(row);
                }
            }
        }
        List<JsonObject> rows = page(newestFirst(matching), call.text("noOfRecords"));
        if (rows.isEmpty()) {
            return BackendStub.reply("failure", NO_DATA, session);
        }
        JsonArray cash = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject o = new JsonObject();
            for (String key : new String[]{"date", "amount", "transactionId", "trnCode", "oprCode"}) {
                o.addProperty(key, text(row, key));
            }
            o.addProperty("description", cashDescription(text(row, "trnCode"), text(row, "oprCode")));
            o.addProperty("AUDIT_ID", text(row, "auditId"));
            o.addProperty("AUDIT_YEAR", text(row, "auditYear"));
            o.addProperty("rowsCount", "" + matching.size());
            cash.add(o);
        }
        JsonObject balance = new JsonObject();
        balance.addProperty("totalCashBalance", text(account, "totalCashBalance"));
        balance.addProperty("currentAvailableCash", text(account, "currentAvailableCash"));
        JsonArray balances = new JsonArray();
        balances.add(balance);
        JsonObject o = BackendStub.reply("success", "", session);
        o.add("cash", cash);
        o.add("cashBalance", balances);
        return o;
    }

    private JsonElement cashDetail(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject account = cashAccount(session.client);
        if (account != null) {
            for (JsonElement e : account.getAsJsonArray("transactions")) {
                JsonObject row = e.getAsJsonObject();
                if (text(row, "transactionId").equals(call.text("transactionId"))
                        && text(row, "trnCode").equals(call.text("transactionCode"))
                        && text(row, "oprCode").equals(call.text("operationCode"))) {
                    JsonObject detail = new JsonObject();
                    for (String key : new String[]{"available", "mode", "feeName", "pendingIn", "pendingOut", "date", "transactionId", "transactionRef"}) {
                        detail.addProperty(key, text(row, key));
                    }
                    detail.addProperty("transactionAmt", text(row, "amount"));
                    JsonObject o = BackendStub.reply("success", "", session);
                    o.add("cash", detail);
                    return o;
                }
            }
        }
        return BackendStub.reply("failure", NO_DATA, session);
    }

    /** The cash transaction types the filter offers, under "Securities": {description, trnCode, oprCode}. */
    private JsonElement cashTransactionLookup(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject o = BackendStub.reply("success", "", session);
        o.add("Securities", stub.data.getAsJsonArray("cashTransactionTypes").deepCopy());
        return o;
    }
}
