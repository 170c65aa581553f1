package com.semarchy.xdi.designer.core.utils;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Stand-in for the host's service helper.
 */
public final class E4InjectorHelper {

    private E4InjectorHelper() {
    }

    /** The OSGi service of that type, or null. */
    public static <T> T getService(Class<T> type) {
        BundleContext context = FrameworkUtil.getBundle(E4InjectorHelper.class).getBundleContext();
        ServiceReference<T> reference = context.getServiceReference(type);
        return reference == null ? null : context.getService(reference);
    }
}
