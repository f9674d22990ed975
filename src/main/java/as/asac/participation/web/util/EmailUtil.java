/*
 * Builds and sends the HTML notification emails for citizen participation proposals: one to an
 * administrator with a link to the proposal's edit page, and several to the citizen who made a
 * proposal. Each public sender reads the admin portlet's group-scoped "emailLocales" preference,
 * renders the subject and body once per listed locale (or once in the viewer's locale when the
 * preference is empty), and joins those versions into one message. The text is wrapped in a logo
 * header by getBody, and the sender address comes from getInternetAddressFrom, which uses the
 * call's own sender or the company admin address. Every path ends in sendEmail, which turns any
 * mail failure into a SystemException.
 */
package as.asac.participation.web.util;

import as.asac.participation.model.Call;
import as.asac.participation.model.Citizen;
import as.asac.participation.model.Proposal;
import as.asac.participation.service.LikeLocalServiceUtil;
import as.asac.participation.web.constants.CitizenParticipationWebPortletKeys;

import com.liferay.mail.kernel.model.MailMessage;
import com.liferay.mail.kernel.service.MailServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.service.PortletPreferencesLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortletKeys;
import com.liferay.portal.kernel.util.PrefsPropsUtil;
import com.liferay.portal.kernel.util.PropsKeys;
import com.liferay.portal.kernel.util.Validator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.mail.internet.InternetAddress;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;

public class EmailUtil {

    private static final Log _log = LogFactoryUtil.getLog(EmailUtil.class);

    /**
     * Sends a single message to the given address whose body contains a site-admin URL that opens
     * the proposal's edit JSP in the admin portlet for the current scope group.
     */
    public static void sendAdminEmail(String email, Proposal proposal, Call call, ThemeDisplay themeDisplay, PortletConfig portletConfig, Portal portal) throws SystemException, PortalException {
        ResourceBundle resourceBundle = portletConfig.getResourceBundle(themeDisplay.getLocale());

        InternetAddress from = getInternetAddressFrom(call);

        // Portlet request parameters must carry the portlet id wrapped in underscores so the admin
        // portlet receives them as its own; doAsGroupId stays unprefixed because the portal reads
        // it directly.
        String namespace = "_" + CitizenParticipationWebPortletKeys.CitizenParticipationAdminWeb + "_";

        Map<String, String[]> params = new HashMap<String, String[]>();
        params.put("doAsGroupId", new String[]{String.valueOf(themeDisplay.getScopeGroupId())});
        params.put(namespace + "proposalId", new String[]{String.valueOf(proposal.getProposalId())});
        params.put(namespace + "mvcPath", new String[]{PathUtil.ADMIN_CITIZENPROPOSAL_EDIT_JSP});

        String controlPanelFullURL = portal.getSiteAdminURL(themeDisplay, CitizenParticipationWebPortletKeys.CitizenParticipationAdminWeb, params);

        // Preferences are read for the proposal's company and group, at group owner type and the
        // shared plid, under the admin portlet id, so the same setting drives every email in this
        // class.
        PortletPreferences portletPreferences = PortletPreferencesLocalServiceUtil.getPreferences(proposal.getCompanyId(), proposal.getGroupId(), PortletKeys.PREFS_OWNER_TYPE_GROUP, PortletKeys.PREFS_PLID_SHARED, CitizenParticipationWebPortletKeys.CitizenParticipationAdminWeb);
        // A comma-separated list of language ids; the empty default selects the single-locale
        // branch, which uses the viewer's locale bundle loaded above.
        String emailLocales = portletPreferences.getValue("emailLocales", "");

        StringBuilder textBody = new StringBuilder();
        StringBuilder subject = new StringBuilder();

        // For example, "es_ES,en_US" gives the subject "<es subject> | <en subject>" and two body
        // paragraphs separated by a horizontal rule, in the listed order.
        if (Validator.isNotNull(emailLocales)) {
            String[] emailLocalesArray = emailLocales.split(",");
            Locale[] locales = LocaleUtil.fromLanguageIds(emailLocalesArray);

            for (Locale locale : locales) {
                resourceBundle = portletConfig.getResourceBundle(locale);

                // Separators are added only when something is already there, so the first locale
                // gets none and there is no trailing separator.
                if (subject.length() > 0) {
                    subject.append(" | ");
                }

                if (textBody.length() > 0) {
                    textBody.append("<br/><hr/><br/>");
                }

                subject.append(LanguageUtil.format(resourceBundle, "email-admin-subject", new String[0]));
                textBody.append("<p>").append(LanguageUtil.format(resourceBundle, "email-admin-body", new String[]{controlPanelFullURL})).append("</p>");
            }
        } else {
            subject.append(LanguageUtil.format(resourceBundle, "email-admin-subject", new String[0]));
            textBody.append("<p>").append(LanguageUtil.format(resourceBundle, "email-admin-body", new String[]{controlPanelFullURL})).append("</p>");

        }

        // The subject stays plain text while the body is wrapped by getBody before sending.
        sendEmail(email, subject.toString(), getBody(proposal, textBody.toString(), themeDisplay, portletConfig), from);
    }

