package com.stambia.tpc.util.custom;

import com.semarchy.xdi.designer.core.utils.EMFResourceUtil;
import com.stambia.tpc.Conf;
import com.stambia.tpc.TpcPackage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;

/**
 * Stand-in for the host's {@code .tpc} resource: {@code .tpc} files are XMI of the tpc package.
 */
public final class StbTpcResourceImpl {

    private StbTpcResourceImpl() {
    }

    /** Loads the file in the set, again when it changed since it was loaded, and returns its Conf. */
    public static Conf getConf(URI uri, ResourceSet resourceSet) {
        resourceSet.getPackageRegistry().put(TpcPackage.eINSTANCE.getNsURI(), TpcPackage.eINSTANCE);
        Resource resource = resourceSet.getResource(uri, false);
        if (resource != null && !Long.valueOf(resource.getTimeStamp()).equals(resourceSet.getURIConverter()
                .getAttributes(uri, null).get(URIConverter.ATTRIBUTE_TIME_STAMP))) {
            resource.unload();
        }
        return (Conf) EMFResourceUtil.getFirstElement(resourceSet.getResource(uri, true));
    }
}
