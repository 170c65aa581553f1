package com.zenriza.ui.custom.out;

import com.semarchy.xdi.designer.core.services.ITemplateProvider;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.semarchy.xdi.designer.core.utils.EMFResourceUtil;
import com.zenriza.ui.custom.out.emf.SharingReadOnlyEditingDomainFactory;
import com.zenriza.ui.custom.out.services.IConfigurationAuthenticator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Stand-in for the host's part of a generation, run on the model file selected in the Project Explorer: checks the
 * current configuration's password, asks for criteria, and shows the templates that the template provider gives
 * for the file's root object and the provider's whole template list.
 */
public class GenerateHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IFile file = Adapters.adapt(HandlerUtil.getCurrentStructuredSelection(event).getFirstElement(), IFile.class);
        Shell shell = HandlerUtil.getActiveShellChecked(event);
        InputDialog criteria = new InputDialog(shell, "Generate", "Criteria (key=value;key=value):", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (file == null || !E4InjectorHelper.getService(IConfigurationAuthenticator.class)
                .validateCurrentConfigurationCredentials(IConfigurationAuthenticator.Mode.GENERATION)
                || criteria.open() != Window.OK) {
            return null;
        }
        ResourceSet resourceSet = SharingReadOnlyEditingDomainFactory.getSharedResourceSet();
        URI uri = Util.convertIFileToEMFURI(file);
        Resource loaded = resourceSet.getResource(uri, false);
        if (loaded != null) {
            loaded.unload();
        }
        EObject model = EMFResourceUtil.getFirstElement(resourceSet.getResource(uri, true));
        ITemplateProvider provider = E4InjectorHelper.getService(ITemplateProvider.class);
        StringBuilder text = new StringBuilder("Templates for \"" + criteria.getValue() + "\":"); //$NON-NLS-1$ //$NON-NLS-2$
        for (EObject template : provider.getTemplate(criteria.getValue(), model)) {
            text.append("\n").append(EcoreUtil.getURI(template)); //$NON-NLS-1$
        }
        text.append("\n\nTemplate list:"); //$NON-NLS-1$
        for (URI template : provider.getTemplateURI()) {
            text.append("\n").append(template); //$NON-NLS-1$
        }
        MessageDialog.openInformation(shell, "Generate", text.toString()); //$NON-NLS-1$
        return null;
    }
}
