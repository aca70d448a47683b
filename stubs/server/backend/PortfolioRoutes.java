/*
 * Backend stand-in (see BackendStub): portfolio transfer of an IAS client. The beneficiaries, the
 * IAS account and the securities it holds, the tariff for a volume, the one-time PIN sent by SMS
 * (and sent again), and the instruction itself, which moves the volume out of the holding, takes
 * the tariff from the cash and is recorded. Data: seed.json "portfolio" (per userId: the IAS
 * account, beneficiaries and transfers) and "portfolioTariff"; the securities and cash are those
 * of the positions ("holdings" and "cashBalances", see PositionsRoutes), as on today: a security's
 * volumes are the sums of its movements, what can be moved is what is owned less what is
 * earmarked, pledged, frozen or blocked. A transfer adds a movement to each.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import backend.BackendStub.Call;
import backend.BackendStub.Session;

class PortfolioRoutes {

    static final String MAIN = "/portfolioTransfer/portfolioTransferMain";
    static final String DETAILS = "/portfolioTransfer/portfolioTransferDetails";
    static final String VERIFICATION = "/portfolioTransfer/portfolioTransferVerification";
    /** The pending transfer a PIN was issued for, kept in the session's state. */
    static final String PENDING = "portfolioTransfer";
    static final String DATE = "dd/MM/yyyy";
    static final String[] HELD = {"owned", "earmarked", "pledged", "freeze", "blocked"};

    private final BackendStub stub;

    PortfolioRoutes(BackendStub stub) {
        this.stub = stub;
    }

    void register() {
        stub.route(MAIN + "/getPortfolioTransferList", this::beneficiaries);
        stub.route(DETAILS + "/getPortfolioTransferDetails", this::details);
        stub.route(DETAILS + "/getPortfolioSecurityLookup", this::securities);
        stub.route(DETAILS + "/getTariffDeduction", this::tariff);
        stub.route(VERIFICATION + "/generateOTPPortfolioTransfer", this::generatePin);
        stub.route(VERIFICATION + "/reGenerateOTPPortfolioTransfer", this::regeneratePin);
        stub.route(DETAILS + "/submitPortfolioTransferInstructions", this::submit);
    }

    /** The client's portfolio data; null for a client without an IAS account. */
    private JsonObject portfolio(Session session) {
        JsonObject all = stub.data.getAsJsonObject("portfolio");
        String userId = session.client.get("userId").getAsString();
        return session.client.get("ias").getAsBoolean() && all.has(userId) ? all.getAsJsonObject(userId) : null;
    }

    private static JsonObject notIas(Session session) {
        return BackendStub.reply("failure", "Portfolio transfer is available for IAS accounts only.", session);
    }


    private static boolean upToToday(JsonObject dated) {
        try {
            return !new SimpleDateFormat(DATE, Locale.ENGLISH).parse(dated.get("date").getAsString()).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /** The held volumes of the symbol today, by kind; null when the client has no such holding. */
    private TreeMap<String, Long> held(Session session, String symbol) {
        JsonObject holding = find(stub.clientList("holdings", session.client), "symbol", symbol);
        if (holding == null) {
            return null;
        }
        TreeMap<String, Long> sums = new TreeMap<>();
        for (String kind : HELD) {
            sums.put(kind, 0L);
        }
        for (JsonElement e : holding.getAsJsonArray("movements")) {
            for (String kind : HELD) {
                if (e.getAsJsonObject().has(kind) && upToToday(e.getAsJsonObject())) {
                    sums.put(kind, sums.get(kind) + e.getAsJsonObject().get(kind).getAsLong());
                }
            }
        }
        return sums;
    }

    private static long available(TreeMap<String, Long> held) {
        return held.get("owned") - held.get("earmarked") - held.get("pledged") - held.get("freeze") - held.get("blocked");
    }

    /** The IAS account with its cash today: available (settled) and that less earmarked and pending out. */
    private JsonObject account(Session session, JsonObject portfolio) {
        TreeMap<String, BigDecimal> sums = new TreeMap<>();
        for (String kind : new String[]{"settled", "earmarked", "pendingOut"}) {
            sums.put(kind, BigDecimal.ZERO);
        }
        for (JsonElement e : stub.clientList("cashBalances", session.client)) {
            String kind = e.getAsJsonObject().get("kind").getAsString();
            if (sums.containsKey(kind) && upToToday(e.getAsJsonObject())) {
                sums.put(kind, sums.get(kind).add(new BigDecimal(e.getAsJsonObject().get("amount").getAsString())));
            }
        }
        JsonObject account = portfolio.getAsJsonObject("account").deepCopy();
        account.addProperty("availableCash", sums.get("settled").setScale(2, RoundingMode.HALF_UP).toPlainString());
        account.addProperty("currentAvailableCash", sums.get("settled").subtract(sums.get("earmarked")).subtract(sums.get("pendingOut"))
                .setScale(2, RoundingMode.HALF_UP).toPlainString());
        return account;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A whole positive volume, or -1. */
    private static long volume(String text) {
        try {
            long v = Long.parseLong(text.trim());
            return v > 0 ? v : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Per unit, never less than the minimum; nothing for no volume. */
    private BigDecimal tariffFor(long volume) {
        if (volume <= 0) {
            return BigDecimal.ZERO.setScale(2);
        }
        JsonObject rule = stub.data.getAsJsonObject("portfolioTariff");
        BigDecimal fee = new BigDecimal(rule.get("perUnit").getAsString()).multiply(BigDecimal.valueOf(volume));
        return fee.max(new BigDecimal(rule.get("minimum").getAsString())).setScale(2, RoundingMode.HALF_UP);
    }

    private JsonElement beneficiaries(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject portfolio = portfolio(session);
        if (portfolio == null) {
            return notIas(session);
        }
        JsonArray list = portfolio.getAsJsonArray("beneficiaries");
        if (list.size() == 0) {
            return BackendStub.reply("failure", "No data found", session);
        }
        JsonObject o = BackendStub.reply("success", "", session);
        o.add("beneficiaryList", list);
        return o;
    }

    private JsonElement details(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject portfolio = portfolio(session);
        if (portfolio == null) {
            return notIas(session);
        }
        JsonObject o = BackendStub.reply("success", "", session);
        o.addProperty("transactionDate", BackendStub.now(DATE));
        o.add("accountDetails", account(session, portfolio));
        return o;
    }

    private JsonElement securities(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject portfolio = portfolio(session);
        if (portfolio == null) {
            return notIas(session);
        }
        TreeMap<String, JsonObject> bySymbol = new TreeMap<>();
        for (JsonElement e : stub.clientList("holdings", session.client)) {
            String symbol = e.getAsJsonObject().get("symbol").getAsString();
            TreeMap<String, Long> volumes = held(session, symbol);
            if (available(volumes) > 0) {
                JsonObject s = new JsonObject();
                s.addProperty("securityId", symbol);
                s.addProperty("securitySymbol", symbol);
                s.addProperty("securityName", e.getAsJsonObject().get("name").getAsString());
                s.addProperty("availableBalance", "" + available(volumes));
                s.addProperty("netBalance", "" + volumes.get("owned"));
                bySymbol.put(symbol, s);
            }
        }
        JsonArray held = new JsonArray();
        bySymbol.values().forEach(held::add);
        if (held.size() == 0) {
            return BackendStub.reply("failure", "No data found", session);
        }
        JsonObject o = BackendStub.reply("success", "", session);
        o.add("securities", held);
        return o;
    }

    private JsonElement tariff(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject portfolio = portfolio(session);
        if (portfolio == null) {
            return notIas(session);
        }
        if (held(session, call.text("securityId")) == null) {
            return BackendStub.reply("failure", "The security is not held in this account.", session);
        }
        JsonObject o = BackendStub.reply("success", "", session);
        o.addProperty("tariff", tariffFor(volume(call.text("volume"))).toPlainString());
        return o;
    }

    /** Checks the transfer, keeps it as pending and sends its PIN by SMS. */
    private JsonElement generatePin(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject portfolio = portfolio(session);
        if (portfolio == null) {
            return notIas(session);
        }
        TreeMap<String, Long> held = held(session, call.text("securityId"));
        long volume = volume(call.text("volume"));
        String message = find(portfolio.getAsJsonArray("beneficiaries"), "beneficiaryId", call.text("beneficiaryId")) == null
                ? "The beneficiary is not registered for this account."
                : held == null ? "The security is not held in this account."
                : volume < 0 ? "The volume must be a whole number above zero."
                : volume > available(held) ? "The volume exceeds the available balance."
                : null;
        if (message != null) {
            return BackendStub.reply("failure", message, session);
        }
        JsonObject pending = new JsonObject();
        for (String key : new String[]{"securityId", "symbol", "volume", "accountNumber", "beneficiaryId", "reasonCode"}) {
            pending.addProperty(key, call.text(key));
        }
        session.state.add(PENDING, pending);
        sendPin(session);
        return BackendStub.reply("success", "A one-time PIN has been sent to your registered mobile number.", session);
    }

    private JsonElement regeneratePin(Call call) {
        Session session = stub.requireSession(call, "session");
        if (!session.state.has(PENDING)) {
            return BackendStub.reply("failure", "No transfer is waiting for a PIN.", session);
        }
        sendPin(session);
        return BackendStub.reply("success", "A new one-time PIN has been sent to your registered mobile number.", session);
    }

    /**
     * A new 6-digit PIN for the pending transfer, in an SMS Retriever message: it ends with the
     * app's hash, which the app sent when its user signed in.
     */
    private void sendPin(Session session) {
        String pin = String.format("%06d", stub.random.nextInt(1000000));
        session.state.getAsJsonObject(PENDING).addProperty("pin", pin);
        stub.sendSms(session.client, "<#> Your CDC Access portfolio transfer PIN is " + pin + ". Do not share it.\n"
                + session.client.get("appHash").getAsString());
    }

    /** The pending transfer with its PIN: moves the volume, takes the tariff, records it. */
    private JsonElement submit(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject portfolio = portfolio(session);
        if (portfolio == null) {
            return notIas(session);
        }
        if (!session.state.has(PENDING)) {
            return BackendStub.reply("failure", "No transfer is waiting for a PIN.", session);
        }
        JsonObject pending = session.state.getAsJsonObject(PENDING);
        if (!pending.get("pin").getAsString().equals(call.text("pin"))) {
            return BackendStub.reply("failure", "Invalid PIN", session);
        }
        for (String key : new String[]{"securityId", "volume", "accountNumber", "beneficiaryId", "reasonCode"}) {
            if (!pending.get(key).getAsString().equals(call.text(key))) {
                return BackendStub.reply("failure", "The instruction differs from the one the PIN was sent for.", session);
            }
        }
        session.state.remove(PENDING);
        String symbol = call.text("securityId");
        long volume = volume(call.text("volume"));
        if (volume > available(held(session, symbol))) {
            return BackendStub.reply("failure", "The volume exceeds the available balance.", session);
        }
        String today = BackendStub.now(DATE);
        JsonObject moved = new JsonObject();
        moved.addProperty("date", today);
        moved.addProperty("owned", -volume);
        find(stub.clientList("holdings", session.client), "symbol", symbol).getAsJsonArray("movements").add(moved);
        BigDecimal tariff = tariffFor(volume);
        JsonObject fee = new JsonObject();
        fee.addProperty("date", today);
        fee.addProperty("kind", "settled");
        fee.addProperty("amount", tariff.negate().toPlainString());
        stub.clientList("cashBalances", session.client).add(fee);
        JsonObject account = account(session, portfolio);
        JsonObject beneficiary = find(portfolio.getAsJsonArray("beneficiaries"), "beneficiaryId", call.text("beneficiaryId"));
        JsonArray transfers = portfolio.getAsJsonArray("transfers");
        JsonObject t = new JsonObject();
        t.addProperty("transactionId", "" + (portfolio.get("firstTransactionId").getAsLong() + transfers.size()));
        t.addProperty("transactionDate", today);
        t.addProperty("transactionVolume", "" + volume);
        t.addProperty("securityId", symbol);
        t.addProperty("securitySymbol", symbol);
        t.addProperty("accountNumber", account.get("iasAccountNumber").getAsString());
        t.addProperty("accountName", account.get("accountName").getAsString());
        t.addProperty("availableCash", account.get("availableCash").getAsString());
        t.addProperty("currentAvailableCash", account.get("currentAvailableCash").getAsString());
        t.addProperty("beneficiaryParticipantId", beneficiary.get("beneficiaryId").getAsString());
        t.addProperty("beneficiaryParticipantIdDetail", beneficiary.get("beneficiaryName").getAsString());
        t.addProperty("beneficiaryAccountNumber", beneficiary.get("accountNumber").getAsString());
        t.addProperty("beneficiaryAccountNumberDetail", beneficiary.get("accountName").getAsString());
        t.addProperty("reasonCode", beneficiary.get("reasonCode").getAsString());
        t.addProperty("reasonCodeDetail", beneficiary.get("reasonCodeDescription").getAsString());
        t.addProperty("remarks", call.text("remarks"));
        t.addProperty("tariffDeducted", tariff.toPlainString());
        t.addProperty("deviceId", call.text("deviceId"));
        transfers.add(t);
        JsonObject o = BackendStub.reply("success", "", session);
        o.add("data", t);
        return o;
    }
}
