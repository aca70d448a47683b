/*
 * Backend stand-in (see BackendStub): the corporate action diary (the issuers' announcements, one
 * list for all clients), the client's entitlements from those actions, and the detail of one
 * action. Lists are filtered by security id and action type and answered a page at a time. Data:
 * seed.json "corporateActions" (by bookClosureId) and "entitlements" (per userId, each naming the
 * bookClosureId of its action).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendStub.Call;
import backend.BackendStub.Session;

class CorporateRoutes {

    static final String MAIN = "/corporateActionDiary/corporateActionDiaryMain";
    static final String DETAIL = "/corporateActionDiary/corporateActionDiaryDetail";
    static final int PAGE_SIZE = 10;
    static final String NO_DATA = "No data found";
    /** The detail fields an action may carry; an absent one is left out of the reply. */
    static final String[] DETAIL_FIELDS = {"securityName", "bookClosure", "cashDividend", "bonus", "lor", "newIssue",
            "merger", "deMerger", "splitType"};

    private final BackendStub stub;

    CorporateRoutes(BackendStub stub) {
        this.stub = stub;
    }

    void register() {
        stub.route(MAIN + "/getCorporateActionDiary", this::diary);
        stub.route(MAIN + "/getMyEntitlement", this::entitlements);
        stub.route(DETAIL + "/getCorporateActionDiaryDetail", this::detail);
    }

    /** All announced actions matching the filters, one page: {symbol, action, startDate, endDate, bookClosureId, securityId}. */
    private JsonElement diary(Call call) {
        Session session = stub.requireSession(call, "session");
        stub.requireSigned(call, session, "getCorporateActionDiary");
        JsonArray rows = new JsonArray();
        for (JsonElement e : stub.data.getAsJsonArray("corporateActions")) {
            JsonObject action = e.getAsJsonObject();
            if (matches(call, action)) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"symbol", "action", "startDate", "endDate", "bookClosureId", "securityId"}) {
                    row.add(key, action.get(key));
                }
                rows.add(row);
            }
        }
        return page(call, session, rows, "corporateActionDiaryList");
    }

    /** The client's entitlements whose action matches the filters, one page: {symbol, action, applyDate, entitlementValue, ...}. */
    private JsonElement entitlements(Call call) {
        Session session = stub.requireSession(call, "session");
        stub.requireSigned(call, session, "getMyEntitlement");
        JsonArray rows = new JsonArray();
        JsonObject all = stub.data.getAsJsonObject("entitlements");
        String userId = session.client.get("userId").getAsString();
        for (JsonElement e : all.has(userId) ? all.getAsJsonArray(userId) : new JsonArray()) {
            JsonObject entitlement = e.getAsJsonObject();
            JsonObject action = action(entitlement.get("bookClosureId").getAsInt());
            if (matches(call, action)) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"symbol", "action", "securityId", "bookClosureId"}) {
                    row.add(key, action.get(key));
                }
                row.add("applyDate", entitlement.get("applyDate"));
                row.add("entitlementValue", entitlement.get("entitlementValue"));
                rows.add(row);
            }
        }
        return page(call, session, rows, "myEntitlementsList");
    }

    /** One action by its book closure id, for the symbol and book closure dates it was listed with. */
    private JsonElement detail(Call call) {
        Session session = stub.requireSession(call, "session");
        stub.requireSigned(call, session, "getCorporateActionDiaryDetail");
        JsonObject action = call.text("bookClosureId").matches("\\d+") ? action(Integer.parseInt(call.text("bookClosureId"))) : null;
        if (action == null || !action.get("symbol").getAsString().equalsIgnoreCase(call.text("securitySymbol"))
                || !action.get("startDate").getAsString().equals(call.text("startDate"))
                || !action.get("endDate").getAsString().equals(call.text("endDate"))) {
            JsonObject o = BackendStub.reply("failure", NO_DATA, session);
            o.addProperty("Message", NO_DATA);
            return o;
        }
        JsonObject data = new JsonObject();
        data.add("securitySymbol", action.get("symbol"));
        data.add("bcStartDate", action.get("startDate"));
        data.add("bcEndDate", action.get("endDate"));
        for (String key : DETAIL_FIELDS) {
            if (action.has(key)) {
                data.add(key, action.get(key));
            }
        }
        JsonObject o = BackendStub.reply("success", "", session);
        o.addProperty("Message", "");
        o.add("data", data);
        return o;
    }

    private JsonObject action(int bookClosureId) {
        for (JsonElement e : stub.data.getAsJsonArray("corporateActions")) {
            if (e.getAsJsonObject().get("bookClosureId").getAsInt() == bookClosureId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** An empty filter matches all; "securityId" is the security's id, "action" the action type. */
    private static boolean matches(Call call, JsonObject action) {
        return (call.text("securityId").isEmpty() || call.text("securityId").equals(action.get("securityId").getAsString()))
                && (call.text("action").isEmpty() || call.text("action").equalsIgnoreCase(action.get("action").getAsString()));
    }

    /** The 1-based page "noOfRecords" of the rows under the list key, or "No data found" past the end. */
    private static JsonObject page(Call call, Session session, JsonArray rows, String key) {
        int from = (Integer.parseInt(call.text("noOfRecords")) - 1) * PAGE_SIZE;
        if (from < 0 || from >= rows.size()) {
            return BackendStub.reply("failure", NO_DATA, session);
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, rows.size()); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            row.addProperty("rowsCount", "" + rows.size());
            page.add(row);
        }
        JsonObject o = BackendStub.reply("success", "", session);
        o.add(key, page);
        return o;
    }

}