    /**
     * Confirmation to the citizen, using the generic citizen subject and body keys.
     */
    public static void sendCitizenEmail(Proposal proposal, Citizen citizen, Call call, ThemeDisplay themeDisplay, PortletConfig portletConfig) throws SystemException, PortalException {
        sendCitizenEmailInternal(proposal, citizen, call, themeDisplay, portletConfig, "email-citizen-subject", "email-citizen-body");
    }

    /**
     * Rejection notice; same layout as the confirmation, only the message keys differ.
     */
    public static void sendCitizenRejectedEmail(Proposal proposal, Citizen citizen, Call call, ThemeDisplay themeDisplay, PortletConfig portletConfig) throws SystemException, PortalException {
        sendCitizenEmailInternal(proposal, citizen, call, themeDisplay, portletConfig, "email-citizen-rejected-subject", "email-citizen-rejected-body");
    }

    /**
     * Notice that the proposal can now receive likes; again only the keys differ.
     */
    public static void sendCitizenToLikeEmail(Proposal proposal, Citizen citizen, Call call, ThemeDisplay themeDisplay, PortletConfig portletConfig) throws SystemException, PortalException {
        sendCitizenEmailInternal(proposal, citizen, call, themeDisplay, portletConfig, "email-citizen-like-subject", "email-citizen-like-body");
    }

    /**
     * Tells the citizen the proposal has reached voting, adding the proposal's like count as a
     * third message argument.
     */
    public static void sendCitizenToVoteEmail(Proposal proposal, Citizen citizen, Call call, ThemeDisplay themeDisplay, PortletConfig portletConfig) throws SystemException, PortalException {
        ResourceBundle resourceBundle = portletConfig.getResourceBundle(themeDisplay.getLocale());
        PortletPreferences portletPreferences = PortletPreferencesLocalServiceUtil.getPreferences(proposal.getCompanyId(), proposal.getGroupId(), PortletKeys.PREFS_OWNER_TYPE_GROUP, PortletKeys.PREFS_PLID_SHARED, CitizenParticipationWebPortletKeys.CitizenParticipationAdminWeb);
        String emailLocales = portletPreferences.getValue("emailLocales", "");

        StringBuilder textBody = new StringBuilder();
        StringBuilder subject = new StringBuilder();

        // Counted once before the loop, so every language version reports the same number.
        int likeCount = LikeLocalServiceUtil.countByProposalId(proposal.getProposalId());

        if (Validator.isNotNull(emailLocales)) {
            String[] emailLocalesArray = emailLocales.split(",");
            Locale[] locales = LocaleUtil.fromLanguageIds(emailLocalesArray);

            for (Locale locale : locales) {
                resourceBundle = portletConfig.getResourceBundle(locale);

                if (subject.length() > 0) {
                    subject.append(" | ");
                }

                if (textBody.length() > 0) {
                    textBody.append("<br/><hr/><br/>");
                }

                subject.append(LanguageUtil.format(resourceBundle, "email-citizen-vote-subject", new String[0]));
                // Name and title are HTML-escaped because they are inserted into an HTML body; the
                // title is taken in the viewer's locale, not the loop locale, so each language
                // version shows the same title text.
                textBody.append("<p>").append(LanguageUtil.format(resourceBundle, "email-citizen-vote-body", new String[]{HtmlUtil.escape(citizen.getName()),
                        HtmlUtil.escape(proposal.getTitle(themeDisplay.getLocale(), true)), String.valueOf(likeCount)})).append("</p>");
            }
        } else {
            subject.append(LanguageUtil.format(resourceBundle, "email-citizen-vote-subject", new String[0]));
            textBody.append("<p>").append(LanguageUtil.format(resourceBundle, "email-citizen-vote-body", new String[]{HtmlUtil.escape(citizen.getName()),
                    HtmlUtil.escape(proposal.getTitle(themeDisplay.getLocale(), true)), String.valueOf(likeCount)})).append("</p>");
        }

        InternetAddress from = getInternetAddressFrom(call);

        sendEmail(citizen.getEmail(), subject.toString(), getBody(proposal, textBody.toString(), themeDisplay, portletConfig), from);
    }

