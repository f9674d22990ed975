/*
 * Builds the toolbar for an admin list of proposals: filter groups for call, status and category,
 * an order-by menu, a sort-direction toggle and an optional add button. The selected values are
 * read fresh from the request parameters callId, status, categoryId, orderByCol and orderByType.
 * Link targets are clones of the current portlet URL captured in the constructor, each reset to
 * the first page with one parameter overwritten, so existing filters and sort settings survive
 * when one of them changes. The caller supplies the calls, a default call id and the categories to
 * show. The creation menu and add URL depend on none of that state.
 */
package as.asac.participation.web.context;

import as.asac.participation.model.Call;
import as.asac.participation.web.util.PathUtil;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.CreationMenu;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItemList;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.PortletURLUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;

/**
 * Apart from the URL snapshot taken at construction, each getter rereads the request, so the
 * active items always reflect the parameters of that request.
 */
public class ProposalAdminViewMagementToolbarDisplayContext {

    public  ProposalAdminViewMagementToolbarDisplayContext(LiferayPortletRequest liferayPortletRequest,            LiferayPortletResponse liferayPortletResponse,HttpServletRequest request,Locale locale){
        _liferayPortletRequest = liferayPortletRequest;
        _liferayPortletResponse = liferayPortletResponse;
        _request = request;
        _locale = locale;
        // The current URL is captured once here. Every filter and sort link clones it, so
        // parameters already on the request carry over into each link.
        _currentURLObj = PortletURLUtil.getCurrent(
                _liferayPortletRequest, _liferayPortletResponse);
    }

    /**
     * Groups appear in a fixed order: call, status, category, then order-by. The call and category
     * groups are left out when their lists are empty, while status and order-by always appear.
     * Both calls and assetCategories must be non-null, because size() is called on them directly.
     */
    public List<DropdownItem> getFilterDropdownItems(
            List<Call> calls,
            long callDefaultId,
            List<AssetCategory>assetCategories,
            Locale locale)throws PortletException {
        return new DropdownItemList() {
            {
                if (calls.size() > 0) {
                    addGroup(dropdownGroupItem -> {
                        dropdownGroupItem.setDropdownItems(
                                _getCalls(
                                        calls,
                                        callDefaultId));

                        dropdownGroupItem.setLabel(
                                LanguageUtil.get(_request, "call-label"));
                    });
                }
                addGroup(dropdownGroupItem -> {
                    dropdownGroupItem.setDropdownItems(
                            _getStatusList());
                    dropdownGroupItem.setLabel(
                                    LanguageUtil.get(_request, "status"));
                });

                if (assetCategories.size() > 0){
                    addGroup(dropdownGroupItem -> {
                        dropdownGroupItem.setDropdownItems(
                                _getAssetCategories(
                                        assetCategories,
                                        locale));
                        dropdownGroupItem.setLabel(
                                LanguageUtil.get(_request, "category"));
                    });
                }
                addGroup(dropdownGroupItem -> {
                    dropdownGroupItem.setDropdownItems(
                            _getOrderByDropdownItems());
                    dropdownGroupItem.setLabel(
                            LanguageUtil.get(_request, "order-by"));
                });
            }
        };
    }
    /**
     * Falls back to "desc" when orderByType is absent, so the default view sorts createDate in
     * descending order.
     */
    public String getOrderByType() {
        return ParamUtil.getString(_request, "orderByType", "desc");
    }
    /**
     * When checkAddResource is false the menu is returned with no items. When it is true, the menu
     * holds one primary item labelled with the "add" key that links to getAddButtonURL.
     */
    public CreationMenu getCreationMenu(boolean checkAddResource)
            throws PortletException {

        return new CreationMenu() {
            {
                if (checkAddResource) {
                    addPrimaryDropdownItem(dropdownItem -> {
                        dropdownItem.setHref(getAddButtonURL());
                        dropdownItem.setLabel(LanguageUtil.get(_request, "add"));
                    });
                }
            }
        };
    }
    /**
     * Keeps the column and reverses the direction. "asc" becomes "desc", and anything else becomes
     * "asc", including an absent parameter that defaults to "desc". For example, a request with
     * orderByType=asc yields a link carrying orderByType=desc.
     */
    public String getSortingURL()
            throws PortletException {

        PortletURL sortingURL = _getCurrentSortingURL();

        sortingURL.setParameter(
                "orderByType",
                Objects.equals(getOrderByType(), "asc") ? "desc" : "asc");

        return sortingURL.toString();
    }

