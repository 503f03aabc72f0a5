/*
 * Runs targets of an Ant build file against a temporary work folder and checks what they log,
 * write or throw. project() parses a fresh Project for every run with the given -D style
 * properties, while all runs in one test share the log buffer and the work folder. The helpers
 * file(), read() and count() set up input files, read results back as UTF-8 and count literal
 * matches in text.
 */
package com.selnolia.tools.ant.taskdefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs each task from src/test/resources/build.xml, as ant does. */
public class TasksTest {
	@Rule
	public TemporaryFolder work = new TemporaryFolder();

	/**
	 * Shared by every project created in one test, so output from several runs builds up until it
	 * is reset.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	/** A project parsed from build.xml, logging to log, with work and the given name/value pairs as -D properties. */
	private Project project(String... properties) {
		// Relative to the test JVM's working directory, then made absolute so ant.file holds a
		// full path.
		File buildFile = new File("src/test/resources/build.xml").getAbsoluteFile();
		Project project = new Project();
		DefaultLogger logger = new DefaultLogger();
		logger.setOutputPrintStream(new PrintStream(log, true));
		logger.setErrorPrintStream(new PrintStream(log, true));
		// INFO level keeps echo messages in the log but drops verbose and debug output.
		logger.setMessageOutputLevel(Project.MSG_INFO);
		project.addBuildListener(logger);
		// The project is initialised and its user properties are set before configureProject
		// parses the file, so the build file already sees them.
		project.init();
		project.setUserProperty("ant.file", buildFile.getPath());
		project.setUserProperty("work", work.getRoot().getPath());
		for (int i = 0; i < properties.length; i += 2)
			project.setUserProperty(properties[i], properties[i + 1]);
		ProjectHelper.configureProject(project, buildFile);
		return project;
	}

	private File file(String name, String contents) throws IOException {
		File file = new File(work.getRoot(), name);
		// Creates missing parent folders, so nested names such as src/bundles/Messages.java work.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), contents.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static int count(String text, String part) {
		// Quoting makes part literal, and limit -1 keeps trailing empty strings. For example "a
		// gives b gives " split on " gives " gives three pieces, so the count is 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void validateFailsWithTheUsageUntilTheLastArgumentIsSet() {
		// With arg2 missing, the target must fail with exactly this usage text. With both
		// arguments set it must pass.
		BuildException e = assertThrows(BuildException.class, () -> project("arg1", "a").executeTarget("validate"));
		assertEquals("Usage: ant -Darg1=a -Darg2=b", e.getMessage());
		project("arg1", "a", "arg2", "b").executeTarget("validate");
	}

	@Test
	public void localeValidationNamesWhatIsWrong() {
		// A valid pair must pass before the failing cases are tried.
		project("language", "en", "country", "US").executeTarget("localevalidation");
		// Each row holds a language, a country and the exact error message expected.
		String[][] cases = {
			{"xx", "US", "Error: wrong language 'xx'"},
			{"en", "XX", "Error: wrong country 'XX'"},
			{"xx", "XX", "Error: wrong language 'xx' and country 'XX'"},
			{"en", "AQ", "Error: locale 'en_AQ' not found"}};
		for (String[] c : cases) {
			Project project = project("language", c[0], "country", c[1]);
			BuildException e = assertThrows(BuildException.class, () -> project.executeTarget("localevalidation"));
			assertEquals(c[2], e.getMessage());
		}
	}

	@Test
	public void forEachCallsTheTargetForEachItemWithItsStrippedName() {
		project().executeTarget("foreach");
		String output = log.toString();
		assertTrue(output, output.contains("a.txt gives a.txt"));
		assertTrue(output, output.contains("/opt/app/b.war gives b.war"));
		assertTrue(output, output.contains("dir/c.jar gives c.jar"));
		// Exactly three matches means no items beyond the three checked above.
		assertEquals(output, 3, count(output, " gives "));
	}

	@Test
	public void setFileContentsReplacesTheTaggedText() throws IOException {
		String begin = "<!--BEGIN:com.selnolia.tools.ant.taskdefs.SetFileContents (do not modify this tag) -->";
		String end = "<!--END:com.selnolia.tools.ant.taskdefs.SetFileContents (do not modify this tag) -->";
		String old = "<html>\n  " + begin + "\n  old text\n  " + end + "\n</html>\n";
		File page = file("page.html", old);
		project().executeTarget("setfilecontents");
		assertEquals("<html>\n  " + begin + "\n  new text\n  " + end + "\n</html>\n", read(page));
		// The .bak file must keep the contents from before the replacement.
		assertEquals(old, read(new File(page + ".bak")));
		project("page", "page.html").executeTarget("cleartext");
		// After cleartext, the begin tag is followed directly by the end tag, with nothing between
		// them.
		assertEquals("<html>\n  " + begin + "\n" + end + "\n</html>\n", read(page));
		// Only a BuildException is required here, not any particular message.
		assertThrows(BuildException.class, () -> project("work", "/proc", "page", "version").executeTarget("cleartext"));
	}

