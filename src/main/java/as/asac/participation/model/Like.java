/*
 * Declares a like's accessors; its id and creation date have getters only, and its call and
 * proposal ids tie it to both.
 */
package as.asac.participation.model;

import java.util.Date;

/**
 * A citizen's support of a proposal in the like status.
 */
public interface Like {

	public long getLikeId();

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

	public String getTypeSettings();

	public void setTypeSettings(String typeSettings);

}
