/*
 * Runs a public Liferay form where a citizen submits one or more proposals with attached
 * documents. serveResource serves the form's captcha image. The form posts to
 * updateCitizenProposalAction, which first builds the citizen and the proposals from the form
 * through the two validators; these record any problems in SessionErrors. With no errors, it saves
 * the citizen, then each proposal and its documents, sends notification emails, and redirects.
 * With errors, it hands the entered values back so the view can show the form again.
 */
package as.asac.participation.web.portlet;

import as.asac.participation.model.Call;
import as.asac.participation.model.Citizen;
import as.asac.participation.model.DocumentEntry;
import as.asac.participation.model.Proposal;
import as.asac.participation.service.CallLocalServiceUtil;
import as.asac.participation.service.CitizenLocalServiceUtil;
import as.asac.participation.service.DocumentEntryLocalServiceUtil;
import as.asac.participation.service.ProposalLocalServiceUtil;
import as.asac.participation.web.constants.CitizenParticipationWebPortletKeys;
import as.asac.participation.web.util.DocumentRepositoryUtil;
import as.asac.participation.web.util.EmailUtil;
import as.asac.participation.web.util.PathUtil;
import as.asac.participation.web.validator.CitizenProposalValidator;
import as.asac.participation.web.validator.CitizenValidator;

import com.liferay.captcha.util.CaptchaUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.HttpComponentsUtil;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * The portlet is instanceable, so several copies can sit on pages, and each reads its destination
 * page and notification addresses from its own preferences.
 */
@Component(immediate = true, property = { "com.liferay.portlet.display-category=root//Asac//citizenparticipation",
		"com.liferay.portlet.instanceable=true", "com.liferay.portlet.css-class-wrapper=citizenproposal-form-web-portlet",
		"com.liferay.portlet.header-portlet-css=/css/main.css", "javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/html/form/view.jsp", "javax.portlet.name=" + CitizenParticipationWebPortletKeys.CitizenProposalFormWebPortlet,
		"javax.portlet.resource-bundle=content.Language", "javax.portlet.security-role-ref=power-user,user"
	},
	service = Portlet.class
)
public class CitizenProposalFormWebPortlet extends MVCPortlet {

	private static final Log _log = LogFactoryUtil.getLog(CitizenProposalFormWebPortlet.class);
	
	// Injected by OSGi and used only to pass on to the admin email helper.
	@Reference
	private Portal _portal;