	@Test
	public void setDeploymentWritesOneBlockForEachServer() throws IOException {
		String context = "<Context path='/shop' docBase='/srv/shop' reloadable='true' />";
		// Columns are server type, config file name, starting contents, text that must occur once,
		// and the expected start of the result. The jrun3x rows check that the webapp list is
		// extended, that CRLF endings are kept, that shop is not added twice, and that an empty
		// list becomes just shop.
		String[][] cases = {
			{"tomcat3x", "server3.xml", "<Server>\n<ContextManager debug=\"0\">\n</ContextManager>\n</Server>\n", context, "<Server>\n"},
			{"tomcat4x", "server4.xml", "<Server>\n  <Context path=\"/manager\" docBase=\"manager\"/>\n</Server>\n", context, "<Server>\n"},
			{"jrun3x", "local.properties", "servlet.webapps=default\nwebapp.mapping./=default\n", "shop.rootdir=/srv/shop", "servlet.webapps=default,shop\n"},
			{"jrun3x", "crlf.properties", "servlet.webapps=default\r\nwebapp.mapping./=default\r\n", "shop.rootdir=/srv/shop", "servlet.webapps=default,shop\r\n"},
			{"jrun3x", "first.properties", "servlet.webapps=shop,default\n", "shop.rootdir=/srv/shop", "servlet.webapps=shop,default\n"},
			{"jrun3x", "empty.properties", "servlet.webapps=\n", "shop.rootdir=/srv/shop", "servlet.webapps=shop\n"}};
		for (String[] c : cases) {
			File config = file(c[1], c[2]);
			// The target runs twice, so the checks below prove that a second run neither adds
			// another block nor replaces the .original copy with already changed contents.
			project("type", c[0], "config", c[1]).executeTarget("setdeployment");
			project("type", c[0], "config", c[1]).executeTarget("setdeployment");
			String data = read(config);
			assertEquals(data, 1, count(data, "BEGIN:com.selnolia.tools.ant.taskdefs.SetDeploy"));
			assertEquals(data, 1, count(data, c[3]));
			assertEquals(c[2], read(new File(config + ".original")));
			assertTrue(data, data.startsWith(c[4]));
		}
		assertThrows(BuildException.class, () -> project("work", "/proc", "config", "version", "type", "tomcat4x").executeTarget("setdeployment"));
	}

	@Test
	public void convertBundlesWritesThePropertiesOfEachBundle() throws IOException {
		// The sources are empty, yet the expected values are those of the bundles.Messages
		// classes. The properties files must appear beside the sources.
		File base = file("src/bundles/Messages.java", "");
		File french = file("src/bundles/Messages_fr.java", "");
		project().executeTarget("convertbundles");
		Properties properties = new Properties();
		properties.load(new FileReader(new File(base.getParent(), "Messages.properties")));
		assertEquals("Hello", properties.getProperty("hello"));
		assertEquals("Bye", properties.getProperty("bye"));
		// Loading into the same Properties object keeps bye from the base file, so only the
		// overridden hello is checked.
		properties.load(new FileReader(new File(french.getParent(), "Messages_fr.properties")));
		assertEquals("Bonjour", properties.getProperty("hello"));
	}

	@Test
	public void targetCallerRunsTheTargetThereOrTheDefaultTargetHere() {
		String called = new File("src/test/resources/called.xml").getAbsolutePath();
		project("calledfile", called, "calledtarget", "hello").executeTarget("targetcaller");
		// The caller's message must name the work folder, and the fallback must not run when the
		// target exists.
		assertTrue(log.toString(), log.toString().contains("hello from the caller in " + work.getRoot()));
		assertFalse(log.toString(), log.toString().contains("fallback ran"));

		// One case is an existing file with an unknown target, the other a missing file with a
		// known target name. Both must run only the fallback.
		String[][] fallbacks = {{called, "nosuch"}, {work.getRoot() + "/missing.xml", "hello"}};
		for (String[] c : fallbacks) {
			// Cleared so that output from the previous run cannot satisfy this run's assertions.
			log.reset();
			project("calledfile", c[0], "calledtarget", c[1]).executeTarget("targetcaller");
			assertTrue(log.toString(), log.toString().contains("fallback ran"));
			assertFalse(log.toString(), log.toString().contains("hello"));
		}
	}
}
