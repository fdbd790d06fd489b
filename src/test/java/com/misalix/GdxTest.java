/*
 * Keeps a single LWJGL application for all tests and hands test code to its render thread. start
 * is synchronized and does nothing once app is set, so later calls reuse the first window. run
 * calls start first, posts the runnable, then blocks the calling thread until it finishes and
 * rethrows any failure there.
 */
package com.misalix;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test helper: one desktop application for the whole test JVM (under xvfb-run), and a way to run
 * code on its GL thread.
 */
public class GdxTest {
    static LwjglApplication app;

    public static synchronized void start() {
        if (app != null)
            return;
        final CountDownLatch ready = new CountDownLatch(1);
        LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
        cfg.width = 800;
        cfg.height = 480;
        // With forceExit false, closing the application does not end the test JVM through
        // System.exit.
        cfg.forceExit = false;
        app = new LwjglApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                // create runs on the GL thread once the context exists, so start returns only when
                // GL calls can succeed.
                ready.countDown();
            }
        }, cfg);
        try {
            // The 30 s limit makes a context that never comes up fail with an exception rather
            // than hang the test run.
            if (!ready.await(30, TimeUnit.SECONDS))
                throw new IllegalStateException("no GL context");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs r on the GL thread and waits; an error thrown there is thrown here. */
    public static void run(final Runnable r) {
        start();
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    // Catching Throwable keeps a failed assertion, which is an Error, from being
                    // lost on the GL thread; finally releases the waiting caller in every case.
                    error.set(t);
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            if (!done.await(60, TimeUnit.SECONDS))
                throw new IllegalStateException("GL thread did not answer");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Unchecked throwables are rethrown unchanged, so JUnit reports an AssertionError as a
        // failure; anything else is wrapped.
        if (error.get() instanceof RuntimeException)
            throw (RuntimeException) error.get();
        if (error.get() instanceof Error)
            throw (Error) error.get();
        if (error.get() != null)
            throw new RuntimeException(error.get());
    }
}
