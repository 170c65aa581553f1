/*
 * Holds the preference keys of the configuration plug-in and small static helpers that read and
 * write them through the plug-in's preference store.
 */
package com.zenriza.ui.conf.custom.preference;

import com.zenriza.ui.conf.custom.Activator;

public class ConfPreferenceConstants {
	public static final String P_TPC_FILE = "tpcFile"; //$NON-NLS-1$
	public static final String P_EGC_FILE = "egcFile"; //$NON-NLS-1$
	public static final String P_CFC_FILE = "cfcFile"; //$NON-NLS-1$
	/**
	 * Commands come in Windows and Linux key pairs. The preference page shows only the pair for
	 * the running OS, and on macOS the initializer fills the Linux keys with macOS scripts.
	 */
	public static final String P_ENGINE_START_COMMAND_WIN_OS = "engineStartCommand"; //$NON-NLS-1$
	public static final String P_ENGINE_STOP_COMMAND_WIN_OS = "engineStopCommand"; //$NON-NLS-1$
	public static final String P_DEMO_START_COMMAND_WIN_OS = "demoStartCommand"; //$NON-NLS-1$
	public static final String P_DEMO_STOP_COMMAND_WIN_OS = "demoStopCommand"; //$NON-NLS-1$
	public static final String P_ENGINE_START_COMMAND_LINUX_OS = "engineStartCommandLinux"; //$NON-NLS-1$
	public static final String P_ENGINE_STOP_COMMAND_LINUX_OS = "engineStopCommandLinux"; //$NON-NLS-1$
	public static final String P_DEMO_START_COMMAND_LINUX_OS = "demoStartCommandLinux"; //$NON-NLS-1$
	public static final String P_DEMO_STOP_COMMAND_LINUX_OS = "demoStopCommandLinux"; //$NON-NLS-1$
	public static final String P_CONF_WIDTH = "configurations.width"; //$NON-NLS-1$
	
	public static final String P_LOCAL_HTTP_SERVER_PORT = "com.zenriza.ui.conf.custom.preference.localHttpServer.port"; //$NON-NLS-1$
	
	public static String getString(String name) {
		return Activator.getDefault().getPreferenceStore().getString(name);
	}

	/**
	 * A null value resets the key to its default instead of storing null, so later reads return
	 * the default registered by the initializer.
	 */
	public static void setString(String name, String val) {
		if (val == null)
			Activator.getDefault().getPreferenceStore().setToDefault(name);
		else
			Activator.getDefault().getPreferenceStore().setValue(name, val);
	}

	/**
	 * Under the JFace store contract, a key with neither a stored nor a default value reads as 0.
	 */
	public static int getInteger(String name) {
		return Activator.getDefault().getPreferenceStore().getInt(name);
	}

}
