package com.stambia.tpc;

import com.semarchy.xdi.designer.core.models.ModelObject;

import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host's root of a {@code .tpc} file.
 */
public class Conf extends ModelObject {

    public EList<Case> getCase() {
        return list("case");
    }
}
