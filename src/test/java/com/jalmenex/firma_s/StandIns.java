package com.jalmenex.firma_s;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the outside-server stand-ins (node stubs/servers/stubs.js) for the tests, unless they
 * already answer on 127.0.0.1:8090.
 */
final class StandIns {

    /**
     * Set before probing, so only the first call of start does any work, even if that call fails
     * or times out.
     */
    private static boolean checked;

    private StandIns() {
    }

    static synchronized void start() {
        if (checked) {
            return;
        }
        checked = true;
        if (answering()) {
            return;
        }
        try {
            // Output and errors both go to target/stubs.log, and a JVM shutdown hook destroys the
            // process.
            Process process = new ProcessBuilder("node", "stubs/servers/stubs.js")
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/stubs.log"))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls up to 100 times, 100 ms apart: about ten seconds plus each probe's timeout. If
            // the port still does not answer, start returns without an error.
            for (int i = 0; i < 100 && !answering(); i++) {
                Thread.sleep(100);
            }
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo iniciar node stubs/servers/stubs.js", e);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and keeps the thread's interrupt flag set.
            Thread.currentThread().interrupt();
        }
    }

    private static boolean answering() {
        try (Socket socket = new Socket()) {
            // A TCP connect within 200 ms counts as answering. Any failure or timeout counts as
            // not.
            socket.connect(new InetSocketAddress("127.0.0.1", 8090), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
