/*
 * Holds a call's columns in plain fields behind the Call interface, with no logic beyond identity.
 * Two calls are equal when their ids match, whatever their other fields. The company and group
 * fields have getters only, and userId and createDate have no accessor at all; this class never
 * assigns any of the four.
 */
package as.asac.participation.model.impl;

import as.asac.participation.model.Call;

import java.util.Date;

/**
 * The fields are the columns of the entity's table, the primary key first.
 */
public class CallImpl implements Call {

	@Override
	public long getCallId() {
		return callId;
	}

	@Override
	public void setCallId(long callId) {
		this.callId = callId;
	}

	@Override
	public long getCompanyId() {
		return companyId;
	}

	@Override
	public long getGroupId() {
		return groupId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getYear() {
		return year;
	}

	@Override
	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public long getAssetVocabularyId() {
		return assetVocabularyId;
	}

	@Override
	public void setAssetVocabularyId(long assetVocabularyId) {
		this.assetVocabularyId = assetVocabularyId;
	}

	@Override
	public String getOtherAssetVocabularyIds() {
		return otherAssetVocabularyIds;
	}

	@Override
	public void setOtherAssetVocabularyIds(String otherAssetVocabularyIds) {
		this.otherAssetVocabularyIds = otherAssetVocabularyIds;
	}

	@Override
	public int getStatusProposalDefault() {
		return statusProposalDefault;
	}

	@Override
	public void setStatusProposalDefault(int statusProposalDefault) {
		this.statusProposalDefault = statusProposalDefault;
	}

	@Override
	public boolean isSender() {
		return sender;
	}

	@Override
	public void setSender(boolean sender) {
		this.sender = sender;
	}

	@Override
	public String getEmailSender() {
		return emailSender;
	}

	@Override
	public void setEmailSender(String emailSender) {
		this.emailSender = emailSender;
	}

	@Override
	public String getEmailSenderName() {
		return emailSenderName;
	}

	@Override
	public void setEmailSenderName(String emailSenderName) {
		this.emailSenderName = emailSenderName;
	}

	@Override
	public boolean getLocationRequired() {
		return locationRequired;
	}

	@Override
	public void setLocationRequired(boolean locationRequired) {
		this.locationRequired = locationRequired;
	}

	@Override
	public boolean getLocationMandatory() {
		return locationMandatory;
	}

	@Override
	public void setLocationMandatory(boolean locationMandatory) {
		this.locationMandatory = locationMandatory;
	}

	/**
	 * Identity rests on the id alone and accepts any Call implementation, so two unsaved calls,
	 * both with id 0, compare equal.
	 */
	@Override
	public boolean equals(Object object) {
		return (object instanceof Call) && (((Call)object).getCallId() == callId);
	}

	/**
	 * Hashes the same id that equals compares, which keeps the two consistent; a call whose id is
	 * set after it goes into a HashSet ends up in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		return Long.hashCode(callId);
	}

	private long callId;
	private long companyId;
	private long groupId;
	private long userId;
	private Date createDate;
	private String name;
	private int year;
	private long assetVocabularyId;
	/**
	 * Several vocabulary ids in one string, while assetVocabularyId is a single long.
	 */
	private String otherAssetVocabularyIds;
	/**
	 * Status code given to this call's new proposals, one of those named in
	 * CitizenParticipationWorkflowConstants.
	 */
	private int statusProposalDefault;
	/**
	 * Read through isSender rather than a get method, unlike the other booleans here.
	 */
	private boolean sender;
	private String emailSender;
	private String emailSenderName;
	private boolean locationRequired;
	private boolean locationMandatory;

}
