package com.selnolia.tools.ant.taskdefs;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * SetDeployment
 * 
 * <p>Automated changes into app server configuration files.  Supports tomcat 3x,tomcat 4x and jrun 3x.
 */

public class SetDeployment extends Task {

	/**
	 * These markers bound the region this task owns. Later runs replace only the text between
	 * them, so the marker text must match what earlier runs wrote.
	 */
	private static final String tomcatStartBlock = "<!--BEGIN:com.selnolia.tools.ant.taskdefs.SetDeploy (do not modify this tag) -->";
	private static final String tomcatEndBlock = "<!--END:com.selnolia.tools.ant.taskdefs.SetDeploy (do not modify this tag) -->";
	private static final String jrunStartBlock = "# BEGIN:com.selnolia.tools.ant.taskdefs.SetDeploy (do not modify this comment)";
	private static final String jrunEndBlock = "# END:com.selnolia.tools.ant.taskdefs.SetDeploy (do not modify this comment)";

	private String m_configFileName = null;
	private String m_appServerType = "tomcat4x";
	private String m_deploymentMode = "internal";
	private String m_applicationName = "Selnolia";
	private String m_deploymentDir = null;

	public void init() {
    }

	public void setConfigFileName (String str) { m_configFileName = str; }
	public void setAppServerType (String str) { m_appServerType = str; }
	public void setDeploymentMode (String str) { m_deploymentMode = str; }
	public void setApplicationName (String str) { m_applicationName = str; }
	public void setDeploymentDir (String str) { m_deploymentDir = str; }

	/**
	 * Read the specified file into memory.
	 * @param fileName - name of the file to read.
	 * @return String - the contents of the file
	 */
	private String readFile (String fileName) {
		// The file is read with the platform default charset. Any read failure returns null, and
		// execute then skips the update.
		StringBuffer buffer = new StringBuffer ();
		String ret = null;

		try {
			FileReader fl = new FileReader (fileName);
			char[] buf = new char[8192];
			int size = 0;

			while ((size=fl.read(buf))>0)
				buffer.append(buf, 0, size);

			fl.close();

			ret = buffer.toString();
		}
		catch (Exception e) {
			System.out.println ("Unable to read '"+fileName+"'");
		}

		return ret;
	}

	/**
	 * Write the specified string into the file.
	 * @param fileName - name of the file to write to.
	 * @param data - string to write
	 */
	private void writeFile (String fileName, String data) {
		try {
			FileWriter fl = new FileWriter (fileName);
			fl.write (data);
			fl.flush ();
			fl.close ();
		} catch (Exception e) {
			throw new BuildException ("Unable to update '"+fileName+"'", e);
		}
	}

	/**
	 * Configure tomcat 3x.
	 * @param data - contents of tomcat's config file
	 */
	private String updateTomcat3 (String data) {
		int loc = 0;

		int start = 0;
		int end = 0;

		String ret = data;

		// There are three cases. With both markers, the text between them is replaced. With only
		// the start marker, new content and an end marker follow it. With no markers, a new block
		// goes right after the first <ContextManager opening tag.
		if ((loc = data.indexOf(tomcatStartBlock))>= 0) {
			if ((end = data.indexOf(tomcatEndBlock,loc)) >= 0) {
				// update the context
				StringBuffer sb = new StringBuffer ();

				// Everything through the start marker is kept, the old entry is dropped, and
				// copying resumes at the end marker, which is kept.
				sb.append (data.substring(0,loc+tomcatStartBlock.length()));
				// Only "internal" mode writes a Context element. Any other mode leaves the block
				// empty, which removes an entry written by an earlier internal run.
				if (m_deploymentMode.equals("internal")) {
					sb.append ("\n<Context path='/"+m_applicationName+"' docBase='"+m_deploymentDir+"' reloadable='true' />\n");
				}
				else
					sb.append ("\n");
				sb.append (data.substring (end));

				ret = sb.toString();
			}
			else {
				// build the context
				StringBuffer sb = new StringBuffer ();

				// assume your good, or else use the: relative, fully pathed contextfile
				sb.append (data.substring(0,loc+tomcatStartBlock.length()));
				if (m_deploymentMode.equals("internal")) {
					sb.append ("\n<Context path='/"+m_applicationName+"' docBase='"+m_deploymentDir+"' reloadable='true' />\n");
				}
				else
					sb.append ("\n");
				sb.append (tomcatEndBlock);
				sb.append ("\n");
				sb.append (data.substring (loc+tomcatStartBlock.length()));

				ret = sb.toString();
			}
		}
		else {
			// find a left <contextmanager... input the contexts under there
			if ((loc=data.indexOf("<ContextManager"))>=0) {

				if ((end=data.indexOf(">",loc+1)) >=0) {
					StringBuffer sb = new StringBuffer ();

					// end+1 keeps the closing '>' of the ContextManager tag ahead of the inserted
					// block.
					sb.append (data.substring(0, end+1));
					sb.append ("\n");
					sb.append (tomcatStartBlock);
					if (m_deploymentMode.equals("internal")) {
						sb.append ("\n<Context path='/"+m_applicationName+"' docBase='"+m_deploymentDir+"' reloadable='true' />\n");
					}
					else
						sb.append ("\n");
					sb.append (tomcatEndBlock);
					sb.append ("\n");
					sb.append (data.substring (end+1));

					ret = sb.toString();
				}
				else {
					System.out.println ("ERROR: unable to find location to update in '"+m_configFileName+"'");
				}
			} // internal error, skip this sub
			else {
				System.out.println ("ERROR: unable to find location to update in '"+m_configFileName+"'");
			}
		}

		return ret;
	}

