/*
 * Decides whether the user may use a configuration for selection or generation, asking in SWT
 * dialogs when that configuration is protected for the given mode. Both public methods fetch a
 * Configuration from the injected provider, by name or as the current one, and hand it to
 * checkCredentials. If authenticationRequired says no, the call succeeds without any dialog. With
 * no stored password, a yes/no question decides. Otherwise a password dialog repeats until the
 * processed input equals the stored password or the user stops.
 */
package com.zenriza.ui.conf.custom.internal;

import com.zenriza.engine.objects.data.baseobjects.SemaphoreManagerI;
import com.zenriza.ui.conf.custom.Activator;
import com.zenriza.ui.conf.custom.Messages;
import com.zenriza.ui.custom.out.TextDialogEditor;
import com.zenriza.ui.custom.out.Util;
import com.zenriza.ui.custom.out.services.IConfigurationAuthenticator;
import com.semarchy.xdi.engine.common.exceptions.OtherExceptionI;
import com.stambia.cfc.Configuration;
import com.stambia.cfc.IConfigurationProvider;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ServiceScope;

@Component(service = IConfigurationAuthenticator.class, scope = ServiceScope.SINGLETON)
public class ConfigurationAuthenticator implements IConfigurationAuthenticator {

    
    /**
     * Injected by Declarative Services and used by both public methods to resolve the
     * configuration.
     */
    @Reference
    private IConfigurationProvider provider;
    
    
    

    /**
     * 
     * {@inheritDoc}
     * 
     * @see com.zenriza.ui.custom.out.services.IConfigurationAuthenticator#validateConfigurationCredentials(java.lang.String, com.zenriza.ui.custom.out.services.IConfigurationAuthenticator.Mode)
     **/
    @Override
    public boolean validateConfigurationCredentials(String configurationName, Mode mode) {
        return checkCredentials(provider.getConfiguration(configurationName), mode);
    }
    
    
    /**
     * 
     * {@inheritDoc}
     * 
     * @see com.zenriza.ui.custom.out.services.IConfigurationAuthenticator#validateCurrentConfigurationCredentials(com.zenriza.ui.custom.out.services.IConfigurationAuthenticator.Mode)
     **/
    @Override
    public boolean validateCurrentConfigurationCredentials(Mode mode) {
        return checkCredentials(provider.getConfiguration(), mode);
    }
    

    /**
     * Returns true only for SELECTION with selection protection set, or GENERATION with execution
     * protection set; any other mode returns false.
     */
    private boolean authenticationRequired(Configuration configuration, Mode mode) {
        if ((mode == Mode.SELECTION && configuration.isSelectionProtection()) 
                || (mode == Mode.GENERATION && configuration.isExecutionProtection())) {
            return true;
        }
        return false;
    }
    
    private boolean checkCredentials(Configuration configuration, Mode mode) {
        // Starts true so an unprotected configuration passes straight through.
        boolean ok = true;
        if (authenticationRequired(configuration, mode)) {
            ok = false;
            Shell shell = Util.getCurrentShellOrCreateShell();
            // A protected configuration without a password is accepted only if the user answers
            // yes to the question.
            if (configuration.getPassword()==null || configuration.getPassword().isEmpty()) {
                if (MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), Messages.BuildUtil_11,
                        Messages.BuildUtil_12+configuration.getCode())) {
                    ok = true;
                }
            }else {
                TextDialogEditor tde = new TextDialogEditor(shell, Messages.BuildUtil_7+ configuration.getCode(), Messages.BuildUtil_8+configuration.getCode().toString(), "");//$NON-NLS-1$
                // Masks the typed characters and keeps the input to one line.
                tde.setStyle(SWT.PASSWORD);
                tde.setMonoLine(true);
                // Wrong entries reopen the dialog; closing it with anything other than OK ends the
                // loop with ok still false.
                while (!ok && tde.open() == IDialogConstants.OK_ID) {
                    String password = tde.getValue();
                    try {
                        SemaphoreManagerI semaphoreManager = new SemaphoreManagerI();
                        semaphoreManager.getIsSemaphore("Incorrect Semaphore"); //$NON-NLS-1$
                        // The entered text is passed through setSemaphore, and its result, not the
                        // raw text, is compared with the stored password.
                        password = semaphoreManager.setSemaphore(true, tde.getValue());
                    } catch (OtherExceptionI e) {
                        // If either call throws, password keeps the raw entered text from above,
                        // and that text is compared instead.
                        Activator.getDefault().getLog().info("Failed to parse credentials password", e); //$NON-NLS-1$
                    }
                    // Null input or a null result never matches.
                    ok = tde.getValue() != null && password != null && password.equals(configuration.getPassword());
                }
            }
        }
        return ok;
    }

}
