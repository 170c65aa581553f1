/*
 * Holds the localized UI strings for the configuration package as public static fields. When the
 * class loads, NLS.initializeMessages fills each field from the properties bundle entry whose key
 * matches the field name.
 */
package com.zenriza.ui.conf.custom;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved from this package's classpath location; the
     * locale-specific variants share this base.
     */
    private static final String BUNDLE_NAME = "com.zenriza.ui.conf.custom.messages"; //$NON-NLS-1$	

    public static String ConfPreferencePage_0;
    public static String ConfPreferencePage_1;
    public static String ConfPreferencePage_10;
    public static String ConfPreferencePage_11;
    public static String ConfPreferencePage_12;
    public static String ConfPreferencePage_13;
    public static String ConfPreferencePage_2;
    public static String ConfPreferencePage_3;
    public static String ConfPreferencePage_4;
    public static String ConfPreferencePage_5;
    public static String ConfPreferencePage_6;
    public static String ConfPreferencePage_7;
    public static String ConfPreferencePage_8;
    public static String ConfPreferencePage_9;
    public static String ConfUtil_4;
    public static String ConfUtil_7;
    public static String EditCfc_0;
    public static String ListCfc_0;
    public static String ListCfc_4;
    public static String ListCfc_6;
    public static String BuildUtil_7;
    public static String BuildUtil_8;
    public static String BuildUtil_12;
    public static String BuildUtil_11;
    
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is only used through its static fields.
     */
    private Messages() {
    }
}
