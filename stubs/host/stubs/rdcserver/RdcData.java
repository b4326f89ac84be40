// Stand-in for the RDC web service: the in-memory data model of the local replacement server,
// seeded from a JSON file (stubs/host/rdc-data.json). Field names map to the file's PascalCase keys.
package stubs.rdcserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** Everything the server knows; mutated in place while it runs (callers synchronize). */
final class RdcData {
    static final String BATCH_OPEN = "BatchStatus05";
    static final String BATCH_CLOSED = "BatchStatus02";
    static final String BATCH_DELETED = "BatchStatus07";
    static final String ITEM_RECEIVED = "ItemStatus04";
    static final String ITEM_DELETED = "ItemStatus05";

    String placeholderImage;
    List<Question> securityQuestions = new ArrayList<>();
    List<Company> companies = new ArrayList<>();

    static final class Question {
        int id;
        String question;
    }

    static final class Company {
        String name;
        Settings settings = new Settings();
        Resources resources = new Resources();
        List<User> users = new ArrayList<>();
        List<Location> locations = new ArrayList<>();
        List<Customer> customers = new ArrayList<>();
        List<Batch> batches = new ArrayList<>();

        User user(String userName) {
            for (User u : users) if (u.userName.equalsIgnoreCase(userName.trim())) return u;
            return null;
        }

        Location location(String reference) {
            for (Location l : locations) if (l.locationReference.equals(reference)) return l;
            return null;
        }

        Customer customer(String reference) {
            for (Customer c : customers) if (c.customerReference.equals(reference)) return c;
            return null;
        }

        /** A batch that has not been deleted. */
        Batch batch(String reference) {
            for (Batch b : batches) if (!b.isDeleted() && b.batchReference.equals(reference)) return b;
            return null;
        }

        Batch openBatch() {
            for (Batch b : batches) if (b.isOpen()) return b;
            return null;
        }
    }

    static final class Settings {
        boolean allowSaveUsername;
        boolean enablePasswordChange;
        boolean showCustomBatchId;
        boolean showDataEntry;
        String geoLocationAccess = "0";
    }

    static final class Resources {
        String helpText = "";
        String aboutText = "";
        String mobilePrivacyPolicy = "";
    }

    static final class User {
        String userName;
        String password;
        /** "None", "Collect" or "Challenge". */
        String mfaStatus = "None";
        boolean passwordExpired;
        boolean locked;
        /** Security question id to answer. */
        Map<Integer, String> answers = new LinkedHashMap<>();
        transient int failedChallenges;
    }

    static final class Location {
        String locationReference;
        String name;
        boolean isEnabled;
        String locationNumber;
        List<DataField> dataFields = new ArrayList<>();
    }

    static final class DataField {
        String fieldName;
        String text;
        boolean isRequired;
        String value = "";
        String validation = "";
        String validationMessage = "";
        /** "0" transaction field, "1" customer field. */
        String fieldType = "0";

        DataField copyWithValue(String newValue) {
            DataField f = new DataField();
            f.fieldName = fieldName;
            f.text = text;
            f.isRequired = isRequired;
            f.value = newValue;
            f.validation = validation;
            f.validationMessage = validationMessage;
            f.fieldType = fieldType;
            return f;
        }
    }

    static final class Customer {
        String customerReference;
        String homeBankingId;
        String customerNumber;
        String firstName;
        String lastName;
        String addressLine1;
        String addressLine2;
        String city;
        String state;
        String postalCode;
        String country;
        String emailAddress;
        List<String> accounts = new ArrayList<>();

        String fullName() {
            return (nz(firstName) + " " + nz(lastName)).trim();
        }
    }

    static final class Batch {
        String batchReference;
        String batchNumber;
        String locationReference;
        String status;
        String statusDescription;
        List<Event> events = new ArrayList<>();
        List<Item> items = new ArrayList<>();

        boolean isOpen() {
            return BATCH_OPEN.equals(status);
        }

        boolean isDeleted() {
            return BATCH_DELETED.equals(status);
        }

        Instant created() {
            return events.isEmpty() ? Instant.EPOCH : events.get(0).instant();
        }
    }

    static final class Item {
        String itemReference;
        transient String batchReference;
        String transactionReferenceNumber;
        String status;
        String statusDescription;
        String processingStatus;
        String processingStatusDescription;
        String accountName = "";
        BigDecimal amount;
        @SerializedName("IQAStatus")
        String iqaStatus;
        String customerReference;
        List<Event> events = new ArrayList<>();
        /** In the seed file only FieldName and Value are needed; the rest comes from the location. */
        List<DataField> dataFields = new ArrayList<>();
        String frontImage;
        String rearImage;

