package as.asac.participation.web.util;

import com.liferay.captcha.util.CaptchaUtil;
import com.liferay.portal.kernel.captcha.CaptchaException;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.portlet.ActionRequest;

/**
 * Checks shared by the public portlets' validators.
 */
public class CitizenParticipationUtil {

	/**
	 * The error keys of a failed captcha check; none when it passes. The portal forgets the
	 * captcha's text once a check passes, so the request is checked once and every later call
	 * for it (one per proposal row) gets the same answer.
	 */
	public static List<String> checkCaptcha(ActionRequest actionRequest) {
		List<String> errors = new ArrayList<String>();
		Boolean passed = (Boolean)actionRequest.getAttribute(_CAPTCHA_PASSED);

		if (passed == null) {
			try {
				CaptchaUtil.check(actionRequest);
				passed = true;
			}
			catch (CaptchaException captchaException) {
				passed = false;
			}

			actionRequest.setAttribute(_CAPTCHA_PASSED, passed);
		}

		if (!passed) {
			errors.add("contact-error-captcha");
		}

		return errors;
	}

	/**
	 * Whole years from the birth date to today.
	 */
	public static int calculateAge(Date birthDate) {
		LocalDate birthDay = birthDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

		return Period.between(birthDay, LocalDate.now()).getYears();
	}

	/**
	 * The portal's maximum upload size in bytes, as DocumentRepositoryUtil reads it.
	 */
	public static long getMaxUploadWeight() {
		return DocumentRepositoryUtil.getMaxPhotoWeight();
	}

	private static final String _CAPTCHA_PASSED = CitizenParticipationUtil.class.getName() + ".captchaPassed";

}
