/*
 * Keeps a table of named configurations read from .cfc files in the workspace through an EMF
 * ResourceSet, and tracks which one is current. activate builds the resource set and registers a
 * workspace listener. Binding the cache service schedules a job that waits for the cache and the
 * resource set, scans the workspace, rebuilds the table with synch and notifies the handler on the
 * UI thread. Later edits reach resourceChanged, whose visitor loads or unloads the affected
 * resources and flags a change so the table is rebuilt. Entries sharing a code across files are
 * merged, and unknown names fall back to a shared default.
 */
package com.zenriza.ui.conf.custom.internal;

import com.zenriza.ui.conf.custom.Messages;
import com.semarchy.xdi.designer.core.services.ICacheService;
import com.semarchy.xdi.designer.core.services.IEvaluationConfigurationService;
import com.semarchy.xdi.designer.core.utils.EMFResourceUtil;
import com.stambia.cfc.Cfc;
import com.stambia.cfc.CfcFactory;
import com.stambia.cfc.CfcPackage;
import com.stambia.cfc.Configuration;
import com.stambia.cfc.IConfigurationProvider;
import com.stambia.cfc.util.CfcResourceFactoryImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ServiceScope;

@Component(service = IConfigurationProvider.class, scope = ServiceScope.SINGLETON)
public class ConfigurationProvider implements IConfigurationProvider, IResourceChangeListener, IResourceDeltaVisitor  {
	
	/**
	 * Shared fallback returned for null or unknown names and listed first by getAllConfiguration;
	 * every caller gets this same instance.
	 */
	public final static Configuration defaultConf;
	static {
		defaultConf = CfcFactory.eINSTANCE.createConfiguration();
		defaultConf.setCode(new QName("Default"));
	}
	/**
	 * Current configuration; stays the default until setConfiguration runs.
	 */
	private Configuration configuration = defaultConf;
	/**
	 * Keyed by the configuration code as a string. synch and getAllConfiguration also lock the map
	 * itself, so a rebuild or key copy is not interleaved with other map calls.
	 */
	private Map<String, Configuration> confs = Collections.synchronizedMap(new HashMap <String, Configuration>() );
    /**
     * Null until activate runs; volatile so the job thread sees the set that activate creates.
     */
    volatile ResourceSet rs;
    /**
     * Reset at the start of each resourceChanged and set by visit when a cfc resource was touched.
     */
    boolean hasChanged = false;
	/**
	 * Run on the UI thread after the table is rebuilt; set through setConfigurationHandler.
	 */
	private Runnable cfcChangedHandler;
    
    @Reference
    private IEvaluationConfigurationService evaluationConfig;
    
    
    
    @Reference
    private IWorkspace workspace;
    
    
    
