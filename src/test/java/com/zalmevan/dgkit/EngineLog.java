/*
 * A JUnit rule that swaps in a tee for System.err for each test. Every byte goes both into a
 * buffer and to the earlier stream. lines() splits the buffer on newlines and keeps lines starting
 * with Native. clear() empties the buffer, so later asserts see only calls made after it.
 */
package com.zalmevan.dgkit;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

/** Reads the lines that the engine stand-in prints on System.err, passing them on too. */
public class EngineLog extends ExternalResource {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private PrintStream original;

    @Override
    protected void before() {
        original = System.err;
        // Autoflush is on, so each println is written through at once.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                bytes.write(b);
                original.write(b);
            }
        }, true));
    }

    @Override
    protected void after() {
        // Restoring the saved stream keeps the tee from leaking into later tests.
        System.setErr(original);
    }

    public synchronized List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (String line : bytes.toString().split("\n")) {
            if (line.startsWith("Native")) lines.add(line);
        }
        return lines;
    }

    public List<String> linesStartingWith(String prefix) {
        List<String> found = new ArrayList<>();
        for (String line : lines()) {
            if (line.startsWith(prefix)) found.add(line);
        }
        return found;
    }

    public void clear() {
        bytes.reset();
    }
}
