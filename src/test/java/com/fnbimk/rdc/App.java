package com.fnbimk.rdc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bgulotta.rdareferenceapp.ui.MobileRDC;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import org.jetbrains.anko.AsyncKt;

import stubs.rdcserver.RdcServer;

/** Drives the app under Robolectric the way a user would, from the manifest's launcher. */
public final class App {
    private App() {
    }

    /** The RDC web service stand-in, freshly seeded for each test, where R.string.web_service points. */
    public static final class Server extends ExternalResource {
        public RdcServer server;

        @Override
        protected void before() throws IOException, InterruptedException {
            // Another test run on the same machine may hold the port for a while: wait for it.
            for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(200)) {
                try {
                    server = RdcServer.start(RdcServer.DEFAULT_PORT, Paths.get("stubs/host/rdc-data.json"));
                    return;
                } catch (BindException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                }
            }
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Starts the launcher activity that the manifest names. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity that the intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one, and starts that one. */
    public static Activity next(Activity from) {
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Signs in from the launcher and returns the screen that follows. */
    public static Activity signIn(String company, String user, String password) {
        Activity login = launch();
        type(login, R.id.company, company);
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.loginButton).performClick();
        return next(login);
    }

    /** The text of the action bar's custom header. */
    public static String header(Activity activity) {
        return ((TextView) ((AppCompatActivity) activity).getSupportActionBar().getCustomView()).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits for a dialog to show and returns it. */
    public static AlertDialog dialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses OK (the positive button) on the dialog that shows. */
    public static String pressOk() {
        AlertDialog dialog = dialog();
        String message = message(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: background work posts its results there. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** A screen started for a result, with the request that started it. */
    public static final class Started {
        public final Activity activity;
        public final ShadowActivity.IntentForResult request;

        Started(Activity activity, ShadowActivity.IntentForResult request) {
            this.activity = activity;
            this.request = request;
        }
    }

    /** Waits for the activity (or a fragment of it) to ask for a screen of this type for a result, and returns the request. */
    public static ShadowActivity.IntentForResult requested(Activity from, Class<? extends Activity> type) {
        ShadowActivity shadow = shadowOf(from);
        waitFor(type.getSimpleName() + " started for a result", () -> shadow.peekNextStartedActivityForResult() != null
                && type.getName().equals(shadow.peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        shadow.getNextStartedActivity();
        return shadow.getNextStartedActivityForResult();
    }

    /** Waits for the activity (or a fragment of it) to start a screen of this type for a result, and starts it. */
    public static Started startedForResult(Activity from, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult request = requested(from, type);
        return new Started(start(request.intent), request);
    }

    /** Waits for the activity (or a fragment of it) to ask for a screen of this type, starts it and turns it, as a rotation does. */
    public static Activity recreated(Activity from, Class<? extends Activity> type) {
        return controlled(from, type).recreate().get();
    }

    /** Waits for the activity (or a fragment of it) to ask for a screen of this type and starts it, under a controller that can end it. */
    public static ActivityController<? extends Activity> controlled(Activity from, Class<? extends Activity> type) {
        return Robolectric.buildActivity(type, requested(from, type).intent).setup();
    }

    /** Waits for the background work asked for so far, then runs what it handed to the main thread. */
    public static void settle() throws Exception {
        AsyncKt.doAsync(new Object(), null, task -> Unit.INSTANCE).get(15, TimeUnit.SECONDS);
        idle();
    }

    /** Waits for the started screen to finish and hands its result to the screen that asked for it. */
    public static void returnResult(Activity caller, Started started) {
        waitFor(started.activity.getClass().getSimpleName() + " to finish", started.activity::isFinishing);
        ShadowActivity finished = shadowOf(started.activity);
        // A fragment's request goes through the activity's result registry, by its request code.
        if (!((ComponentActivity) caller).getActivityResultRegistry()
                .dispatchResult(started.request.requestCode, finished.getResultCode(), finished.getResultIntent())) {
            shadowOf(caller).receiveResult(started.request.intent, finished.getResultCode(), finished.getResultIntent());
        }
        idle();
    }

    /** The laid-out row of a list at the position. */
    public static View row(RecyclerView list, int position) {
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Posts to the web service stand-in with the signed-in session, as another device of the user would. */
    public static JsonObject call(String endpoint, String members) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                    .getString(R.string.web_service) + "/" + endpoint).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"Credentials\":{\"SecurityToken\":\"" + MobileRDC.AppSettings.getSecurityToken() + "\"},"
                        + members + "}").getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
