package com.zenriza.ui.conf.custom.tool;

import com.semarchy.xdi.designer.core.services.ITemplateProvider;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.osgi.service.component.annotations.Component;

/**
 * Implémentation du provider de templates.
 **/
@Component(service = ITemplateProvider.class)
public class TemplateProvider implements ITemplateProvider {

    /**
     * Retourne les urls de template de notre fournisseur.
     */
    @Override
    public Collection<URI> getTemplateURI() {
        // The workspace template URIs come from ConfUtil.
        return ConfUtil.getTemplates();
    }
    
    /**
     * Retourne les modeles disponibles.
     */
    @Override
    public List<EObject> getTemplate(String criteria, final EObject model) {
        // The template lookup for the given criteria and model is delegated to ConfUtil.
        return ConfUtil.getTemplate(criteria, model);
    }
    
}
