package com.semarchy.xdi.designer.core.models;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Stand-in for the host's generated EMF classes: a model object whose features are read and written by name.
 */
public class ModelObject extends DynamicEObjectImpl {

    protected Object get(String feature) {
        return eGet(eClass().getEStructuralFeature(feature));
    }

    protected void set(String feature, Object value) {
        eSet(eClass().getEStructuralFeature(feature), value);
    }

    @SuppressWarnings("unchecked")
    protected <T> EList<T> list(String feature) {
        return (EList<T>) get(feature);
    }
}
