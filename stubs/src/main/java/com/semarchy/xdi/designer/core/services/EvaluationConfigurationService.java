package com.semarchy.xdi.designer.core.services;

import org.osgi.service.component.annotations.Component;

/**
 * Stand-in for the host's evaluation configuration service.
 */
@Component(service = IEvaluationConfigurationService.class)
public class EvaluationConfigurationService implements IEvaluationConfigurationService {

    private volatile String currentConfigurationName;

    @Override
    public void setCurrentConfigurationName(String name, boolean userChoice) {
        currentConfigurationName = name;
    }

    @Override
    public String getCurrentConfigurationName() {
        return currentConfigurationName;
    }
}
