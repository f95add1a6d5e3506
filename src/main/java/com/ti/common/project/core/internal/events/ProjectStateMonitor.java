package com.ti.common.project.core.internal.events;

import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCoreTracing;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.internal.events.NotificationManager;
import org.eclipse.core.internal.events.ResourceChangeListenerList;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

/**
 * Monitors project state to issue notifications.
 */
public class ProjectStateMonitor
{
    // project loaded synchronization objects
    private final Set<IProject> loadedProjects = new HashSet<IProject>();
    
    // project created queue 
    private final Set<IProject> projectCreationQueue = new HashSet<IProject>();
    
    // project failed import map
    private final Map<IProject, String> projectsFailedImport = new HashMap<IProject, String>();
    
    // framework listeners
    private final Set<IProjectStateListener> listeners = new LinkedHashSet<IProjectStateListener>();
    
    // singleton support
    public static final ProjectStateMonitor INSTANCE = new ProjectStateMonitor();
    private boolean isInitialized;

    // listeners
    private ProjectDescriptionListener projectDescriptionListener;
    private ResourceChangeListener resourceChangeListener;
    
    /*
     * Visitor for processing listeners.
     */
    private interface IListenerVisitor
    {
        /*
         * Visits the listener.
         */
        public void visit(IProjectStateListener l) throws CoreException;
    }
    
