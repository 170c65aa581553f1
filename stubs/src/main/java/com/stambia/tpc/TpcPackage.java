package com.stambia.tpc;

import com.semarchy.xdi.designer.core.models.ModelPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Stand-in for the host's {@code tpc} model package: a Conf holds cases; a case holds conditions (And, Or, Not,
 * PropertyState, XpathEvaluation), sub-cases and templates, each template referring to an object of another file.
 */
public class TpcPackage extends ModelPackage {

    public static final TpcPackage eINSTANCE = new TpcPackage();

    private TpcPackage() {
        super("tpc", "http://www.stambia.com/tpc"); //$NON-NLS-1$ //$NON-NLS-2$
        EClass level = eClass("Level", null);
        EClass template = eClass("Template", Template::new);
        attributes(template, EcorePackage.Literals.ESTRING, "id");
        attributes(template, EcorePackage.Literals.EINT, "proof");
        reference(template, "ref", EcorePackage.Literals.EOBJECT, false);
        EClass propertyState = eClass("PropertyState", PropertyState::new, level);
        attributes(propertyState, EcorePackage.Literals.ESTRING, "name", "value");
        attributes(propertyState, dataType(TestMode.class), "mode");
        EClass xpathEvaluation = eClass("XpathEvaluation", XpathEvaluation::new, level);
        attributes(xpathEvaluation, EcorePackage.Literals.ESTRING, "name", "xpathExpression");
        EClass _case = eClass("Case", Case::new, level);
        for (EClass group : new EClass[] {_case, eClass("And", And::new, level), eClass("Or", Or::new, level),
                eClass("Not", Not::new, level)}) {
            reference(group, "condition", level, true);
        }
        reference(_case, "case", _case, true);
        reference(_case, "template", template, true);
        reference(eClass("Conf", Conf::new), "case", _case, true);
    }
}
