/*
 * Launches a command given as an argument array and reports whether it started and, when output
 * was already available, whether it could be read to the end. Output lines go into a local list
 * that is then discarded, and the process is destroyed on every path after it starts.
 */
package com.example.bgulotta.rdareferenceapp.ui.root;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ShellExecutor {
    private final String tag;

    public ShellExecutor() {
        this.tag = ShellExecutor.class.getName();
    }

    // Returns true when the command could be started and its output (if any) was read.
    // The messages below are only built, never logged.
    public final boolean runCommand(ShellCommand shellCmd) {
        List<String> log = new ArrayList();

        Process process;
        BufferedReader stdInput;
        try {
            // exec throws IOException when the program named by the first array element cannot be
            // started, giving false before any output is touched.
            process = Runtime.getRuntime().exec(shellCmd.getCommand());
        } catch (IOException e) {
            String command = Arrays.toString(shellCmd.getCommand());
            String message = "Error running shell command " + command;

            return false;
        }

        try {
            try {
                // available() counts only bytes already buffered, so a process that has not
                // written yet takes the true branch without its output being read.
                if (process.getInputStream().available() > 0) {
                    stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
                } else {
                    String msg = "No Readable input stream for " + Arrays.toString(shellCmd.getCommand());

                    return true;
                }
            } catch (IOException e) {
                return false;
            }

            try {
                // readLine blocks until a full line or end of stream, and each line is added to
                // log after the body runs.
                for (String line = null; (line = stdInput.readLine()) != null; log.add(line)) {
                    String received = "--> Line received: " + line;
                }
            } catch (Exception e) {
                return false;
            }

            String response = "--> Full response was: " + log;
            return true;
        } finally {
            // Ends the process and closes its streams, which the reader reads from, on every path.
            process.destroy();
        }
    }

    /**
     * Each constant's first element is the program launched; CHECK_SU_BINARY_8 gives only a bare
     * name with no directory.
     */
    public static enum ShellCommand {
        CHECK_SU_BINARY_1(new String[]{"/system/xbin/which", "su"}),
        CHECK_SU_BINARY_2(new String[]{"/system/bin/su", "su"}),
        CHECK_SU_BINARY_3(new String[]{"/system/xbin/su", "su"}),
        CHECK_SU_BINARY_4(new String[]{"/sbin/su", "su"}),
        CHECK_SU_BINARY_5(new String[]{"/system/su", "su"}),
        CHECK_SU_BINARY_6(new String[]{"/system/bin/.ext/.su", "su"}),
        CHECK_SU_BINARY_7(new String[]{"/system/xbin/mu", "su"}),
        CHECK_SU_BINARY_8(new String[]{"su"});

        private String[] command;

        private ShellCommand(String[] command) {
            this.command = command;
        }

        public final String[] getCommand() {
            return this.command;
        }

        /**
         * Enum constants are shared, so a new array here changes the command every later
         * runCommand uses for that constant.
         */
        public final void setCommand(String[] command) {
            this.command = command;
        }
    }
}
