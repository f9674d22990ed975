/*
 * Adds an entry to the admin panel category given by PANEL_CATEGORY, with order 999, that opens
 * the CitizenParticipationAdminWeb portlet. The framework injects that portlet through a filtered
 * reference and getPortlet hands it back, so the entry appears only to users who administer the
 * group's company.
 */
package as.asac.participation.web.portlet.panel;

import as.asac.participation.web.constants.CitizenParticipationWebPortletKeys;

import com.liferay.application.list.BasePanelApp;
import com.liferay.application.list.PanelApp;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Portlet;
import com.liferay.portal.kernel.security.permission.PermissionChecker;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
		immediate = true, 
		property = {
				"panel.app.order:Integer=999",
			    "panel.category.key=" + CitizenParticipationWebPortletKeys.PANEL_CATEGORY
			},
		service = PanelApp.class
)
public class CitizenParticipationPanelApp extends BasePanelApp {
	  
    @Override
    public boolean isShow(PermissionChecker permissionChecker, Group group)
			throws PortalException {
		// Visibility depends only on company-admin rights for the group's company; the user's site
		// roles are never checked.
		return permissionChecker.isCompanyAdmin(group.getCompanyId());
	}

    @Override
    public String getPortletId() {
        return CitizenParticipationWebPortletKeys.CitizenParticipationAdminWeb;
    }
 
    @Override
    public Portlet getPortlet() {
        return _portlet;
    }
 
    // The filter selects the portlet registered under the same name that getPortletId returns, so
    // the two must change together. "-" means no unbind method is called.
    @Reference(
        target = "(javax.portlet.name=" + CitizenParticipationWebPortletKeys.CitizenParticipationAdminWeb + ")", 
        unbind = "-"
    )
    private Portlet _portlet;
}
