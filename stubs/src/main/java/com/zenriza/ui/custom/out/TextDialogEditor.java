package com.zenriza.ui.custom.out;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the host's text dialog: a title, a message and a text field with an initial value.
 */
public class TextDialogEditor extends InputDialog {

    private int style;
    private boolean monoLine;

    public TextDialogEditor(Shell shell, String title, String message, String initialValue) {
        super(shell, title, message, initialValue, null);
    }

    /** Adds an SWT style to the text field (SWT.PASSWORD hides the input). */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setMonoLine(boolean monoLine) {
        this.monoLine = monoLine;
    }

    @Override
    protected int getInputTextStyle() {
        return style | SWT.BORDER | (monoLine ? SWT.SINGLE : SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
    }
}
