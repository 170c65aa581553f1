package com.semarchy.xdi.designer.core.services.cache;

/**
 * Stand-in for the host's cache listener, registered as an OSGi service to hear of cache events.
 */
public interface ICacheListener {

    void resourceBuildStateChanged(CacheEventResource event);

    void resourceErrorStateChanged(CacheEventResource event);

    /** True when the listener wants the event. */
    boolean handleEvent(CacheEventResource event);

    /** True when the listener wants the event. */
    boolean handleEvent(CacheEventURI event);

    void handleEventsTriggered();

    void handleCacheSourceChanged(CacheEventURI event);
}
