package as.asac.participation.web.util;

import as.asac.participation.model.DocumentEntry;
import as.asac.participation.model.Proposal;
import as.asac.participation.service.DocumentEntryLocalServiceUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.util.HtmlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single-element enum, so templates get exactly one instance through getContextObjects and call
 * its instance methods from there.
 */
public enum ADTUtil {
   INSTANCE;
   
   private static Log _log = LogFactoryUtil.getLog(ADTUtil.class);
   
   
   /**
    * Obtiene la lista de Documentos relacionados con una propuesta
    * @param proposalId Id Proposal
    * @return documentos de la propuesta
    */
   
   public static List<DocumentEntry> getProposalDocumentEntries(long proposalId){
	   
	   
	   // Documents are matched by the Proposal class name id plus the proposal id as class PK.
	   List<DocumentEntry> documentEntries = DocumentEntryLocalServiceUtil.getByClassNameIdAndClassPK(ClassNameLocalServiceUtil.getClassNameId(Proposal.class), proposalId);
	   		   
	   return documentEntries;
			   
   }
	   
   /**
    * Genera el HTML de un boton de apoyo.
    * @param proposalId Id Proposal
    * @param title Titulo Proposal
    * @param label Texto boton
    * @param namespace Namespace del portlet
    * @return HTML del enlace
    */
   
   public String getLikeBtn(long proposalId, String title, String label, String namespace){
	   
	   //normalizamos el title por si contiene alguno de los caracteres prohibidos
	   String likeProposal = namespace + "likeProposal(" + proposalId+ ",\"" + HtmlUtil.escapeJS(title) + "\")";
			   	   
	   // Two escaping layers. escapeJS keeps the title inside the double-quoted JS string, and
	   // escapeAttribute keeps the whole call inside the single-quoted onclick. The label is
	   // HTML-escaped as link text. The namespace prefixes the function name as given.
	   String anchor = "<a href='#' class='btn btn-primary btn-lg btn-block btn-support' onclick='" + HtmlUtil.escapeAttribute(likeProposal) + "'>" + HtmlUtil.escape(label) + "</a>";	    
	   
	   return anchor;
   }
   
   /**
    * Genera el HTML de un boton de votacion.
    * @param proposalId Id Proposal
    * @param title Titulo Proposal
    * @param amount Valor pasado a la funcion de votacion
    * @param label Texto boton
    * @param namespace Namespace del portlet
    * @return HTML del enlace
    */
   
   public String getVoteBtn(long proposalId, String title, String amount, String label, String namespace){
	   
	   //normalizamos el title por si contiene alguno de los caracteres prohibidos
	   String voteProposal = namespace + "voteProposal(" + proposalId+ ",\"" + HtmlUtil.escapeJS(title) + "\",\"" + HtmlUtil.escapeJS(amount) + "\")";
			   
	   //Anchor
	   String anchor = "<a href='#' class='btn btn-primary btn-lg btn-block btn-vote' onclick='" + HtmlUtil.escapeAttribute(voteProposal) + "'>" + HtmlUtil.escape(label) + "</a>";	    
	   
	   return anchor;
   }
   
   
   
   
  /**
   * Built on the first call to getContextObjects and reused afterwards.
   */
  private static Map<String,Object> contextObjects = null;
   
   //crea de forma perezosa el mapa de objetos de contexto
   public static Map<String,Object> getContextObjects() {
      // Only the first call creates the map. Later calls return that same mutable instance, so
      // anything put into it stays for all callers.
      if(contextObjects==null){
    	  
    	  contextObjects = new HashMap<String,Object>();
    	  //Necesario para poder hacer la llamada desde el template
    	  contextObjects.put("ADTUtil", ADTUtil.INSTANCE);
    	  
      }
      
      return contextObjects;
   }
}