    /**
     * Set and cleared only by bind and unbind, since the reference is optional and dynamic.
     */
    private ICacheService cacheService;

    
    @Reference(name = "cacheService", cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC)
    public void bind(ICacheService cacheService) {
		this.cacheService = cacheService;
		// Each bind schedules a new job. Inside it, cacheService is the method parameter, so
		// unbind clearing the field does not stop a waiting job.
		Job j=new Job(Messages.ListCfc_4) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
            	// Polls every 100 ms; an interrupt is ignored, so the loop ends only once isInit
            	// returns true and activate has created the resource set.
            	while(!cacheService.isInit() || rs == null) {
            		try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        //No problem here
                    }
            	}
                // The scan always starts at the workspace root, then the handler is notified once.
                loadAllConf(ResourcesPlugin.getWorkspace().getRoot(), monitor);
                notifyCfcFileChanged();
                return Status.OK_STATUS;
            }
        };
        
        // A system job is not shown in the progress views by default.
        j.setSystem(true);
        j.schedule();
    }

    
    public void unbind(ICacheService cacheService) {
        // Clears the field only; nothing else is cancelled.
        this.cacheService = null;
    }
    
	 /**
     * 
     * {@inheritDoc}
     * 
     * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
     */
     @Override
     public synchronized void resourceChanged(IResourceChangeEvent event) {
        IResourceDelta delta = event.getDelta();
        // Shares the object lock with loadAllConf, so delta processing never overlaps a full scan.
        hasChanged = false;
        try {
            delta.accept(this);
            if (hasChanged) {
                synch();
                // No notification when the set holds no resources.
                if (rs.getResources().size()>0) {
                    this.notifyCfcFileChanged();
                }
            }
            
        } catch (CoreException exception) {
            // A visitor failure is only printed, and the table is not rebuilt.
            exception.printStackTrace();
        }

    }
     
     private void notifyCfcFileChanged() {
        // Posts the call to the UI thread; SafeRunnable reports an exception from the handler
        // instead of propagating it.
        Display.getDefault().asyncExec(new Runnable() {
        		public void run() {
        		SafeRunnable.run(new SafeRunnable() {
		            @Override
		            public void run() {
		                cfcChangedHandler.run();
		            }
		
		        });
        }});
        
	}

	@Override
 	public void setConfigurationHandler(Runnable handler) {
 		this.cfcChangedHandler = handler;
 		
 	}

   
    
    
    
     /**
     * 
     * {@inheritDoc}
     * 
     * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
     */
     @Override
     public boolean visit(IResourceDelta delta) {
         // For a moved file, the destination path is used.
         IPath path = (delta.getMovedToPath() != null) ? delta.getMovedToPath() : delta.getFullPath();
         // Non-file deltas fall through to return true, so folders and projects are still
         // descended into.
         if (delta.getResource().getType() == IResource.FILE) {
             if (delta.getKind() == IResourceDelta.CHANGED || delta.getKind() == IResourceDelta.REMOVED) {
                 // Compares flags for equality, so only a delta whose sole flag is DERIVED_CHANGED
                 // is skipped.
                 if (delta.getFlags() != IResourceDelta.DERIVED_CHANGED) {
                     //Looking for changed or removed Cfc
                     if (path != null && path.getFileExtension() != null && path.getFileExtension().equals("cfc")) { //$NON-NLS-1$
                         if (delta.getKind() == IResourceDelta.CHANGED) {
                             // Loads on demand; an already loaded resource is returned as-is, and
                             // synch reloads it later.
                             rs.getResource(URI.createPlatformResourceURI(path.toString(), true), true);
                         }else {
                             // A removed file's resource is unloaded but stays in the set.
                             Resource r=rs.getResource(URI.createPlatformResourceURI(path.toString(), true), false);
                             if (r != null) {
                                 r.unload();
                             }
                         }
                         hasChanged = true;
                     }
                 }
             } else if (delta.getKind() == IResourceDelta.ADDED) {
                 if(delta.getFlags() != IResourceDelta.DERIVED_CHANGED) {
                     //Reload added or moved Cfc
                     if (path != null && "cfc".equals(path.getFileExtension())
                             && "global".equals(path.segment(0))) {  //$NON-NLS-1$
                         // Any stale copy is unloaded first so the new content is read.
                         Resource r=rs.getResource(URI.createPlatformResourceURI(path.toString(), true), false);
                         if (r != null) {
                             r.unload();
                         }
                         r=rs.getResource(URI.createPlatformResourceURI(path.toString(), true), true);
                         hasChanged = true;
                     }
                 }
             }
         }
         return true;
     }


     /**
      * Depth-first walk that loads every file with the exact extension "cfc" into the resource set
      * and reports each path as a progress subtask.
      */
     private void detectAllResources(IResource r, IProgressMonitor monitor) {
        monitor.subTask(r.getFullPath().toString());
        if (r.getFileExtension()!= null && r.getFileExtension().equals("cfc")) { //$NON-NLS-1$
            URI uri = URI.createPlatformResourceURI(r.getFullPath().toString(), true);
            try {
                rs.getResource(uri,true);
            } catch (RuntimeException e) {
                // An invalid file stays in the set, where synch logs it, and the scan goes on.
            }
        }
        // Members of closed projects are not visited.
        if (r instanceof IContainer && (!(r instanceof IProject && !((IProject)r).isOpen()))) {
            try {
                for(IResource re:((IContainer)r).members()) {
                    detectAllResources(re, monitor);
                }
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
    }

    
    /**
     * Rebuilds the table from scratch: each resource is unloaded, reloaded and its first root
     * element read as a Cfc.
     */
    private void synch() {
    	synchronized (confs) {
    		confs.clear();
    		if(rs.getResources().size()>0) {
                for(Resource resource:rs.getResources()) {
                    if (resource.isLoaded()) {
                        resource.unload();
                    }
                    try {
                        // Reloading picks up the current file content, even for resources that
                        // were already loaded.
                        resource = rs.getResource(resource.getURI(), true);
                        // A root that is not a Cfc throws here, is logged below, and the loop
                        // moves on to the next resource.
                        Cfc cfc = (Cfc) EMFResourceUtil.getFirstElement(resource);
                        for (Configuration conf:cfc.getConfiguration()){
                            Configuration other = confs.get(conf.getCode().toString());
                            if (other != null) {
                                merge(other, conf);
                            }else {
                                // Stores a copy, so later merges change only the table entry and
                                // never the loaded model.
                                confs.put(conf.getCode().toString(), copyConf(conf));
                                
                                }
                        }
                    } catch(Exception e) {
                        StatusManager.getManager().handle(new Status(IStatus.ERROR,
                            "com.zenriza.ui.conf.custom", //$NON-NLS-1$
                            Messages.ListCfc_0+resource.getURI(), e),
                            StatusManager.LOG);
                    }
                }
            }
		}
    }
    
    /**
     * Copies only code, description, both protection flags and password.
     */
    private Configuration copyConf(Configuration conf1) {
		Configuration copy = CfcFactory.eINSTANCE.createConfiguration();
		copy.setCode(conf1.getCode());
		copy.setDescription(conf1.getDescription());
		copy.setExecutionProtection(conf1.isExecutionProtection());
		copy.setSelectionProtection(conf1.isSelectionProtection());
		copy.setPassword(conf1.getPassword());
		return copy;
	}

	/**
	 * Protection flags are OR-ed, while description and password keep the first non-null value.
	 * For example, if file A has X with execution false and no password, and file B has X with
	 * execution true and password p, the result is X with execution true and password p.
	 */
	private void merge(Configuration conf1, Configuration conf2) {
		if (conf2.isExecutionProtection()) {
			conf1.setExecutionProtection(true);
		}
		if (conf2.isSelectionProtection()) {
			conf1.setSelectionProtection(true);
		}
		if (conf1.getDescription()==null) {
			conf1.setDescription(conf2.getDescription());
		}
		if (conf1.getPassword()==null) {
			conf1.setPassword(conf2.getPassword());
		}
		
	}
	
	

    /**
     * Synchronized with resourceChanged; it is called only from the bind job.
     */
    private synchronized void loadAllConf(IResource r, IProgressMonitor monitor) {
        monitor.beginTask(Messages.ListCfc_6, IProgressMonitor.UNKNOWN);
        detectAllResources(r, monitor);
        synch();
    }
	

	@Override
	public Configuration getConfiguration() {
		return configuration;
		
	}

    @Override
	public void setConfiguration(String conf) {
        // Unknown names resolve to the default, so the evaluation service is given "Default" in
        // that case and configuration never becomes null.
        this.configuration = getConfiguration(conf);
        evaluationConfig.setCurrentConfigurationName(configuration.getCode().toString(), true);
	}

	@Override
	public Collection<String> getAllConfiguration() {
		List<String> res = null;
		synchronized (confs) {
			// Keys are copied under the lock so that sorting runs outside it.
			res = new ArrayList<>(confs.keySet());
		}
		// Sorts case-insensitively, e.g. "beta","Alpha" becomes "Alpha","beta", then puts the
		// default's code at index 0.
		res.sort((o1,o2)->o1.toLowerCase().compareTo(o2.toLowerCase()));
		res.add(0, defaultConf.getCode().toString());
		return res;
	}

	
	
	/**
	 * Declarative Services calls this method by its default name.
	 */
	public void activate() {
		rs = new ResourceSetImpl();
        // Maps every extension to the Cfc factory, so any URI loads as a Cfc resource.
        rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new CfcResourceFactoryImpl()); //$NON-NLS-1$
        // Registers the package under its namespace URI so loaded documents can resolve their
        // model types.
        rs.getPackageRegistry().put("http://www.stambia.com/cfc", CfcPackage.eINSTANCE);//$NON-NLS-1$
        // POST_CHANGE events arrive after the workspace change is complete.
        workspace.addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}

    public void deactivate()
    {
        // Stops the listener; the resource set and table are left as they are.
        workspace.removeResourceChangeListener(this);
    }


    @Override
    public Configuration getConfiguration(String configurationName) {
        // A null name and a name missing from the table both yield the default.
        Configuration res = configurationName == null ? defaultConf : confs.get(configurationName);
        if (res == null) {
            res = defaultConf;
        }
        return res;
    }

 
}
