/*
 * Turns on file logging with a direct executor and an interceptor, logs three lines under one tag,
 * and reads the file back to see which lines were written.
 */
package com.f.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.MoreExecutors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerFileTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void writesLineToTheTagFileUnlessIntercepted() throws Exception {
		// The direct executor runs each write on the calling thread, so the file is complete when
		// it is read below.
		Logger.setExecutor(MoreExecutors.newDirectExecutorService());
		Logger.setConfig(new LogConfig.BasicLogConfig("band", null, dir.getRoot().getPath()));
		Logger.setFileEnabled(true);
		// An interceptor that returns true drops the message; here that is any message containing
		// "secret".
		Logger.addInterceptor((level, tag, msg) -> msg.contains("secret"));

		Logger.info("Scale", "weight 61.5");
		Logger.debug("Scale", "secret 1234");
		Logger.verbose("Scale", "below level");

		// The file is named after the config's first argument, "band", plus .log, not after the
		// tag.
		List<String> lines = Files.readAllLines(new File(dir.getRoot(), "band.log").toPath());
		assertEquals(1, lines.size());
		assertTrue(lines.get(0), lines.get(0).endsWith(" I/Scale: weight 61.5"));
		// The Logger settings are static, so the test undoes them for the tests that follow.
		Logger.clearInterceptors();
		Logger.setFileEnabled(false);
	}
}
