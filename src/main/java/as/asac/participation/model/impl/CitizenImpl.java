/*
 * Holds a citizen's columns in plain fields behind the Citizen interface. Equality and the hash
 * code both use only citizenId, so citizens with the same id are equal whatever their NIF or name.
 * The company, group, user and creation date fields have neither getter nor setter, and this class
 * never assigns them.
 */
package as.asac.participation.model.impl;

import as.asac.participation.model.Citizen;

import java.util.Date;

/**
 * The fields are the columns of the entity's table, the primary key first.
 */
public class CitizenImpl implements Citizen {

	@Override
	public long getCitizenId() {
		return citizenId;
	}

	@Override
	public void setCitizenId(long citizenId) {
		this.citizenId = citizenId;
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
	public String getPhone() {
		return phone;
	}

	@Override
	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public boolean getNewsletter() {
		return newsletter;
	}

	@Override
	public void setNewsletter(boolean newsletter) {
		this.newsletter = newsletter;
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
	 * Any Citizen implementation with the same id is equal; two unsaved citizens, both with id 0,
	 * are equal too.
	 */
	@Override
	public boolean equals(Object object) {
		return (object instanceof Citizen) && (((Citizen)object).getCitizenId() == citizenId);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(citizenId);
	}

	/**
	 * Primary key and the sole basis of equals and hashCode, so set it before the object goes into
	 * a hash-based collection, not after.
	 */
	private long citizenId;
	private long companyId;
	private long groupId;
	private long userId;
	private Date createDate;
	private String name;
	private String surname;
	private String nif;
	private Date birthDate;
	private String phone;
	private String email;
	/**
	 * Stored as a boolean; the citizen search maps its int filter, 1 to true and 0 to false.
	 */
	private boolean newsletter;
	private String typeSettings;

}
