package com.semarchy.xdi.designer.core.services;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

/**
 * Stand-in for the host's workspace cache: a first walk of the open projects fills the index of files, then a
 * resource-change listener keeps it current and makes the timestamp grow.
 */
@Component(service = ICacheService.class)
public class CacheService implements ICacheService, IResourceChangeListener {

    private final Set<IPath> files = ConcurrentHashMap.newKeySet();
    private final AtomicLong timeStamp = new AtomicLong();
    private volatile boolean init;

    @Reference
    private IWorkspace workspace;

    @Activate
    void activate() {
        workspace.addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
        Job.create("Indexing the workspace", monitor -> { //$NON-NLS-1$
            index(workspace.getRoot());
            init = true;
        }).schedule();
    }

    @Deactivate
    void deactivate() {
        workspace.removeResourceChangeListener(this);
    }

    private void index(IResource root) throws CoreException {
        if (root.isAccessible()) {
            root.accept(r -> {
                if (r.getType() == IResource.FILE) {
                    files.add(r.getFullPath());
                }
                return true;
            });
        }
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        try {
            event.getDelta().accept(delta -> {
                IResource r = delta.getResource();
                boolean opened = (delta.getFlags() & IResourceDelta.OPEN) != 0;
                if (opened || delta.getKind() == IResourceDelta.REMOVED) {
                    files.removeIf(r.getFullPath()::isPrefixOf);
                }
                if (opened || delta.getKind() == IResourceDelta.ADDED) {
                    index(r);
                    return false;
                }
                return true;
            });
        } catch (CoreException e) {
            ILog.get().log(e.getStatus());
        }
        timeStamp.incrementAndGet();
    }

    @Override
    public boolean isInit() {
        return init;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp.get();
    }

    @Override
    public List<URI> findResourceURI(String regex) {
        return files.stream().filter(p -> p.toString().matches(regex))
                .map(p -> URI.createPlatformResourceURI(p.toString(), true)).collect(Collectors.toList());
    }
}
