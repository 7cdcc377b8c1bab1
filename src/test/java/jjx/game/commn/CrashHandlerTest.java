/*
 * Starts the app as CrashApplication and checks that its crash handler became the default. It then
 * checks that an uncaught exception is written to crash.log in the files directory and handed to
 * the handler that was default when init ran.
 */
package jjx.game.commn;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CrashApplication.class)
public class CrashHandlerTest {
	@Test
	public void crashApplicationInstallsTheHandlerThatRecordsAndHandsOn() throws Exception {
		// Application start-up alone must have installed the handler.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

		final Throwable[] handedOn = new Throwable[1];
		// The recording handler is put in place before init, so init takes it as the one to hand
		// on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		Application app = RuntimeEnvironment.getApplication();
		CrashHandler.getInstance().init(app);
		RuntimeException boom = new RuntimeException("boom at the table");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

		String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), "UTF-8");
		assertTrue(log.contains("boom at the table"));
		assertSame(boom, handedOn[0]);
	}
}
