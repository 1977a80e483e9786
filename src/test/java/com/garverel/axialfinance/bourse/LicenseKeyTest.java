/*
 * Checks LicenseKey's validation: null, empty, 15- or 17-character codes, codes with letters and a
 * code failing the checksum are all refused. A code with a demo prefix is recognized by isDemo,
 * and such codes are refused when no valid code follows the prefix.
 */
package com.garverel.axialfinance.bourse;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LicenseKeyTest {

    @Test
    void refusesCodesOfAnotherLengthWithLettersOrAWrongChecksum() {
        assertFalse(new LicenseKey(null).isValid());
        assertFalse(new LicenseKey("").isValid());
        assertFalse(new LicenseKey("123456789012345").isValid());
        assertFalse(new LicenseKey("12345678901234567").isValid());
        assertFalse(new LicenseKey("1ABCDEFGHIJKLM23").isValid());
        assertFalse(new LicenseKey("1234567890123456").isValid());
        // A middle that sums to 0 is refused even where the outer digits give 0 too.
        assertFalse(new LicenseKey("0000000000000000").isValid());
    }

    @Test
    void demoCodesAreRecognisedByPrefixAndRefusedWithoutAValidCodeBehindIt() {
        LicenseKey demo = new LicenseKey("PERCEVAL1234");
        assertTrue(demo.isDemo());
        assertFalse(demo.isValid());
        // The sixteen digits after the prefix are the same ones that fail the checksum above, and
        // a bare prefix has no code at all.
        assertFalse(new LicenseKey("GTDEMO1234567890123456").isValid());
        assertFalse(new LicenseKey("GTDEMO").isValid());
    }
}
