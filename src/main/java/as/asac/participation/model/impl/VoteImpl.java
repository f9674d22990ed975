/*
 * Holds a vote's columns behind the Vote interface: the proposal and call voted, the voter's NIF,
 * birth date, IP and contact data, and the quantity. Address and gender can be set but have no
 * getter, and the company, group and user fields have no accessor at all. Equality and the hash
 * code use only voteId.
 */
package as.asac.participation.model.impl;

import as.asac.participation.model.Vote;

import java.util.Date;

/**
 * The fields are the columns of the entity's table, the primary key first.
 */
public class VoteImpl implements Vote {

	@Override
	public long getVoteId() {
		return voteId;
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
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getSurname() {
		return surname;
	}

	@Override
	public void setSurname(String surname) {
		this.surname = surname;
	}

	@Override
	public String getPhone() {
		return phone;
	}

	@Override
	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * Returns the stored weight as is; no range is enforced here, so a quantity of 0 or a negative
	 * one is kept.
	 */
	@Override
	public int getQuantity() {
		return quantity;
	}

	@Override
	public void setQuantity(int quantity) {
		this.quantity = quantity;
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
	 * Any Vote with the same id is equal, so unsaved votes with id 0 all compare equal, and a
	 * HashSet of several new votes holds only one.
	 */
	@Override
	public boolean equals(Object object) {
		return (object instanceof Vote) && (((Vote)object).getVoteId() == voteId);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(voteId);
	}

	private long voteId;
	private long companyId;
	private long groupId;
	private long userId;
	private Date createDate;
	private long callId;
	private long proposalId;
	private String nif;
	private Date birthDate;
	private String ip;
	private String name;
	private String surname;
	private String phone;
	private String address;
	/**
	 * An int code whose values are not defined in this class.
	 */
	private int gender;
	private int quantity;
	/**
	 * A free-form string, passed through unparsed.
	 */
	private String typeSettings;

}
