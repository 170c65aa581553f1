package com.semarchy.xdi.designer.core.models;

import org.eclipse.emf.ecore.resource.impl.ExtensibleURIConverterImpl;

/**
 * Stand-in for the host's URI converter: the plain EMF one.
 */
public class InternalResourceURIConverter extends ExtensibleURIConverterImpl {
}
