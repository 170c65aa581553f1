/*
 * Tests that IConfigurationAuthenticator asks for a password or a confirmation only when the
 * protection that matches the mode is set. The dialogs are answered by TestSupport.Answers while
 * the call under test blocks. Each test starts from a .cfc file with four configurations, and
 * after each test the current configuration is cleared and the projects are deleted.
 */
package com.zenriza.ui.conf.custom.internal;

import static com.zenriza.ui.conf.custom.TestSupport.cfc;
import static com.zenriza.ui.conf.custom.TestSupport.deleteProjects;
import static com.zenriza.ui.conf.custom.TestSupport.find;
import static com.zenriza.ui.conf.custom.TestSupport.press;
import static com.zenriza.ui.conf.custom.TestSupport.waitFor;
import static com.zenriza.ui.conf.custom.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.stambia.cfc.IConfigurationProvider;
import com.zenriza.ui.conf.custom.TestSupport.Answers;
import com.zenriza.ui.custom.out.services.IConfigurationAuthenticator;
import com.zenriza.ui.custom.out.services.IConfigurationAuthenticator.Mode;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The password check, with the dialogs answered on the UI thread. */
public class ConfigurationAuthenticatorTest {

    /** The stored form of "secret". */
    private static final String SECRET = "2bb1b87d13acad6621975845e70f331de99e587ba9d7a8235e210fccde5a0411";

    /**
     * Both services come from the E4 injector, so the tests use the same instances as the running
     * workbench.
     */
    private final IConfigurationProvider provider = E4InjectorHelper.getService(IConfigurationProvider.class);
    private final IConfigurationAuthenticator authenticator =
            E4InjectorHelper.getService(IConfigurationAuthenticator.class);

    @BeforeEach
    public void protectedConfigurations() throws Exception {
        // locked has selection protection and a password, ask has selection protection and no
        // password, run has execution protection and a password, and open has no protection.
        write("global/conf.cfc", cfc("<configuration code='locked' selectionProtection='true' password='" + SECRET + "'/>"
                + "<configuration code='ask' selectionProtection='true'/>"
                + "<configuration code='run' executionProtection='true' password='" + SECRET + "'/>"
                + "<configuration code='open'/>"));
        // Five entries means the four codes plus Default, which the provider always lists.
        waitFor("the configurations", () -> provider.getAllConfiguration().size() == 5);
    }

    @AfterEach
    public void clean() throws Exception {
        // Clears the current configuration so that later tests do not start on a protected one.
        provider.setConfiguration(null);
        deleteProjects();
    }

    @Test
    public void theComboAsksThePasswordAndPutsItselfBackOnCancel() {
        // The combo is filled asynchronously, so the test waits until it lists the new codes.
        waitFor("the combo", () -> find(Combo.class, c -> List.of(c.getItems()).contains("locked")) != null);
        Combo combo = find(Combo.class, c -> List.of(c.getItems()).contains("locked"));
        // First select: Cancel puts the combo back on Default. Second select: "wrong" is refused
        // and so is the stored hash typed as a password, then "secret" is accepted; that makes
        // four dialogs in total.
        try (Answers answers =
                new Answers(press("Cancel"), press("OK", "wrong"), press("OK", SECRET), press("OK", "secret"))) {
            select(combo, "locked");
            assertEquals("Default", combo.getText());
            select(combo, "locked");
            assertEquals("locked", combo.getText());
            assertEquals("locked", provider.getConfiguration().getCode().getLocalPart());
            assertEquals(4, answers.answered);
        }
    }

    /**
     * Combo.select fires no Selection event, so the listeners are notified by hand, as a user's
     * choice would do.
     */
    private static void select(Combo combo, String item) {
        combo.select(combo.indexOf(item));
        combo.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    public void eachModeChecksItsOwnProtection() {
        // Only one reply is queued: run in SELECTION mode, locked in GENERATION mode and open pass
        // without any dialog, because each mode checks only its own protection flag.
        try (Answers answers = new Answers(press("OK", "secret"))) {
            assertTrue(authenticator.validateConfigurationCredentials("run", Mode.SELECTION));
            assertTrue(authenticator.validateConfigurationCredentials("open", Mode.SELECTION));
            assertTrue(authenticator.validateConfigurationCredentials("locked", Mode.GENERATION));
            provider.setConfiguration("open");
            assertTrue(authenticator.validateCurrentConfigurationCredentials(Mode.GENERATION));
            assertEquals(0, answers.answered);
            provider.setConfiguration("run");
            // run has execution protection, so GENERATION mode asks once, and the single "secret"
            // reply is used.
            assertTrue(authenticator.validateCurrentConfigurationCredentials(Mode.GENERATION));
            assertEquals(1, answers.answered);
        }
    }

    @Test
    public void withoutAStoredPasswordTheUserIsAskedToConfirm() {
        // ask has no stored password, so a Yes/No confirmation is shown instead: No returns false
        // and Yes returns true, and no third dialog appears.
        try (Answers answers = new Answers(press("No"), press("Yes"))) {
            assertFalse(authenticator.validateConfigurationCredentials("ask", Mode.SELECTION));
            assertTrue(authenticator.validateConfigurationCredentials("ask", Mode.SELECTION));
            assertEquals(0, answers.unexpected);
        }
    }
}
