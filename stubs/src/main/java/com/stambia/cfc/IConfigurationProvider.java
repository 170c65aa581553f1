package com.stambia.cfc;

import java.util.Collection;

/**
 * Stand-in for the host's configuration provider service: the configurations of the workspace and the current one.
 */
public interface IConfigurationProvider {

    Configuration getConfiguration();

    /** The named configuration, or the default one. */
    Configuration getConfiguration(String configurationName);

    void setConfiguration(String configurationName);

    Collection<String> getAllConfiguration();

    /** Run on the UI thread when the configurations change. */
    void setConfigurationHandler(Runnable handler);
}
