package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alritra.main.AppActivity;
import com.alritra.nativeIO.NativeIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stub.server.StubServer;

/**
 * Stands in for the cocos2d-x engine in a run: under Robolectric it starts the stand-in server,
 * creates the app and launches the main activity, then hands each JSON line of the file named by
 * the system property "commands" to NativeIn.onCallJavaFunction and lets the main looper run
 * until the replies are in (no new reply for QUIET_MS, at most MAX_MS per command). The looper's
 * clock follows the real time that passes, so tasks posted with a delay run when due. Each command
 * shows as "engine>> ..." and each reply as "nicai<< ..." (printed by libnicai).
 * Run: mvn -q test -Dtest=EngineHost -Dcommands=stubs/commands.jsonl
 */
@RunWith(RobolectricTestRunner.class)
public class EngineHost {
	private static final long QUIET_MS = 1000;
	private static final long MAX_MS = 5000;

	@Test
	public void run() throws Exception {
		File log = File.createTempFile("nicai", ".log");
		log.deleteOnExit();
		System.setProperty("nicai.log", log.getPath());
		StubServer.start();
		Robolectric.buildActivity(AppActivity.class).setup();
		long clock = System.currentTimeMillis();
		// straight to the process's stdout, where libnicai prints the replies, so they keep their order
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
			if (line.trim().isEmpty()) {
				continue;
			}
			out.println("engine>> " + line);
			NativeIn.onCallJavaFunction(line);
			long start = System.currentTimeMillis();
			long last = start;
			long size = -1;
			while (System.currentTimeMillis() - last < QUIET_MS && System.currentTimeMillis() - start < MAX_MS) {
				long now = System.currentTimeMillis();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
				clock = now;
				if (log.length() != size) {
					size = log.length();
					last = System.currentTimeMillis();
				}
				Thread.sleep(20);
			}
		}
	}
}
