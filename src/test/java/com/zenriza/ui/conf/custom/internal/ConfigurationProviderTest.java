/*
 * Tests how the configuration provider merges the configurations of every .cfc file in the
 * workspace and how the toolbar combo follows them. The setup writes two files that share the code
 * Shared, then binds the cache service, which starts a full scan. It then waits until the scan job
 * is gone and the combo shows the expected items. Each test then edits, deletes or adds files and
 * polls until both the provider and the combo reflect the change.
 */
package com.zenriza.ui.conf.custom.internal;

import static com.zenriza.ui.conf.custom.TestSupport.cfc;
import static com.zenriza.ui.conf.custom.TestSupport.deleteProjects;
import static com.zenriza.ui.conf.custom.TestSupport.find;
import static com.zenriza.ui.conf.custom.TestSupport.waitFor;
import static com.zenriza.ui.conf.custom.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.semarchy.xdi.designer.core.services.ICacheService;
import com.semarchy.xdi.designer.core.services.IEvaluationConfigurationService;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.stambia.cfc.Configuration;
import com.stambia.cfc.IConfigurationProvider;
import com.zenriza.ui.conf.custom.Messages;
import com.zenriza.ui.conf.custom.toolbar.ListCfc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The configurations of the .cfc files, as the provider service and the toolbar combo show them. */
public class ConfigurationProviderTest {

    /**
     * The tests cast this to ConfigurationProvider to reach bind, the default configuration and
     * the resource set.
     */
    private final IConfigurationProvider provider = E4InjectorHelper.getService(IConfigurationProvider.class);

    @BeforeEach
    public void twoFiles() throws Exception {
        // Shared appears in both files with a different description, password and protection, so
        // the merge rules can be checked.
        write("global/conf.cfc", cfc("<configuration code='beta' description='Beta'/>"
                + "<configuration code='Shared' description='global one' password='g' executionProtection='true'/>"));
        write("other/conf.cfc", cfc("<configuration code='Alpha'/>"
                + "<configuration code='Shared' description='other one' password='o' selectionProtection='true'/>"));
        // the cache binding is what starts the full scan of the workspace
        ((ConfigurationProvider) provider).bind(E4InjectorHelper.getService(ICacheService.class));
        // a scan still running would share the resource set with the next one or with the test's changes
        waitFor("the scan", () -> Arrays.stream(Job.getJobManager().find(null))
                .noneMatch(job -> Messages.ListCfc_4.equals(job.getName()))
                && combo() != null && List.of(combo().getItems()).equals(List.of("Default", "Alpha", "beta", "Shared")));
    }

    @AfterEach
    public void clean() throws Exception {
        // Clears the current configuration before the projects are deleted, so that the next test
        // starts from Default.
        provider.setConfiguration(null);
        deleteProjects();
    }

    /**
     * The toolbar combo is recognised by its Default item.
     */
    private static Combo combo() {
        return find(Combo.class, c -> Arrays.asList(c.getItems()).contains("Default"));
    }

    @Test
    public void loadsDefaultFirstThenEachCodeOnceAndMergesTheFiles() {
        // Default comes first, then each code appears once, sorted without regard to case: Alpha,
        // beta, Shared.
        assertEquals(List.of("Default", "Alpha", "beta", "Shared"), provider.getAllConfiguration());
        // For Shared, the description and password come from global, while the two protection
        // flags add up: execution protection from global and selection protection from other.
        Configuration shared = provider.getConfiguration("Shared");
        assertEquals("global one", shared.getDescription());
        assertEquals("g", shared.getPassword());
        assertTrue(shared.isSelectionProtection() && shared.isExecutionProtection());
        // Both an unknown code and null give back the same default instance.
        assertSame(ConfigurationProvider.defaultConf, provider.getConfiguration("unknown"));
        assertSame(ConfigurationProvider.defaultConf, provider.getConfiguration(null));
    }

