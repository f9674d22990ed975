/*
 * Checks a citizen's form data from a portlet action request and builds the Citizen to be saved,
 * recording each problem in SessionErrors rather than throwing or returning early. The public path
 * reads its rules (age limit, phone requirement, per-NIF proposal cap, optional check against an
 * external database) from the portlet preferences. The two admin paths read the birth date as
 * separate day, month and year fields. Every method returns a filled Citizen even when errors were
 * added, so the caller must check SessionErrors before it saves anything.
 */
package as.asac.participation.web.validator;

import as.asac.participation.model.Citizen;
import as.asac.participation.model.impl.CitizenImpl;
import as.asac.participation.service.CitizenLocalServiceUtil;
import as.asac.participation.service.ProposalLocalServiceUtil;
import as.asac.participation.web.util.CitizenParticipationUtil;
import as.asac.participation.web.util.DDBBUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.Constants;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlParserUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.TimeZoneUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletPreferences;

/**
 * Auxiliar para validar los datos del formulario que pertenecen al ciudadano
 */
public class CitizenValidator {

	/** Log */
	private static final Log _log = LogFactoryUtil.getLog(CitizenValidator.class);

	/**
	 * Reads rules from the preferences and values from the multipart request, then runs each check
	 * in turn so that all failures are reported together. When a citizen with the same NIF already
	 * exists in the scope group, that citizen is loaded and its fields are overwritten with the
	 * submitted values; otherwise a new CitizenImpl is filled.
	 */
	public static Citizen validatePublic(UploadPortletRequest uploadRequest, ActionRequest actionRequest,
			ActionResponse actionResponse) {

		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);

		PortletPreferences prefs = actionRequest.getPreferences();

		// An empty or unparseable preference turns into 0 or false here, so each option that is
		// not set is turned off; maxProposalsByNif falls back to -1, which also turns its check
		// off.
		long callId = GetterUtil.getLong(prefs.getValue("callId", ""));
		boolean validateWithDatabase = GetterUtil.getBoolean(prefs.getValue("validateWithDatabase", ""));
		String dataSource = GetterUtil.getString(prefs.getValue("dataSource", null));
		String sqlQuery = GetterUtil.getString(prefs.getValue("databaseQuery", null));
		int nifPosition = GetterUtil.getInteger(prefs.getValue("nifPosition", null));
		int birthDatePosition = GetterUtil.getInteger(prefs.getValue("birthDatePosition", null));
		int letterPosition = GetterUtil.getInteger(prefs.getValue("letterPosition", null));
		int maxProposalsByNif = GetterUtil.getInteger(prefs.getValue("maxProposalsByNif", "-1"));
		boolean requiredPhone = GetterUtil.getBoolean(prefs.getValue("requiredPhone", "false"));

		String name = ParamUtil.getString(uploadRequest, "name");
		String surname = ParamUtil.getString(uploadRequest, "surname");
		// The NIF is upper-cased before the format check, the database lookups and the
		// existing-citizen search, so a lower-case letter typed in the form still matches.
		String nif = ParamUtil.getString(uploadRequest, "nif").toUpperCase();                 
		String phone = ParamUtil.getString(uploadRequest, "phone");
		String email = ParamUtil.getString(uploadRequest, "email");
		boolean newsletter = ParamUtil.getBoolean(uploadRequest, "newsletter");

		// comprobamos que la fecha es correcta
		String birthDateStr = ParamUtil.getString(uploadRequest, "birthDate");
		// parse simple date format

		DateFormat html5DF = DateFormatFactoryUtil.getSimpleDateFormat("yyyy-MM-dd", themeDisplay.getLocale(),
				themeDisplay.getTimeZone());

		// Stays null when parsing fails; the null then drives the birth date error and skips the
		// database and age checks.
		Date birthDate = null;

		try {
			// The form sends the HTML5 date format, for example "1980-03-05".
			birthDate = html5DF.parse(birthDateStr);
		} catch (ParseException e) {
			_log.error("fecha de nacimiento incorrecta: " + birthDateStr);
		}

		if (Validator.isNull(name)) {
			SessionErrors.add(actionRequest, "error-name");
		}
		
		if (Validator.isNull(surname)) {
            SessionErrors.add(actionRequest, "error-surname");
        }
		
		if (Validator.isNull(birthDate)) {
			SessionErrors.add(actionRequest, "error-birthdate");
		} 
		
		NifValidator nifValidator = new NifValidator();
		// A negative result from checkNif counts as an invalid NIF.
		if (nifValidator.checkNif(nif) < 0 ) {
		    	SessionErrors.add(actionRequest, "error-nif");
		}
		
		if (requiredPhone && Validator.isNull(phone)){
	            SessionErrors.add(actionRequest, "error-phone");
	        }
		
