/*
 * Contributes a read-only toolbar combo that lists the available configurations and keeps its
 * selection in step with the IConfigurationProvider service. createControl builds the combo
 * disabled, fetches the provider and registers cfcChangeHook as its configuration handler. When
 * the provider runs that hook, the combo is refilled, re-selected, enabled and refreshed. A user's
 * selection reaches the provider only if the IConfigurationAuthenticator accepts its credentials;
 * otherwise the combo is reset to the provider's current configuration. dispose clears the
 * handler, so the provider no longer holds this hook.
 */
package com.zenriza.ui.conf.custom.toolbar;

import com.zenriza.ui.conf.custom.internal.ConfigurationProvider;
import com.zenriza.ui.conf.custom.preference.ConfPreferenceConstants;
import com.zenriza.ui.custom.out.services.IConfigurationAuthenticator;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.stambia.cfc.IConfigurationProvider;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class ListCfc extends WorkbenchWindowControlContribution {
    
    private ComboViewer cv;
    
    /**
     * Needs cv and provider to be set already, which createControl ensures before registering the
     * hook.
     */
    private Runnable cfcChangeHook =
        () -> {
            handledInputChanges();
            cv.getCombo().setEnabled(true);
            cv.refresh(true);
            
        };
    
    private IConfigurationProvider provider;
    
    public void dispose() {
        if (provider != null) {
            provider.setConfigurationHandler(null);
        }
        super.dispose();
    }
    
    public ListCfc() {
        super();
    }
    
    @Override
    protected Control createControl(final Composite parent) {
        parent.getParent().setRedraw(true);
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(new GridLayout());
        ((GridLayout) c.getLayout()).marginHeight = 0;
        ((GridLayout) c.getLayout()).marginWidth = 0;
        
        cv = new ComboViewer(c, SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.minimumWidth = ConfPreferenceConstants.getInteger(ConfPreferenceConstants.P_CONF_WIDTH);
        cv.getCombo().setLayoutData(gd);
        cv.setLabelProvider(new LabelProvider());
        cv.setContentProvider(new IStructuredContentProvider() {
            
            @Override
            public void dispose() {
            }
            
            @Override
            public void inputChanged(final Viewer viewer,
                                     final Object oldInput, final Object newInput) {
            }
            
            @Override
            public Object[] getElements(final Object inputElement) {
                // Runs on setInput; the input object is ignored and the list always comes from the
                // provider, so provider must be set before the first setInput.
                return provider.getAllConfiguration().toArray();
                
            }
            
        });
        
        cv.setSorter(new ViewerSorter() {
            @Override
            public int compare(final Viewer viewer, final Object e1,
                               final Object e2) {
                // The default configuration is compared by its code and always sorted first. Other
                // entries use the standard label ordering.
                if (ConfigurationProvider.defaultConf.getCode().toString().equals(e1)) {
                    return -1;
                }
                if (ConfigurationProvider.defaultConf.getCode().toString().equals(e2)) {
                    return 1;
                }
                return super.compare(viewer, e1, e2);
            }
        });
        
        // Stays disabled until the provider first runs cfcChangeHook.
        cv.getCombo().setEnabled(false);
        cv.getCombo().addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    String conf =
                        cv.getCombo().getItem(cv.getCombo().getSelectionIndex());
                    IConfigurationAuthenticator authenticator =
                        E4InjectorHelper.getService(IConfigurationAuthenticator.class);
                    if (authenticator.validateConfigurationCredentials(conf,
                                                                       IConfigurationAuthenticator.Mode.SELECTION)) {
                        provider.setConfiguration(conf);
                        
                    } else {
                        // If the credentials are refused, the combo is refilled and re-selected
                        // from the provider's current configuration, which undoes the user's
                        // choice.
                        handledInputChanges();
                    }
                }
            });
        provider = E4InjectorHelper.getService(IConfigurationProvider.class);
        provider.setConfigurationHandler(cfcChangeHook);
        return c;
    }
    
    public boolean isDynamic() {
        return true;
    }
    
    /**
     * Gère le changement d'événement entre le modele et la configuration
     * sélectionné.
     */
    private void handledInputChanges() {
        // Setting an input makes the viewer call getElements, which refills the combo from the
        // provider and applies the sorter.
        cv.setInput(""); //$NON-NLS-1$
        IConfigurationProvider configurationProvider =
            E4InjectorHelper.getService(IConfigurationProvider.class);
        String conf = configurationProvider.getConfiguration().getCode().getLocalPart();
        String def = "Default"; //$NON-NLS-1$
        int i = -1;
        int index = -1;
        int indexD = -1;
        String[] items = cv.getCombo().getItems();
        // The loop stops at the label equal to the current configuration. Default is recorded only
        // if it comes before that label, which is enough because its index is used only when there
        // is no match.
        for (String item : items) {
            i++;
            if (item.equals(conf)) {
                index = i;
                break;
            } else if (item.equals(def)) {
                indexD = i;
            }
        }
        // Example: with items Default, DEV and PROD, current PROD selects index 2; with current
        // QA, which is absent, Default at index 0 is selected and the provider is reset with null.
        // If neither is found, nothing is selected or set here.
        if (index > -1) {
            cv.getCombo().select(index);
            configurationProvider.setConfiguration(conf);
        } else if (indexD > -1) {
            configurationProvider.setConfiguration(null);
            cv.getCombo().select(indexD);
        }
    }
    
    @Override
    protected int computeWidth(final Control control) {
        // Adds 10 to the default width with a floor of 100, so 70 becomes 100 and 150 becomes 160.
        int width = super.computeWidth(control) + 10;
        return width < 100 ? 100 : width;
    }
}
