/*
 * Checks calculateAge on each side of an 18th birthday: a date exactly 18 years ago gives 18 and
 * the next day gives 17, both at local midnight.
 */
package as.asac.participation.web.util;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Test;

public class CitizenParticipationUtilTest {

	@Test
	public void testCalculateAgeAroundBirthday() {
		assertEquals(18, CitizenParticipationUtil.calculateAge(_date(LocalDate.now().minusYears(18))));
		assertEquals(17, CitizenParticipationUtil.calculateAge(_date(LocalDate.now().minusYears(18).plusDays(1))));
	}

	private static Date _date(LocalDate localDate) {
		return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

}
