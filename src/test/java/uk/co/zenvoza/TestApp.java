package uk.co.zenvoza;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the program once per test run as a user does (PCTMain.begin on its own display thread,
 * no licence key held, so the licence dialog is up) and runs test code on that display thread.
 */
public class TestApp {

	/**
	 * One program per JVM, shared by every test class, so state carries over between classes.
	 */
	static PCTMain main;

	public static synchronized PCTMain start() {
		if (main != null) return main;
		main = new PCTMain();
		Thread t = new Thread(new Runnable() {
			public void run() {
				main.begin(new String[0]);
			}
		}, "display");
		// Daemon, so the JVM can exit after the tests with the window still open.
		t.setDaemon(true);
		t.start();
		// Ready once every roster loco has its row; allows up to 30 s.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.uiTop != null && main.uiTop.uiRoster != null && main.roster != null
						&& main.uiTop.uiRoster.getLocoRows().size() == main.roster.size();
			}
		}, 30000);
		return main;
	}

	/**
	 * Starts a stand-in (a command from the project's root, such as python3 stubs/ecos_stub.py 15471) unless something
	 * answers on its loopback port already; returns what it started, for the test class to destroy when it ends, or null.
	 */
	public static Process standIn(int port, String... command) throws IOException {
		// Returns null when something already answers, which callers must check before destroy.
		if (answers(port)) return null;
		Process p = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File("target", "stand-in-" + port + ".log")).start();
		// Polls up to 100 × 100 ms = 10 s and returns the process even if it never answers.
		for (int i = 0; i < 100 && !answers(port); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		return p;
	}

	static boolean answers(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Runs code on the display thread and returns its result; rethrows what it throws. */
	public static <T> T ui(final Callable<T> c) {
		final AtomicReference<T> res = new AtomicReference<T>();
		final AtomicReference<Throwable> err = new AtomicReference<Throwable>();
		PCTMain.topDisplay.syncExec(new Runnable() {
			public void run() {
				try {
					res.set(c.call());
				} catch (Throwable e) {
					err.set(e);
				}
			}
		});
		// Unchecked exceptions and errors such as AssertionError are rethrown as they are, so a
		// failed assertion keeps its type; checked ones are wrapped.
		if (err.get() instanceof RuntimeException) throw (RuntimeException) err.get();
		if (err.get() instanceof Error) throw (Error) err.get();
		if (err.get() != null) throw new RuntimeException(err.get());
		return res.get();
	}

	/** Waits, letting the display thread run, until the condition (checked on the display thread) holds. */
	public static void waitFor(final Callable<Boolean> cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			try {
				// topDisplay is null until begin creates it, and a RuntimeException from the
				// condition counts as not yet; an AssertionError is not caught and ends the wait
				// at once.
				if (PCTMain.topDisplay != null && Boolean.TRUE.equals(ui(cond))) return;
			} catch (RuntimeException e) {
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		throw new AssertionError("timed out waiting for the program");
	}
}
