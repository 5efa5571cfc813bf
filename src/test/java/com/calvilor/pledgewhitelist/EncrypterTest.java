/*
 * Checks that both decrypt methods give back what encryptString produced for text with spaces, an
 * underscore, braces and a tilde, and that null in gives an empty string from encryptString and
 * decryptString but null from decryptStringDefaultNull.
 */
package com.calvilor.pledgewhitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EncrypterTest {

    @Test
    public void decryptReversesEncrypt() {
        String text = "Admin user_1 {pass~word}";
        String encrypted = Encrypter.encryptString(text);
        assertNotEquals(text, encrypted);
        assertEquals(text, Encrypter.decryptString(encrypted));
        assertEquals(text, Encrypter.decryptStringDefaultNull(encrypted));
    }

    @Test
    public void nullGivesEmptyOrNull() {
        assertEquals("", Encrypter.encryptString(null));
        assertEquals("", Encrypter.decryptString(null));
        assertNull(Encrypter.decryptStringDefaultNull(null));
    }
}
