/*
 * Registers a display template handler for the proposal portlet, so its templates are bound to the
 * Proposal class and listed under a localized name.
 */
package as.asac.participation.web.template;

import as.asac.participation.model.Proposal;
import as.asac.participation.web.constants.CitizenParticipationWebPortletKeys;

import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.template.TemplateHandler;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portlet.display.template.BasePortletDisplayTemplateHandler;

import java.util.Locale;

import org.osgi.service.component.annotations.Component;

@Component(
        immediate = true, 
        property = {
                "javax.portlet.name=" + CitizenParticipationWebPortletKeys.CitizenProposalWebPortlet
            },
        service = TemplateHandler.class
)

public class CitizenParticipationDisplayTemplateHandler extends BasePortletDisplayTemplateHandler {

	@Override
	public String getClassName() {
		return Proposal.class.getName();
	}
	
	@Override
	public String getName(Locale locale) {
		// The name is the localized "template" word, a space, then the portlet title. For example,
		// "Template" and a title "X" give "Template X".
		String portletName = PortalUtil.getPortletTitle(CitizenParticipationWebPortletKeys.CitizenProposalWebPortlet, locale);
		String templateName = LanguageUtil.get(locale, "template");
		return templateName + " " + portletName;
	}
	
	// Must match the javax.portlet.name property above, so templates and the portlet share one
	// resource key.
	@Override
	public String getResourceName() {
		return CitizenParticipationWebPortletKeys.CitizenProposalWebPortlet;
	}
	

}
