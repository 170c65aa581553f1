package com.zenriza.engine.objects.data.baseobjects;

import com.semarchy.xdi.engine.common.exceptions.OtherExceptionI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Stand-in for the engine's semaphore manager: turns an entered password into the form in which {@code .cfc} files
 * keep it, the hexadecimal SHA-256 digest of its UTF-8 bytes. The transform is one-way: there is no way back.
 */
public class SemaphoreManagerI {

    /** The stored form of the value; {@code stored} false asks for the way back, which does not exist. */
    public String setSemaphore(boolean stored, String value) throws OtherExceptionI {
        if (!stored) {
            throw new OtherExceptionI("The stored form of a password has no way back", null); //$NON-NLS-1$
        }
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))); //$NON-NLS-1$
        } catch (NoSuchAlgorithmException e) {
            throw new OtherExceptionI(e.getMessage(), e);
        }
    }

    /** True when the value is in the stored form. */
    public boolean getIsSemaphore(String value) {
        return value != null && value.matches("[0-9a-f]{64}"); //$NON-NLS-1$
    }
}
