package com.zenriza.ui.custom.out.emf;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

/**
 * Stand-in for the host's shared read-only editing domain, whose resource set holds the models that the host
 * reads.
 */
public final class SharingReadOnlyEditingDomainFactory {

    /** The editing domain of the shared resource set. */
    public static class CustomTransactionalEditingDomain extends AdapterFactoryEditingDomain {
        CustomTransactionalEditingDomain(ResourceSet resourceSet) {
            super(new ComposedAdapterFactory(), new BasicCommandStack(), resourceSet);
            resourceSet.eAdapters().add(new EditingDomainProvider(this));
        }
    }

    private static final CustomTransactionalEditingDomain DOMAIN =
            new CustomTransactionalEditingDomain(new ResourceSetImpl());

    private SharingReadOnlyEditingDomainFactory() {
    }

    public static ResourceSet getSharedResourceSet() {
        return DOMAIN.getResourceSet();
    }
}
