package com.stambia.cfc.presentation;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * Stand-in for the host's {@code .cfc} editor: a text editor.
 */
public class CfcEditor extends TextEditor {
}
