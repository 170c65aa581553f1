package com.stambia.cfc.util;

import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * Stand-in for the host's {@code .cfc} resource factory: {@code .cfc} files are XMI.
 */
public class CfcResourceFactoryImpl extends XMIResourceFactoryImpl {
}
