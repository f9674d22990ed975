/*
 * Declares the accessors of a call. The id and the fields an editor changes each have a getter and
 * a setter, while the company and site ids have getters only.
 */
package as.asac.participation.model;

/**
 * A call for proposals, in a site: its vocabularies, the status its new proposals take and the sender of its mails.
 */
public interface Call {

	public long getCallId();

	public void setCallId(long callId);

	public long getCompanyId();

	public long getGroupId();

	public String getName();

	public void setName(String name);

	public int getYear();

	public void setYear(int year);

	public long getAssetVocabularyId();

	public void setAssetVocabularyId(long assetVocabularyId);

	/**
	 * Several vocabulary ids held as one string, unlike the main vocabulary, which is a single
	 * long.
	 */
	public String getOtherAssetVocabularyIds();

	public void setOtherAssetVocabularyIds(String otherAssetVocabularyIds);

	/**
	 * A status code such as those named in CitizenParticipationWorkflowConstants, e.g. 1 for
	 * pending or 10 for like.
	 */
	public int getStatusProposalDefault();

	public void setStatusProposalDefault(int statusProposalDefault);

	public boolean isSender();

	public void setSender(boolean sender);

	public String getEmailSender();

	public void setEmailSender(String emailSender);

	public String getEmailSenderName();

	public void setEmailSenderName(String emailSenderName);

	public boolean getLocationRequired();

	public void setLocationRequired(boolean locationRequired);

	public boolean getLocationMandatory();

	public void setLocationMandatory(boolean locationMandatory);

}