        boolean isDeleted() {
            return ITEM_DELETED.equals(status);
        }
    }

    static final class Event {
        /** ISO-8601 instant, e.g. 2024-05-02T14:05:00Z. */
        String date;
        String description;

        static Event now(String description) {
            Event e = new Event();
            e.date = Instant.now().toString();
            e.description = description;
            return e;
        }

        Instant instant() {
            return Instant.parse(date);
        }
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    /** Reads and checks the seed file; every call returns a fresh, independent copy. */
    static RdcData load(Path file) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        RdcData data;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, RdcData.class);
        } catch (JsonParseException e) {
            throw new IOException("Malformed seed data file " + file + ": " + e.getMessage(), e);
        }
        if (data == null) throw new IOException("Empty seed data file " + file);
        try {
            data.check();
        } catch (IllegalStateException | DateTimeParseException | PatternSyntaxException e) {
            throw new IOException("Invalid seed data file " + file + ": " + e.getMessage(), e);
        }
        return data;
    }

    Company company(String name) {
        if (name == null) return null;
        for (Company c : companies) if (c.name.equalsIgnoreCase(name.trim())) return c;
        return null;
    }

    Question question(int id) {
        for (Question q : securityQuestions) if (q.id == id) return q;
        return null;
    }

    private void check() {
        require(!securityQuestions.isEmpty() && securityQuestions.size() % 3 == 0,
                "SecurityQuestions must hold a non-zero multiple of 3 questions");
        Set<Integer> questionIds = new HashSet<>();
        for (Question q : securityQuestions) require(questionIds.add(q.id), "duplicate question id " + q.id);
        if (placeholderImage == null) placeholderImage = "";
        Set<String> names = new HashSet<>();
        for (Company c : companies) {
            require(c.name != null && names.add(c.name.toUpperCase()), "missing or duplicate company name");
            for (User u : c.users) {
                require(u.userName != null && u.password != null, c.name + ": user without UserName/Password");
                require(u.mfaStatus.equals("None") || u.mfaStatus.equals("Collect") || u.mfaStatus.equals("Challenge"),
                        c.name + "/" + u.userName + ": MfaStatus must be None, Collect or Challenge");
                for (Integer id : u.answers.keySet()) require(questionIds.contains(id), u.userName + ": unknown question " + id);
                require(!u.mfaStatus.equals("Challenge") || u.answers.size() >= 2,
                        c.name + "/" + u.userName + ": a Challenge user needs at least 2 answers");
            }
            for (Location l : c.locations) {
                require(l.locationReference != null && l.name != null, c.name + ": location without reference/name");
                for (DataField f : l.dataFields) {
                    require(f.fieldName != null, l.locationReference + ": data field without FieldName");
                    if (f.text == null) f.text = f.fieldName;
                    if (f.validation == null) f.validation = "";
                    if (!f.validation.isEmpty()) Pattern.compile(f.validation);
                }
            }
            for (Customer cu : c.customers) require(cu.customerReference != null, c.name + ": customer without reference");
            for (Batch b : c.batches) {
                require(b.batchReference != null && b.batchNumber != null && b.status != null,
                        c.name + ": batch without reference/number/status");
                Location l = c.location(b.locationReference);
                require(l != null, b.batchReference + ": unknown location " + b.locationReference);
                for (Event e : b.events) e.instant();
                for (Item i : b.items) {
                    require(i.itemReference != null && i.amount != null && i.status != null,
                            b.batchReference + ": item without reference/amount/status");
                    require(i.customerReference == null || c.customer(i.customerReference) != null,
                            i.itemReference + ": unknown customer " + i.customerReference);
                    i.batchReference = b.batchReference;
                    i.amount = i.amount.setScale(2, java.math.RoundingMode.HALF_UP);
                    for (Event e : i.events) e.instant();
                    List<DataField> filled = new ArrayList<>();
                    for (DataField f : i.dataFields) {
                        DataField def = null;
                        for (DataField d : l.dataFields) if (d.fieldName.equals(f.fieldName)) def = d;
                        filled.add(def == null ? f : def.copyWithValue(nz(f.value)));
                    }
                    i.dataFields = filled;
                    if (i.frontImage == null) i.frontImage = placeholderImage;
                    if (i.rearImage == null) i.rearImage = placeholderImage;
                }
            }
        }
    }

    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }
}
