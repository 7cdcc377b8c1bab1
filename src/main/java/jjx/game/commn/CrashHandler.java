/*
 * Installs itself as the process-wide uncaught-exception handler and keeps the handler it
 * replaces. On a crash it logs the stack trace, appends it to crash.log in the app's files folder,
 * then hands the exception to that earlier handler. init must run before a crash for the file to
 * be written. Without a context, getFilesDir throws and the catch below only logs the failure.
 */
package jjx.game.commn;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Records uncaught exceptions: logs the stack trace, writes it to crash.log in the app's files
 * folder, then passes the exception on to the handler that was installed before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * One shared handler, so init can tell whether it is already installed.
	 */
	private static final CrashHandler instance = new CrashHandler();
	private Context context;
	private Thread.UncaughtExceptionHandler previous;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// A second init (a new Application in the same process) keeps the first one's predecessor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		Log.e("CrashHandler", "uncaught exception in " + thread.getName(), error);
		try {
			// Opened in append mode, so each crash adds a timestamped entry instead of replacing
			// the file.
			PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true));
			out.println(System.currentTimeMillis() + " " + thread.getName());
			error.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			Log.e("CrashHandler", "could not write crash.log", e);
		}
		// When there was no earlier handler, nothing more happens after logging.
		if (previous != null) {
			previous.uncaughtException(thread, error);
		}
	}
}
