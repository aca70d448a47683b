/*
 * Backend stand-in (see BackendStub): server time, sign-in with a partial password, the new-user
 * steps (secret key, change password, terms), dashboard details and logout.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendStub.Call;
import backend.BackendStub.Session;

class SignInRoutes {

    static final String LOGIN_DATE = "dd-MM-yyyy HH:mm:ss";
    /** The app's password policy (AmcParticipantFragment). */
    static final String PASSWORD_POLICY = "^(?=.*[0-9])(?=.*[A-Z])(?=\\S+$).{8,25}$";

    private final BackendStub stub;

    SignInRoutes(BackendStub stub) {
        this.stub = stub;
    }

    void register() {
        stub.route("/getTime/getUtcTime", call -> {
            JsonObject o = new JsonObject();
            o.addProperty("time", "" + System.currentTimeMillis());
            return o;
        });
        stub.route("/login/signInScreen/verifyRelationshipNumber", this::verifyRelationshipNumber);
        stub.route("/login/signInScreen/signInUser", this::signInUser);
        stub.route("/newUser/verifySecretKey", this::verifySecretKey);
        stub.route("/newUser/changePassword", this::changePassword);
        stub.route("/newUser/termsAndConditions", this::acceptTerms);
        stub.route("/login/signInScreen/logout", this::logout);
        stub.route("/dashboard/getDashboardDetails", this::dashboard);
    }

    /** Asks for the password characters at a few positions that it picks. */
    private JsonElement verifyRelationshipNumber(Call call) {
        JsonObject client = stub.clientBy("relationshipNo", call.text("relationshipNo"));
        if (client == null) {
            JsonObject o = BackendStub.reply("failure", "The relationship number is not registered.", null);
            o.addProperty("userId", "");
            return o;
        }
        int length = client.get("password").getAsString().length();
        List<Integer> all = new ArrayList<>();
        for (int i = 1; i <= length; i++) {
            all.add(i);
        }
        Collections.shuffle(all, stub.random);
        List<Integer> asked = new ArrayList<>(all.subList(0, Math.min(3, length)));
        Collections.sort(asked);
        StringBuilder positions = new StringBuilder();
        for (int p : asked) {
            positions.append(positions.length() == 0 ? "" : ":").append(p);
        }
        Session session = stub.openSession(client, "login");
        session.state.addProperty("passPos", positions.toString());
        // The app's SMS Retriever hash: the one-time PIN messages end with it.
        client.addProperty("appHash", call.text("signature"));
        JsonObject o = BackendStub.reply("success", "", session);
        o.addProperty("userId", client.get("userId").getAsString());
        o.addProperty("passLength", "" + length);
        o.addProperty("passPos", positions.toString());
        return o;
    }

    /** Checks the typed characters; then the client's state decides the next step. */
    private JsonElement signInUser(Call call) {
        Session session = stub.requireSession(call, "login");
        stub.requireSigned(call, session, "signInUser");
        JsonObject client = session.client;
        stub.endSession(session);
        String password = client.get("password").getAsString();
        StringBuilder expected = new StringBuilder();
        for (String p : session.state.get("passPos").getAsString().split(":")) {
            expected.append(password.charAt(Integer.parseInt(p) - 1));
        }
        if (!expected.toString().equals(call.text("password"))) {
            client.addProperty("lastInvalidLoginDate", BackendStub.now(LOGIN_DATE));
            return BackendStub.reply("failure", "Invalid relationship number or password.", null);
        }
        String step = !client.get("secretKeyVerified").getAsBoolean() ? "Secret Key not verified"
                : client.get("changePassword").getAsBoolean() ? "This is AMC participant"
                : !client.get("termsAccepted").getAsBoolean() ? "Disclaimer not accepted" : null;
        if (step != null) {
            JsonObject o = BackendStub.reply("failure", step, stub.openSession(client, "newuser"));
            o.addProperty("IsNewUser", "" + !client.get("secretKeyVerified").getAsBoolean());
            o.addProperty("IsDisclaimerAgreed", "" + client.get("termsAccepted").getAsBoolean());
            o.addProperty("accountId", client.get("accountId").getAsString());
            return o;
        }
        JsonObject o = BackendStub.reply("success", "", signedIn(client, stub.openSession(client, "session")));
        o.addProperty("IsNewUser", "false");
        o.addProperty("IsDisclaimerAgreed", "true");
        o.addProperty("accountId", client.get("accountId").getAsString());
        return o;
    }


    /** The userId the request names must be the session's client; else 406. */
    private static JsonObject requireUser(Call call, Session session) {
        if (!session.client.get("userId").getAsString().equals(call.text("userId"))) {
            throw new BackendStub.Status(406);
        }
        return session.client;
    }

    /** Records the sign-in: the dashboard shows the one before it. */
    private Session signedIn(JsonObject client, Session session) {
        session.scope = "session";
        if (client.has("currentLogin")) {
            client.add("lastLogin", client.get("currentLogin"));
        }
        client.addProperty("currentLogin", BackendStub.now(LOGIN_DATE));
        return session;
    }

    private JsonElement verifySecretKey(Call call) {
        Session session = stub.requireSession(call, "newuser");
        stub.requireSigned(call, session, "verifySecretKey");
        JsonObject client = session.client;
        boolean match = client.get("motherMaidenName").getAsString().equalsIgnoreCase(call.text("motherMaidenName").trim())
                && client.get("dateOfBirth").getAsString().equals(call.text("dateOfBirth"));
        if (!match) {
            return BackendStub.reply("failure", "The answers do not match our records.", session);
        }
        client.addProperty("secretKeyVerified", true);
        return BackendStub.reply("success", "Key verified.", session);
    }

    private JsonElement changePassword(Call call) {
        Session session = stub.requireSession(call, "newuser");
        stub.requireSigned(call, session, "changePassword");
        JsonObject client = requireUser(call, session);
        String newPassword = call.text("newPassword");
        String message = !client.get("secretKeyVerified").getAsBoolean() ? "Secret Key not verified"
                : !client.get("password").getAsString().equals(call.text("oldPassword")) ? "The current password is incorrect."
                : !newPassword.equals(call.text("confPassword")) ? "New and Confirm password are not matched"
                : !newPassword.matches(PASSWORD_POLICY) ? "New password does not satisfy policy requirements."
                : null;
        if (message != null) {
            return BackendStub.reply("failure", message, session);
        }
        client.addProperty("password", newPassword);
        client.addProperty("changePassword", false);
        stub.endSession(session);
        return BackendStub.reply("success", "Password changed.", session);
    }

    private JsonElement acceptTerms(Call call) {
        Session session = stub.requireSession(call, "newuser");
        stub.requireSigned(call, session, "termsAndConditions");
        requireUser(call, session);
        if (!"agree".equalsIgnoreCase(call.text("isAgree"))) {
            return BackendStub.reply("failure", "The terms and conditions were not accepted.", session);
        }
        session.client.addProperty("termsAccepted", true);
        return BackendStub.reply("success", "", signedIn(session.client, session));
    }

    private JsonElement logout(Call call) {
        Session session = stub.requireSession(call, "session", "newuser");
        stub.endSession(session);
        return BackendStub.reply("success", "You have been logged out.", null);
    }

    private JsonElement dashboard(Call call) {
        Session session = stub.requireSession(call, "session");
        JsonObject client = session.client;
        JsonObject info = new JsonObject();
        for (String key : new String[]{"name", "email", "number", "lastLogin", "lastInvalidLoginDate"}) {
            info.add(key, client.get(key));
        }
        JsonObject o = BackendStub.reply("success", "", session);
        o.addProperty("Message", "");
        o.addProperty("isIAS", client.get("ias").getAsBoolean() ? "Yes" : "No");
        o.add("userInfo", info);
        return o;
    }
}
