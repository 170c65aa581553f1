package com.stambia.tpc;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Stand-in for the host's level of a case's condition tree.
 */
public interface ILevel extends EObject {

    /** The conditions under this level; a property or XPath test has none. */
    @SuppressWarnings("unchecked")
    default Iterator<ILevel> getChildren() {
        EStructuralFeature conditions = eClass().getEStructuralFeature("condition"); //$NON-NLS-1$
        return conditions == null ? Collections.emptyIterator() : ((List<ILevel>) eGet(conditions)).iterator();
    }
}
