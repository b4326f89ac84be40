/*
 * Reports whether the device shows signs of root by OR-ing five probes: build tags, a known
 * superuser APK file, su binaries found by launching commands through ShellExecutor, a fixed list
 * of packages queried from PackageManager, and the absence of an OTA certificate file. isRooted
 * evaluates them left to right and stops at the first true one, so process launches and package
 * queries run only when the earlier checks fail. The instance is created lazily through the
 * Companion and kept in a static field.
 */
package com.example.bgulotta.rdareferenceapp.ui.root;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.example.bgulotta.rdareferenceapp.ui.root.ShellExecutor.ShellCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

// singleton
public final class RootDetector {

    public static final Companion companion = new Companion();
    private final String tag;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates and stores an instance only when none is stored; later calls return the stored
         * one, which setInstance can replace.
         */
        public final RootDetector getInstance() {
            if (RootDetector.getInstance() == null) {
                RootDetector.setInstance(new RootDetector());
            }
            return RootDetector.getInstance();
        }
    }

    private RootDetector() {
        tag = Reflection.getOrCreateKotlinClass(RootDetector.class).getSimpleName();
    }

    // check for test keys in BUILD_TAGS string
    private final boolean hasTestKeys() {
        String tags = Build.TAGS;
        boolean result;
        // Case-sensitive substring match; a null Build.TAGS counts as no test keys.
        if (tags != null && StringsKt.contains(tags, "test-keys", false)) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    // check if Superuser.apk is an installed apk
    private final boolean hasSuperuserApk() {
        boolean exists;
        try {
            File file = new File("/system/app/Superuser.apk");
            exists = file.exists();

        } catch (Exception e) {
            exists = false;
        }

        return exists;
    }

    // try and locate su binary in the default locations
    private final boolean hasSuBinary() {

        // Each command runs in its own ShellExecutor and the chain stops at the first one that
        // reports true, so at most eight processes are launched.
        return ((new ShellExecutor().runCommand(ShellCommand.CHECK_SU_BINARY_1)) ||
                (new ShellExecutor().runCommand(ShellCommand.CHECK_SU_BINARY_2)) ||
                (new ShellExecutor().runCommand(ShellCommand.CHECK_SU_BINARY_3)) ||
                (new ShellExecutor().runCommand(ShellCommand.CHECK_SU_BINARY_4)) ||
                (new ShellExecutor().runCommand(ShellCommand.CHECK_SU_BINARY_5)) ||
                (new ShellExecutor().runCommand(ShellCommand.CHECK_SU_BINARY_6)) ||
                (new ShellExecutor().runCommand(ShellCommand.CHECK_SU_BINARY_7)) ||
                (new ShellExecutor().runCommand(ShellCommand.CHECK_SU_BINARY_8))
        );
    }

    // check for a selection of packages that should indicate root
    private final boolean hasSuperuserPackage(Context context) {

        ArrayList packages = new ArrayList();
        packages.add("eu.chainfire.supersu");
        packages.add("com.noshufou.android.su");
        packages.add("com.thirdparty.superuser");
        packages.add("com.koushikdutta.superuser");
        packages.add("com.zachspong.temprootremovejb");
        packages.add("com.ramdroid.appquarantine");

        // Returns on the first installed name, so later names are not queried once one is found.
        Iterator iterator = packages.iterator();
        while (iterator.hasNext()) {
            String packageName = (String) iterator.next();
            if (isPackageInstalled(packageName, context)) {
                return true;
            }
        }

        return false;
    }

    // check that the otacerts.zip file exists
    private final boolean lacksOtaCerts() {
        File file = new File("system/etc/security/otacerts.zip");
        return !file.exists();
    }

    // check whether the package is installed
    private final boolean isPackageInstalled(String packagename, Context context) {

        PackageManager packageManager = context.getPackageManager();
        boolean installed;
        try {
            // Only whether this throws matters; the returned info is discarded, and
            // NameNotFoundException means the package is absent.
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
            return installed;
        }
        installed = true;
        return installed;

    }

    // Return true if any of the indicators of rooting test true.
    public final boolean isRooted(Context ctx) {
        return ((hasTestKeys() || hasSuperuserApk() || hasSuBinary() || hasSuperuserPackage(ctx)) || lacksOtaCerts());
    }

    private static RootDetector instance;

    public static final RootDetector getInstance() {
        return instance;
    }

    public static final void setInstance(RootDetector instance) {
        RootDetector.instance = instance;
    }
}
