/*
 * Drains a child process's standard output and error on two threads while waiting for the process,
 * so the child does not stall on a full pipe. All the work happens in the constructor. It returns
 * only after the process has ended and both reader threads have finished.
 */
package com.selnolia.tools.ant.taskdefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 
 * <p>Flush the buffers as they come in and print them to the stream.  This
 * prevents deadlocks on some platforms.</p>
 *      
 * 
 * 
 */
public class ProcessLogger {

	private static Writer defaultOut = new StringWriter();
	private static Writer defaultErr = new StringWriter();

	public ProcessLogger (Process proc, PrintStream out, PrintStream err) throws Exception {

		Thread inThread = null;
		Thread errThread = null;

		try {
			OutputWriter msgOut = new OutputWriter ( new BufferedReader (
				new InputStreamReader (proc.getInputStream())), out);

			// Each stream needs its own thread because reading one to the end first could stall
			// while the child blocks writing to the other.
			inThread = new Thread (msgOut, "PL-OUT");
			inThread.start();

			OutputWriter msgErr = new OutputWriter ( new BufferedReader (
				new InputStreamReader (proc.getErrorStream())), err);

			errThread = new Thread (msgErr, "PL-ERR");
			errThread.start();
		} catch (Exception e ) {
			System.out.println ("Error in ProcessLogger "+e.toString());
		}

		try {
			// If this wait is interrupted, the stack trace is printed and the finally block still
			// joins the threads.
			proc.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace ();
		} finally {

			// flush the buffers
			try {
				// A thread stays null if an exception occurred before it was created, so the
				// checks avoid joining it.
				if (inThread != null)
					inThread.join();

				if (errThread != null)
					errThread.join();
			} catch (Exception x) {
				System.out.println(" ERROR printing: "+x.toString() );
			}
		}
	}

	/**
	 * Copies lines from its reader to its stream until end of input; when the stream is null,
	 * lines are still consumed but discarded.
	 */
	class OutputWriter implements Runnable {

		BufferedReader reader = null;
		PrintStream out = null;

		public OutputWriter  (BufferedReader reader, PrintStream out) {
			this.reader = reader;
			this.out = out;
		}

		public void run () {
			try {
				String line;
				while ((line=reader.readLine())!=null)
					if (out != null)
						out.println (line);
			} catch (Exception e) {
				e.printStackTrace ();
			}
		}

   }




}