		// Only runs with a parsed date, because the date must be formatted for the query.
		if (validateWithDatabase && Validator.isNotNull(birthDate)) {
		    // si validamos los campos con la base de datos
            
            // formateo la fecha de nacimiento
		    DateFormat dateFormat = DateFormatFactoryUtil.getSimpleDateFormat("dd/MM/yyyy", themeDisplay.getLocale(),
                    themeDisplay.getTimeZone());
            // Reformats the date as dd/MM/yyyy for the external query, so "1980-03-05" becomes
            // "05/03/1980".
            String formatedDate = dateFormat.format(birthDate);
            
            _log.debug("Parametros posiciones: "+nifPosition +"//"+birthDatePosition );
            _log.debug("Parametros: "+nif +"//"+formatedDate);

            
            // The preferences give the data source, the query and the positions of the NIF, birth
            // date and letter parameters; a false result adds a single generic error.
            if (!DDBBUtil.validateFieldsThroughtDatabase(dataSource, sqlQuery, 
                    nif, formatedDate, nifPosition, birthDatePosition, letterPosition)) {
                SessionErrors.add(actionRequest, "error-database-validation");    
            }
		    
		}
		
		// An empty preference gives 0, which turns the age check off.
		int minAge = GetterUtil.getInteger(prefs.getValue("minAge", ""));      

		if ((minAge > 0) && Validator.isNotNull(birthDate)) {
			// For example, with minAge 18 and a calculated age of 17, error-age is added.
			int age = CitizenParticipationUtil.calculateAge(birthDate);

			_log.debug("minAge: " + minAge + ", age: " + age);

			if (age < minAge) {
				SessionErrors.add(actionRequest, "error-age");
			}
		}

		// Each submitted row index is one proposal in this request and counts toward the per-NIF
		// cap.
		int[] rowIndexes = ParamUtil.getIntegerValues(uploadRequest, "rowIndexes");

		Citizen citizen = CitizenLocalServiceUtil.getByNifAndGroupId(nif, themeDisplay.getScopeGroupId());

		if (Validator.isNotNull(citizen) && (maxProposalsByNif > 0)) {
			// Only a citizen who already exists can have earlier proposals. For example, with 2
			// stored proposals, 2 rows and a cap of 3, the total of 4 exceeds 3 and an error is
			// added.
			int proposalsByNif = ProposalLocalServiceUtil.countByCitizenIdAndCallId(citizen.getCitizenId(), callId);
			if ((proposalsByNif + rowIndexes.length) > maxProposalsByNif) {
				SessionErrors.add(actionRequest, "error-max-proposals-by-nif");
			}
		}

		if (Validator.isNull(citizen)) {
			citizen = new CitizenImpl();
		}
		
		if (validateWithDatabase) {
		    // Extra columns are fetched only when no error has been recorded on the request so
		    // far. This also ensures birthDate is not null here, because a null date always adds
		    // error-birthdate.
		    if (SessionErrors.isEmpty(actionRequest)) {
	            String[] columns = StringUtil.split(prefs.getValue("columns", ""));
	            if( Validator.isNotNull(columns) && (columns.length>0)){
	                
	                // formateo la fecha de nacimiento
	                DateFormat dateFormat = DateFormatFactoryUtil.getSimpleDateFormat("dd/MM/yyyy", themeDisplay.getLocale(),
	                        themeDisplay.getTimeZone());
	                String formatedDate = dateFormat.format(birthDate);

	                // get information
	                UnicodeProperties typeSettings = DDBBUtil.getColumnsThroughtDatabase(dataSource,
	                        sqlQuery, nif, formatedDate, nifPosition, birthDatePosition, letterPosition, columns);
	                
	                // An empty result leaves the citizen's existing typeSettings unchanged.
	                if (!typeSettings.isEmpty()) {
	                    citizen.setTypeSettings(typeSettings.toString());
	                }
	            }
	        }
		}
		
		
		// HtmlParserUtil.extractText keeps only the text of each value, so any markup in the form
		// input is not stored.
		citizen.setName(HtmlParserUtil.extractText(name));
		citizen.setSurname(HtmlParserUtil.extractText(surname));
		citizen.setNif(HtmlParserUtil.extractText(nif));             
		citizen.setBirthDate(birthDate);
		citizen.setPhone(HtmlParserUtil.extractText(phone));
		citizen.setEmail(HtmlParserUtil.extractText(email));
		citizen.setNewsletter(newsletter);

