/*
 * Pins the codes checkNif returns: 1 for eight digits and a letter, 3 for an X-prefixed number, 2
 * for both letter-prefixed forms ending in a digit or a letter, and a negative value for a wrong
 * control character, seven digits, an empty string or null.
 */
package as.asac.participation.web.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NifValidatorTest {

	@Test
	public void testValidNifNieAndCif() {
		assertEquals(1, _nifValidator.checkNif("12345678Z"));
		assertEquals(3, _nifValidator.checkNif("X1234567L"));
		assertEquals(2, _nifValidator.checkNif("B12345674"));
		assertEquals(2, _nifValidator.checkNif("P1234567D"));
	}

	@Test
	public void testWrongControlCharacter() {
		assertTrue(_nifValidator.checkNif("12345678A") < 0);
		assertTrue(_nifValidator.checkNif("X1234567A") < 0);
		assertTrue(_nifValidator.checkNif("B12345675") < 0);
		assertTrue(_nifValidator.checkNif("P12345674") < 0);
	}

	@Test
	public void testMalformed() {
		assertTrue(_nifValidator.checkNif("1234567Z") < 0);
		assertTrue(_nifValidator.checkNif("") < 0);
		assertTrue(_nifValidator.checkNif(null) < 0);
	}

	private final NifValidator _nifValidator = new NifValidator();

}
