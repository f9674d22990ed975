package as.asac.participation.web.portlet.panel;

import com.liferay.application.list.BasePanelApp;
import com.liferay.application.list.PanelApp;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Portlet;
import com.liferay.portal.kernel.security.permission.PermissionChecker;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Listed under site administration's site apps; order 999 sorts it after apps with a lower
 * panel.app.order.
 */
@Component(
		immediate = true, 
		property = {
				"panel.app.order:Integer=999",
			    "panel.category.key=site_administration.site-apps"
			},
		service = PanelApp.class
)
public class CitizenParticipationPanelApp extends BasePanelApp {
	  
    @Override
    public boolean isShow(PermissionChecker permissionChecker, Group group)
			throws PortalException {
		// Visible only to administrators of the group's company, whatever their role in the site
		// itself.
		return permissionChecker.isCompanyAdmin(group.getCompanyId());
	}

    @Override
    public String getPortletId() {
        return "citizenparticipationadminweb";
    }
 
    @Override
    public Portlet getPortlet() {
        return _portlet;
    }
 
    // The filter must match the id returned by getPortletId, or the panel has no portlet to show.
    @Reference(
        target = "(javax.portlet.name=citizenparticipationadminweb)", 
        unbind = "-"
    )
    private Portlet _portlet;
}
