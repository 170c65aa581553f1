/*
 * Contributes a toolbar button that opens the configuration model file, or creates one when it
 * does not exist. On mouse release, the listener looks up the workspace member at the path from
 * ConfUtil.getCfcURI(). An existing file is opened in the default editor registered for its path,
 * while a missing member launches the CfcModelWizard. The listener's workspaceResource field is
 * shared with the wizard subclass, which stores the created file there in performFinish. When the
 * dialog then closes with OK, that file's full path is saved in the P_CFC_FILE preference.
 */
package com.zenriza.ui.conf.custom.toolbar;

import com.zenriza.ui.conf.custom.Messages;
import com.zenriza.ui.conf.custom.preference.ConfPreferenceConstants;
import com.zenriza.ui.conf.custom.tool.ConfUtil;
import com.stambia.cfc.presentation.CfcEditor;
import com.stambia.cfc.presentation.CfcModelWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.statushandlers.StatusManager;

public class EditCfc extends WorkbenchWindowControlContribution {
    private Button edit;
    
    public EditCfc() {
        super();
    }
    
    public EditCfc(final String id) {
        super(id);
    }
    
    @Override
    protected Control createControl(final Composite parent) {
        parent.getParent().setRedraw(true);
        edit = new Button(parent, SWT.NONE);
        edit.setText(Messages.EditCfc_0);
        
        edit.addMouseListener(new MouseAdapter() {
                private IResource workspaceResource;
                
                @Override
                public void mouseUp(final MouseEvent e) {
                    // Ouvrir le modele courant
                    workspaceResource = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(ConfUtil.getCfcURI().toString()));
                    
                    // A member that is not an IFile, such as a folder, or an IFile whose exists()
                    // is false, falls through and nothing happens.
                    if (workspaceResource != null) {
                        // cas d'un fichier existant à ouvrir
                        if (workspaceResource instanceof IFile) {
                            IFile modelFile = (IFile) workspaceResource;
                            if (modelFile.exists()) {
                                IWorkbenchPage page =
                                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                                CfcEditor editor;
                                try {
                                    // The editor id is taken from the editor registry's default
                                    // for the file's full path.
                                    editor =
                                            (CfcEditor) page.openEditor(new FileEditorInput(modelFile), PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(modelFile.getFullPath().toString()).getId());
                                } catch (PartInitException e1) {
                                    // A failure to open is shown to the user and logged through
                                    // the StatusManager rather than thrown.
                                    StatusManager.getManager().handle(e1.getStatus(), StatusManager.SHOW | StatusManager.LOG);
                                }
                            }
                        }
                    }
                    // dans le cas contraire on permet de le créer
                    else {
                        // Without an active window there is no workbench to host the wizard, so
                        // the click is ignored.
                        IWorkbenchWindow activeWorkbenchWindow = Workbench.getInstance().getActiveWorkbenchWindow();
                        if (activeWorkbenchWindow == null) {
                            return;
                        }
                        List list = new ArrayList();
                        IStructuredSelection selectionToPass = new StructuredSelection(list);
                        CfcModelWizard emw = new CfcModelWizard() {
                            
                            @Override
                            public boolean performFinish() {
                                // Captures the chosen file before finishing, so the preference
                                // update below refers to the new model.
                                workspaceResource = getModelFile();
                                return super.performFinish();
                            }
                        };
                        emw.init(activeWorkbenchWindow.getWorkbench(), selectionToPass);
                        
                        WizardDialog wd =
                            new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), emw);
                        // The preference is written only when the dialog closes with OK, which
                        // follows a successful performFinish that has set workspaceResource.
                        if (wd.open() == Dialog.OK) {
                            ConfPreferenceConstants.setString(ConfPreferenceConstants.P_CFC_FILE, workspaceResource.getFullPath().toString());
                        }
                    }
                }
            });
        return edit;
    }
    
    /**
     * Returning true marks the contribution as dynamic for its contribution manager.
     */
    public boolean isDynamic() {
        return true;
    }
}
