/*
 * Runs the VersionInfo main class as a separate Java process inside a temporary folder and checks
 * both its printed version line and the version file it leaves behind. Each test builds the
 * command through run(), so every process gets the same JVM, classpath and working directory.
 */
package com.selnolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.selnolia.tools.ant.taskdefs.ProcessLogger;

/** Starts VersionInfo in a child JVM, its output collected by ProcessLogger. */
public class VersionInfoTest {
	@Rule
	public TemporaryFolder work = new TemporaryFolder();

	private String run(String... args) throws Exception {
		// Four fixed slots (java executable, -cp, classpath, class name) come before the caller's
		// arguments, so run("-nofile") gives an array of five.
		String[] command = new String[4 + args.length];
		command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		command[1] = "-cp";
		// The classpath is the directory or jar that VersionInfo itself was loaded from, so the
		// child JVM finds the same class as the test.
		command[2] = new File(VersionInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		command[3] = VersionInfo.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		// Setting the working directory to the temporary folder is what makes the test look for
		// sdkframework.version there, and keeps each test's file apart.
		Process proc = new ProcessBuilder(command).directory(work.getRoot()).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ProcessLogger(proc, new PrintStream(out, true), new PrintStream(out, true));
		return out.toString();
	}

	@Test
	public void printsTheVersionAndWritesItsFile() throws Exception {
		String output = run();
		assertTrue(output, output.contains("SDK Framework version : 3.5.6(RC1)-build717"));
		Properties properties = new Properties();
		// The version file is read as a Java properties file, and sdk.version must hold only the
		// number part of the printed version.
		properties.load(new FileReader(new File(work.getRoot(), "sdkframework.version")));
		assertEquals("3.5.6", properties.getProperty("sdk.version"));
	}

	@Test
	public void noFileWritesNoFile() throws Exception {
		String output = run("-nofile");
		assertTrue(output, output.contains("SDK Framework version : 3.5.6(RC1)-build717"));
		// With -nofile the version is still printed, but no file may appear in the folder.
		assertFalse(new File(work.getRoot(), "sdkframework.version").exists());
	}
}