    /**
     * Shared renderer for the three citizen messages that take two arguments; the array order,
     * name then title, fixes which value fills the first and second placeholder of each body key.
     */
    private static void sendCitizenEmailInternal(Proposal proposal, Citizen citizen, Call call, ThemeDisplay themeDisplay, PortletConfig portletConfig, String subjectName, String bodyName) throws SystemException, PortalException {
        ResourceBundle resourceBundle = portletConfig.getResourceBundle(themeDisplay.getLocale());
        PortletPreferences portletPreferences = PortletPreferencesLocalServiceUtil.getPreferences(proposal.getCompanyId(), proposal.getGroupId(), PortletKeys.PREFS_OWNER_TYPE_GROUP, PortletKeys.PREFS_PLID_SHARED, CitizenParticipationWebPortletKeys.CitizenParticipationAdminWeb);
        String emailLocales = portletPreferences.getValue("emailLocales", "");

        StringBuilder textBody = new StringBuilder();
        StringBuilder subject = new StringBuilder();

        if (Validator.isNotNull(emailLocales)) {
            String[] emailLocalesArray = emailLocales.split(",");
            Locale[] locales = LocaleUtil.fromLanguageIds(emailLocalesArray);

            for (Locale locale : locales) {
                resourceBundle = portletConfig.getResourceBundle(locale);

                if (subject.length() > 0) {
                    subject.append(" | ");
                }

                if (textBody.length() > 0) {
                    textBody.append("<br/><hr/><br/>");
                }

                subject.append(LanguageUtil.format(resourceBundle, subjectName, new String[0]));
                textBody.append("<p>").append(LanguageUtil.format(resourceBundle, bodyName, new String[]{HtmlUtil.escape(citizen.getName()),
                        HtmlUtil.escape(proposal.getTitle(themeDisplay.getLocale(), true))})).append("</p>");
            }
        } else {
            subject.append(LanguageUtil.format(resourceBundle, subjectName, new String[0]));
            textBody.append("<p>").append(LanguageUtil.format(resourceBundle, bodyName, new String[]{HtmlUtil.escape(citizen.getName()),
                    HtmlUtil.escape(proposal.getTitle(themeDisplay.getLocale(), true))})).append("</p>");
        }

        // The sender is resolved after the text is built; any failure in the rendering above stops
        // the method before mail is attempted.
        InternetAddress from = getInternetAddressFrom(call);

        sendEmail(citizen.getEmail(), subject.toString(), getBody(proposal, textBody.toString(), themeDisplay, portletConfig), from);
    }

    /**
     * Any exception, including an unparsable recipient in the InternetAddress constructor, is
     * logged with the recipient and rethrown as SystemException so callers see the failure.
     */
    private static void sendEmail(String emailTo, String subject, String body, InternetAddress from) throws SystemException {

        try {
            InternetAddress to = new InternetAddress(emailTo);

            // The final true flag marks the body as HTML, which the markup from getBody requires.
            MailMessage mailMessage = new MailMessage(from, to, subject, body, true);

            MailServiceUtil.sendEmail(mailMessage);
        } catch (Exception e) {
            _log.error("Error sending email to "+emailTo, e);
            throw new SystemException(e);
        }
    }

    /**
     * When the call has its own sender flag set, its address and display name are used; otherwise
     * only the company's configured admin from address is set, with no display name.
     */
    public static InternetAddress getInternetAddressFrom(Call call) throws SystemException {
        InternetAddress from = new InternetAddress();
        try {
            if (call.isSender()) {
                from.setAddress(call.getEmailSender());
                from.setPersonal(call.getEmailSenderName());
            } else {
                from.setAddress(PrefsPropsUtil.getString(call.getCompanyId(), PropsKeys.ADMIN_EMAIL_FROM_ADDRESS));
            }
        } catch (UnsupportedEncodingException e) {
            _log.error(e);
        }
        return from;
    }

    /**
     * Prepends a full-width grey table row holding the site logo, whose absolute URL is the portal
     * URL joined with the layout set logo path, and places the given text inside a content-wrapper
     * div.
     */
    protected static String getBody(Proposal proposal, String text, ThemeDisplay themeDisplay, PortletConfig portletConfig) {

        return "<table cellpadding=\"10\" style=\" width:100%; \"><tr style=\" background: #EEE; \"><td style=\" text-align: center;\"><img src=\"" + themeDisplay.getPortalURL()
                + themeDisplay.getLayoutSetLogo() + "\" alt=\"logo\" title=\"logo\"/></td></tr></table>" + "<br/><div class=\"content-wrapper\">" + text + "</div><br/>";
    }
}
