package com.stambia.tpc;

import com.semarchy.xdi.designer.core.models.ModelObject;

/**
 * Stand-in for the host's Not condition over its children.
 */
public class Not extends ModelObject implements ILevel {
}
