package com.stambia.cfc;

import com.semarchy.xdi.designer.core.models.ModelPackage;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Stand-in for the host's {@code cfc} model package: a Cfc holds configurations.
 */
public class CfcPackage extends ModelPackage {

    public static final CfcPackage eINSTANCE = new CfcPackage();

    public final EClass cfc;
    final EClass configuration;

    private CfcPackage() {
        super("cfc", "http://www.stambia.com/cfc"); //$NON-NLS-1$ //$NON-NLS-2$
        configuration = eClass("Configuration", Configuration::new);
        attributes(configuration, dataType(QName.class), "code");
        attributes(configuration, EcorePackage.Literals.ESTRING, "description", "password");
        attributes(configuration, EcorePackage.Literals.EBOOLEAN, "executionProtection", "selectionProtection");
        cfc = eClass("Cfc", Cfc::new);
        reference(cfc, "configuration", configuration, true);
    }
}
