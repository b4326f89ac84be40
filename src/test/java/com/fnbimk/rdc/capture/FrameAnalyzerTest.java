/*
 * Exercises the frame analyzer that sits between camera frames and the analyzer, reaching its
 * package-private constructor, release, getResultLiveData and analyzing flag by reflection. Frames
 * go in through FrameCallback.onFrame. Each analysis result is posted on the default EventBus,
 * which this test subscribes to and queues in analysed, while finished images arrive on the
 * LiveData. One test checks that results are held back until a detection interval has passed and
 * that only one image is published. The other checks that release delays deinit until a running
 * analysis returns.
 */
package com.fnbimk.rdc.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.ImageFormat;

import androidx.lifecycle.LiveData;

import com.fnbimk.rdc.App;
import com.miteksystems.renbedex.analyzer.RenbeDexAnalyzer;
import com.miteksystems.renbedex.analyzer.RenbeDexAnalyzerResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.capture.AnalyzedImage;
import renbedex.capture.FrameCallback;
import renbedex.capture.FrameListener;

/** app.capture.FrameAnalyzer (package-private, so reached by reflection) on frames handed to it directly. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameAnalyzerTest {
    /**
     * Filled on the bus posting thread and drained on the test thread, so a blocking queue is
     * used; poll with a timeout waits for the next result.
     */
    private final BlockingQueue<RenbeDexAnalyzerResult> analysed = new LinkedBlockingQueue<>();
    /**
     * Set by create in the first test; analyse sends frames to it and reads its analyzing flag.
     */
    private Object frameAnalyzer;

    /**
     * Receives each RenbeDexAnalyzerResult posted on the default bus while this instance is
     * registered.
     */
    @Subscribe
    public void onEvent(RenbeDexAnalyzerResult result) {
        analysed.add(result);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void publishesOneResultOnlyOnceTheDetectionIntervalHasPassed() throws Exception {
        // A real analyzer, initialised before the frame analyzer is built around it.
        RenbeDexAnalyzer analyzer = new RenbeDexAnalyzer();
        analyzer.init();
        frameAnalyzer = create(analyzer);
        Method liveData = frameAnalyzer.getClass().getDeclaredMethod("getResultLiveData");
        liveData.setAccessible(true);
        // observeForever needs no lifecycle owner, and LiveData delivers to observers on the main
        // thread, so App.idle is called before the list is read.
        List<AnalyzedImage> published = new ArrayList<>();
        ((LiveData<AnalyzedImage>) liveData.invoke(frameAnalyzer)).observeForever(published::add);
        // Registered only after creation and before the first frame, so no result is missed;
        // unregistered in finally so later tests get no events here.
        EventBus.getDefault().register(this);
        try {
            // The frames come from a device held in reverse landscape (orientation code 8).
            assertFalse("a first success only records the time", analyse().analyzeSucceeded());
            // Neither early frame may have reached the LiveData.
            assertFalse("a success before the interval is held back", analyse().analyzeSucceeded());
            App.idle();
            assertTrue(published.isEmpty());

            // The third frame must come at least the interval after the recorded time; a shorter
            // sleep would hold it back too.
            Thread.sleep(1000); // FrameAnalyzer.minDetectionIntervalMs
            assertTrue(analyse().analyzeSucceeded());
            App.idle();
            assertEquals(1, published.size());
            assertNotNull(published.get(0).getImage());
            // Reverse landscape frames are turned 180 degrees, and so are their corners.
            assertArrayEquals(new int[][] {{639, 479}, {0, 479}, {0, 0}, {639, 0}}, published.get(0).getCorners());

            ((FrameCallback) frameAnalyzer).onFrame(new byte[640 * 480 * 3 / 2], 640, 480, ImageFormat.NV21, 8, 2);
            // The 300 ms poll bounds the wait; a null means no bus event followed the extra frame.
            assertNull("frames after the result are ignored", analysed.poll(300, TimeUnit.MILLISECONDS));
            App.idle();
            assertEquals(1, published.size());
        } finally {
            EventBus.getDefault().unregister(this);
            release(frameAnalyzer);
        }
    }

    /** Released while a frame is analysed, the analyzer is torn down only once that analysis has ended. */
    @Test
    public void releaseWaitsForTheRunningAnalysis() throws Exception {
        // The latches order the two threads: analysing opens once analyze has started, finish lets
        // it go on, and deinit opens once teardown has run.
        CountDownLatch analysing = new CountDownLatch(1);
        CountDownLatch finish = new CountDownLatch(1);
        CountDownLatch deinit = new CountDownLatch(1);
        // A one-element array so the anonymous subclass can set it; it records whether deinit ran
        // while inAnalysis was true.
        boolean[] tornDownMidAnalysis = {false};
        RenbeDexAnalyzer analyzer = new RenbeDexAnalyzer() {
            // volatile because analyze and deinit can run on different threads.
            private volatile boolean inAnalysis;

            @Override
            public RenbeDexAnalyzerResult analyze(byte[] frame, int width, int height, int format) {
                inAnalysis = true;
                analysing.countDown();
                try {
                    // Holds the analysis, for at most 10 seconds, until the test counts finish
                    // down after calling release.
                    finish.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                RenbeDexAnalyzerResult result = super.analyze(frame, width, height, format);
                inAnalysis = false;
                return result;
            }

            @Override
            public void deinit() {
                // OR-assigned so that a teardown during any analysis stays recorded.
                tornDownMidAnalysis[0] |= inAnalysis;
                super.deinit();
                deinit.countDown();
            }
        };
        analyzer.init();
        Object released = create(analyzer);
        ((FrameCallback) released).onFrame(new byte[640 * 480 * 3 / 2], 640, 480, ImageFormat.NV21, 1, 2);
        // release is called only once the analysis is known to be running.
        assertTrue(analysing.await(10, TimeUnit.SECONDS));
        release(released);
        // Lets the held analysis end; deinit may run only after that, and the latch wait requires
        // it within 10 seconds.
        finish.countDown();
        assertTrue(deinit.await(10, TimeUnit.SECONDS));
        assertFalse(tornDownMidAnalysis[0]);
    }

    /** A frame analyzer over the analyzer, as CaptureFragment makes one, fed by no camera. */
    private static Object create(RenbeDexAnalyzer analyzer) throws Exception {
        // Looks the class up by name and opens its constructor taking a context, frame listener,
        // analyzer and settings JSON; the listener here ignores its callback and the settings are
        // empty.
        Constructor<?> constructor = Class.forName("app.capture.FrameAnalyzer")
                .getDeclaredConstructor(Context.class, FrameListener.class, RenbeDexAnalyzer.class, JSONObject.class);
        constructor.setAccessible(true);
        return constructor.newInstance(RuntimeEnvironment.getApplication(), (FrameListener) callback -> { }, analyzer, new JSONObject());
    }

    /**
     * Calls the package-private release by reflection.
     */
    private static void release(Object frameAnalyzer) throws Exception {
        Method release = frameAnalyzer.getClass().getDeclaredMethod("release");
        release.setAccessible(true);
        release.invoke(frameAnalyzer);
    }

    /** One video frame as the camera manager gives it; returns once the analyzer takes frames again. */
    private RenbeDexAnalyzerResult analyse() throws Exception {
        ((FrameCallback) frameAnalyzer).onFrame(new byte[640 * 480 * 3 / 2], 640, 480, ImageFormat.NV21, 8, 2);
        // Waits up to 10 seconds for this frame's bus event; a timeout fails the test with the
        // frame-analysed message.
        RenbeDexAnalyzerResult result = analysed.poll(10, TimeUnit.SECONDS);
        assertNotNull("frame analysed", result);
        // The event can arrive before analyzing is cleared, so the flag is polled in 5 ms steps;
        // the next frame is then sent only after that point.
        Field analyzing = frameAnalyzer.getClass().getDeclaredField("analyzing");
        analyzing.setAccessible(true);
        while (analyzing.getBoolean(frameAnalyzer)) {
            Thread.sleep(5);
        }
        return result;
    }
}
