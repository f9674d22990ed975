/*
 * Declares a vote's accessors: ids and creation date, the voter's NIF, birth date, IP and contact
 * data, and a quantity. Address and gender have setters but no getters here.
 */
package as.asac.participation.model;

import java.util.Date;

/**
 * A citizen's vote for a proposal in the vote status, with its weight (quantity).
 */
public interface Vote {

	public long getVoteId();

	public Date getCreateDate();

	public long getCallId();

	public void setCallId(long callId);

	public long getProposalId();

	public void setProposalId(long proposalId);

	public String getNif();

	public void setNif(String nif);

	public Date getBirthDate();

	public void setBirthDate(Date birthDate);

	public String getIp();

	public void setIp(String ip);

	public String getName();

	public void setName(String name);

	public String getSurname();

	public void setSurname(String surname);

	public String getPhone();

	public void setPhone(String phone);

	public void setAddress(String address);

	public void setGender(int gender);

	/**
	 * The weight of this single vote, an int with no bounds checked at this level.
	 */
	public int getQuantity();

	public void setQuantity(int quantity);

	public String getTypeSettings();

	public void setTypeSettings(String typeSettings);

}