    @Test
    public void mergeTakesAMissingDescriptionOrPasswordFromALaterFile() throws Exception {
        // Rewriting global removes beta and leaves Shared without a description, password or
        // execution protection.
        write("global/conf.cfc", cfc("<configuration code='Shared'/>"));
        // The disappearance of beta shows that the edit has been reloaded.
        waitFor("the edit", () -> !provider.getAllConfiguration().contains("beta"));
        Configuration shared = provider.getConfiguration("Shared");
        assertEquals("other one", shared.getDescription());
        assertEquals("o", shared.getPassword());
        // Execution protection is now off because no file sets it anymore, so flags are not
        // carried over from the earlier load.
        assertFalse(shared.isExecutionProtection());
    }

    @Test
    public void followsEditedDeletedAndAddedFilesInTheListAndTheCombo() throws Exception {
        // Adding gamma, deleting the file that holds it, and then adding a new file in global
        // checks changes, deletions and additions in turn.
        write("other/conf.cfc", cfc("<configuration code='Alpha'/><configuration code='gamma'/>"));
        waitFor("the edited file", () -> List.of(combo().getItems()).contains("gamma"));
        ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("other/conf.cfc")).delete(true, null);
        waitFor("the deleted file", () -> !List.of(combo().getItems()).contains("gamma"));
        // With other's file deleted, Alpha goes too, and Shared stays because global still defines
        // it.
        assertEquals(List.of("Default", "beta", "Shared"), provider.getAllConfiguration());
        write("global/more.cfc", cfc("<configuration code='delta'/>"));
        waitFor("the added file", () -> List.of(combo().getItems()).contains("delta"));
        assertEquals(List.of("Default", "beta", "delta", "Shared"), List.of(combo().getItems()));
        // the changes name the resources that the first scan loaded
        assertTrue(((ConfigurationProvider) provider).rs.getResources().stream()
                .allMatch(r -> r.getURI().isPlatformResource()));
    }

    @Test
    public void theComboSwitchesTheCurrentConfiguration() {
        Combo combo = combo();
        assertTrue(combo.isEnabled());
        assertEquals(List.of("Default", "Alpha", "beta", "Shared"), List.of(combo.getItems()));
        // Index 1 is Alpha, since Default is always at index 0.
        combo.select(1);
        combo.notifyListeners(SWT.Selection, new Event());
        assertEquals("Alpha", combo.getText());
        assertEquals("Alpha", provider.getConfiguration().getCode().getLocalPart());
        // The host's evaluation configuration service follows the selection made in the combo.
        assertEquals("Alpha",
                E4InjectorHelper.getService(IEvaluationConfigurationService.class).getCurrentConfigurationName());
        // An unknown code falls back to the default configuration instead of failing.
        provider.setConfiguration("unknown");
        assertSame(ConfigurationProvider.defaultConf, provider.getConfiguration());
    }

    @Test
    public void aListThatWasNeverShownIsDisposed() {
        // Disposing a list whose control was never created must not throw.
        new ListCfc().dispose();
    }

    @Test
    public void anInvalidFileIsLoggedAndTheOthersStillLoad() throws Exception {
        List<String> logged = new ArrayList<>();
        // Collects the message of every status logged while the listener is registered.
        ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
        Platform.addLogListener(listener);
        try {
            write("broken/conf.cfc", "not a cfc");
            write("zeta/conf.cfc", cfc("<configuration code='epsilon'/>"));
            ((ConfigurationProvider) provider).bind(E4InjectorHelper.getService(ICacheService.class));
            // The log message is ListCfc_0 followed by the platform URI of the broken file.
            waitFor("the log", () -> logged.contains(Messages.ListCfc_0 + "platform:/resource/broken/conf.cfc"));
            // The file after the broken one is still loaded, so one bad file does not stop the
            // scan.
            waitFor("the file after it", () -> provider.getAllConfiguration().contains("epsilon"));
        } finally {
            Platform.removeLogListener(listener);
        }
    }
}
