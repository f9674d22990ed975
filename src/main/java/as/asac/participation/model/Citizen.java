/*
 * Declares a citizen's accessors, each a getter and setter pair with the id settable too;
 * typeSettings is a free string whose format the interface leaves open.
 */
package as.asac.participation.model;

import java.util.Date;

/**
 * A citizen of a site who sent proposals through the public form.
 */
public interface Citizen {

	public long getCitizenId();

	public void setCitizenId(long citizenId);

	public String getName();

	public void setName(String name);

	public String getSurname();

	public void setSurname(String surname);

	public String getNif();

	public void setNif(String nif);

	public Date getBirthDate();

	public void setBirthDate(Date birthDate);

	public String getPhone();

	public void setPhone(String phone);

	public String getEmail();

	public void setEmail(String email);

	/**
	 * Filters the citizen search, where a newsletter filter of 1 asks for true and 0 for false.
	 */
	public boolean getNewsletter();

	public void setNewsletter(boolean newsletter);

	public String getTypeSettings();

	public void setTypeSettings(String typeSettings);

}
