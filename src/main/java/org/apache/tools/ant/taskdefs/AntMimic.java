package org.apache.tools.ant.taskdefs;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.MagicNames;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.util.FileUtils;

/**
 * The steps of Ant's own &lt;ant&gt; task, taken one at a time, so that a
 * subclass (TargetCaller) can look into the called build file before it
 * runs a target of it.
 */
public class AntMimic extends Task {
	/**
	 * Null means the calling project's basedir is used instead; see execute_prepareProject.
	 */
	protected File dir = null;
	protected String antFile = null;
	protected String target = null;
	protected Project newProject = null;

	public void setDir(File dir) {
		this.dir = dir;
	}

	public void setAntfile(String antFile) {
		this.antFile = antFile;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Parses antFile, resolved against dir, into a sub-project that gets the
	 * listeners and properties of the calling project and dir as basedir.
	 */
	protected void execute_prepareProject(File dir) throws BuildException {
		Project project = getProject();
		// With no dir given, the sub-project runs in the caller's basedir.
		if (dir == null)
			dir = project.getBaseDir();
		newProject = project.createSubProject();
		project.getBuildListeners().forEach(newProject::addBuildListener);
		project.copyUserProperties(newProject);
		project.getProperties().forEach((name, value) -> {
			// basedir and ant.file are skipped so that the sub-project gets its own values at the
			// next steps. setNewProperty leaves alone any name already copied as a user property.
			if (!name.equals(MagicNames.PROJECT_BASEDIR) && !name.equals(MagicNames.ANT_FILE))
				newProject.setNewProperty(name, value.toString());
		});
		newProject.setBaseDir(dir);
		File file = FileUtils.getFileUtils().resolveFile(dir, antFile);
		newProject.setUserProperty(MagicNames.ANT_FILE, file.getAbsolutePath());
		// The file is parsed only after the properties and basedir are set, so it sees them while
		// it is read.
		ProjectHelper.configureProject(newProject, file);
	}

	/**
	 * Runs target in the prepared project, or its default target when none is set.
	 */
	protected void execute_executeProject() throws BuildException {
		// execute_prepareProject must run first, or newProject is null here.
		newProject.executeTarget(target != null ? target : newProject.getDefaultTarget());
	}

	protected void execute_clearInformation() {
		// After this, execute_executeProject needs a new execute_prepareProject.
		newProject = null;
	}
}
