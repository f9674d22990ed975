package as.asac.participation.web.validator;

/**
 * Checks Spanish identity numbers: the NIF (8 digits and a letter), the NIE (X, Y or Z, 7 digits
 * and a letter) and the CIF (an organisation letter, 7 digits and a control digit or letter).
 */
public class NifValidator {

	/**
	 * 1 for a valid NIF, 2 for a valid CIF, 3 for a valid NIE. Negative when the value is none of
	 * them or its control character is wrong: -1 for a NIF or an unknown form, -2 for a CIF and -3
	 * for a NIE.
	 */
	public int checkNif(String value) {
		if (value == null) {
			return -1;
		}

		if (value.matches("[0-9]{8}[A-Z]")) {
			return (_nifLetter(value.substring(0, 8)) == value.charAt(8)) ? 1 : -1;
		}

		if (value.matches("[XYZ][0-9]{7}[A-Z]")) {
			String number = "XYZ".indexOf(value.charAt(0)) + value.substring(1, 8);

			return (_nifLetter(number) == value.charAt(8)) ? 3 : -3;
		}

		if (value.matches("[ABCDEFGHJNPQRSUVW][0-9]{7}[0-9A-J]")) {
			int sum = 0;

			for (int i = 1; i <= 7; i++) {
				int digit = value.charAt(i) - '0';

				if ((i % 2) == 1) {
					digit *= 2;
					digit = (digit / 10) + (digit % 10);
				}

				sum += digit;
			}

			int controlDigit = (10 - (sum % 10)) % 10;
			char control = value.charAt(8);
			char type = value.charAt(0);

			boolean letter = (control == "JABCDEFGHI".charAt(controlDigit));
			boolean digit = (control == (char)('0' + controlDigit));

			if ("NPQRSW".indexOf(type) >= 0) {
				return letter ? 2 : -2;
			}

			if ("ABEH".indexOf(type) >= 0) {
				return digit ? 2 : -2;
			}

			return (letter || digit) ? 2 : -2;
		}

		return -1;
	}

	private static char _nifLetter(String number) {
		return "TRWAGMYFPDXBNJZSQVHLCKE".charAt(Integer.parseInt(number) % 23);
	}

}
