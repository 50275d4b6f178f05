/*
 * Checks the output of Encryption's command-line entry point and how encrypt handles the
 * "ibm_siview" algorithm and an unknown name, which raises an Error.
 */
package com.talriro.ua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class EncryptionTest {

    @Test
    void toolPrintsTheTalriRoFormInQuotes() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so an exception from main
        // still leaves later output going to the real stream.
        System.setOut(new PrintStream(printed, true));
        try {
            Encryption.main(new String[] {"ab"});
        } finally {
            System.setOut(out);
        }
        // ('a' * 'b' + 33) % 95 + 32 = 'G' for both pairs
        assertEquals("\"GG\"", printed.toString().trim());
    }

    @Test
    void ibmFormAndUnknownAlgorithm() {
        assertEquals("dcb", Encryption.encrypt("abc", "ibm_siview"));
        assertThrows(Error.class, () -> Encryption.encrypt("abc", "rot13"));
    }
}
