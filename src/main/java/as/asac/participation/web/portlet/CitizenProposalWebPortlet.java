/*
 * Handles a citizen-proposal portlet where users pick proposals to like or vote on and then submit
 * them. The resource handlers in serveResource keep the current picks as a list of Proposal
 * objects in the portlet session, under "proposals" for likes (proposal status 10) and
 * "technicianProposals" for votes (status 12). Those lists are capped by the maxLikeByNif and
 * maxVoteByNif preferences, and each handler answers as JSON. The two action methods store the
 * validated likes or votes, refresh each proposal's count and clear the matching session list.
 * They then redirect back to the list view with its paging and sorting kept, or to a confirmation
 * page when the confirm preference is on; serveResource also streams a stored document by id.
 */
package as.asac.participation.web.portlet;

import as.asac.participation.model.DocumentEntry;
import as.asac.participation.model.Like;
import as.asac.participation.model.Proposal;
import as.asac.participation.model.Vote;
import as.asac.participation.service.DocumentEntryLocalServiceUtil;
import as.asac.participation.service.LikeLocalServiceUtil;
import as.asac.participation.service.Prop_CatLocalService;
import as.asac.participation.service.ProposalLocalServiceUtil;
import as.asac.participation.service.VoteLocalServiceUtil;
import as.asac.participation.web.constants.CitizenParticipationWebPortletKeys;
import as.asac.participation.web.util.DocumentRepositoryUtil;
import as.asac.participation.web.util.PathUtil;
import as.asac.participation.web.validator.LikeValidator;
import as.asac.participation.web.validator.VoteValidator;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Portlet implementation class CitizenProposalWebPortlet
 */
