/*
 * Builds the workbench preference page that edits the configuration plug-in's settings through
 * field editors bound to the plug-in's preference store. Each editor loads its value from the
 * store when the page opens and writes it back on OK or Apply, and the defaults come from
 * ConfPreferenceInitializer. The command editors are bound to either the Windows or the Linux key
 * set depending on the running OS, so only one set can be edited. The other set keeps its stored
 * or default value.
 */
package com.zenriza.ui.conf.custom.preference;

import com.zenriza.ui.conf.custom.Activator;
import com.zenriza.ui.conf.custom.Messages;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ConfPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public ConfPreferencePage() {
		// The GRID layout puts each editor's label and control in two columns, which is why the
		// separators and the closing note span two columns.
		super(FieldEditorPreferencePage.GRID);
		// The store is set in the constructor so that every editor added later loads from it and
		// saves to it.
		setPreferenceStore(Activator.getDefault()
				.getPreferenceStore());
		setDescription(Messages.ConfPreferencePage_0);
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the common
	 * GUI blocks needed to manipulate various types of preferences. Each field
	 * editor knows how to save and restore itself.
	 */
	public void createFieldEditors() {
		StringFieldEditor editor = new StringFieldEditor(ConfPreferenceConstants.P_CFC_FILE, Messages.ConfPreferencePage_1, getFieldEditorParent());
		addField(editor);
		editor = new StringFieldEditor(ConfPreferenceConstants.P_TPC_FILE, Messages.ConfPreferencePage_3, getFieldEditorParent());
		// The template file editor is disabled, so its key is shown but cannot be changed here.
		editor.setEnabled(false, getFieldEditorParent());
		addField(editor);
		// Any OS other than win32, macOS included, edits the Linux keys. On a Mac the initializer
		// fills those keys with the macOS scripts.
		boolean isWin = Platform.OS_WIN32.equals(Platform.getOS());
		editor = new StringFieldEditor(isWin ? ConfPreferenceConstants.P_ENGINE_START_COMMAND_WIN_OS : ConfPreferenceConstants.P_ENGINE_START_COMMAND_LINUX_OS, Messages.ConfPreferencePage_7, getFieldEditorParent());
		addField(editor);
		editor = new StringFieldEditor(isWin ? ConfPreferenceConstants.P_ENGINE_STOP_COMMAND_WIN_OS : ConfPreferenceConstants.P_ENGINE_STOP_COMMAND_LINUX_OS, Messages.ConfPreferencePage_8, getFieldEditorParent());
		addField(editor);
		editor = new StringFieldEditor(isWin ? ConfPreferenceConstants.P_DEMO_START_COMMAND_WIN_OS : ConfPreferenceConstants.P_DEMO_START_COMMAND_LINUX_OS, Messages.ConfPreferencePage_9, getFieldEditorParent());
		addField(editor);
		editor = new StringFieldEditor(isWin ? ConfPreferenceConstants.P_DEMO_STOP_COMMAND_WIN_OS : ConfPreferenceConstants.P_DEMO_STOP_COMMAND_LINUX_OS, Messages.ConfPreferencePage_10, getFieldEditorParent());
		addField(editor);
		// Separators are plain SWT labels, not field editors, so nothing about them is saved or
		// restored to defaults.
		Label label = new Label(getFieldEditorParent(), SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));
		
		IntegerFieldEditor confFieldEditor = new IntegerFieldEditor(ConfPreferenceConstants.P_CONF_WIDTH, Messages.ConfPreferencePage_11, getFieldEditorParent());
		addField(confFieldEditor);
		
		Label label2 = new Label(getFieldEditorParent(), SWT.SEPARATOR | SWT.HORIZONTAL);
		label2.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));
		
		IntegerFieldEditor localhttpServerPortFieldEditor = new IntegerFieldEditor(ConfPreferenceConstants.P_LOCAL_HTTP_SERVER_PORT, Messages.ConfPreferencePage_12, getFieldEditorParent());
		addField(localhttpServerPortFieldEditor);
		
		// Grabbing the remaining vertical space with END alignment places this note at the bottom
		// of the page.
		final Label label3 = new Label(getFieldEditorParent(), SWT.NONE);
		label3.setText(Messages.ConfPreferencePage_13);
		label3.setLayoutData(new GridData(GridData.FILL, GridData.END, true, true, 2, 1));
	}

	@Override
	public void init(IWorkbench workbench) {
	}

}
