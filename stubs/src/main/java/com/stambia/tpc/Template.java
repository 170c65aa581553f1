package com.stambia.tpc;

import com.semarchy.xdi.designer.core.models.ModelObject;

import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host's template entry of a case: an id, a proof and a reference to the template's object.
 */
public class Template extends ModelObject {

    public String getId() {
        return (String) get("id");
    }

    public int getProof() {
        return (Integer) get("proof");
    }

    /** The template's object in its own file; a proxy while that can't be resolved. */
    public EObject getRef() {
        return (EObject) get("ref");
    }
}
