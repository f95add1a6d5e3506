/*
 * Turns each project event and interception callback into one text line appended to an in-memory
 * list, which tests then read project by project through of(). Every callback funnels into the
 * public record overload, whose lock keeps the entries in call order even when callbacks arrive on
 * several threads. The static fields carry state across instances: contributed holds the last
 * Contributed built, and importAnswer is read on every intercepted import.
 */
package com.ti.common.project.core.test;

import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.events.IProjectEventInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Records the events it is told of as "event project [detail]" (builds without their kind: the workspace's auto-build
 * notifications, which come even with auto-building off, may tell of a build first); as an interceptor it answers imports with
 * {@link #importAnswer}.
 */
public class RecordingListener extends AProjectStateAdapter implements IProjectEventInterceptor {
	/** The one contributed through fragment.xml. **/
	public static class Contributed extends RecordingListener {
		public Contributed() {
			// Each new Contributed replaces the previous one here, so the field points at
			// whichever was constructed last.
			contributed = this;
		}
	}

	static RecordingListener contributed;
	/**
	 * Volatile so a value a test sets on its own thread is seen by the thread that calls
	 * onProjectImportIntercepted.
	 */
	static volatile String importAnswer;
	/**
	 * Only touched inside the synchronized methods, which keeps concurrent appends and reads from
	 * interleaving.
	 */
	private final List<String> events = new ArrayList<String>();

	/** @return the events on the project, in order */
	synchronized List<String> of(final String project) {
		// Compares the second space-separated token with the project name, so "modified P Debug"
		// is returned by of("P"); the result is a new list, which the caller can keep while more
		// events are recorded.
		return events.stream().filter(e -> e.split(" ")[1].equals(project)).collect(Collectors.toList());
	}

	synchronized void record(final String event, final IProject project, final Object detail) {
		// A null project is written as the text "null" and a null detail adds nothing, so
		// record("buildIntercepted", p, 2) for project "p" gives "buildIntercepted p 2".
		events.add(event + ' ' + (project == null ? null : project.getName()) + (detail == null ? "" : " " + detail));
	}

	/**
	 * The description must be non-null, since its project is read straight away.
	 */
	private void record(final String event, final ICProjectDescription description, final Object detail) {
		record(event, description.getProject(), detail);
	}

	@Override
	public void onProjectCreated(final ICProjectDescription description) {
		record("created", description, null);
	}

	@Override
	public void onProjectImported(final ICProjectDescription description) {
		record("imported", description, null);
	}

	@Override
	public void onProjectLoaded(final ICProjectDescription description) {
		record("loaded", description, null);
	}

	@Override
	public void onProjectUnloaded(final IProject project) {
		record("unloaded", project, null);
	}

	@Override
	public void onProjectBuild_Pre(final ICProjectDescription description, final int buildType) {
		record("buildPre", description, null);
	}

	@Override
	public void onProjectBuild_Post(final ICProjectDescription description, final int buildType) {
		record("buildPost", description, null);
	}

	@Override
	public void onConfigurationModified(final ICProjectDescription description, final ICConfigurationDescription configuration) {
		record("modified", description, configuration.getName());
	}

	@Override
	public void onActiveConfigurationChanged(final ICProjectDescription description,
				final ICConfigurationDescription newConfiguration, final ICConfigurationDescription previousConfiguration) {
		// The detail reads previous->new, for example "activeChanged P Debug->Release"; both
		// configurations must be non-null.
		record("activeChanged", description, previousConfiguration.getName() + "->" + newConfiguration.getName());
	}

	@Override
	public void onFileAdded(final IFile file, final IProject project) {
		record("fileAdded", project, file.getName());
	}

	@Override
	public void onFileRemoved(final IFile file, final IProject project) {
		record("fileRemoved", project, file.getName());
	}

	@Override
	public void onCustomEvent(final String eventId, final IProject project) {
		record("custom", project, eventId);
	}

	@Override
	public String onProjectImportIntercepted(final IProject project) {
		record("importIntercepted", project, null);
		// Returns null until a test sets importAnswer.
		return importAnswer;
	}

	@Override
	public void onProjectBuildIntercepted(final List<IBuildConfiguration> configurations, final int buildType) {
		// One entry per configuration, each carrying the build type as its detail; an empty list
		// records nothing.
		for (final IBuildConfiguration configuration : configurations) {
			record("buildIntercepted", configuration.getProject(), buildType);
		}
	}
}