    /**
     * Creates a fresh render URL instead of cloning the current one, so it carries only jspPage
     * and none of the list's filter or sort parameters.
     */
    public String getAddButtonURL() {
        PortletURL addEntryURL = _liferayPortletResponse.createRenderURL();
        addEntryURL.setParameter("jspPage", PathUtil.ADMIN_CITIZENPROPOSAL_EDIT_JSP);
        return addEntryURL.toString();
    }
    /**
     * Builds six column items: proposalId, createDate, title, status, likeCount and voteCount. The
     * active item is the one equal to orderByCol, and createDate is active when the parameter is
     * absent. Each item clones its own URL, so one item's orderByCol never leaks into another
     * item's href.
     */
    private List<DropdownItem>_getOrderByDropdownItems(){
        return new DropdownItemList() {
            {


                add(
                        dropdownItem -> {
                            dropdownItem.setActive(
                                    "proposalId".equals(getOrderByCol()));

                            dropdownItem.setHref(
                                    _getCurrentSortingURL(),
                                    "orderByCol", "proposalId");

                            dropdownItem.setLabel(
                                    LanguageUtil.get(_request, "id"));
                        });

                add(
                dropdownItem -> {
                    dropdownItem.setActive(
                            "createDate".equals(getOrderByCol()));

                    dropdownItem.setHref(
                            _getCurrentSortingURL(),
                            "orderByCol", "createDate");

                    dropdownItem.setLabel(
                            LanguageUtil.get(_request, "create-date"));
                });

                add(dropdownItem -> {
                    dropdownItem.setActive(
                            "title".equals(getOrderByCol()));

                    dropdownItem.setHref(
                            _getCurrentSortingURL(),
                            "orderByCol", "title");

                    dropdownItem.setLabel(
                            LanguageUtil.get(_request, "title"));
                });

                add(dropdownItem -> {
                    dropdownItem.setActive(
                            "status".equals(getOrderByCol()));

                    dropdownItem.setHref(
                            _getCurrentSortingURL(),
                            "orderByCol", "status");

                    dropdownItem.setLabel(
                            LanguageUtil.get(_request, "state"));
                });

                add(dropdownItem -> {
                    dropdownItem.setActive(
                            "likeCount".equals(getOrderByCol()));

                    dropdownItem.setHref(
                            _getCurrentSortingURL(),
                            "orderByCol", "likeCount");

                    dropdownItem.setLabel(
                            LanguageUtil.get(_request, "likes"));
                });
                add(dropdownItem -> {
                    dropdownItem.setActive(
                            "voteCount".equals(getOrderByCol()));

                    dropdownItem.setHref(
                            _getCurrentSortingURL(),
                            "orderByCol", "voteCount");

                    dropdownItem.setLabel(
                            LanguageUtil.get(_request, "votes"));
                });
            }
        };
    }
    /**
     * Cloning leaves _currentURLObj unchanged. Resetting cur to 0 makes a new sort or filter start
     * from the first page instead of the page number the user was on.
     */
    private PortletURL _getCurrentSortingURL() throws PortletException {
        PortletURL sortingURL = PortletURLUtil.clone(
                _currentURLObj, _liferayPortletResponse);

        sortingURL.setParameter("cur", "0");

        return sortingURL;
    }
    /**
     * Defaults to createDate. The value is passed through exactly as sent and is not checked
     * against the six menu columns.
     */
    public String getOrderByCol() {
        return ParamUtil.getString(_request, "orderByCol", "createDate");
    }
    /**
     * An absent status falls back to WorkflowConstants.STATUS_ANY, which makes the "any" item
     * active by default.
     */
    private int _getStatus() {
        return ParamUtil.getInteger(_request, "status", WorkflowConstants.STATUS_ANY);
    }
    /**
     * ParamUtil yields 0 when callId is absent or not a number. _getCalls treats 0 as "no explicit
     * choice" and uses the default call id instead.
     */
    private long _getCallId() {
        return ParamUtil.getLong(_request, "callId");
    }
    /**
     * Read as an int with a default of 0, then compared with each category's long id. With no
     * parameter, no category item is active unless a category has id 0.
     */
    private int _getCategoryId() {
        return ParamUtil.getInteger(_request, "categoryId");
    }
    /**
     * Seven status items share one URL clone, and their hrefs differ only in the status value.
     * Besides the workflow constants, the literal codes 10, 11 and 12 are written and compared in
     * the same way. A status parameter that matches none of the seven leaves every item inactive.
     */
    private List<DropdownItem> _getStatusList()
            throws PortletException, PortalException {
            return new DropdownItemList() {
                {
                    PortletURL navigationURL = _getCurrentSortingURL();

                    add(
                            dropdownItem -> {
                                dropdownItem.setActive(_getStatus() == WorkflowConstants.STATUS_ANY);

                                dropdownItem.setHref(
                                        navigationURL, "status", WorkflowConstants.STATUS_ANY);

                                dropdownItem.setLabel(
                                        LanguageUtil.get(_request, "any"));
                            });

                    add(
                            dropdownItem -> {
                                dropdownItem.setActive(_getStatus() == WorkflowConstants.STATUS_PENDING);

                                dropdownItem.setHref(
                                        navigationURL, "status", WorkflowConstants.STATUS_PENDING);

                                dropdownItem.setLabel(
                                        LanguageUtil.get(_request, "pending"));
                            });

                    add(
                            dropdownItem -> {
                                dropdownItem.setActive(_getStatus() == WorkflowConstants.STATUS_DENIED);
                                dropdownItem.setHref(
                                        navigationURL, "status", WorkflowConstants.STATUS_DENIED);
                                dropdownItem.setLabel(
                                        LanguageUtil.get(_request, "denied"));
                            });

                    add(
                            dropdownItem -> {
                                dropdownItem.setActive(_getStatus() == 10);
                                dropdownItem.setHref(
                                        navigationURL, "status", 10);
                                dropdownItem.setLabel(
                                        LanguageUtil.get(_request,"like"));
                            });

                    add(
                            dropdownItem -> {
                                dropdownItem.setActive(_getStatus() == 11);
                                dropdownItem.setHref(
                                        navigationURL, "status", 11);
                                dropdownItem.setLabel(
                                        LanguageUtil.get(_request, "review"));
                            });

                    add(
                            dropdownItem -> {
                                dropdownItem.setActive(_getStatus() == 12);
                                dropdownItem.setHref(
                                        navigationURL, "status", 12);
                                dropdownItem.setLabel(
                                        LanguageUtil.get(_request, "vote"));
                            });

                    add(
                            dropdownItem -> {
                                dropdownItem.setActive(_getStatus() == WorkflowConstants.STATUS_APPROVED);
                                dropdownItem.setHref(
                                        navigationURL, "status", WorkflowConstants.STATUS_APPROVED);
                                dropdownItem.setLabel(
                                        LanguageUtil.get(_request, "approved"));
                            });
                }
            };
    }

