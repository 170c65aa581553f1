package com.zenriza.ui.custom.out.services;

/**
 * Stand-in for the host's configuration authenticator service: asks for a configuration's password before it is
 * chosen or used for a generation.
 */
public interface IConfigurationAuthenticator {

    enum Mode {
        SELECTION, GENERATION
    }

    /** True when the named configuration may be used in this mode. */
    boolean validateConfigurationCredentials(String configurationName, Mode mode);

    /** True when the current configuration may be used in this mode. */
    boolean validateCurrentConfigurationCredentials(Mode mode);
}
