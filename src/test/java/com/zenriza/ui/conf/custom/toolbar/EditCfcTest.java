/*
 * Checks the toolbar's Edit button with the configuration-file preference cleared. Finishing the
 * wizard that a click opens must create the chosen file and store its workspace path as the
 * preference, after which a second click opens it in a CfcEditor; cancelling must change nothing.
 * Setup and teardown both reset the preference, and teardown also closes editors and deletes
 * projects, so no test inherits another's state.
 */
package com.zenriza.ui.conf.custom.toolbar;

import static com.zenriza.ui.conf.custom.TestSupport.click;
import static com.zenriza.ui.conf.custom.TestSupport.deleteProjects;
import static com.zenriza.ui.conf.custom.TestSupport.find;
import static com.zenriza.ui.conf.custom.TestSupport.press;
import static com.zenriza.ui.conf.custom.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stambia.cfc.presentation.CfcEditor;
import com.zenriza.ui.conf.custom.Messages;
import com.zenriza.ui.conf.custom.TestSupport.Answers;
import com.zenriza.ui.conf.custom.preference.ConfPreferenceConstants;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Edit button creates the configuration file, then opens it. */
public class EditCfcTest {

    /**
     * Looked up by its label when JUnit builds the test instance, so the button must already be on
     * screen before each test.
     */
    private final Button edit = find(Button.class, b -> Messages.EditCfc_0.equals(b.getText()));
    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    @BeforeEach
    public void aProjectWithoutConfigurationFile() throws Exception {
        ConfPreferenceConstants.setString(ConfPreferenceConstants.P_CFC_FILE, null);
        write("global/readme.txt", "");
    }

    @AfterEach
    public void clean() throws Exception {
        // Passing false closes without saving, so a dirty editor cannot stop teardown with a save
        // prompt.
        page.closeAllEditors(false);
        ConfPreferenceConstants.setString(ConfPreferenceConstants.P_CFC_FILE, null);
        deleteProjects();
    }

    @Test
    public void createsTheFileWithTheWizardThenOpensIt() {
        // Answers wraps the click so that the modal wizard it opens gets answered; the assertion
        // below fails if the click brought up no dialog or more than one.
        try (Answers answers = new Answers(press("Finish", "global/confs", "my.cfc"))) {
            click(edit, SWT.MouseUp);
            assertEquals(1, answers.answered);
        }
        assertTrue(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("global/confs/my.cfc")).exists());
        // The stored value is the full workspace path with a leading slash, unlike the default
        // value checked in the cancel test.
        assertEquals("/global/confs/my.cfc", ConfPreferenceConstants.getString(ConfPreferenceConstants.P_CFC_FILE));
        click(edit, SWT.MouseUp);
        IEditorPart editor = page.getActiveEditor();
        assertTrue(editor instanceof CfcEditor);
        // The editor input is adapted to IFile so that the opened file's full path can be
        // compared.
        assertEquals("/global/confs/my.cfc", Adapters.adapt(editor.getEditorInput(), IFile.class).getFullPath().toString());
    }

    @Test
    public void aCancelledWizardChangesNothing() {
        try (Answers answers = new Answers(press("Cancel"))) {
            click(edit, SWT.MouseUp);
            assertEquals(1, answers.answered);
        }
        // After setup's null reset, the preference reads global/conf.cfc, and a cancelled wizard
        // must leave it that way.
        assertEquals("global/conf.cfc", ConfPreferenceConstants.getString(ConfPreferenceConstants.P_CFC_FILE));
        assertFalse(ResourcesPlugin.getWorkspace().getRoot().getFolder(new Path("global/confs")).exists());
        assertEquals(null, page.getActiveEditor());
    }
}
