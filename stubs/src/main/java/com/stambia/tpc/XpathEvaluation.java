package com.stambia.tpc;

import com.semarchy.xdi.designer.core.models.ModelObject;

/**
 * Stand-in for the host's XPath test on the model.
 */
public class XpathEvaluation extends ModelObject implements ILevel {

    public String getName() {
        return (String) get("name");
    }

    public String getXpathExpression() {
        return (String) get("xpathExpression");
    }
}