@Component(immediate = true, property = {
        "com.liferay.portlet.display-category=root//Asac//citizenparticipation",
        "com.liferay.portlet.instanceable=true",
        "com.liferay.portlet.header-portlet-javascript=/js/main.js",
        "com.liferay.portlet.css-class-wrapper=citizenproposal-web-portlet",
        "com.liferay.portlet.header-portlet-css=/css/main.css",
        "javax.portlet.init-param.template-path=/",
        "javax.portlet.init-param.view-template=/html/citizenproposal/view.jsp",
        "javax.portlet.name=" + CitizenParticipationWebPortletKeys.CitizenProposalWebPortlet,
        "javax.portlet.resource-bundle=content.Language",
        "javax.portlet.security-role-ref=power-user,user"
    }, service = Portlet.class)
 public class CitizenProposalWebPortlet extends MVCPortlet {

    private static final Log _log = LogFactoryUtil.getLog(CitizenProposalWebPortlet.class);
    
	@Reference
    private Prop_CatLocalService _prop_CatLocalService;
      
    // Action phase for submitting likes. The validator runs first and returns the likes to store.
    // Whether anything is saved then depends only on whether session errors exist for this
    // request, so validation must run before the SessionErrors check further down.
    public void likeCitizenProposalAction(ActionRequest actionRequest, ActionResponse actionResponse) throws SystemException, PortalException, IOException {
    	_log.debug("likeCitizenProposalAction");
    	    
        // Get theme display object
        ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
        
    	// Validator
       List<Like> likes = LikeValidator.validatePublic(actionRequest,actionResponse);
       
       // Get parameters 
       PortletPreferences prefs = actionRequest.getPreferences();
       // Preferences arrive as strings: a missing confirm value parses to false, and a missing
       // defaultDelta falls back to 20 rows per page.
       boolean confirm = GetterUtil.getBoolean(prefs.getValue("confirm", "false"));
       int defaultDelta = GetterUtil.getInteger(prefs.getValue("defaultDelta", "20"));
       
       // Request parameters win over preferences. With no delta parameter and defaultDelta 20,
       // delta is 20, cur starts at page 1, and sorting defaults to createDate ascending.
       int delta = ParamUtil.getInteger(actionRequest, "delta", defaultDelta);
       int cur = ParamUtil.getInteger(actionRequest, "cur", 1);
       String orderByCol = ParamUtil.getString(actionRequest, "orderByCol", "createDate");
       String orderByType = ParamUtil.getString(actionRequest, "orderByType", "asc");      

       long categoryId = ParamUtil.getLong(actionRequest, "categoryId");
       String paramProposalIds = ParamUtil.getString(actionRequest, "proposalIds");
       
       // Build backURL
       PortletURL backURL = PortletURLFactoryUtil.create(actionRequest,  
    		   (String) actionRequest.getAttribute(WebKeys.PORTLET_ID), themeDisplay.getPlid(), PortletRequest.RENDER_PHASE);
       
       // Copying paging, sort and the proposalIds value into the render URL returns the user to
       // the same page of the same list after the redirect.
       backURL.setParameter("delta", String.valueOf(delta));
       backURL.setParameter("cur", String.valueOf(cur));
       backURL.setParameter("orderByCol", orderByCol);
       backURL.setParameter("orderByType", orderByType);
       backURL.setParameter("proposalIds", paramProposalIds);
       

       // ParamUtil.getLong yields 0 when categoryId is absent, and Validator treats 0 as null, so
       // the category filter is only carried when one was actually given.
       if(Validator.isNotNull(categoryId)) {
    	   backURL.setParameter("categoryId", String.valueOf(categoryId));
       }
          
        // Storing happens only when SessionErrors holds nothing for this request. Otherwise
        // nothing is saved and the validated likes are put on the request instead.
        if (SessionErrors.isEmpty(actionRequest)) {
        	ServiceContext serviceContext = ServiceContextFactory.getInstance(
    		            Like.class.getName(), actionRequest);
        	
    	   // Each like is inserted before its proposal's like count is updated, so the update runs
    	   // after the new row exists. Several likes for the same proposal update that count once
    	   // per like.
    	   for (Like like : likes) {
	           LikeLocalServiceUtil.addLike(like, serviceContext);
	           ProposalLocalServiceUtil.updateLikeCount(like.getProposalId());
    	   }
		   
		   // With confirm on, the target becomes a fresh render URL for the confirmation JSP, so
		   // the paging and sort parameters set on backURL are not used.
		   if (confirm) {
			   PortletURL redirectUrl = PortletURLFactoryUtil.create(actionRequest,  
	    	    		   (String) actionRequest.getAttribute(WebKeys.PORTLET_ID), themeDisplay.getPlid(), PortletRequest.RENDER_PHASE);
			   
				redirectUrl.setParameter("mvcPath", PathUtil.CITIZENPROPOSAL_OK_JSP);
				backURL = redirectUrl;			
			}
		   // The "proposals" list built by the like resource handlers is discarded once the likes
		   // are stored. The next selection starts empty, and the max-likes check counts from zero
		   // again.
		   actionRequest.getPortletSession().removeAttribute("proposals");
	    }else {
	    	actionRequest.setAttribute("likes", likes);
	    }
        
        // backURL was always created above, so both the saved path and the error path finish with
        // a redirect.
        if (Validator.isNotNull(backURL)) {
            actionResponse.sendRedirect(backURL.toString());
        }
       }
    
    // Vote counterpart of likeCitizenProposalAction, following the same sequence with
    // VoteValidator and VoteLocalServiceUtil. It additionally carries the personal fields the user
    // entered into the back URL.
    public void voteCitizenProposalAction(ActionRequest actionRequest, ActionResponse actionResponse) throws PortalException, SystemException, IOException {
    	
    	_log.debug("voteCitizenProposalAction");
    	    
        // Get theme display object
        ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
        
    	// Validator
       List<Vote> votes = VoteValidator.validatePublic(actionRequest,actionResponse);
       
       // Get parameters 
       PortletPreferences prefs = actionRequest.getPreferences();
       boolean confirm = GetterUtil.getBoolean(prefs.getValue("confirm", "false"));
       int defaultDelta = GetterUtil.getInteger(prefs.getValue("defaultDelta", "20"));
       
       int delta = ParamUtil.getInteger(actionRequest, "delta", defaultDelta);
       int cur = ParamUtil.getInteger(actionRequest, "cur", 1);
       String orderByCol = ParamUtil.getString(actionRequest, "orderByCol", "createDate");
       String orderByType = ParamUtil.getString(actionRequest, "orderByType", "asc");      

       long categoryId = ParamUtil.getLong(actionRequest, "categoryId");
       String paramProposalIds = ParamUtil.getString(actionRequest, "proposalIds");
       
       String nif = ParamUtil.getString(actionRequest, "nif", "");
       String name = ParamUtil.getString(actionRequest, "name", "");
       String surname = ParamUtil.getString(actionRequest, "surname", "");
       String phone = ParamUtil.getString(actionRequest, "phone", "");
       String birthDate = ParamUtil.getString(actionRequest, "birthDate", "");
       
       // Build backURL
       PortletURL backURL = PortletURLFactoryUtil.create(actionRequest,  
    		   (String) actionRequest.getAttribute(WebKeys.PORTLET_ID), themeDisplay.getPlid(), PortletRequest.RENDER_PHASE);
       
       backURL.setParameter("delta", String.valueOf(delta));
       backURL.setParameter("cur", String.valueOf(cur));
       backURL.setParameter("orderByCol", orderByCol);
       backURL.setParameter("orderByType", orderByType);
       backURL.setParameter("proposalIds", paramProposalIds);
       

       if(Validator.isNotNull(categoryId)) {
    	   backURL.setParameter("categoryId", String.valueOf(categoryId));
       }
       
       // These fields default to empty strings. Each is added to backURL only when not empty, so a
       // blank input produces no parameter at all.
       if(Validator.isNotNull(nif)) {
    	   backURL.setParameter("nif", nif);
       }
       if(Validator.isNotNull(name)) {
    	   backURL.setParameter("name", name);
       }
       if(Validator.isNotNull(surname)) {
    	   backURL.setParameter("surname", surname);
       }
       if(Validator.isNotNull(phone)) {
    	   backURL.setParameter("phone", phone);
       }
       if(Validator.isNotNull(birthDate)) {
    	   backURL.setParameter("birthDate", birthDate);
       }
          
        if (SessionErrors.isEmpty(actionRequest)) {
        	ServiceContext serviceContext = ServiceContextFactory.getInstance(
    		            Vote.class.getName(), actionRequest);
        	
    	   for (Vote vote : votes) {
	           VoteLocalServiceUtil.addVote(vote, serviceContext);
	           ProposalLocalServiceUtil.updateVoteCount(vote.getProposalId());
    	   }
		   
		   if (confirm) {
			   PortletURL redirectUrl = PortletURLFactoryUtil.create(actionRequest,  
	    	    		   (String) actionRequest.getAttribute(WebKeys.PORTLET_ID), themeDisplay.getPlid(), PortletRequest.RENDER_PHASE);
			   
				redirectUrl.setParameter("mvcPath", PathUtil.CITIZENPROPOSAL_OK_JSP);
				backURL = redirectUrl;			
			}
		   // Votes pair with the "technicianProposals" list filled by the vote resource handlers,
		   // not with "proposals", so submitting votes leaves any pending like picks untouched.
		   actionRequest.getPortletSession().removeAttribute("technicianProposals");
	    }else {
	    	actionRequest.setAttribute("votes", votes);
	    }
        
        if (Validator.isNotNull(backURL)) {
            actionResponse.sendRedirect(backURL.toString());
        }
     
	}

    // Dispatches on the resource id, each match compared case-insensitively. The four like and
    // vote ids each answer with a JSON object through writeJSON, and any other id goes to
    // MVCPortlet's own handling.
    @Override
	public void serveResource(ResourceRequest resourceRequest,
			ResourceResponse resourceResponse) throws IOException,
			PortletException {
    	_log.debug("serveResource");
		String resourceId = resourceRequest.getResourceID();
		
		if (resourceId.equalsIgnoreCase(CitizenParticipationWebPortletKeys.DOWNLOAD_DOCUMENT_ENTRY)) {	
			long documentEntryId = ParamUtil.getLong(resourceRequest, "documentEntryId");	
			try {
				// Only SystemException is caught here. It is logged and nothing further is written
				// to the response.
				DocumentEntry documentEntry = DocumentEntryLocalServiceUtil.fetchDocumentEntry(documentEntryId);
				DocumentRepositoryUtil.downloadFile(documentEntry,resourceRequest, resourceResponse);	
			} catch (SystemException e) {
				_log.error(e);  
			}	
			
		}
		else if (CitizenParticipationWebPortletKeys.RESOURCE_LIKE_ADD.equalsIgnoreCase(resourceId)) {  

			ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
			
			long proposalId = ParamUtil.getLong(resourceRequest, "proposalId");
			
			PortletPreferences prefs = resourceRequest.getPreferences();
			// An unset maxLikeByNif parses to 0, which the size check below treats as no limit.
			int maxLikeByNif = GetterUtil.getInteger(prefs.getValue("maxLikeByNif", ""));
			
			_log.debug("RESOURCE_LIKE_ADD: "+proposalId);
			
			JSONObject jsonObject = JSONFactoryUtil.createJSONObject();
			
			try {
				String error = "";
				// When the proposal is missing or not at status 10, neither branch below runs and
				// an empty JSON object is returned, with no result key.
				Proposal proposal = ProposalLocalServiceUtil.fetchProposal(proposalId);
				// 10: proposal open for likes
				if(Validator.isNotNull(proposal) &&  proposal.getStatus()==10) {
					_log.debug("ADD");
					// The session list holds Proposal objects, not ids. A missing attribute starts
					// a new empty list.
					List<Proposal> proposals = (List<Proposal>) resourceRequest.getPortletSession().getAttribute("proposals");
					if(Validator.isNull(proposals)) {
						proposals = new ArrayList<Proposal>();
					}
					
					// Example: with maxLikeByNif 3 and three proposals already picked, 3>=3 holds.
					// Any further add, even of a proposal already in the list, returns result
					// error with the localized message and leaves the list unchanged.
					if(maxLikeByNif>0 && proposals.size()>=maxLikeByNif) {
						error = LanguageUtil.format(getResourceBundle(themeDisplay.getLocale()), "error-like-max-count" ,new String[0],true );
						jsonObject.put("result", "error");
						jsonObject.put("msg", error);
					}
					
					// contains relies on Proposal.equals, so re-adding a proposal equal to one
					// already held does not duplicate it and still reports success.
					if ( Validator.isNull(error) && !proposals.contains(proposal)) {
						proposals.add(proposal);
					}		
					
					// The list is written back even when unchanged so that a newly created list
					// ends up stored in the session.
					resourceRequest.getPortletSession().setAttribute("proposals", proposals);	
					if ( Validator.isNull(error) ) {
						jsonObject.put("result", "success");
					}
				} 
			} catch (SystemException e) {
				_log.error(e);
				// On a service failure the response carries result error but no msg.
				jsonObject.put("result", "error");
			}	
			writeJSON(resourceRequest, resourceResponse, jsonObject);		
		}
		else if (CitizenParticipationWebPortletKeys.RESOURCE_LIKE_REMOVE.equalsIgnoreCase(resourceId)) {  
			_log.debug("RESOURCE_LIKE_REMOVE");
			long proposalId = ParamUtil.getLong(resourceRequest, "proposalId");			
			JSONObject jsonObject = JSONFactoryUtil.createJSONObject();
			try {
				Proposal proposal = ProposalLocalServiceUtil.fetchProposal(proposalId);
				if(Validator.isNotNull(proposal) && proposal.getStatus()==10) {
					List<Proposal> proposals = (List<Proposal>) resourceRequest.getPortletSession().getAttribute("proposals");
					if(Validator.isNotNull(proposals)) {
						// Removal reports success even when the proposal was not in the list or no
						// list existed yet, so a repeated remove gives the same answer.
						proposals.remove(proposal);
					}
					jsonObject.put("result", "success");
				}
			} catch (SystemException e) {
				_log.error(e);
				jsonObject.put("result", "error");
			}	
			writeJSON(resourceRequest, resourceResponse, jsonObject);		
		}
		else if (CitizenParticipationWebPortletKeys.RESOURCE_VOTE_ADD.equalsIgnoreCase(resourceId)) {  

			ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);

			PortletPreferences prefs = resourceRequest.getPreferences();
			// Same pattern as likes, using status 12, the maxVoteByNif preference and the
			// technicianProposals list. An unset maxVoteByNif parses to 0, meaning no limit.
			int maxVoteByNif = GetterUtil.getInteger(prefs.getValue("maxVoteByNif", ""));

			long proposalId = ParamUtil.getLong(resourceRequest, "proposalId");
			_log.debug("RESOURCE_VOTE_ADD: "+proposalId);
			JSONObject jsonObject = JSONFactoryUtil.createJSONObject();
			try {
				Proposal proposal = ProposalLocalServiceUtil.fetchProposal(proposalId);
				String error = "";
				// 12: proposal open for voting
				if(Validator.isNotNull(proposal) &&  proposal.getStatus()==12) {
					_log.debug("ADD");
					List<Proposal> proposals = (List<Proposal>) resourceRequest.getPortletSession().getAttribute("technicianProposals");
					if(Validator.isNull(proposals)) {
						proposals = new ArrayList<Proposal>();						
					}	
					// Example: with maxVoteByNif 2 and two proposals already in the list, 2>=2
					// holds, so a third pick is refused with error-vote-max-count.
					if(maxVoteByNif>0 && proposals.size()>=maxVoteByNif) {
						
						error = LanguageUtil.format(getResourceBundle(themeDisplay.getLocale()), "error-vote-max-count" ,new String[0],true );
						jsonObject.put("result", "error");
						jsonObject.put("msg", error);
					}	
					if (Validator.isNull(error) && !proposals.contains(proposal)) {
						proposals.add(proposal);
					}	
					resourceRequest.getPortletSession().setAttribute("technicianProposals", proposals);
					if (Validator.isNull(error)) {
						jsonObject.put("result", "success");
					}
				} 
			} catch (SystemException e) {
				_log.error(e);
				jsonObject.put("result", "error");
			}	
			writeJSON(resourceRequest, resourceResponse, jsonObject);		
		}
		else if (CitizenParticipationWebPortletKeys.RESOURCE_VOTE_REMOVE.equalsIgnoreCase(resourceId)) {  
			_log.debug("RESOURCE_BOTE_REMOVE");
			long proposalId = ParamUtil.getLong(resourceRequest, "proposalId");			
			JSONObject jsonObject = JSONFactoryUtil.createJSONObject();
			try {
				Proposal proposal = ProposalLocalServiceUtil.fetchProposal(proposalId);
				// Only proposals still at status 12 can be removed. For a missing proposal or any
				// other status the JSON stays empty.
				if(Validator.isNotNull(proposal) && proposal.getStatus()==12) {
					List<Proposal> proposals = (List<Proposal>) resourceRequest.getPortletSession().getAttribute("technicianProposals");
					if(Validator.isNotNull(proposals)) {
						proposals.remove(proposal);
					}
					jsonObject.put("result", "success");
				}
			} catch (SystemException e) {
				_log.error(e);
				jsonObject.put("result", "error");
			}	
			writeJSON(resourceRequest, resourceResponse, jsonObject);		
		}
		else {
			// Resource ids not matched above fall through to MVCPortlet's default resource
			// handling.
			super.serveResource(resourceRequest, resourceResponse);
		}
	}
    
	// Setter injection for the OSGi reference. unbind "-" tells Declarative Services that there is
	// no unbind method.
	@Reference(unbind = "-")
	protected void setProp_CatLocalService(Prop_CatLocalService prop_CatLocalService) {
		this._prop_CatLocalService = prop_CatLocalService;
	} 
    
}
