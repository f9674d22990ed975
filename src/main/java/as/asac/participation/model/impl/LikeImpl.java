/*
 * Holds a like's columns in plain fields behind the Like interface. A like ties a NIF to a
 * proposal and to that proposal's call, and equality and the hash code use only likeId. The
 * company, group and user fields have no accessor, and createDate has only a getter; this class
 * assigns none of them.
 */
package as.asac.participation.model.impl;

import as.asac.participation.model.Like;

import java.util.Date;

/**
 * The fields are the columns of the entity's table, the primary key first.
 */
public class LikeImpl implements Like {

	@Override
	public long getLikeId() {
		return likeId;
	}

	@Override
	public Date getCreateDate() {
		return createDate;
	}

	@Override
	public long getCallId() {
		return callId;
	}

	@Override
	public void setCallId(long callId) {
		this.callId = callId;
	}

	@Override
	public long getProposalId() {
		return proposalId;
	}

	@Override
	public void setProposalId(long proposalId) {
		this.proposalId = proposalId;
	}

	@Override
	public String getNif() {
		return nif;
	}

	@Override
	public void setNif(String nif) {
		this.nif = nif;
	}

	@Override
	public Date getBirthDate() {
		return birthDate;
	}

	@Override
	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	@Override
	public String getIp() {
		return ip;
	}

	@Override
	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public String getTypeSettings() {
		return typeSettings;
	}

	@Override
	public void setTypeSettings(String typeSettings) {
		this.typeSettings = typeSettings;
	}

	/**
	 * Two likes with the same id are equal whatever proposal or NIF they hold, so unsaved likes
	 * with id 0 all compare equal.
	 */
	@Override
	public boolean equals(Object object) {
		return (object instanceof Like) && (((Like)object).getLikeId() == likeId);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(likeId);
	}

	private long likeId;
	private long companyId;
	private long groupId;
	private long userId;
	private Date createDate;
	/**
	 * Kept on each like, so the like service can count a NIF's likes in a call by this column
	 * alone.
	 */
	private long callId;
	private long proposalId;
	private String nif;
	private Date birthDate;
	private String ip;
	private String typeSettings;

}
