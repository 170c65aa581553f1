package com.semarchy.xdi.designer.core.services;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * Stand-in for the host's template provider service, which the host calls when it generates from a model.
 */
public interface ITemplateProvider {

    /** The URIs of every template that the provider knows. */
    Collection<URI> getTemplateURI();

    /** The templates that apply to the model for the criteria ({@code key=value;key=value}). */
    List<EObject> getTemplate(String criteria, EObject model);
}