	/**
	 * Configure tomcat 4x.
	 * @param data - contents of config file
	 */

	private String updateTomcat4 (String data) {
		int loc = 0;

		// check your math for these next 2 statements
		int start = 0;
		int end = 0;

		String ret = data;

		if ((loc = data.indexOf(tomcatStartBlock))>= 0) {
			if ((end = data.indexOf(tomcatEndBlock,loc)) >= 0) {
				// update the context
				StringBuffer sb = new StringBuffer ();

				sb.append (data.substring(0,loc+tomcatStartBlock.length()));
				if (m_deploymentMode.equals("internal")) {
					sb.append ("\n<Context path='/"+m_applicationName+"' docBase='"+m_deploymentDir+"' reloadable='true' />\n");
				}
				else
					sb.append ("\n");
				sb.append (data.substring (end));

				ret = sb.toString();
			}
			else {
				// build the context
				StringBuffer sb = new StringBuffer ();

				// assume your good, or else use the: relative, fully pathed contextfile
				sb.append (data.substring(0,loc+tomcatStartBlock.length()));
				if (m_deploymentMode.equals("internal")) {
					sb.append ("\n<Context path='/"+m_applicationName+"' docBase='"+m_deploymentDir+"' reloadable='true' />\n");
				}
				else
					sb.append ("\n");
				sb.append (tomcatEndBlock);
				sb.append ("\n");
				sb.append (data.substring (loc+tomcatStartBlock.length()));

				ret = sb.toString();
			}
		}
		else {
			// find for the first occurence of path=/manager. Append in backward order
			if ((loc=data.indexOf("<Context path=\"/manager\""))>=0) {

				StringBuffer sb = new StringBuffer ();

				// loc-1 drops the single character just before the element and writes "\n" in its
				// place. The element must not start the file, because loc 0 gives -1 here.
				sb.append(data.substring(0,loc-1));
				sb.append ("\n");
				sb.append (tomcatStartBlock);
				if (m_deploymentMode.equals("internal")) {
					sb.append ("\n<Context path='/"+m_applicationName+"' docBase='"+m_deploymentDir+"' reloadable='true' />\n");
				}
				else
					sb.append ("\n");
				sb.append (tomcatEndBlock);
				sb.append ("\n");
				sb.append(data.substring(loc));

				ret = sb.toString();
			} // internal error, skip this sub
			else {
				System.out.println ("ERROR: unable to find location to update in '"+m_configFileName+"'");
			}
		}

		return ret;
	}

