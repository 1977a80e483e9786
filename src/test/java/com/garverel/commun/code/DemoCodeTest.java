package com.garverel.commun.code;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.garverel.axialfinance.bourse.LicenseKey;

import org.junit.jupiter.api.Test;

/**
 * The demo-code rule: the product prefix followed by a code that LicenseKey's checksum accepts.
 * Only codes that must be refused are written here.
 */
class DemoCodeTest {

    @Test
    void refusesCodesWithoutTheirPrefixOrWithABadNumber() {
        // other product's prefix, or no prefix
        assertFalse(DemoCode.validate("PERCEVAL", "GTDEMO0000000000000000"));
        assertFalse(DemoCode.validate("PERCEVAL", "1234567890123456"));
        // wrong length, letters, wrong checksum, all-zero sum after the prefix
        assertFalse(DemoCode.validate("PERCEVAL", "PERCEVAL123"));
        assertFalse(DemoCode.validate("GTDEMO", "GTDEMOABCDEFGHIJKLMNOP"));
        // Sixteen digits follow the prefix here and on the next line, the same count as the bare
        // number refused above.
        assertFalse(DemoCode.validate("GTDEMO", "GTDEMO1111111111111199"));
        assertFalse(DemoCode.validate("GTDEMO", "GTDEMO0000000000000000"));
        // a demo code is never valid as a licence either when its number is refused
        assertFalse(new LicenseKey("PERCEVAL1111111111111199").isValid());
        // A null code must be refused with false, not with an exception.
        assertFalse(DemoCode.validate("PERCEVAL", null));
    }
}
