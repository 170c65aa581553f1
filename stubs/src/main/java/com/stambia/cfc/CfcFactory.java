package com.stambia.cfc;

/**
 * Stand-in for the host's {@code cfc} model factory.
 */
public class CfcFactory {

    public static final CfcFactory eINSTANCE = new CfcFactory();

    public Configuration createConfiguration() {
        return (Configuration) CfcPackage.eINSTANCE.getEFactoryInstance().create(CfcPackage.eINSTANCE.configuration);
    }
}