	/**
	 * Configure jrun 3x.
	 * Assumes servlet class : webapp.service-class={webapp.service-class}.
	 */
	private String updateJrun (String data) {
		int loc = 0;

		// check your math for these next 2 statements
		int start = 0;
		int end = 0;

		String ret = data;

		// The application name is first added to the comma-separated servlet.webapps list. Then
		// the marked block is written.
		if ((loc = data.indexOf("servlet.webapps="))>=0) {

			// If the key sits on the last line with no newline after it, the list is left
			// unchanged.
			if ((end = data.indexOf ("\n",loc))>=0) {
				// Stepping back over '\r' keeps a CRLF line ending intact when the list is
				// rewritten.
				if (data.charAt(end-1) == '\r')
					end--;
				// 16 is the length of "servlet.webapps=". For example, "servlet.webapps=default"
				// becomes "servlet.webapps=default,Selnolia", and an empty list becomes just
				// "Selnolia".
				String str = data.substring(loc+16,end);

				// The name is appended only when it appears nowhere in the current value.
				if (str.indexOf(m_applicationName)<0)
					str = (str.length()>0 ? str+"," : "")+m_applicationName;

				StringBuffer sb = new StringBuffer ();
				sb.append (data.substring (0,loc+16));
				sb.append (str);
				sb.append (data.substring (end));

				data = sb.toString();
			}
		}

		if ((loc = data.indexOf(jrunStartBlock)) >=0) {
			if ((end = data.indexOf(jrunEndBlock, loc)) >= 0) {
				// update the context
				StringBuffer sb = new StringBuffer ();

				sb.append (data.substring(0,loc+jrunStartBlock.length()));
				sb.append ("\n").append(m_applicationName).append(".rootdir=").append(m_deploymentDir);
				sb.append ("\n").append(m_applicationName).append(".class={webapp.service-class}");
				sb.append ("\nwebapp.mapping./").append(m_applicationName).append("=").append(m_applicationName).append("\n");

				sb.append (data.substring (end));

				ret = sb.toString();
			}
			else {
				// update the context
				StringBuffer sb = new StringBuffer ();

				sb.append (data.substring(0,loc+jrunStartBlock.length()));
				sb.append ("\n").append(m_applicationName).append(".rootdir=").append(m_deploymentDir);
				sb.append ("\n").append(m_applicationName).append(".class={webapp.service-class}");
				sb.append ("\nwebapp.mapping./").append(m_applicationName).append("=").append(m_applicationName).append("\n");
				sb.append (jrunEndBlock).append("\n");

				// assume your good, or else use the: relative, fully pathed contextfile
				sb.append (data.substring (loc+jrunStartBlock.length()));

				ret = sb.toString();
			}
		}
		else {
			// append to the end of the file
			StringBuffer sb = new StringBuffer ();
			// With no markers, a new block is appended at the end of the file.
			sb.append (data);

			sb.append ("\n").append(jrunStartBlock);
			sb.append ("\n").append(m_applicationName).append(".rootdir=").append(m_deploymentDir);
			sb.append ("\n").append(m_applicationName).append(".class={webapp.service-class}");
			sb.append ("\nwebapp.mapping./").append(m_applicationName).append("=").append(m_applicationName).append("\n");
			sb.append (jrunEndBlock).append("\n");

			ret = sb.toString();
		}

		return ret;
	}

	public void execute() throws BuildException {

		File file = new File (m_configFileName);
		// The file is read before any rename, while it is still under its own name.
		String data = readFile (m_configFileName);

		if (data !=null) {
			// An unknown server type leaves the data unchanged, but backups still rotate and the
			// file is rewritten.
			if (m_appServerType.equals("tomcat3x"))
				data = updateTomcat3 (data);
			else if (m_appServerType.equals("tomcat4x"))
				data = updateTomcat4 (data);
			else if (m_appServerType.equals("jrun3x"))
				data = updateJrun (data);

			// The first run moves the file to ".original", which is never replaced afterwards.
			// Later runs move the current file to ".bak", replacing the previous backup.
			if (file.exists()){
				File originalFile = new File (m_configFileName+".original");
				File bakfile = new File (m_configFileName + ".bak");
				if (!originalFile.exists())
					file.renameTo(originalFile);
				else if (bakfile.exists()) {
					bakfile.delete();
					file.renameTo(bakfile);
				} else
					file.renameTo(bakfile);
			}

			// FileWriter creates the file fresh under the original name with the updated content.
			writeFile (m_configFileName, data);
		}
		else
			System.out.println ("Couldn't open '"+m_configFileName+"'");
	}
}
