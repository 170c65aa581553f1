package com.stambia.cfc;

import com.semarchy.xdi.designer.core.models.ModelObject;

import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host's root of a {@code .cfc} file.
 */
public class Cfc extends ModelObject {

    public EList<Configuration> getConfiguration() {
        return list("configuration");
    }
}
