/*
 * Reports the SDK framework's version fields. By default it prints a two-line banner to standard
 * output. It also writes the same fields, plus three checksum strings, as key=value lines to a
 * file named sdkframework.version in the working directory. It then exits the JVM with status 0.
 */
package com.selnolia.sdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/*
 * Prints out the SDK Framework versions
 */
public class VersionInfo {

	static String version = "3.5.6";
	
	static String family = "9";

	static String buildNumber = "717";

	static String label  = "RC1";

	static String sdkMD5 = "@sdkMD5@";
	
	static String sdk6_xMD5 = "3728e1587184198c9dc6bf960fe18a35";
	
	static String sdk5_xMD5 = "@sdk-5.xMD5@";
	
	public static void main (String[] args) {

		boolean printVersion = true;

		boolean dumpVersion = true;

		// Only the first argument is examined, so a single run can suppress either the banner
		// ("-noprint") or the file ("-nofile"), not both.
		if (args.length > 0 ) {
			if (args[0].equals("-noprint"))
				printVersion = false;

			if (args[0].equals("-nofile"))
				dumpVersion = false;
		}

		if (printVersion) {
			System.out.println("\tIBM Sterling Selling Solution Software Development Kit "+family);
			// With the values shown, this prints "SDK Framework version : 3.5.6(RC1)-build717".
			System.out.println("\t\tSDK Framework version : " + version + "("+label+")-build"+buildNumber);
		}

		if (dumpVersion) {
			File file = new File("sdkframework.version");

			try {
				// FileOutputStream truncates an existing file, so each run replaces the earlier
				// contents.
				PrintWriter output = new PrintWriter ( new FileOutputStream(file));
				output.println("sdk.version="+version);
				output.flush();
				output.println("sdk.family="+family);
				output.flush();
				output.println("sdk.build.number="+buildNumber);
				output.flush();
				output.println("sdk.release.label="+label);
				output.flush();
				output.println("sdk.release.sdkMD5="+sdkMD5);
				output.flush();
				output.println("sdk.release.sdk-6.xMD5="+sdk6_xMD5);
				output.flush();
				output.println("sdk.release.sdk-5.xMD5="+sdk5_xMD5);
				output.flush();
				output.close();
			}catch (FileNotFoundException fne) {
				// A FileNotFoundException, such as one from an unwritable directory, is only
				// printed, and the program still exits with status 0.
				fne.printStackTrace();
			}
		}
		System.exit(0);
	}

}
