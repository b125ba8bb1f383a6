/*
 * Each test gets a freshly set-up activity, with shared static state reset first and standard
 * output copied into a buffer. told() reads back from that buffer the lines prefixed cocos2dcpp:,
 * which is where the game's native calls are printed. idle and waitFor drive the main looper,
 * since much of the work is posted there, and waitFor also sleeps so that worker threads can
 * finish.
 */
package com.fenmenia.CrazyBird;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Launches CrazyBird as Android does, and reads what the game was told from the lines that the
 * native library's stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
    private PrintStream mOut;
    protected ActivityController<CrazyBird> controller;
    protected CrazyBird game;

    @Before
    public void launch() {
        // State left by earlier tests is cleared before launch, so each game starts without their
        // ad config, online-config flag, server file or consumables list.
        AdConfig.__adConfigInstance = null;
        LDJniUmengHelper.didUpdateOnlineConfigParam = false;
        System.clearProperty("umeng.server");
        System.clearProperty("cocos2dcpp.consumables");
        mOut = System.out;
        // Every byte still reaches the real stream, with autoflush on; restoreOutput puts the real
        // stream back after each test.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                mOut.write(b);
                mOutput.write(b);
            }
        }, true));
        controller = Robolectric.buildActivity(CrazyBird.class).setup();
        game = controller.get();
    }

    @After
    public void restoreOutput() {
        System.setOut(mOut);
    }

    /** The native calls the game has heard so far, one a line. */
    protected String told() {
        StringBuilder lines = new StringBuilder();
        for (String line : new String(mOutput.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("cocos2dcpp: ")) {
                // 12 is the length of the prefix cocos2dcpp: with its space, so only the call text
                // is kept.
                lines.append(line.substring(12)).append('\n');
            }
        }
        return lines.toString();
    }

    /** Runs the main looper, giving the billing helper's threads time, until the game hears text. */
    protected String waitFor(String text) throws InterruptedException {
        // Gives up after 500 rounds of about 10 milliseconds, some five seconds, and returns what
        // was heard so far instead of failing; callers assert on that text.
        for (int i = 0; i < 500 && !told().contains(text); i++) {
            idle();
            Thread.sleep(10);
        }
        return told();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String logged(String tag) {
        StringBuilder lines = new StringBuilder();
        // Messages logged under the tag, one per line, in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    /** Writes the Umeng server file that the online parameters and the update come from; ' stands for ". */
    protected static void server(String json) throws Exception {
        File file = File.createTempFile("umeng", ".json");
        file.deleteOnExit();
        // Swapping every single quote for a double one lets tests write JSON without escapes; the
        // file is deleted when the JVM exits.
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty("umeng.server", file.getPath());
    }
}
