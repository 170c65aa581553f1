/*
 * Tests the preference page by opening it in a non-blocking preference dialog on the workbench
 * shell. The test finds each text field through the label just before it. It checks the default
 * values, that a changed width is saved to the instance scope, and that the page rejects a width
 * that is not a number. After each test the dialog is closed and the stored width is cleared.
 */
package com.zenriza.ui.conf.custom.preference;

import static com.zenriza.ui.conf.custom.TestSupport.find;
import static com.zenriza.ui.conf.custom.TestSupport.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenriza.ui.conf.custom.Messages;

import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The preference page and the width of the combo. */
public class ConfPreferencePageTest {

    private PreferenceDialog dialog;

    @BeforeEach
    public void openThePage() {
        // The page is opened by its id; with blocking off, open returns at once and the test goes
        // on while the dialog stays on the UI thread.
        dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                "com.zenriza.ui.conf.custom.preference.ConfPreferencePage", null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
    }

    @AfterEach
    public void close() {
        dialog.close();
        // Clears the stored width so that the next test starts from the page's default.
        ConfPreferenceConstants.setString(ConfPreferenceConstants.P_CONF_WIDTH, null);
    }

    /** The field that follows the label. */
    private Text field(String label) {
        // Relies on each field coming right after its label among the parent's children; a
        // different layout would make the cast fail.
        Label found = label(label);
        List<Control> siblings = List.of(found.getParent().getChildren());
        return (Text) siblings.get(siblings.indexOf(found) + 1);
    }

    private static void type(Text text, String value) {
        text.setText(value);
        // setText alone sends no KeyUp, and the width is validated on this event, so it is fired
        // by hand.
        text.notifyListeners(SWT.KeyUp, new Event());
    }

    private Label label(String text) {
        return find(dialog.getShell(), Label.class, l -> text.equals(l.getText()));
    }

    @Test
    public void showsTheDefaultsAndSavesAChangedValue() {
        assertEquals("global/conf.cfc", field(Messages.ConfPreferencePage_1).getText());
        // The template path is shown but cannot be edited.
        assertFalse(field(Messages.ConfPreferencePage_3).isEnabled());
        assertEquals("global/templates/conf.tpc", field(Messages.ConfPreferencePage_3).getText());
        assertEquals("bash -c ./startengine.sh>/dev/null", field(Messages.ConfPreferencePage_7).getText());
        assertEquals("./stopengine.sh", field(Messages.ConfPreferencePage_8).getText());
        assertEquals("bash -c ./startdemo.sh>/dev/null", field(Messages.ConfPreferencePage_9).getText());
        assertEquals("./stopdemo.sh", field(Messages.ConfPreferencePage_10).getText());
        assertEquals("80", field(Messages.ConfPreferencePage_12).getText());
        assertTrue(label(Messages.ConfPreferencePage_13) != null);
        // the combo was made at start with the width then saved
        Combo combo = find(Combo.class, c -> true);
        // The combo's minimum width is the default width of 80.
        assertEquals(80, ((GridData) combo.getLayoutData()).minimumWidth);

        field(Messages.ConfPreferencePage_11).setText("120");
        press("Apply and Close").accept(dialog.getShell());
        // The new width can be read back both through ConfPreferenceConstants and straight from
        // the plug-in's instance-scope node.
        assertEquals(120, ConfPreferenceConstants.getInteger(ConfPreferenceConstants.P_CONF_WIDTH));
        assertEquals(120, InstanceScope.INSTANCE.getNode("com.zenriza.ui.conf.custom")
                .getInt(ConfPreferenceConstants.P_CONF_WIDTH, 0));
    }

    @Test
    public void aWidthThatIsNotANumberIsRefused() {
        type(field(Messages.ConfPreferencePage_11), "wide");
        // A width that is not a number makes the page invalid, and a numeric width makes it valid
        // again.
        assertFalse(((IPreferencePage) dialog.getSelectedPage()).isValid());
        type(field(Messages.ConfPreferencePage_11), "90");
        assertTrue(((IPreferencePage) dialog.getSelectedPage()).isValid());
    }
}
