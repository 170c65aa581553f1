package com.semarchy.xdi.designer.core.utils;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Stand-in for the host's EMF resource helper.
 */
public final class EMFResourceUtil {

    private EMFResourceUtil() {
    }

    /** The resource's first root object, or null. */
    public static EObject getFirstElement(Resource resource) {
        return resource.getContents().isEmpty() ? null : resource.getContents().get(0);
    }
}