    /*
     * Translates CDT project description events into project state notifications.
     */
    private class ProjectDescriptionListener implements ICProjectDescriptionListener
    {
        /*
         * @see org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener#handleEvent(org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent)
         */
        @Override
        public void handleEvent(CProjectDescriptionEvent event)
        {
            IProject project = event.getProject();
            
            // is this a project we handle and not in failed imports?
            if (!CommonCorePlugin.getDefault().getIDEServices().handlesProject(project)
                || projectsFailedImport.containsKey(project))
            {
                return;
            }
            
            // project load event
            if (event.getEventType() == CProjectDescriptionEvent.LOADED)
            {
                final ICProjectDescription newProjectDesc = event.getNewCProjectDescription();
                
                // managed project without a project type? close it
                IManagedProject managedProject = CTIProjectCoreUtils.getManagedProject(project);
                // A managed project with no project type is closed, and no load is recorded or
                // notified. A close failure is ignored, and the event is still dropped.
                if(managedProject != null && managedProject.getProjectType() == null)
                {
                    try
                    {
                        project.close(null);
                    }
                    catch (CoreException e)
                    {
                        // eat it
                    }
                    return;
                }
                
                // Update project descriptor with proper configuration
                // set of build configurations and active config
                List<String> configNames = new LinkedList<String>();
                for(ICConfigurationDescription cConfigurationDescription : newProjectDesc.getConfigurations())
                {
                    configNames.add(cConfigurationDescription.getName());
                }
                // Casts to the internal Project so the description can be edited directly. The
                // edits go on the returned object and are never passed back through
                // setDescription.
                final IProjectDescription projectDescription = ((Project)project).internalGetDescription();
                projectDescription.setBuildConfigs(configNames.toArray(new String[configNames.size()]));
                // This keeps the workspace build configurations in the same order as the CDT
                // configurations, with the CDT active configuration as the active one.
                projectDescription.setActiveBuildConfig(newProjectDesc.getActiveConfiguration().getName());

                // mark as loaded and notify those waiting
                synchronized(loadedProjects)
                {
                    loadedProjects.add(project);
                    // Wakes any thread blocked in ensureIsLoaded. The project is marked loaded
                    // before listeners are told, so a listener can already see isLoaded as true.
                    loadedProjects.notifyAll();
                }
                
                // notify those interested
                CommonCorePlugin.getDefault().getIDEServices().runWhenReady(new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        notifyListeners(new IListenerVisitor()
                        {
                            @Override
                            public void visit(IProjectStateListener l) throws CoreException
                            {
                                l.onProjectLoaded(newProjectDesc);
                            }
                        });
                    }
                });
            }
            // project description about to be applied
            else if (event.getEventType() == CProjectDescriptionEvent.ABOUT_TO_APPLY)
            {
                final ICProjectDescription newProjectDesc = event.getNewCProjectDescription();
                final ICConfigurationDescription newConfigurationDesc = newProjectDesc.getActiveConfiguration();
                final ICProjectDescription oldProjectDesc = event.getOldCProjectDescription();
                final ICConfigurationDescription oldConfigurationDesc = oldProjectDesc.getActiveConfiguration();
            
                // active config has changed, update the project descriptor's build configurations
                if(!newConfigurationDesc.getId().equals(oldConfigurationDesc.getId()))
                {
                    List<String> configNames = new LinkedList<String>();
                    for(ICConfigurationDescription cConfigurationDescription : newProjectDesc.getConfigurations())
                    {
                        configNames.add(cConfigurationDescription.getName());
                    }
                    final IProjectDescription projectDescription = ((Project)project).internalGetDescription();
                    projectDescription.setBuildConfigs(configNames.toArray(new String[configNames.size()]));
                    projectDescription.setActiveBuildConfig(newConfigurationDesc.getName());
                }
            }
            // project description has been applied
            else if (event.getEventType() == CProjectDescriptionEvent.APPLIED)
            {
                // CDT is done saving the settings from newProjectDesc.
                final ICProjectDescription appliedProjectDesc = event.getAppliedCProjectDescription();
                final ICConfigurationDescription appliedConfigurationDesc = appliedProjectDesc.getActiveConfiguration();
                final ICProjectDescription oldProjectDesc = event.getOldCProjectDescription();
                final ICConfigurationDescription oldConfigurationDesc = oldProjectDesc.getActiveConfiguration();
                
                // queue up project created
                if (isProjectStillCreating(event))
                {
                    // The project stays queued until the next PRE_BUILD takes it out. There it
                    // gets loaded and created notifications instead of an active-configuration
                    // change. POST_CHANGE also reads this queue to avoid intercepting new projects
                    // as imports.
                    projectCreationQueue.add(project);
                }
                // active changed
                else if (!appliedConfigurationDesc.getId().equals(oldConfigurationDesc.getId()))
                {
                    notifyListeners(new IListenerVisitor()
                    {
                        @Override
                        public void visit(IProjectStateListener l) throws CoreException
                        {
                            l.onActiveConfigurationChanged(
                                appliedProjectDesc,
                                appliedConfigurationDesc,
                                oldConfigurationDesc);
                        }
                    });
                }
                // config modified
                else if (appliedConfigurationDesc.isModified())
                {
                    notifyListeners(new IListenerVisitor() 
                    {
                        @Override
                        public void visit(IProjectStateListener l) throws CoreException
                        {
                            l.onConfigurationModified(
                                appliedProjectDesc,
                                appliedConfigurationDesc);
                        }
                    });
                }
            }
        }
        
        /*
         * Detects the active configuration switching from the CDT default
         * configuration to a real one, which happens while a project is
         * still being created.
         */
        private boolean isProjectStillCreating(CProjectDescriptionEvent event)
        {
            ICProjectDescription appliedProjectDesc = event.getAppliedCProjectDescription();
            ICConfigurationDescription appliedConfigurationDesc = appliedProjectDesc.getActiveConfiguration();
            ICProjectDescription oldProjectDesc = event.getOldCProjectDescription();
            ICConfigurationDescription oldConfigurationDesc = oldProjectDesc.getActiveConfiguration();
            
            // A switch away from a configuration whose id starts with the CDT default prefix, to
            // one that does not, is treated as creation still in progress. Both conditions are
            // needed: default to default, or real to real, does not count.
            if (    !appliedConfigurationDesc.getId().equals(oldConfigurationDesc.getId())
                    && oldConfigurationDesc.getId().startsWith("org.eclipse.cdt.core.default.config")
                    && !appliedConfigurationDesc.getId().startsWith("org.eclipse.cdt.core.default.config"))
            {
                return true;
            }

            return false;
        }
    }
    
    /*
     * Translates workspace resource change events into project state notifications.
     */
    private class ResourceChangeListener implements IResourceChangeListener
    {
        /*
         * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
         */
        @Override
        public void resourceChanged(IResourceChangeEvent event)
        {
            // are we removing / adding / modifying file(s)?
            if (event.getType() == IResourceChangeEvent.POST_BUILD)
            {
                try
                {
                    event.getDelta().accept(new IResourceDeltaVisitor()
                    {
                        public boolean visit(IResourceDelta delta)
                            throws CoreException
                        {
                            final IResource resource = delta.getResource();
                            
                            // has the project been opened or closed?
                            if (resource.getType() == IResource.PROJECT
                                && (delta.getFlags() & IResourceDelta.OPEN) != 0)
                            {
                                // no heirs can follow
                                return false;
                            }
                            // is the resource a folder or project that has been removed? 
                            else if (resource.getType() != IResource.FILE
                                && delta.getKind() == IResourceDelta.REMOVED)
                            {
                                // no heirs can follow
                                return false;
                            }
                            // is the resource generated?
                            else if (CTIProjectCoreUtils.isGeneratedResource(resource))
                            {
                                // no heirs can follow
                                return false;
                            }
                            // is the resource a file included in the build (or the exclude file)?
                            else if (resource.getType() == IResource.FILE
                                && (!CTIProjectCoreUtils.isExcludedFromBuild(resource)
                                    || ".exclude".equals(resource.getName())))
                            {
                                if (delta.getKind() == IResourceDelta.ADDED)
                                {
                                    notifyListeners(new IListenerVisitor()
                                    {
                                        @Override
                                        public void visit(IProjectStateListener l)
                                            throws CoreException
                                        {
                                            // This cast holds because the branch only accepts
                                            // resources of type FILE.
                                            l.onFileAdded((IFile) resource, resource.getProject());

                                        }
                                    });
                                }
                                else if (delta.getKind() == IResourceDelta.REMOVED)
                                {
                                    notifyListeners(new IListenerVisitor()
                                    {
                                        @Override
                                        public void visit(IProjectStateListener l)
                                            throws CoreException
                                        {
                                            l.onFileRemoved((IFile) resource, resource.getProject());

                                        }
                                    });
                                }
                            }
                            
                            // is the resource a file?
                            if (resource.getType() != IResource.FILE)
                            {
                                // heirs may be able to follow
                                return true;
                            }
                            
                            // no heirs can follow
                            return false;
                        }
                    });
                }
                catch (CoreException e)
                {
                    CommonProjectCorePlugin.log(e);
                }
            }
            
            // break the event into affected projects so notifications
            // can be issued in project order
            final Set<IProject> allAffectedProjects = new LinkedHashSet<IProject>();
            final Set<IProject> addedProjects = new LinkedHashSet<IProject>();
            final Set<IProject> movedProjects = new LinkedHashSet<IProject>();
            final Set<IProject> failedProjects = new LinkedHashSet<IProject>();
            collectAffectedProjects(event, allAffectedProjects, addedProjects, movedProjects, failedProjects);
            
            // handle failed imports
            if (!failedProjects.isEmpty()
                && event.getType() == IResourceChangeEvent.PRE_BUILD)
            {
                for (IProject failedProject : failedProjects)
                {
                    // The error is taken out of the map here. After deletion, the project is no
                    // longer treated as failed by later events.
                    String error = projectsFailedImport.remove(failedProject);
                    CommonProjectCorePlugin.log(NLS.bind(
                        CommonProjectCoreMessages.projectStateMonitor_msg_importFailed,
                        failedProject.getName(),
                        error),
                        null);
                    
                    try
                    {
                        // Only the workspace entry is deleted. The project's files stay on disk.
                        failedProject.delete(IResource.NEVER_DELETE_PROJECT_CONTENT, null);
                    }
                    catch(CoreException cx)
                    {
                        CommonProjectCorePlugin.log(cx);
                    }
                }
            }
            
            // anything to do?
            if (allAffectedProjects.isEmpty())
            {
                return;
            }
            
            // grab workspace
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            
            // order the projects for notifications
            final IWorkspace.ProjectOrder order = workspace.computeProjectOrder(
                allAffectedProjects.toArray(new IProject[allAffectedProjects.size()]));

            // what happened?
            switch(event.getType())
            {
            case IResourceChangeEvent.PRE_CLOSE : // notify unloaded
            case IResourceChangeEvent.PRE_DELETE : // notify unloaded
                
                // notify that the following project(s) are being closed or deleted
                for (final IProject project : order.projects)
                {
                    // remove from loaded projects 
                    synchronized(loadedProjects)
                    {
                        // A project is removed from the loaded set before unload listeners run, so
                        // they already see isLoaded as false.
                        loadedProjects.remove(project);
                        loadedProjects.notifyAll();
                    }

                    // issue notification
                    notifyListeners(new IListenerVisitor()
                    {
                        public void visit(IProjectStateListener l) throws CoreException
                        {
                            l.onProjectUnloaded(project);
                        }
                    });
                }
                break;

            case IResourceChangeEvent.POST_CHANGE : // let interceptors inspect imported projects
                
                for (final IProject project : order.projects)
                {
                    // is this newly created project in anyway?
                    boolean isNewProject = projectCreationQueue.contains(project);
                    
                    // was it added ? or moved? or both?
                    boolean wasAdded = addedProjects.contains(project);
                    boolean wasMoved = movedProjects.contains(project);

                    // only intercept imports, i.e. added but not new and not moved
                    if (wasAdded && !isNewProject && !wasMoved)
                    {
                        notifyListeners(new IListenerVisitor()
                        {
                            public void visit(IProjectStateListener l) throws CoreException
                            {
                                if (l instanceof IProjectEventInterceptor)
                                {
                                    // a non-null result marks the import as failed
                                    String error = ((IProjectEventInterceptor)l).onProjectImportIntercepted(project);
                                    if (error != null)
                                    {
                                        // A failed import recorded here makes later description
                                        // events ignore the project. The next PRE_BUILD event for
                                        // it deletes it from the workspace.
                                        projectsFailedImport.put(project, error);
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            
            case IResourceChangeEvent.PRE_BUILD : // notify that build about to commence
                
                // update core settings unless this is an auto build while auto building is off
                if (event.getBuildKind() != IncrementalProjectBuilder.AUTO_BUILD
                    || ResourcesPlugin.getWorkspace().isAutoBuilding())
                {
                    // update the core settings of each loaded project
                    for (IProject project : order.projects)
                    {
                        try
                        {
                            // Only projects already marked loaded are refreshed. Projects that are
                            // added during this same event are marked loaded further down.
                            if (isLoaded(project))
                            {
                                ManagedBuildManager.updateCoreSettings(project, null, true);
                            }
                        }
                        catch (Exception e)
                        {
                            CommonProjectCorePlugin.log(e);
                        }
                    }
                }
                
                // add to loaded projects if not already loaded
                // and notify that the following project(s) WILL be built
                for (final IProject project : order.projects)
                {
                    final ICProjectDescription projectDesc = CoreModel.getDefault().getProjectDescription(project);
                    // Projects without a CDT description get no build notifications.
                    if (projectDesc != null)
                    {
                        // is this newly created project in anyway?
                        boolean isNewProject = projectCreationQueue.remove(project);
                        
                        // was it added ? or moved? or both?
                        boolean wasAdded = addedProjects.contains(project);
                        boolean wasMoved = movedProjects.contains(project);
                        
                        // Imported projects are not added to loadedProjects here. New or moved
                        // projects are marked loaded, get a loaded notification, and new ones also
                        // get a created notification.
                        if(wasAdded)
                        {
                            // only issue imported if not new and not moved
                            if (!isNewProject && !wasMoved)
                            {
                                notifyListeners(new IListenerVisitor()
                                {
                                    public void visit(IProjectStateListener l) throws CoreException
                                    {
                                        l.onProjectImported(projectDesc);
                                    }
                                });
                            }
                            else
                            {
                                // added to list of loaded projects
                                synchronized(loadedProjects)
                                {
                                    loadedProjects.add(project);
                                    loadedProjects.notifyAll();
                                }
                                
                                notifyListeners(new IListenerVisitor()
                                {
                                    public void visit(IProjectStateListener l) throws CoreException
                                    {
                                        l.onProjectLoaded(projectDesc);
                                    }
                                });
                                
                                if (isNewProject)
                                {
                                    // issue created
                                    notifyListeners(new IListenerVisitor()
                                    {
                                        public void visit(IProjectStateListener l) throws CoreException
                                        {
                                            l.onProjectCreated(projectDesc);
                                        }
                                    });
                                }
                            }
                        }
                        
                        // Every handled project with a CDT description gets the pre-build
                        // notification, whether or not it was added.
                        notifyListeners(new IListenerVisitor()
                        {
                            public void visit(IProjectStateListener l) throws CoreException
                            {
                                l.onProjectBuild_Pre(projectDesc, event.getBuildKind());
                            }
                        });
                    }
                }
                
                break;
                
            case IResourceChangeEvent.POST_BUILD : // notify that the build should be done
                                
                // notify that the following project(s) have been built
                for (final IProject project : order.projects)
                {
                    final ICProjectDescription projectDesc = CoreModel.getDefault().getProjectDescription(project);
                    if (projectDesc != null)
                    {
                        notifyListeners(new IListenerVisitor()
                        {
                            public void visit(IProjectStateListener l) throws CoreException
                            {
                                l.onProjectBuild_Post(projectDesc, event.getBuildKind());
                            }
                        });
                    }
                }
            }
        }
        
        /*
         * Collects all projects affected by the resource change event.
         */
        private void collectAffectedProjects(
            IResourceChangeEvent event,
            final Set<IProject> in_allAffectedProjects, 
            final Set<IProject> in_addedProjects,
            final Set<IProject> in_movedProjects,
            final Set<IProject> in_failedProjects)
        {
            // The event resource is checked before the source. Only workspace-sourced events walk
            // the delta, and only those can mark projects added or moved.
            final Object resource = event.getResource();
            final Object source = event.getSource();
            
            // is the resource affected a project?
            if (resource instanceof IProject)
            {
                final IProject project = (IProject)resource;
                if (projectsFailedImport.containsKey(project))
                {
                    in_failedProjects.add(project);
                }
                else
                {
                    // are we interested in the project?
                    if (CommonCorePlugin.getDefault().getIDEServices().handlesProject(project))
                    {
                        in_allAffectedProjects.add(project);
                    }
                }
            }
            // is the source affected a project?
            else if (source instanceof IProject)
            {
                final IProject project = (IProject)source;
                if (projectsFailedImport.containsKey(project))
                {
                    in_failedProjects.add(project);
                }
                else
                {
                    // are we interested in the project?
                    if (CommonCorePlugin.getDefault().getIDEServices().handlesProject(project))
                    {
                        in_allAffectedProjects.add(project);
                    }
                }
            }
            // was the event issued by the workspace? which can indicate import or project touch
            else if (source instanceof IWorkspace)
            {
                try
                {
                    event.getDelta().accept(new IResourceDeltaVisitor()
                    {
                        public boolean visit(IResourceDelta delta) throws CoreException
                        {
                            IResource r = delta.getResource();
                            switch(r.getType())
                            {
                            case IResource.PROJECT:
                                IProject project = (IProject)r;
                                if (projectsFailedImport.containsKey(project))
                                {
                                    in_failedProjects.add(project);
                                }
                                else
                                {
                                    // are we interested in the project?
                                    if (CommonCorePlugin.getDefault().getIDEServices().handlesProject(project))
                                    {
                                        // keep track of all interested projects
                                        in_allAffectedProjects.add(project);

                                        // if the project was added, its could be import or touched
                                        if (delta.getKind() == IResourceDelta.ADDED)
                                        {
                                            in_addedProjects.add(project);
                                        }

                                        // was the project moved here?
                                        if ((delta.getFlags() & IResourceDelta.MOVED_FROM) == IResourceDelta.MOVED_FROM)
                                        {
                                            in_movedProjects.add(project);
                                        }
                                    }
                                }
                                // Project deltas are not walked further. Only the root is walked
                                // to reach its projects.
                                return false;
                            case IResource.ROOT:
                                return true;
                            default:
                                return false;
                            }
                        }
                    });
                }
                catch (CoreException e)
                {
                    // eat it
                }
            }
        }
    }
    
    /*
     * Prints project state events when tracing is enabled.
     */
    {
        // This instance initializer runs after the field initializers above, so the listener set
        // already exists when tracing registers its listener.
        if (CommonProjectCoreTracing.TRACE__PROJECT_STATE)
        {
            addListener(new IProjectStateListener()
            {
                @Override
                public void onProjectCreated(ICProjectDescription projectDescription)
                {
                    System.out.println(
                        MessageFormat.format(
                            "onProjectCreated() : {0}",
                            projectDescription.getProject().getName()));
                }
                
                @Override
                public void onProjectImported(ICProjectDescription projectDescription)
                {
                    System.out.println(
                        MessageFormat.format(
                            "onProjectImported() : {0}",
                            projectDescription.getProject().getName()));
                }
                
                @Override
                public void onProjectLoaded(ICProjectDescription projectDescription)
                {
                    System.out.println(
                        MessageFormat.format(
                            "onProjectLoaded() : {0}",
                            projectDescription.getProject().getName()));
                }
                
                @Override
                public void onProjectUnloaded(IProject project)
                {
                    System.out.println(
                        MessageFormat.format(
                            "onProjectUnloaded() : {0}",
                            project.getName()));
                }
                
                @Override
                public void onProjectBuild_Pre(ICProjectDescription projectDescription, int buildKind)
                {
                    System.out.println(
                        MessageFormat.format(
                            "onProjectBuild_Pre() : {0}",
                            projectDescription.getProject().getName()));
                }
                
                @Override
                public void onProjectBuild_Post(ICProjectDescription projectDescription, int buildKind)
                {
                    System.out.println(
                        MessageFormat.format(
                            "onProjectBuild_Post() : {0}",
                            projectDescription.getProject().getName()));
                }
                
                @Override
                public void onConfigurationModified(ICProjectDescription projectDescription, ICConfigurationDescription configuration)
                {
                    System.out.println(
                        MessageFormat.format(
                            "onConfigurationModified() : {0} : {1}",
                            projectDescription.getProject().getName(),
                            configuration.getName()));
                }
                
                @Override
                public void onActiveConfigurationChanged(
                    ICProjectDescription projectDescription, 
                    ICConfigurationDescription newActiveConfiguration,
                    ICConfigurationDescription previousActiveConfiguration)
                {
                    System.out.println(
                        MessageFormat.format(
                            "onActiveConfigurationChanged() : {0} : {1} -> {2}",
                            projectDescription.getProject().getName(),
                            previousActiveConfiguration.getName(),
                            newActiveConfiguration.getName()));
                }
                
                @Override
                public void onFileAdded(IFile file, IProject project)
                {
                    System.out.println(
                        MessageFormat.format(
                            "onFileAdded() : {0} : {1}",
                            file.getName(),
                            project.getName()));
                }
                
                @Override
                public void onFileRemoved(IFile file, IProject project)
                {
                   System.out.println(
                        MessageFormat.format(
                            "onFileRemoved() : {0} : {1}",
                            file.getName(),
                            project.getName()));
                }
                
                @Override
                public void onCustomEvent(String eventId, IProject project)
                {
                    System.out.println(
                        MessageFormat.format(
                            "onCustomEvent() : {0} : {1}",
                            eventId,
                            project == null ? null : project.getName()));
                }
            });
        }
    }
    
    /*
     * Hidden constructor for singleton support.
     */
    private ProjectStateMonitor()
    {
        // do nothing
    }
    
    /*
     * Initializes the project state monitor, attaches
     * all required outgoing listeners and moves the
     * resource change listener to the head of the
     * workspace notification list.
     */
    public synchronized void initialize()
    {
        // Synchronized so that concurrent calls register the listeners only once.
        if (isInitialized)
        {
            return;
        }
        
        isInitialized = true;
        
        // Only LOADED, ABOUT_TO_APPLY and APPLIED reach the description listener. These are the
        // three types it handles.
        CoreModel.getDefault().addCProjectDescriptionListener(
            projectDescriptionListener = new ProjectDescriptionListener(),
            CProjectDescriptionEvent.LOADED |
            CProjectDescriptionEvent.ABOUT_TO_APPLY |
            CProjectDescriptionEvent.APPLIED);
        
        // The mask must cover every event type handled in resourceChanged, including POST_BUILD
        // for the file walk.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(
            resourceChangeListener = new ResourceChangeListener(), 
            IResourceChangeEvent.PRE_CLOSE |
            IResourceChangeEvent.PRE_DELETE |
            IResourceChangeEvent.POST_CHANGE |
            IResourceChangeEvent.PRE_BUILD |
            IResourceChangeEvent.POST_BUILD);
        
        // grab the reflection equipment
        try
        {
            // Reaches into the workspace's internal NotificationManager by reflection. It relies
            // on the private field names "listeners" in NotificationManager and
            // ResourceChangeListenerList, and on "listener" in the entry class. If any of these is
            // missing, the exception is only logged. The listener stays registered, just not moved
            // to the front.
            NotificationManager nm = ((Workspace)ResourcesPlugin.getWorkspace()).getNotificationManager();
            Field f_nmListeners = NotificationManager.class.getDeclaredField("listeners"); //$NON-NLS-1$
            f_nmListeners.setAccessible(true);
            
            ResourceChangeListenerList nmListeners = (ResourceChangeListenerList) f_nmListeners.get(nm);
            // This locks the same list object the notification manager uses, so the array is not
            // swapped or iterated while its slots are rearranged here.
            synchronized (nmListeners)
            {
                Field f_rcllListeners = ResourceChangeListenerList.class.getDeclaredField("listeners"); //$NON-NLS-1$
                f_rcllListeners.setAccessible(true);
                 
                // lock on nmListeners
                Object[] rcllListeners = (Object[])f_rcllListeners.get(nmListeners);
                
                // This takes the first nested class of ResourceChangeListenerList to be the entry
                // type that holds the "listener" field. If the declared classes come back in a
                // different order, getDeclaredField throws and the move is skipped.
                Class c_ListenerEntry = ResourceChangeListenerList.class.getDeclaredClasses()[0];
                Field f_listener = c_ListenerEntry.getDeclaredField("listener"); //$NON-NLS-1$
                f_listener.setAccessible(true);
                
                // find our resource change listener and move it to head
                for (int i = 0; i < rcllListeners.length; i++)
                {
                    // Compared by identity, because the entry must be the exact instance
                    // registered above.
                    IResourceChangeListener listener = (IResourceChangeListener) f_listener.get(rcllListeners[i]);
                    
                    // found it? move it to a slot ahead of everyone else
                    if (listener == resourceChangeListener)
                    {
                        Object temp = rcllListeners[i];
                        // Shifts slots 0..i-1 one place to the right, then puts our entry in slot
                        // 0. Everyone else keeps their relative order. Example: [A, B, ours, C]
                        // with i = 2 becomes [ours, A, B, C].
                        System.arraycopy(rcllListeners, 0, rcllListeners, 1, i);
                        rcllListeners[0] = temp;
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            CommonProjectCorePlugin.log(e);
        }
    }
    
    /*
     * Disposes the project state monitory and removes
     * all outgoing listeners.
     */
    public synchronized void dispose()
    {
        // Each listener is removed only if it was registered, and is then cleared, so repeated
        // calls do nothing; a later initialize registers them again.
        isInitialized = false;
        if (resourceChangeListener != null)
        {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
            resourceChangeListener = null;
        }
        
        if (projectDescriptionListener != null)
        {
            CoreModel.getDefault().removeCProjectDescriptionListener(projectDescriptionListener);
            projectDescriptionListener = null;
        }
    }
    
    /**
     * Returns true if the specified project has been loaded by the workspace.
     * 
     * @param project the project of interest
     */
    public boolean isLoaded(IProject project)
    {
        synchronized(loadedProjects)
        {
            return loadedProjects.contains(project);
        }
    }
    
    /**
     * Returns true if the specified project is or soon to be a memeber
     * of the set of loaded projects. If not loaded, this method will wait
     * the specified timeout for the project to become part of the set.
     * <p>
     * A timeout of 0 (or less) will cause the method not to wait.
     * </p>
     * 
     * @param project the project of interest
     * @param timeout the timeout in milliseconds
     */
    public boolean ensureIsLoaded(IProject project, long timeout)
    {
        synchronized(loadedProjects)
        {
            // return true quickly if already loaded
            if (loadedProjects.contains(project))
            {
                return true;
            }
            
            // track start
            long start = System.currentTimeMillis();
            
            // wait and check times 
            do
            {
                // With a timeout of 0 or less, this is true on the first pass, so the method never
                // waits. It then returns the current membership.
                long elapsed = System.currentTimeMillis() - start;
                if (elapsed >= timeout)
                {
                    break;
                }
                
                try
                {
                    // Each wait uses the time left. A notifyAll for some other project wakes this
                    // wait, and the loop then waits for the rest.
                    loadedProjects.wait(timeout - elapsed);
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the wait with false, even if the project might load later.
                    return false;
                }
            }
            while(!loadedProjects.contains(project));
            
            // return results 
            return loadedProjects.contains(project);
        }
    }
    
    /**
     * Adds a global project state listener.
     * 
     * @param l the listener to add
     */
    public void addListener(IProjectStateListener l)
    {
        // A LinkedHashSet ignores a duplicate add and keeps notification in registration order.
        synchronized(listeners)
        {
            listeners.add(l);
        }
    }
    
    /**
     * Removes a global project state listener.
     * 
     * @param l the listener to remove
     */
    public void removeListener(IProjectStateListener l)
    {
        synchronized(listeners)
        {
            listeners.remove(l);
        }
    }
    
    /*
     * Fires a visitor. 
     */
    private void notifyListeners(IListenerVisitor v)
    {
        // loop through the plugin's registered listeners
        for (IProjectStateListener l : CommonProjectCorePlugin.getDefault().getProjectStateListeners())
        {
            try
            {
                v.visit(l);
            } 
            catch (CoreException cx)
            {
                // a failure because a project is not open is not logged
                if (cx.getStatus().getCode() != IResourceStatus.PROJECT_NOT_OPEN)
                {
                    CommonProjectCorePlugin.log(cx);
                }
            }
        }
        
        // make a copy under lock so we don't pass the listeners collection
        // off to arbitrary code while holding the lock
        List<IProjectStateListener> listeners_copy = new LinkedList<IProjectStateListener>();
        
        // The copy is made under the lock. Listeners may add or remove listeners while being
        // notified without affecting this pass.
        synchronized(listeners)
        {
            listeners_copy.addAll(listeners);
        }

        // loop through global listeners
        for (IProjectStateListener l : listeners_copy)
        {
            try
            {
                v.visit(l);
            } 
            catch (CoreException cx)
            {
                if (cx.getStatus().getCode() != IResourceStatus.PROJECT_NOT_OPEN)
                {
                    CommonProjectCorePlugin.log(cx);
                }
            }
        }
    }
    
    /**
     * Intercepts a build event before it is fired off to listeners.
     * 
     * @param configurations the list of configurations being built
     * @param buildKind the build kind
     */
    public void interceptBuildEvent(final List<IBuildConfiguration> configurations, final int buildKind)
    {
        // notify only those listeners implementing IProjectEventInterceptor
        notifyListeners(new IListenerVisitor()
        {
            @Override
            public void visit(IProjectStateListener l) throws CoreException
            {
                // Only listeners implementing IProjectEventInterceptor see build interception.
                // Others are visited and skipped.
                if (l instanceof IProjectEventInterceptor)
                {
                    ((IProjectEventInterceptor)l).onProjectBuildIntercepted(configurations, buildKind);
                }
            }
        });
    }
    
    /**
     * Fires a custom event across all listeners.
     * 
     * @param eventId the unique identifier for the event
     * @param project the project associated with the event
     */
    public void fireCustomEvent(final String eventId, final IProject project)
    {
        notifyListeners(new IListenerVisitor()
        {
            @Override
            public void visit(IProjectStateListener l) throws CoreException
            {
                l.onCustomEvent(eventId, project);
            }
        });
    }
}
