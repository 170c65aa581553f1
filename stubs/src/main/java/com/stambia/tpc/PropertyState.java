package com.stambia.tpc;

import com.semarchy.xdi.designer.core.models.ModelObject;

/**
 * Stand-in for the host's test of a criteria property.
 */
public class PropertyState extends ModelObject implements ILevel {

    public String getName() {
        return (String) get("name");
    }

    public String getValue() {
        return (String) get("value");
    }

    public TestMode getMode() {
        return (TestMode) get("mode");
    }
}
