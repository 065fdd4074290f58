/*
 * Checks BrazilUtils.isCPF on valid and broken CPF numbers.
 */
package br.com.renrabex.taxifonecliente.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrazilUtilsTest {

    @Test
    public void aCpfHasElevenDigitsNotAllEqualAndBothCheckDigitsRight() {
        // By the CPF check-digit rule, the first nine digits 529982247 give check digits 2 and
        // then 5.
        assertTrue(BrazilUtils.isCPF("52998224725"));
        // Dots and the dash are ignored.
        assertTrue(BrazilUtils.isCPF("123.456.789-09"));
        assertFalse(BrazilUtils.isCPF("52998224715"));
        assertFalse(BrazilUtils.isCPF("52998224726"));
        // All-equal digits are rejected even though their check digits pass.
        assertFalse(BrazilUtils.isCPF("11111111111"));
        assertFalse(BrazilUtils.isCPF("5299822472"));
        assertFalse(BrazilUtils.isCPF("5299822472a"));
        // Null yields false rather than an exception.
        assertFalse(BrazilUtils.isCPF(null));
    }
}
