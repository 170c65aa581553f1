package com.stambia.cfc.presentation;

import com.stambia.cfc.CfcPackage;
import com.zenriza.ui.custom.out.Util;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Stand-in for the host's {@code .cfc} creation wizard: asks for a folder and a name and writes an empty Cfc there.
 */
public class CfcModelWizard extends Wizard implements INewWizard {

    private WizardNewFileCreationPage page;

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        setWindowTitle("New configuration file"); //$NON-NLS-1$
        page = new WizardNewFileCreationPage("cfc", selection); //$NON-NLS-1$
        page.setTitle(getWindowTitle());
        page.setFileName("conf.cfc"); //$NON-NLS-1$
        page.setFileExtension("cfc"); //$NON-NLS-1$
        addPage(page);
    }

    public IFile getModelFile() {
        return ResourcesPlugin.getWorkspace().getRoot().getFile(page.getContainerFullPath().append(page.getFileName()));
    }

    @Override
    public boolean performFinish() {
        Resource resource = new ResourceSetImpl().createResource(Util.convertIFileToEMFURI(getModelFile()));
        resource.getContents().add(EcoreUtil.create(CfcPackage.eINSTANCE.cfc));
        try {
            resource.save(null);
            return true;
        } catch (IOException e) {
            page.setErrorMessage(e.getMessage());
            return false;
        }
    }
}
