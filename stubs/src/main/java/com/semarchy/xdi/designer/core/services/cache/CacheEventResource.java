package com.semarchy.xdi.designer.core.services.cache;

import org.eclipse.emf.common.util.URI;

/**
 * Stand-in for the host's cache event on a resource's state.
 */
public class CacheEventResource {

    public enum EventType {
        OK, ERROR
    }

    private final EventType eventType;
    private final URI resourceInfo;

    public CacheEventResource(EventType eventType, URI resourceInfo) {
        this.eventType = eventType;
        this.resourceInfo = resourceInfo;
    }

    public EventType getEventType() {
        return eventType;
    }

    public URI getResourceInfo() {
        return resourceInfo;
    }
}
