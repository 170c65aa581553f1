package com.zenriza.ui.custom.out;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the host's UI helpers.
 */
public final class Util {

    private Util() {
    }

    /** The active shell of the current display, else a new shell. */
    public static Shell getCurrentShellOrCreateShell() {
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        Shell shell = display.getActiveShell();
        return shell != null ? shell : new Shell(display);
    }

    /** The workspace file of a platform:/resource URI, else null. */
    public static IFile convertEMFURIToFile(URI uri) {
        return uri != null && uri.isPlatformResource()
                ? ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)))
                : null;
    }

    public static URI convertIFileToEMFURI(IFile file) {
        return URI.createPlatformResourceURI(file.getFullPath().toString(), true);
    }
}
