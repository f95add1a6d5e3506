/*
 * Tests the project state monitor inside the host. Before each test a recording listener is added
 * to the monitor and a log listener to the platform, and after each test both are removed. The
 * recorder keeps each event as a string such as "buildPre Life", and of(name) returns those
 * recorded for one project. Every test uses its own project names, so events from other tests do
 * not mix into its lists. Projects are created through Ide with auto-building off, so events
 * follow the explicit builds and the workspace's own build notifications.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.common.project.core.example.Ide;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

@RunWith(HostRunner.class)
public class ProjectStateMonitorTest {
	private static final ProjectStateMonitor MONITOR = ProjectStateMonitor.INSTANCE;
	private final RecordingListener added = new RecordingListener();
	/**
	 * The list is synchronized because statuses can be logged from the workspace's notification
	 * job as well as from the test thread.
	 */
	private final List<IStatus> logged = Collections.synchronizedList(new ArrayList<IStatus>());
	private final ILogListener log = (status, plugin) -> logged.add(status);

	@Before
	public void listen() {
		MONITOR.addListener(added);
		Platform.addLogListener(log);
	}

	@After
	public void stopListening() {
		MONITOR.removeListener(added);
		Platform.removeLogListener(log);
		// Clears the refusal answer, so a refused import does not carry over into later tests.
		RecordingListener.importAnswer = null;
	}

	@Test
	public void hostStartsMonitorAtHeadOfWorkspaceListenersAndStopEndsIt() throws Exception {
		// Reads the workspace's private listener list by reflection to check that the monitor's
		// listener is its first entry.
		final Object listeners = field(((Workspace) Ide.WORKSPACE).getNotificationManager(), "listeners");
		final Object head = field(((Object[]) field(listeners, "listeners"))[0], "listener");
		assertEquals(ProjectStateMonitor.class.getName() + "$ResourceChangeListener", head.getClass().getName());

		final Bundle bundle = FrameworkUtil.getBundle(ProjectStateMonitor.class);
		final IProject project;
		// While the bundle is stopped, the plug-in has no default instance, and the project is
		// created and built unobserved.
		bundle.stop();
		try {
			assertNull(CommonProjectCorePlugin.getDefault());
			project = Ide.createCProject("Stopped", "Debug");
			Ide.build();
		} finally {
			bundle.start();
		}
		assertNotNull(CommonProjectCorePlugin.getDefault());
		// After the restart, nothing from the stopped period is replayed, not even a loaded event.
		assertEquals(Collections.emptyList(), added.of("Stopped"));
		Ide.addFile(project, "main.c");
		Ide.build();
		// Later changes reach the listener, in the order pre-build, file added, post-build.
		assertEquals(Arrays.asList("buildPre Stopped", "fileAdded Stopped main.c", "buildPost Stopped"), added.of("Stopped"));
	}

	@Test
	public void lifeCycleReachesAddedAndContributedListeners() throws Exception {
		final IProject project = Ide.createCProject("Life", "Debug", "Release");
		Ide.build();
		assertTrue(MONITOR.isLoaded(project));
		project.close(null);
		assertFalse(MONITOR.isLoaded(project));
		// Creating a project gives two loaded events before created; closing it gives unloaded and
		// clears isLoaded. The contributed listener records the same sequence.
		final List<String> expected = Arrays.asList("loaded Life", "loaded Life", "created Life",
					"buildPre Life", "buildPost Life", "unloaded Life");
		assertEquals(expected, added.of("Life"));
		assertEquals(expected, RecordingListener.contributed.of("Life"));
	}

	@Test
	public void loadGivesWorkspaceTheConfigurationsOfCdt() throws Exception {
		final IProject project = Ide.createCProject("Load", "Debug", "Release");
		Ide.setActiveConfiguration(project, "Release");
		project.close(null);
		// Holding the workspace root makes CDT load the description before the reopen's build
		// notification runs.
		Ide.beforeBuildNotifications(monitor -> {
			project.open(null);
			CoreModel.getDefault().getProjectDescription(project);
		});
		assertTrue(MONITOR.isLoaded(project));
		// The workspace's build configurations are expected to match CDT's configurations, with
		// CDT's active one active.
		assertEquals(Arrays.asList("Debug", "Release"),
					Arrays.stream(project.getBuildConfigs()).map(IBuildConfiguration::getName).collect(Collectors.toList()));
		assertEquals("Release", project.getActiveBuildConfig().getName());
		final List<String> events = added.of("Load");
		// The reopen's loaded event directly follows the close's unloaded event.
		assertEquals("loaded Load", events.get(events.indexOf("unloaded Load") + 1));
	}

	@Test
	public void managedProjectWithoutTypeIsClosedOnLoad() throws Exception {
		// A managed project created with a null type is expected to end up closed and never
		// reported as loaded.
		final IProject untyped = managedProject("Untyped", null);
		assertFalse(untyped.isOpen());
		assertFalse(MONITOR.isLoaded(untyped));
		assertFalse(added.of("Untyped").contains("loaded Untyped"));

		// Any non-null type, even one that overrides nothing, keeps the project open and loaded.
		final IProject typed = managedProject("Typed", new IProjectType() {});
		assertTrue(typed.isOpen());
		assertTrue(added.of("Typed").contains("loaded Typed"));
	}

	@Test
	public void configurationSwitchAndModificationAreNotified() throws Exception {
		final IProject project = Ide.createCProject("Config", "Debug", "Release");
		Ide.build();
		Ide.setActiveConfiguration(project, "Release");
		assertEquals("Release", project.getActiveBuildConfig().getName());
		// Writing back an unchanged description and then excluding a file together yield a single
		// modified event, named for the now active Release.
		CoreModel.getDefault().setProjectDescription(project, CoreModel.getDefault().getProjectDescription(project, true));
		exclude(project, "old.c");
		assertEquals(Arrays.asList("loaded Config", "loaded Config", "created Config", "buildPre Config", "buildPost Config",
					"activeChanged Config Debug->Release", "modified Config Release"),
					added.of("Config"));
	}

	@Test
	public void filesOfBuildAreNotifiedButGeneratedAndExcludedOnes() throws Exception {
		final IProject project = Ide.createCProject("Files", "Debug");
		Ide.build();
		// The exclusions are set before the files exist.
		exclude(project, "skipped.c", ".exclude");
		// All four files arrive in one workspace operation, so one build takes them together.
		Ide.WORKSPACE.run(monitor -> {
			project.getFile("gen.c").create(new ByteArrayInputStream(new byte[0]), IResource.DERIVED, null);
			Ide.addFile(project, "main.c");
			Ide.addFile(project, "skipped.c");
			Ide.addFile(project, ".exclude");
		}, null);
		Ide.build();
		project.getFile("main.c").delete(true, null);
		Ide.build();
		// Of the four files, only .exclude and main.c are expected as added: derived gen.c and
		// excluded skipped.c are left out. Deleting main.c gives fileRemoved.
		assertEquals(Arrays.asList("fileAdded Files .exclude", "fileAdded Files main.c", "fileRemoved Files main.c"),
					added.of("Files").stream().filter(e -> e.startsWith("file")).collect(Collectors.toList()));
	}

	@Test
	public void refusedImportIsRemovedAtNextBuildKeepingItsFiles() throws Exception {
		final IProject project = Ide.WORKSPACE.getRoot().getProject("Import");
		// The project and its file are created in one operation, so main.c is on disk before the
		// first build.
		Ide.WORKSPACE.run(monitor -> Ide.addFile(Ide.createCProject("Import", "Debug"), "main.c"), null);
		final File file = project.getFile("main.c").getLocation().toFile();
		// The first import is not refused, since importAnswer is null: the expected list shows
		// importIntercepted, loaded and imported.
		reimport(project);
		RecordingListener.importAnswer = "refused";
		// With "refused", the intercepted import is followed by unloaded, and the project is gone
		// from the workspace while main.c stays on disk.
		reimport(project);
		assertFalse(project.exists());
		assertTrue(file.isFile());
		assertEquals(Arrays.asList("loaded Import", "loaded Import", "created Import", "buildPre Import",
					"buildPost Import", "unloaded Import", "importIntercepted Import", "loaded Import", "imported Import",
					"buildPre Import", "buildPost Import", "unloaded Import", "importIntercepted Import",
					"unloaded Import"),
					added.of("Import"));
		// The refusal is logged with the message bound to the project name and the answer.
		assertTrue(logged.stream().anyMatch(s -> s.getMessage().equals(
					NLS.bind(CommonProjectCoreMessages.projectStateMonitor_msg_importFailed, "Import", "refused"))));
	}

	/*
	 * Builds, removes the project from the workspace, builds, imports it again in one operation, loads it before the next
	 * build notification (the CDT load is ignored once the import failed) and builds.
	 */
	private static void reimport(final IProject project) throws CoreException {
		Ide.build();
		// Keeping the content on disk lets the re-created project find main.c again.
		project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT, null);
		// This build takes the removal, so the re-creation arrives as a separate change.
		Ide.build();
		Ide.beforeBuildNotifications(monitor -> {
			// Create and open run as one operation and so arrive as one change.
			Ide.WORKSPACE.run(run -> {
				project.create(null);
				project.open(null);
			}, null);
			CoreModel.getDefault().getProjectDescription(project);
		});
		Ide.build();
	}

	@Test
	public void buildInterceptionAndCustomEventsReachListeners() throws Exception {
		final IProject project = Ide.createCProject("Intercept", "Debug");
		Ide.build();
		// The event is recorded with the build kind as a number: FULL_BUILD is 6.
		MONITOR.interceptBuildEvent(Arrays.asList(project.getActiveBuildConfig()), IncrementalProjectBuilder.FULL_BUILD);
		MONITOR.fireCustomEvent("CUSTOM", project);
		assertEquals(Arrays.asList("loaded Intercept", "loaded Intercept", "created Intercept", "buildPre Intercept",
					"buildPost Intercept", "buildIntercepted Intercept 6", "custom Intercept CUSTOM"),
					added.of("Intercept"));
	}

	@Test
	public void ensureIsLoadedWaitsForTheProject() throws Exception {
		final IProject project = Ide.WORKSPACE.getRoot().getProject("Later");
		// loading other projects wakes the waiter four times: a wait that starts again at each would end past 1800 ms
		Thread loader = load(200, "Other1", "Other2", "Other3", "Other4");
		final long start = System.currentTimeMillis();
		// "Later" is not created during this wait, so it ends false after the full 1000 ms. The
		// 1400 ms bound fails if the wakeups caused by the other projects restart the wait.
		assertFalse(MONITOR.ensureIsLoaded(project, 1000));
		final long waited = System.currentTimeMillis() - start;
		assertTrue(waited >= 1000 && waited < 1400);
		// Waits for the other projects to finish, so their loads do not wake the next wait.
		loader.join();
		loader = load(200, "Later");
		// The project appears after about 200 ms, well within the 10000 ms limit.
		assertTrue(MONITOR.ensureIsLoaded(project, 10000));
		loader.join();
		// An already loaded project is answered true, even with a timeout of 0.
		assertTrue(MONITOR.ensureIsLoaded(project, 0));
	}

	/* Creates the projects in another thread, each after the delay. */
	private static Thread load(final long delay, final String... projects) {
		final Thread loader = new Thread(() -> {
			try {
				for (final String project : projects) {
					Thread.sleep(delay);
					Ide.createCProject(project, "Debug");
				}
			} catch (final Exception e) {
				// An exception cannot leave a Runnable as a checked exception, so it is rethrown
				// unchecked and ends the thread.
				throw new IllegalStateException(e);
			}
		});
		loader.start();
		return loader;
	}

	@Test
	public void tracePrintsEventsAlsoWithoutProject() {
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Host turns the projectState trace option on, so the monitor prints each event; the
		// output is captured and then restored in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			MONITOR.fireCustomEvent("TRACED", null);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("onCustomEvent() : TRACED : null"));
		// An event without a project is recorded under the name "null".
		assertEquals(Arrays.asList("custom null TRACED"), added.of("null"));
	}

	@Test
	public void failingListenerIsLoggedAndOthersStillTold() {
		// Re-adding the recorder after the failing listener puts it later in line, so the test
		// shows that listeners after a failure are still told.
		MONITOR.removeListener(added);
		final AProjectStateAdapter failing = new AProjectStateAdapter() {
			@Override
			public void onCustomEvent(final String eventId, final IProject project) throws CoreException {
				// The event id becomes the status code and message, so "372" would be
				// distinguishable from "1" in the log.
				throw new CoreException(new Status(IStatus.ERROR, "test", Integer.parseInt(eventId), eventId, null));
			}
		};
		MONITOR.addListener(failing);
		MONITOR.addListener(added);
		try {
			MONITOR.fireCustomEvent("1", null);
			MONITOR.fireCustomEvent("372", null);
		} finally {
			MONITOR.removeListener(failing);
		}
		assertEquals(Arrays.asList("custom null 1", "custom null 372"), added.of("null"));
		// Both events reach the recorder, but only the first failure's message is expected in the
		// log.
		assertEquals(Arrays.asList("1"), logged.stream().map(IStatus::getMessage).collect(Collectors.toList()));
	}

	private static IProject managedProject(final String name, final IProjectType type) throws CoreException {
		final IProject project = Ide.WORKSPACE.getRoot().getProject(name);
		// All steps, including loading the CDT description, finish before the next build
		// notification, which decides whether the untyped project is closed.
		Ide.beforeBuildNotifications(monitor -> {
			project.create(null);
			project.open(null);
			// type may be null; this is the case managedProjectWithoutTypeIsClosedOnLoad checks.
			ManagedBuildManager.createManagedProject(project, type);
			Ide.addCNature(project);
			CoreModel.getDefault().getProjectDescription(project);
		});
		return project;
	}

	private static void exclude(final IProject project, final String... paths) throws CoreException {
		// A writable description (true) is required to change exclusion; resource descriptions are
		// created where missing, and the change takes effect only when the description is set
		// back.
		final ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project, true);
		for (final String path : paths) {
			description.getActiveConfiguration().getResourceDescription(new Path(path), true).setExcluded(true);
		}
		CoreModel.getDefault().setProjectDescription(project, description);
	}

	private static Object field(final Object owner, final String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, so the
		// named field must be declared there.
		final Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
