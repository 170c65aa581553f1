package com.stambia.tpc;

import com.semarchy.xdi.designer.core.models.ModelObject;

/**
 * Stand-in for the host's Or condition over its children.
 */
public class Or extends ModelObject implements ILevel {
}
