package com.semarchy.xdi.designer.core.services.cache;

import org.eclipse.emf.common.util.URI;

/**
 * Stand-in for the host's cache event on a model's source.
 */
public class CacheEventURI {

    private final URI modelURI;

    public CacheEventURI(URI modelURI) {
        this.modelURI = modelURI;
    }

    public URI getModelURI() {
        return modelURI;
    }
}
