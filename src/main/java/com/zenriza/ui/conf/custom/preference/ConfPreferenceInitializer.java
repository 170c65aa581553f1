/*
 * Registers a default value in the plug-in's preference store for every key declared in
 * ConfPreferenceConstants. The Eclipse runtime calls initializeDefaultPreferences when the store's
 * defaults are first needed, before any stored value overrides them.
 */
package com.zenriza.ui.conf.custom.preference;

import com.zenriza.ui.conf.custom.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class ConfPreferenceInitializer extends AbstractPreferenceInitializer {

	public ConfPreferenceInitializer() {
	}

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// The file defaults are workspace paths under the global project. ConfUtil turns the cfc
		// and egc paths into plain or platform-resource URIs.
		store.setDefault(ConfPreferenceConstants.P_CFC_FILE, "global/conf.cfc"); //$NON-NLS-1$
		store.setDefault(ConfPreferenceConstants.P_EGC_FILE, "global/conf.egc"); //$NON-NLS-1$
		// Width and port are registered as int defaults, which the IntegerFieldEditors on the page
		// edit and getInteger reads.
		store.setDefault(ConfPreferenceConstants.P_CONF_WIDTH, 80);
		store.setDefault(ConfPreferenceConstants.P_TPC_FILE, "global/templates/conf.tpc");

		store.setDefault(ConfPreferenceConstants.P_ENGINE_START_COMMAND_WIN_OS, "cmd /C start \"Local Runtime\" /MIN startengine.bat");
		store.setDefault(ConfPreferenceConstants.P_ENGINE_STOP_COMMAND_WIN_OS, "cmd /C start \"Stopping Local Runtime...\" /MIN stopengine.bat");
		store.setDefault(ConfPreferenceConstants.P_DEMO_START_COMMAND_WIN_OS, "cmd /C start \"Starting Demo databases...\" /MIN startdemo.bat");
		store.setDefault(ConfPreferenceConstants.P_DEMO_STOP_COMMAND_WIN_OS, "cmd /C start \"Stopping Demo databases...\" /MIN stopdemo.bat");
		
		// Only macOS is singled out here. The Windows keys are set on every OS, and any non-Mac OS
		// gets the bash-based scripts under the Linux keys.
		boolean isMac = Platform.getOS().equals(Platform.OS_MACOSX);
		// The non-Mac start commands run through bash -c so that a shell interprets the output
		// redirection to /dev/null.
		store.setDefault(ConfPreferenceConstants.P_ENGINE_START_COMMAND_LINUX_OS, isMac ? "./startengine-macos.sh" : "bash -c ./startengine.sh>/dev/null");
		store.setDefault(ConfPreferenceConstants.P_ENGINE_STOP_COMMAND_LINUX_OS, isMac ? "./stopengine-macos.sh" : "./stopengine.sh");
		store.setDefault(ConfPreferenceConstants.P_DEMO_START_COMMAND_LINUX_OS, isMac ? "./startdemo-macos.sh" : "bash -c ./startdemo.sh>/dev/null");
		store.setDefault(ConfPreferenceConstants.P_DEMO_STOP_COMMAND_LINUX_OS, isMac ? "./stopdemo-macos.sh" : "./stopdemo.sh");
	
		store.setDefault(ConfPreferenceConstants.P_LOCAL_HTTP_SERVER_PORT, 80);
		
	}

}