	@Override
	public void serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse)
			throws IOException, PortletException {
		
		try {
			// Every resource request of this portlet serves the captcha image; a failure is logged
			// as an error and nothing else is written.
			CaptchaUtil.serveImage(PortalUtil.getHttpServletRequest(resourceRequest),
					PortalUtil.getHttpServletResponse(resourceResponse));
		} catch (Exception e) {
			_log.error("reCaptcha failed", e);
		}
	}
	
	
	
	// MVCPortlet calls this public method when the request's action name equals its name.
	@SuppressWarnings("deprecation")
	public void updateCitizenProposalAction(ActionRequest actionRequest,
			ActionResponse actionResponse) throws SystemException, PortalException, IOException{
		
		_log.debug("updateCitizenProposalAction");
		// The form is multipart, so fields and uploaded files are read through the upload wrapper,
		// which both validators also receive.
		UploadPortletRequest uploadRequest = PortalUtil.getUploadPortletRequest(actionRequest);
		ThemeDisplay themeDisplay = (ThemeDisplay)uploadRequest.getAttribute(WebKeys.THEME_DISPLAY);
		PortletConfig portletConfig = (PortletConfig) uploadRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
		Locale locale = themeDisplay.getLocale();
		PortletPreferences prefs = actionRequest.getPreferences();
		
		// A missing preference gives null, which GetterUtil turns into 0, the value that later
		// means no destination page.
		long destinyLayoutPlid = GetterUtil.getLong(prefs.getValue("destinyLayoutPlid", null));
		// The citizen is validated first because the proposal validator takes it as an argument;
		// each key of the returned map is a proposal and its value holds that proposal's
		// documents.
		Citizen citizen = CitizenValidator.validatePublic(uploadRequest , actionRequest, actionResponse);
		Map<Proposal,List<DocumentEntry>> proposalMap = CitizenProposalValidator.validatePublic(uploadRequest , actionRequest, actionResponse, citizen);
		_log.debug("destinyLayoutPlid: " + destinyLayoutPlid);
		_log.debug("Citizen: " + citizen);
		_log.debug("proposalMap: " + proposalMap);
		// Saving happens only if neither validator recorded an error.
		if (SessionErrors.isEmpty(actionRequest)) {
			ServiceContext citizenServiceContext = ServiceContextFactory.getInstance(Citizen.class.getName(), actionRequest);
			// A zero citizen id is treated as a new citizen, so it is added; any other id updates
			// the existing record. The citizen is saved before the proposals because each proposal
			// takes the citizen's id.
			if (Validator.isNull(citizen.getCitizenId())) {
				citizen = CitizenLocalServiceUtil.addCitizen(citizen,citizenServiceContext);
			} else {
				citizen = CitizenLocalServiceUtil.updateCitizen(citizen,citizenServiceContext);
			}
			// Collects each saved proposal's title, HTML-escaped in the request locale, for the
			// redirect URL built after the loop.
			String[] proposals = new String[0];
			for(Map.Entry<Proposal, List<DocumentEntry>> entry : proposalMap.entrySet()) {
				Proposal citizenProposal = entry.getKey();
				proposals= ArrayUtil.append(proposals, HtmlUtil.escape(citizenProposal.getTitle(locale)));
				List<DocumentEntry> documentEntries = entry.getValue();
				// The citizen was saved just above, so a new citizen already has its generated id
				// here.
				citizenProposal.setCitizenId(citizen.getCitizenId());
				ServiceContext citizenProposalServiceContext = ServiceContextFactory.getInstance(Proposal.class.getName(), actionRequest);
				citizenProposal = ProposalLocalServiceUtil.addProposal(citizenProposal,citizenProposalServiceContext);
				_log.debug("citizenProposal: " + citizenProposal);
				ServiceContext documentEntryServiceContext = ServiceContextFactory.getInstance(DocumentEntry.class.getName(), actionRequest);
				for (DocumentEntry documentEntry : documentEntries) {
					// Documents are linked to their proposal by class name id and class primary
					// key, and that key exists only after addProposal returns.
					long citizenProposalClassNameId = ClassNameLocalServiceUtil.getClassNameId(Proposal.class);
					documentEntry.setClassNameId(citizenProposalClassNameId);
					documentEntry.setClassPK(citizenProposal.getProposalId());
					// The entry is added first so it has an id, its files are stored, and then it
					// is saved again so any change storeDocuments makes to it is written.
					DocumentEntry documentEntryBBDD = DocumentEntryLocalServiceUtil.addDocumentEntry(documentEntry,documentEntryServiceContext);
					DocumentRepositoryUtil.storeDocuments(documentEntryBBDD, documentEntryServiceContext);
					DocumentEntryLocalServiceUtil.updateDocumentEntry(documentEntryBBDD, documentEntryServiceContext);
				}
				//enviar correos electrónicos
				try {
					Call call = CallLocalServiceUtil.fetchCall(citizenProposal.getCallId());
					EmailUtil.sendCitizenEmail(citizenProposal, citizen, call, themeDisplay, portletConfig);
					// The preference holds a comma-separated list of admin addresses.
					String emailsNotification = prefs.getValue("emailsNotification", null);
					if (Validator.isNotNull(emailsNotification)) {
						String[] emailsNotificationArray = emailsNotification.split(",");
						for (String email : emailsNotificationArray) {
							EmailUtil.sendAdminEmail(email, citizenProposal, call, themeDisplay, portletConfig,_portal);
						}
					}
				} catch (PortalException | SystemException e) {
					_log.error("Error enviando email al ciudadano o admin",e);
				}
			}
			//ir a la página que se definió en la configuración del portlet
			String redirectUrlString = "";
			// A zero plid, or a page that no longer exists, means no destination page.
			Layout destinyLayout = LayoutLocalServiceUtil.fetchLayout(destinyLayoutPlid);
			if (Validator.isNotNull(destinyLayout)) {
				// The destination page gets userName and proposals query parameters;
				// StringUtil.merge joins the titles with commas, so titles "Park" and "Library"
				// give proposals=Park,Library.
				redirectUrlString = PortalUtil.getLayoutFriendlyURL(destinyLayout,themeDisplay);
				redirectUrlString = HttpComponentsUtil.addParameter(redirectUrlString, "userName",citizen.getName());
				redirectUrlString = HttpComponentsUtil.addParameter(redirectUrlString, "proposals", StringUtil.merge(proposals));
			} else {
				// Without a destination page, the redirect is a render URL for this same portlet
				// on the current page that opens the success view.
				PortletURL redirectUrl = PortletURLFactoryUtil.create(actionRequest, (String)actionRequest.getAttribute(WebKeys.PORTLET_ID), themeDisplay.getPlid(), PortletRequest.RENDER_PHASE);
				redirectUrl.setParameter("mvcPath", PathUtil.FORM_OK_JSP);
				redirectUrlString = redirectUrl.toString();
			}
			actionResponse.sendRedirect(redirectUrlString);
		} else {
			// Copying the request parameters to the response keeps the entered values for the next
			// render, and the citizen and the unsaved proposals are set as attributes for the
			// view.
			PortalUtil.copyRequestParameters(actionRequest, actionResponse);
			actionRequest.setAttribute("proposalList", new ArrayList<Proposal>(proposalMap.keySet()));
			actionRequest.setAttribute("citizen", citizen);
		}
	}
}