    /**
     * Builds one item per call, in list order, all sharing one URL clone whose callId is set per
     * item.
     */
    private List<DropdownItem> _getCalls(List<Call> calls, long callDefaultId)
            throws PortletException, PortalException {
        return new DropdownItemList() {
            {

                PortletURL navigationURL = _getCurrentSortingURL();

                for (Call call: calls) {
                    // The label is the call's name followed by its year in brackets; a call named
                    // A with year Y reads "A (Y)".
                    String label = call.getName() +" ("
                            +call.getYear()+")";
                    add(
                            dropdownItem -> {
                                dropdownItem.setHref(
                                        navigationURL,
                                        "callId",
                                        call.getCallId());
                                dropdownItem.setLabel(label);
                                // Validator.isNotNull on a long tests for a nonzero value. When
                                // callId is nonzero, the call with that id is active; otherwise
                                // callDefaultId decides. For example, with no callId and a default
                                // of 5, call 5 is active, while with callId=7 call 7 is active
                                // instead. If the chosen id matches no call, no item is active.
                                dropdownItem.setActive(
                                        Validator.isNotNull(_getCallId())?
                                        call.getCallId() == _getCallId():
                                        call.getCallId() == callDefaultId);
                            });

                }
            }
        };
    }
    /**
     * Builds one item per category, labelled with its title in the locale passed in, not the
     * locale stored in this context.
     */
    private List<DropdownItem> _getAssetCategories(
            List<AssetCategory> assetCategories, Locale locale)
            throws PortletException, PortalException {
        return new DropdownItemList() {
            {

                // A single URL, back on the first page, serves every category item; the hrefs differ
                // only in categoryId.
                PortletURL navigationURL = _getCurrentSortingURL();

                for (AssetCategory assetCategory: assetCategories) {
                    String label = assetCategory.getTitle(locale);
                    add(
                            dropdownItem -> {
                                dropdownItem.setHref(
                                        navigationURL,
                                        "categoryId",
                                        assetCategory.getCategoryId());
                                dropdownItem.setLabel(label);
                                // Compares the long category id with the int read from the
                                // request, so only an exact numeric match marks the item as
                                // active.
                                dropdownItem.setActive(
                                        assetCategory.getCategoryId() == _getCategoryId());
                            });

                }
            }
        };
    }



    private static Log _log = LogFactoryUtil.getLog(ProposalAdminViewMagementToolbarDisplayContext.class);

    /**
     * The snapshot that every sorting and navigation URL is cloned from; the code here only clones
     * it and never changes it.
     */
    private final PortletURL _currentURLObj;
    private final LiferayPortletRequest _liferayPortletRequest;
    private final LiferayPortletResponse _liferayPortletResponse;
    private final HttpServletRequest _request;
    private final Locale _locale;
}
