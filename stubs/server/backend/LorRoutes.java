/*
 * Backend stand-in (see BackendStub): the history security lookup (the security picker of the
 * history, corporate and LOR screens) and the LOR request, which is kept per client.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendStub.Call;
import backend.BackendStub.Session;

class LorRoutes {

    private final BackendStub stub;

    LorRoutes(BackendStub stub) {
        this.stub = stub;
    }

    void register() {
        stub.route("/history/historyMain/getHistorySecurityLookup", this::historySecurityLookup);
        stub.route("/lor/lorRequest/submitLORRequest", this::submitLorRequest);
    }


    /** The securities the client holds or has held: {name, securityId, securitySymbol, status}. */
    private JsonElement historySecurityLookup(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonArray securities = stub.clientList("historySecurities", session.client);
        JsonObject o = BackendStub.reply(securities.size() == 0 ? "failure" : "success",
                securities.size() == 0 ? "No data found" : "", session);
        o.add("securities", securities.deepCopy());
        return o;
    }

    /**
     * Records a letter-of-request for one of the client's securities. The app sends the security's
     * id under "securitySymbol"; the volume is a whole number of at most 15 digits and the
     * description at most 60 characters.
     */
    private JsonElement submitLorRequest(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject client = session.client;
        JsonObject security = null;
        for (JsonElement e : stub.clientList("historySecurities", client)) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("securityId").getAsString().equals(call.text("securitySymbol"))
                    || s.get("securitySymbol").getAsString().equals(call.text("securitySymbol"))) {
                security = s;
            }
        }
        String volume = call.text("volume");
        String description = call.text("description").trim();
        String message = !client.get("ias").getAsBoolean() ? "LOR requests are available to IAS accounts only."
                : security == null ? "The security is not in your account."
                : !volume.matches("0*[1-9][0-9]*") || volume.length() > 15 ? "The volume must be a whole number of 15 digits or less."
                : description.isEmpty() || description.length() > 60 ? "The description must be 1 to 60 characters."
                : null;
        if (message != null) {
            return BackendStub.reply("failure", message, session);
        }
        JsonArray requests = stub.clientList("lorRequests", client);
        JsonObject request = new JsonObject();
        request.addProperty("reference", "LOR" + client.get("userId").getAsString().replaceAll("\\D", "") + "-" + (requests.size() + 1));
        request.addProperty("date", BackendStub.now("dd/MM/yyyy HH:mm:ss"));
        request.addProperty("securityId", security.get("securityId").getAsString());
        request.addProperty("securitySymbol", security.get("securitySymbol").getAsString());
        request.addProperty("securityName", call.text("securityName"));
        request.addProperty("volume", volume);
        request.addProperty("description", description);
        request.addProperty("status", "Received");
        requests.add(request);
        return BackendStub.reply("success", "LOR request " + request.get("reference").getAsString() + " received.", session);
    }
}
