// Stand-in for the RDC web service: the endpoint logic of the local replacement server. Each
// endpoint takes the parsed JSON request the app posts and returns the JSON response envelope.
package stubs.rdcserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import stubs.rdcserver.RdcData.Batch;
import stubs.rdcserver.RdcData.Company;
import stubs.rdcserver.RdcData.Customer;
import stubs.rdcserver.RdcData.DataField;
import stubs.rdcserver.RdcData.Event;
import stubs.rdcserver.RdcData.Item;
import stubs.rdcserver.RdcData.Location;
import stubs.rdcserver.RdcData.Question;
import stubs.rdcserver.RdcData.User;

final class RdcEndpoints {
    static final Set<String> ENDPOINTS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "Authenticate", "Logout", "GetSettings", "GetBatches", "CreateBatch", "UpdateBatch", "GetLocations",
            "GetItems", "AddItem", "UpdateItem", "GetItemImages", "GetCustomers", "GetDataFields", "UpdatePassword")));

    /** Sessions and pending MFA tokens lapse after this long without use. */
    static final long IDLE_TIMEOUT_MS = 20 * 60 * 1000L;
    static final int MAX_CHALLENGE_FAILURES = 3;

    // ResponseResultType and MFAStatus wire codes.
    private static final String RESULT_ERROR = "0", RESULT_SUCCESS = "1", RESULT_VALIDATION = "2";
    private static final String MFA_COLLECT = "4", MFA_CHALLENGE = "5", MFA_BLOCKED = "6";

    private final RdcData data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, PendingMfa> pendingMfa = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static final class Session {
        final Company company;
        final User user;
        long lastUsed = System.currentTimeMillis();

        Session(Company company, User user) {
            this.company = company;
            this.user = user;
        }
    }

    private static final class PendingMfa {
        final Company company;
        final User user;
        final String status;            // MFA_COLLECT or MFA_CHALLENGE
        final List<Integer> questionIds; // the questions sent to the app
        final String transactionId = UUID.randomUUID().toString();
        final long created = System.currentTimeMillis();

        PendingMfa(Company company, User user, String status, List<Integer> questionIds) {
            this.company = company;
            this.user = user;
            this.status = status;
            this.questionIds = questionIds;
        }
    }

    /** A rejected request: answered with Result ValidationError and these ValidationResults. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final List<String[]> results;

        Fail(List<String[]> results) {
            super(results.get(0)[0] + ": " + results.get(0)[1], null, false, false);
            this.results = results;
        }

        Fail(String code, String message) {
            this(Collections.singletonList(new String[] {code, message}));
        }
    }

    /** What a handler answers: the session token to hand back (if any) and the payload members. */
    private static final class Reply {
        String token;
        final JsonObject body = new JsonObject();
    }

    RdcEndpoints(RdcData data) {
        this.data = data;
    }

    synchronized void expireSessions() {
        sessions.clear();
        pendingMfa.clear();
    }

    /** The merchant resources of a company, or null when there is no such company. */
    synchronized JsonObject merchant(String companyName) {
        Company c = data.company(companyName);
        if (c == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("HelpText", c.resources.helpText);
        o.addProperty("AboutText", c.resources.aboutText);
        o.addProperty("MobilePrivacyPolicy", c.resources.mobilePrivacyPolicy);
        return o;
    }

    /** Runs one endpoint (a name from ENDPOINTS) and builds its response envelope. */
    synchronized JsonObject call(String endpoint, JsonObject req) {
        String requestId = optString(req, "RequestId");
        Reply reply = new Reply();
        try {
            switch (endpoint) {
                case "Authenticate": authenticate(req, reply); break;
                case "Logout": logout(req, reply); break;
                case "GetSettings": getSettings(req, reply); break;
                case "GetBatches": getBatches(req, reply); break;
                case "CreateBatch": createBatch(req, reply); break;
                case "UpdateBatch": updateBatch(req, reply); break;
                case "GetLocations": getLocations(req, reply); break;
                case "GetItems": getItems(req, reply); break;
                case "AddItem": addItem(req, reply); break;
                case "UpdateItem": updateItem(req, reply); break;
                case "GetItemImages": getItemImages(req, reply); break;
                case "GetCustomers": getCustomers(req, reply); break;
                case "GetDataFields": getDataFields(req, reply); break;
                case "UpdatePassword": updatePassword(req, reply); break;
                default: throw new IllegalArgumentException("Unknown endpoint " + endpoint);
            }
            return envelope(requestId, RESULT_SUCCESS, "Success", "", reply, Collections.emptyList());
        } catch (Fail f) {
            return envelope(requestId, RESULT_VALIDATION, "ValidationError", f.results.get(0)[1], reply, f.results);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(requestId, RESULT_ERROR, "Error", "The service could not process the request.", reply,
                    Collections.emptyList());
        }
    }

    private static JsonObject envelope(String requestId, String result, String code, String message, Reply reply,
                                       List<String[]> validation) {
        JsonObject o = new JsonObject();
        o.addProperty("RequestId", requestId);
        o.addProperty("Result", result);
        o.addProperty("ResultCode", code);
        o.addProperty("ResultMessage", message);
        if (reply.token != null) {
            JsonObject credentials = new JsonObject();
            credentials.addProperty("SecurityToken", reply.token);
            o.add("Credentials", credentials);
        }
        JsonArray results = new JsonArray();
        for (String[] r : validation) {
            JsonObject v = new JsonObject();
            v.addProperty("Code", r[0]);
            v.addProperty("Message", r[1]);
            results.add(v);
        }
        o.add("ValidationResults", results);
        if (RESULT_SUCCESS.equals(result)) {
            for (Map.Entry<String, JsonElement> e : reply.body.entrySet()) o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    // ---- Authentication ------------------------------------------------------------------------

    private static Fail invalidLogin() {
        return new Fail("Auth-1001", "Invalid company, user name or password.");
    }

    private static Fail sessionExpired() {
        return new Fail("Auth-5201", "Your session has expired. Please sign in again.");
    }

    private void authenticate(JsonObject req, Reply reply) {
        JsonObject credentials = optObject(req, "Credentials");
        if (credentials == null) throw invalidLogin();
        String type = typeName(credentials);
        boolean mfa = type != null ? type.equals("MFACredentials") : credentials.has("MFA");
        if (mfa) answerMfa(credentials, reply);
        else signIn(credentials, reply);
    }

    private void signIn(JsonObject credentials, Reply reply) {
        Company c = data.company(optString(credentials, "Company"));
        User u = c == null ? null : userWithPassword(c, optString(credentials, "UserName"), optString(credentials, "Password"));
        if (u == null) throw invalidLogin();
        if (u.locked) {
            reply.body.add("MFA", mfaJson("", MFA_BLOCKED, Collections.emptyList(), null));
            return;
        }
        if (u.passwordExpired) throw new Fail("Auth-5102", "Your password has expired. Please change your password.");
        switch (u.mfaStatus) {
            case "Collect": {
                List<Integer> all = new ArrayList<>();
                for (Question q : data.securityQuestions) all.add(q.id);
                reply.body.add("MFA", startMfa(c, u, MFA_COLLECT, all));
                break;
            }
            case "Challenge":
                reply.body.add("MFA", startChallenge(c, u));
                break;
            default:
                reply.token = newSession(c, u);
        }
    }

    private static User userWithPassword(Company c, String userName, String password) {
        User u = userName == null ? null : c.user(userName);
        return u != null && u.password.equals(password) ? u : null;
    }

    private JsonObject startChallenge(Company c, User u) {
        List<Integer> ids = new ArrayList<>(u.answers.keySet());
        Collections.shuffle(ids, random);
        List<Integer> two = new ArrayList<>(ids.subList(0, 2));
        Collections.sort(two);
        return startMfa(c, u, MFA_CHALLENGE, two);
    }

    private JsonObject startMfa(Company c, User u, String status, List<Integer> questionIds) {
        String token = newToken();
        PendingMfa p = new PendingMfa(c, u, status, questionIds);
        pendingMfa.put(token, p);
        return mfaJson(token, status, questionIds, p.transactionId);
    }

    private JsonObject mfaJson(String token, String status, List<Integer> questionIds, String transactionId) {
        JsonObject mfa = new JsonObject();
        mfa.addProperty("SecurityToken", token);
        mfa.addProperty("Status", status);
        JsonArray questions = new JsonArray();
        for (Integer id : questionIds) {
            JsonObject q = new JsonObject();
            q.addProperty("Id", id);
            q.addProperty("Question", data.question(id).question);
            q.addProperty("TransactionId", transactionId);
            questions.add(q);
        }
        mfa.add("Questions", questions);
        return mfa;
    }

    private void answerMfa(JsonObject credentials, Reply reply) {
        JsonObject mfa = optObject(credentials, "MFA");
        String token = mfa == null ? null : optString(mfa, "SecurityToken");
        PendingMfa p = token == null ? null : pendingMfa.get(token);
        if (p == null || System.currentTimeMillis() - p.created > IDLE_TIMEOUT_MS) {
            if (p != null) pendingMfa.remove(token);
            throw sessionExpired();
        }
        User u = p.user;
        if (u.locked) {
            pendingMfa.remove(token);
            reply.body.add("MFA", mfaJson("", MFA_BLOCKED, Collections.emptyList(), null));
            return;
        }
        // Submitted answers in order, by question id.
        Map<Integer, String> answers = new LinkedHashMap<>();
        JsonElement list = mfa.get("Questions");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (!e.isJsonObject()) throw badField("Questions");
                Integer id = optInt(e.getAsJsonObject(), "Id");
                if (id == null) throw badField("Questions");
                answers.put(id, RdcData.nz(optString(e.getAsJsonObject(), "Answer")).trim());
            }
        }
        if (p.status.equals(MFA_COLLECT)) {
            if (answers.size() != 3 || !p.questionIds.containsAll(answers.keySet()))
                throw new Fail("MFA-1001", "Please choose three different security questions.");
            if (answers.containsValue(""))
                throw new Fail("MFA-1002", "Please answer all three security questions.");
            u.answers = answers;
            u.mfaStatus = "Challenge";
            u.failedChallenges = 0;
            pendingMfa.remove(token);
            reply.token = newSession(p.company, u);
            return;
        }
        boolean right = true;
        for (Integer id : p.questionIds) {
            String given = answers.get(id);
            right &= given != null && given.equalsIgnoreCase(RdcData.nz(u.answers.get(id)).trim());
        }
        if (right) {
            pendingMfa.remove(token);
            u.failedChallenges = 0;
            reply.token = newSession(p.company, u);
        } else if (++u.failedChallenges >= MAX_CHALLENGE_FAILURES) {
            pendingMfa.remove(token);
            u.locked = true;
            reply.body.add("MFA", mfaJson("", MFA_BLOCKED, Collections.emptyList(), null));
        } else {
            // The app asks the same questions again under the same token.
            reply.body.add("MFA", mfaJson(token, p.status, p.questionIds, p.transactionId));
        }
    }

    private String newSession(Company c, User u) {
        String token = newToken();
        sessions.put(token, new Session(c, u));
        return token;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** The session named by Credentials.SecurityToken; handed back with the reply. */
    private Session session(JsonObject req, Reply reply) {
        JsonObject credentials = optObject(req, "Credentials");
        String token = credentials == null ? null : optString(credentials, "SecurityToken");
        Session s = token == null ? null : sessions.get(token);
        long now = System.currentTimeMillis();
        if (s == null || now - s.lastUsed > IDLE_TIMEOUT_MS || s.user.locked) {
            if (s != null) sessions.remove(token);
            throw sessionExpired();
        }
        s.lastUsed = now;
        reply.token = token;
        return s;
    }

    private void logout(JsonObject req, Reply reply) {
        session(req, reply);
        sessions.remove(reply.token);
        reply.token = null;
    }

    private void updatePassword(JsonObject req, Reply reply) {
        Company c = data.company(optString(req, "Company"));
        User u = c == null ? null : userWithPassword(c, optString(req, "UserName"), optString(req, "Password"));
        if (u == null) throw invalidLogin();
        if (u.locked) throw new Fail("Auth-1003", "Your account is locked. Please contact support.");
        String newPassword = RdcData.nz(optString(req, "NewPassword"));
        if (newPassword.equals(u.password))
            throw new Fail("Pwd-1002", "The new password must be different from the current password.");
        if (newPassword.length() < 8 || !newPassword.matches(".*[A-Za-z].*") || !newPassword.matches(".*\\d.*"))
            throw new Fail("Pwd-1001", "The new password must be at least 8 characters long and contain a letter and a digit.");
        u.password = newPassword;
        u.passwordExpired = false;
        reply.token = newSession(c, u);
    }

    // ---- Settings, locations, data fields, customers -------------------------------------------

    private void getSettings(JsonObject req, Reply reply) {
        RdcData.Settings s = session(req, reply).company.settings;
        reply.body.addProperty("AllowSaveUsername", s.allowSaveUsername);
        reply.body.addProperty("EnablePasswordChange", s.enablePasswordChange);
        reply.body.addProperty("ShowCustomBatchId", s.showCustomBatchId);
        reply.body.addProperty("ShowDataEntry", s.showDataEntry);
        reply.body.addProperty("GeoLocationAccess", s.geoLocationAccess);
    }

    private void getLocations(JsonObject req, Reply reply) {
        JsonArray list = new JsonArray();
        for (Location l : session(req, reply).company.locations) {
            JsonObject o = new JsonObject();
            o.addProperty("LocationReference", l.locationReference);
            o.addProperty("Name", l.name);
            o.addProperty("IsEnabled", l.isEnabled);
            o.addProperty("LocationNumber", l.locationNumber);
            list.add(o);
        }
        reply.body.add("Locations", list);
    }

    /** The data fields the company asks for at a location (none when data entry is off). */
    private static List<DataField> fieldsFor(Company c, Location l) {
        return c.settings.showDataEntry && l != null ? l.dataFields : Collections.emptyList();
    }

    private void getDataFields(JsonObject req, Reply reply) {
        Company c = session(req, reply).company;
        Location l = c.location(requireString(req, "LocationReference"));
        if (l == null) throw new Fail("Loc-1001", "The location was not found.");
        JsonArray list = new JsonArray();
        for (DataField f : fieldsFor(c, l)) list.add(dataFieldJson(f));
        reply.body.add("DataFields", list);
    }

    private void getCustomers(JsonObject req, Reply reply) {
        Company c = session(req, reply).company;
        JsonObject criteria = optObject(req, "Criteria");
        if (criteria == null) throw badField("Criteria");
        String type = typeName(criteria);
        String field;
        if (type != null) {
            field = type.equals("GetCustomersCriteriaAccountNumber") ? "AccountNumber"
                    : type.equals("GetCustomersCriteriaCustomerName") ? "CustomerName"
                    : type.equals("GetCustomersCriteriaCustomerNumber") ? "CustomerNumber" : null;
        } else {
            field = criteria.has("AccountNumber") ? "AccountNumber"
                    : criteria.has("CustomerName") ? "CustomerName"
                    : criteria.has("CustomerNumber") ? "CustomerNumber" : null;
        }
        if (field == null) throw unsupportedCriteria();
        String value = RdcData.nz(optString(criteria, field)).trim();
        if (value.isEmpty()) throw new Fail("Cust-1001", "Please enter a value to search for.");
        String lower = value.toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (Customer cu : c.customers) {
            boolean match;
            switch (field) {
                case "AccountNumber":
                    match = cu.accounts.contains(value);
                    break;
                case "CustomerNumber":
                    match = value.equalsIgnoreCase(RdcData.nz(cu.homeBankingId)) || value.equalsIgnoreCase(RdcData.nz(cu.customerNumber));
                    break;
                default:
                    match = RdcData.nz(cu.firstName).toLowerCase(Locale.ROOT).contains(lower)
                            || RdcData.nz(cu.lastName).toLowerCase(Locale.ROOT).contains(lower)
                            || cu.fullName().toLowerCase(Locale.ROOT).contains(lower);
            }
            if (match) list.add(customerJson(cu));
        }
        reply.body.add("Customers", list);
    }

    // ---- Batches ---------------------------------------------------------------------------------

    private void getBatches(JsonObject req, Reply reply) {
        Company c = session(req, reply).company;
        List<Batch> batches = new ArrayList<>();
        for (Batch b : c.batches) if (!b.isDeleted()) batches.add(b);
        batches.sort(Comparator.comparing(Batch::created).reversed());
        JsonArray list = new JsonArray();
        for (Batch b : batches) list.add(batchJson(c, b));
        reply.body.add("Batches", list);
    }

    private void createBatch(JsonObject req, Reply reply) {
        Company c = session(req, reply).company;
        Location l = c.location(RdcData.nz(optString(req, "LocationReference")));
        if (l == null || !l.isEnabled) throw new Fail("Batch-1001", "Please select a valid location for the deposit.");
        if (c.openBatch() != null)
            throw new Fail("Batch-1002", "An open deposit already exists. Close or delete it before creating a new one.");
        String number = RdcData.nz(optString(req, "BatchNumber")).trim();
        if (number.isEmpty()) {
            number = nextBatchNumber(c);
        } else if (number.length() > 50) { // room for the UUID the app generates when no custom id is asked for
            throw new Fail("Batch-1003", "The deposit number can be at most 50 characters long.");
        } else {
            for (Batch b : c.batches)
                if (!b.isDeleted() && b.batchNumber.equalsIgnoreCase(number))
                    throw new Fail("Batch-1004", "The deposit number is already in use.");
        }
        Batch b = new Batch();
        b.batchReference = UUID.randomUUID().toString();
        b.batchNumber = number;
        b.locationReference = l.locationReference;
        b.status = RdcData.BATCH_OPEN;
        b.statusDescription = "Open";
        b.events.add(Event.now("Opened"));
        c.batches.add(b);
        reply.body.add("Batch", batchJson(c, b));
    }

    private static String nextBatchNumber(Company c) {
        long max = 1000;
        for (Batch b : c.batches) {
            if (b.batchNumber.matches("\\d{1,18}")) max = Math.max(max, Long.parseLong(b.batchNumber));
        }
        return Long.toString(max + 1);
    }

    private Batch openBatchFor(Company c, String reference) {
        Batch b = c.batch(reference);
        if (b == null) throw new Fail("Batch-1005", "The deposit was not found.");
        if (!b.isOpen()) throw new Fail("Batch-1006", "Only an open deposit can be changed.");
        return b;
    }

    private void updateBatch(JsonObject req, Reply reply) {
        Company c = session(req, reply).company;
        JsonObject criteria = optObject(req, "Criteria");
        if (criteria == null) throw badField("Criteria");
        String type = typeName(criteria);
        if (!"UpdateBatchCriteriaCloseBatch".equals(type) && !"UpdateBatchCriteriaDeleteBatch".equals(type))
            throw unsupportedCriteria();
        Batch b = openBatchFor(c, requireString(criteria, "BatchReference"));
        if (type.equals("UpdateBatchCriteriaCloseBatch")) {
            if (activeItems(b).isEmpty()) throw new Fail("Batch-1007", "A deposit without checks cannot be closed.");
            b.status = RdcData.BATCH_CLOSED;
            b.statusDescription = "Closed";
            b.events.add(Event.now("Closed"));
        } else {
            b.status = RdcData.BATCH_DELETED;
            b.statusDescription = "Deleted";
            b.events.add(Event.now("Deleted"));
        }
        reply.body.add("Batch", batchJson(c, b));
    }

    private static List<Item> activeItems(Batch b) {
        List<Item> items = new ArrayList<>();
        for (Item i : b.items) if (!i.isDeleted()) items.add(i);
        return items;
    }

    // ---- Items -----------------------------------------------------------------------------------

    private void getItems(JsonObject req, Reply reply) {
        Company c = session(req, reply).company;
        Batch b = c.batch(requireString(req, "BatchReference"));
        if (b == null) throw new Fail("Batch-1005", "The deposit was not found.");
        JsonArray list = new JsonArray();
        for (Item i : b.items) list.add(itemJson(c, i));
        reply.body.add("Items", list);
    }

    private void addItem(JsonObject req, Reply reply) {
        Company c = session(req, reply).company;
        Batch b = c.batch(requireString(req, "BatchReference"));
        if (b == null) throw new Fail("Batch-1005", "The deposit was not found.");
        if (!b.isOpen()) throw new Fail("Batch-1006", "Checks can only be added to an open deposit.");

        List<String[]> errors = new ArrayList<>();
        BigDecimal amount = optDecimal(req, "Amount");
        if (amount == null || amount.signum() <= 0) {
            errors.add(new String[] {"Item-1001", "Please enter an amount greater than zero."});
        } else if (amount.stripTrailingZeros().scale() > 2) {
            errors.add(new String[] {"Item-1002", "The amount can have at most two decimal places."});
        }
        String front = image(optString(req, "FrontImage"));
        if (front == null) errors.add(new String[] {"Item-1003", "The front image of the check is missing or not valid."});
        String rear = image(optString(req, "RearImage"));
        if (rear == null) errors.add(new String[] {"Item-1004", "The back image of the check is missing or not valid."});
        String customerReference = optString(req, "CustomerReference");
        Customer customer = null;
        if (customerReference != null && !customerReference.isEmpty()) {
            customer = c.customer(customerReference);
            if (customer == null) errors.add(new String[] {"Item-1005", "The selected customer was not found."});
        }
        if ("1".equals(c.settings.geoLocationAccess) && optObject(req, "GeoLocation") == null)
            errors.add(new String[] {"Item-1006", "The location of the device is required to deposit a check."});

        // Data fields: values by FieldName, checked against the batch location's definitions.
        Map<String, String> values = new HashMap<>();
        JsonElement submitted = req.get("DataFields");
        if (submitted != null && submitted.isJsonArray()) {
            for (JsonElement e : submitted.getAsJsonArray()) {
                if (!e.isJsonObject()) throw badField("DataFields");
                String name = optString(e.getAsJsonObject(), "FieldName");
                if (name != null) values.put(name, RdcData.nz(optString(e.getAsJsonObject(), "Value")).trim());
            }
        }
        List<DataField> fields = new ArrayList<>();
        for (DataField def : fieldsFor(c, c.location(b.locationReference))) {
            String value = values.containsKey(def.fieldName) ? values.get(def.fieldName) : "";
            if (value.isEmpty()) {
                if (def.isRequired) errors.add(new String[] {"Field-1001", def.text + " is required."});
            } else if (!def.validation.isEmpty() && !Pattern.compile(def.validation).matcher(value).find()) {
                errors.add(new String[] {"Field-1002",
                        def.validationMessage.isEmpty() ? def.text + " is not valid." : def.validationMessage});
            }
            fields.add(def.copyWithValue(value));
        }
        if (!errors.isEmpty()) throw new Fail(errors);

        Item i = new Item();
        i.itemReference = UUID.randomUUID().toString();
        i.batchReference = b.batchReference;
        i.transactionReferenceNumber = String.format("TRN%010d", Math.floorMod(random.nextLong(), 10_000_000_000L));
        i.status = RdcData.ITEM_RECEIVED;
        i.statusDescription = "Received";
        i.processingStatus = "ProcessingStatus01";
        i.processingStatusDescription = "Pending";
        i.accountName = customer == null ? "" : customer.fullName();
        i.amount = amount.setScale(2, RoundingMode.UNNECESSARY);
        i.iqaStatus = "Passed";
        i.customerReference = customer == null ? null : customer.customerReference;
        i.events.add(Event.now("Created"));
        i.dataFields = fields;
        i.frontImage = front;
        i.rearImage = rear;
        b.items.add(i);
        reply.body.add("Item", itemJson(c, i));
    }

    /** The Base64 image with line breaks removed, or null when it is empty or not Base64. */
    private static String image(String base64) {
        if (base64 == null) return null;
        String compact = base64.replaceAll("\\s", "");
        if (compact.isEmpty()) return null;
        try {
            return Base64.getDecoder().decode(compact).length == 0 ? null : compact;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The item with this reference in a batch of the company that has not been deleted. */
    private static Item findItem(Company c, String reference) {
        for (Batch b : c.batches) {
            if (b.isDeleted()) continue;
            for (Item i : b.items) if (i.itemReference.equals(reference)) return i;
        }
        throw new Fail("Item-1007", "The check was not found.");
    }

    private void updateItem(JsonObject req, Reply reply) {
        Company c = session(req, reply).company;
        JsonObject criteria = optObject(req, "Criteria");
        if (criteria == null) throw badField("Criteria");
        String type = typeName(criteria);
        if (type != null ? !type.equals("UpdateItemCriteriaDeleteItem") : !criteria.has("ItemReference"))
            throw unsupportedCriteria();
        Item i = findItem(c, requireString(criteria, "ItemReference"));
        if (i.isDeleted()) throw new Fail("Item-1008", "The check has already been deleted.");
        openBatchFor(c, i.batchReference);
        i.status = RdcData.ITEM_DELETED;
        i.statusDescription = "Deleted";
        i.events.add(Event.now("Deleted"));
        reply.body.add("Item", itemJson(c, i));
    }

    private void getItemImages(JsonObject req, Reply reply) {
        Company c = session(req, reply).company;
        Item i = findItem(c, requireString(req, "ItemReference"));
        JsonObject images = new JsonObject();
        images.addProperty("FrontImage", i.frontImage);
        images.addProperty("BackImage", i.rearImage);
        images.addProperty("ItemReference", i.itemReference);
        reply.body.add("Images", images);
    }

    // ---- Response objects -------------------------------------------------------------------------

    /** A date as DateDeserializer reads it: /Date(milliseconds+0000)/. */
    static String wireDate(Event e) {
        return "/Date(" + e.instant().toEpochMilli() + "+0000)/";
    }

    private static JsonArray eventsJson(List<Event> events) {
        JsonArray list = new JsonArray();
        for (Event e : events) {
            JsonObject o = new JsonObject();
            o.addProperty("Date", wireDate(e));
            o.addProperty("Description", e.description);
            list.add(o);
        }
        return list;
    }

    private static JsonObject batchJson(Company c, Batch b) {
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        List<Item> items = activeItems(b);
        for (Item i : items) total = total.add(i.amount);
        Location l = c.location(b.locationReference);
        JsonObject o = new JsonObject();
        o.addProperty("LocationName", l == null ? "" : l.name);
        o.addProperty("LocationReference", b.locationReference);
        o.addProperty("BatchNumber", b.batchNumber);
        o.addProperty("BatchReference", b.batchReference);
        o.addProperty("Status", b.status);
        o.addProperty("StatusDescription", b.statusDescription);
        o.addProperty("TotalAmount", total);
        o.addProperty("TotalCount", items.size());
        o.add("Events", eventsJson(b.events));
        return o;
    }

    private static JsonObject itemJson(Company c, Item i) {
        JsonObject o = new JsonObject();
        o.addProperty("ItemReference", i.itemReference);
        o.addProperty("BatchReference", i.batchReference);
        o.addProperty("TransactionReferenceNumber", i.transactionReferenceNumber);
        o.addProperty("Status", i.status);
        o.addProperty("StatusDescription", i.statusDescription);
        o.addProperty("ProcessingStatus", i.processingStatus);
        o.addProperty("ProcessingStatusDescription", i.processingStatusDescription);
        o.addProperty("AccountName", RdcData.nz(i.accountName));
        o.addProperty("Amount", i.amount);
        o.addProperty("IQAStatus", i.iqaStatus);
        o.add("Events", eventsJson(i.events));
        JsonArray fields = new JsonArray();
        for (DataField f : i.dataFields) fields.add(dataFieldJson(f));
        o.add("DataFields", fields);
        Customer customer = i.customerReference == null ? null : c.customer(i.customerReference);
        if (customer != null) o.add("Customer", customerJson(customer));
        return o;
    }

    private static JsonObject dataFieldJson(DataField f) {
        JsonObject o = new JsonObject();
        o.addProperty("FieldName", f.fieldName);
        o.addProperty("Text", f.text);
        o.addProperty("IsRequired", f.isRequired);
        o.addProperty("Value", RdcData.nz(f.value));
        o.addProperty("Validation", RdcData.nz(f.validation));
        o.addProperty("ValidationMessage", RdcData.nz(f.validationMessage));
        o.addProperty("FieldType", f.fieldType);
        return o;
    }

    private static JsonObject customerJson(Customer cu) {
        JsonObject o = new JsonObject();
        o.addProperty("HomeBankingId", cu.homeBankingId);
        o.addProperty("FirstName", cu.firstName);
        o.addProperty("LastName", cu.lastName);
        o.addProperty("AddressLine1", cu.addressLine1);
        o.addProperty("AddressLine2", cu.addressLine2);
        o.addProperty("City", cu.city);
        o.addProperty("State", cu.state);
        o.addProperty("PostalCode", cu.postalCode);
        o.addProperty("Country", cu.country);
        o.addProperty("EmailAddress", cu.emailAddress);
        o.addProperty("CustomerReference", cu.customerReference);
        return o;
    }

    // ---- Request reading (lenient: absent or null members read as null) --------------------------

    /** The name part of a "__type" hint such as "MFACredentials:#TelvaTra.Eps.Mobile.RDC". */
    static String typeName(JsonObject o) {
        String type = optString(o, "__type");
        if (type == null) return null;
        int colon = type.indexOf(':');
        return (colon < 0 ? type : type.substring(0, colon)).trim();
    }

    private static Fail badField(String name) {
        return new Fail("Req-1001", name + " is missing or not valid.");
    }

    private static Fail unsupportedCriteria() {
        return new Fail("Req-1002", "The criteria type is not supported.");
    }

    static String optString(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw badField(name);
        return e.getAsString();
    }

    private static String requireString(JsonObject o, String name) {
        String s = optString(o, name);
        if (s == null || s.trim().isEmpty()) throw badField(name);
        return s.trim();
    }

    private static JsonObject optObject(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonObject()) throw badField(name);
        return e.getAsJsonObject();
    }

    private static Integer optInt(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return null;
        try {
            return new BigDecimal(e.getAsString().trim()).intValueExact();
        } catch (RuntimeException ex) {
            throw badField(name);
        }
    }

    private static BigDecimal optDecimal(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull() || !(e instanceof JsonPrimitive)) return null;
        try {
            return new BigDecimal(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
