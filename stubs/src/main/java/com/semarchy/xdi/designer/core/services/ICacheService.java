package com.semarchy.xdi.designer.core.services;

import java.util.List;

import org.eclipse.emf.common.util.URI;

/**
 * Stand-in for the host's workspace cache service: an index of the workspace's files.
 */
public interface ICacheService {

    /** True once the first walk of the workspace is done. */
    boolean isInit();

    /** Grows at every workspace change. */
    long getTimeStamp();

    /** The platform:/resource URIs of the files whose workspace path matches the regular expression. */
    List<URI> findResourceURI(String regex);
}
