package com.semarchy.xdi.designer.core.services;

/**
 * Stand-in for the host's evaluation configuration service: keeps the name of the current configuration.
 */
public interface IEvaluationConfigurationService {

    /** Makes the named configuration current; {@code userChoice} tells that the user chose it. */
    void setCurrentConfigurationName(String name, boolean userChoice);

    String getCurrentConfigurationName();
}
