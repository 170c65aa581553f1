package com.stambia.tpc;

import com.semarchy.xdi.designer.core.models.ModelObject;

import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the host's case: its children are its conditions; it holds sub-cases and templates.
 */
public class Case extends ModelObject implements ILevel {

    public EList<Case> getCase() {
        return list("case");
    }

    public EList<Template> getTemplate() {
        return list("template");
    }
}
