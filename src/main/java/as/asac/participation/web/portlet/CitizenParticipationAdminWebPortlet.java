package as.asac.participation.web.portlet;

import as.asac.participation.model.Call;
import as.asac.participation.service.CallLocalServiceUtil;
import as.asac.participation.web.util.PathUtil;
import as.asac.participation.web.validator.CallValidator;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;

import org.osgi.service.component.annotations.Component;

/**
 * Administration portlet: calls, citizens, proposals, technician reviews, likes, votes and
 * exports, in site administration.
 */
@Component(immediate = true, property = {
		"com.liferay.portlet.display-category=category.hidden",
		"com.liferay.portlet.css-class-wrapper=citizenparticipation-admin-web-portlet",
		"com.liferay.portlet.header-portlet-css=/css/main.css",
		"com.liferay.portlet.header-portlet-javascript=/js/main.js",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/html/admin/view.jsp",
		"javax.portlet.name=citizenparticipationadminweb",
		"javax.portlet.resource-bundle=content.Language",
		"javax.portlet.security-role-ref=administrator"
	},
	service = Portlet.class
)
public class CitizenParticipationAdminWebPortlet extends MVCPortlet {

	private static final Log _log = LogFactoryUtil.getLog(CitizenParticipationAdminWebPortlet.class);

	// A callId updates that call; none adds a new one. On errors the edit page is shown again.
	public void updateCallAction(ActionRequest actionRequest, ActionResponse actionResponse)
			throws SystemException, PortalException, IOException {

		_log.debug("updateCallAction");
		Call call = CallValidator.valdiateAdmin(actionRequest, actionResponse);
		long callId = ParamUtil.getLong(actionRequest, "callId");

		if (SessionErrors.isEmpty(actionRequest)) {
			ServiceContext serviceContext = ServiceContextFactory.getInstance(Call.class.getName(), actionRequest);

			if (Validator.isNull(callId)) {
				CallLocalServiceUtil.addCall(call, serviceContext);
			} else {
				call.setCallId(callId);
				CallLocalServiceUtil.updateCall(call);
			}
		} else {
			_keepEditPage(actionRequest, actionResponse, PathUtil.ADMIN_CALL_EDIT_JSP);
		}
	}

	public void removeCallAction(ActionRequest actionRequest, ActionResponse actionResponse)
			throws SystemException, PortalException {

		CallLocalServiceUtil.deleteCall(ParamUtil.getLong(actionRequest, "callId"));
	}

	// The request's parameters are copied to the render phase, so the edit page is filled again.
	@SuppressWarnings("deprecation")
	private void _keepEditPage(ActionRequest actionRequest, ActionResponse actionResponse, String mvcPath) {
		actionResponse.setRenderParameter("mvcPath", mvcPath);
		PortalUtil.copyRequestParameters(actionRequest, actionResponse);
	}
}
