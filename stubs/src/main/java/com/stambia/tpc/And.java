package com.stambia.tpc;

import com.semarchy.xdi.designer.core.models.ModelObject;

/**
 * Stand-in for the host's And condition over its children.
 */
public class And extends ModelObject implements ILevel {
}