		// The citizen is returned even when errors were recorded.
		return citizen;

	}

	/**
	 * Los datos para añadir un ciudadano vienen en un objeto de tipo request que
	 * contiene ficheros.
	 */
	public static Citizen validateAdmin(UploadPortletRequest uploadRequest, ActionRequest actionRequest,
			ActionResponse actionResponse) {

		// Loads the citizen with the same NIF from the scope group and updates it, or fills a new
		// one if none exists. Unlike the public path, the NIF is used as typed and is not
		// upper-cased.
		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);

		String name = ParamUtil.getString(uploadRequest, "name");
	      String surname = ParamUtil.getString(uploadRequest, "surname");
		String nif = ParamUtil.getString(uploadRequest, "nif");
		String phone = ParamUtil.getString(uploadRequest, "phone");
		String email = ParamUtil.getString(uploadRequest, "email");
		boolean newsletter = ParamUtil.getBoolean(uploadRequest, "newsletter");

		int birthDateDay = ParamUtil.getInteger(uploadRequest, "birthDateDay");
		int birthDateMonth = ParamUtil.getInteger(uploadRequest, "birthDateMonth");
		int birthDateYear = ParamUtil.getInteger(uploadRequest, "birthDateYear");

		if (Validator.isNull(name)) {
			SessionErrors.add(actionRequest, "error-name");
		}

		// Month is zero-based (0 to 11), as Calendar.MONTH expects. The day range does not depend
		// on the month.
		if ((birthDateDay <= 0) || (birthDateDay > 31) || (birthDateMonth < 0) || (birthDateMonth > 11)
				|| (birthDateYear <= 1900) || (birthDateYear > 2100)) {
			SessionErrors.add(actionRequest, "error-birthdate");
		}

		Citizen citizen = CitizenLocalServiceUtil.getByNifAndGroupId(nif, themeDisplay.getScopeGroupId());

		if (Validator.isNull(citizen)) {
			citizen = new CitizenImpl();
		}

		// The date is built from the fields even when the range check failed, so out-of-range
		// values still end up in the returned citizen.
		Calendar birthCal = CalendarFactoryUtil.getCalendar(TimeZoneUtil.getDefault(), LocaleUtil.getDefault());

		birthCal.set(Calendar.DAY_OF_MONTH, birthDateDay);
		birthCal.set(Calendar.MONTH, birthDateMonth);
		birthCal.set(Calendar.YEAR, birthDateYear);

		citizen.setName(HtmlParserUtil.extractText(name));
		citizen.setSurname(HtmlParserUtil.extractText(surname));
		citizen.setNif(HtmlParserUtil.extractText(nif));
		citizen.setBirthDate(birthCal.getTime());
		citizen.setPhone(HtmlParserUtil.extractText(phone));
		citizen.setEmail(HtmlParserUtil.extractText(email));
		citizen.setNewsletter(newsletter);

		return citizen;
	}

	/**
	 * Los datos para añadir un ciudadano vienen en un objeto de tipo request cualquiera
	 */
	public static Citizen validateAdmin(ActionRequest actionRequest, ActionResponse actionResponse) {

		// Always fills a new CitizenImpl. For an add command, a NIF that already exists in the
		// scope group is recorded as an error instead of being updated.
		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
		
		String cmd = ParamUtil.getString(actionRequest, Constants.CMD);                       
		String name = ParamUtil.getString(actionRequest, "name");
              String surname = ParamUtil.getString(actionRequest, "surname");
		String nif = ParamUtil.getString(actionRequest, "nif");
		String phone = ParamUtil.getString(actionRequest, "phone");
		String email = ParamUtil.getString(actionRequest, "email");
		boolean newsletter = ParamUtil.getBoolean(actionRequest, "newsletter");
		

		int birthDateDay = ParamUtil.getInteger(actionRequest, "birthDateDay");
		int birthDateMonth = ParamUtil.getInteger(actionRequest, "birthDateMonth");
		int birthDateYear = ParamUtil.getInteger(actionRequest, "birthDateYear");

		if (Validator.isNull(name)) {
			SessionErrors.add(actionRequest, "error-name");
		}

		// Same range rules as the multipart version: day 1 to 31, month 0 to 11, year 1901 to
		// 2100.
		if ((birthDateDay <= 0) || (birthDateDay > 31) || (birthDateMonth < 0) || (birthDateMonth > 11)
				|| (birthDateYear <= 1900) || (birthDateYear > 2100)) {
			SessionErrors.add(actionRequest, "error-birthdate");
		}

		// Edits send another command, so editing an existing citizen does not trip the duplicate
		// NIF check.
		if (Constants.ADD.equalsIgnoreCase(cmd)) {
			Citizen citizenByNif = CitizenLocalServiceUtil.getByNifAndGroupId(nif, themeDisplay.getScopeGroupId());
			if (Validator.isNotNull(citizenByNif)) {
				SessionErrors.add(actionRequest, "error-nif");
			}
		}

		Citizen citizen = new CitizenImpl();

		Calendar birthCal = CalendarFactoryUtil.getCalendar(TimeZoneUtil.getDefault(), LocaleUtil.getDefault());

		birthCal.set(Calendar.DAY_OF_MONTH, birthDateDay);
		birthCal.set(Calendar.MONTH, birthDateMonth);
		birthCal.set(Calendar.YEAR, birthDateYear);

		citizen.setName(HtmlParserUtil.extractText(name));
		citizen.setSurname(HtmlParserUtil.extractText(surname));
		citizen.setNif(HtmlParserUtil.extractText(nif));
		citizen.setBirthDate(birthCal.getTime());
		citizen.setPhone(HtmlParserUtil.extractText(phone));
		citizen.setEmail(HtmlParserUtil.extractText(email));
		citizen.setNewsletter(newsletter);

		return citizen;
	}

}
