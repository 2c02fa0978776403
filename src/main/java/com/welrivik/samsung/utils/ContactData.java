/*
 * Holds a contact's name and number, set once by the constructor and afterwards only read through
 * the two getters.
 */
package com.welrivik.samsung.utils;

/**
 * An emergency contact: the name and number shown in the contact list.
 */
public class ContactData {
	private String name;
	private String number;

	public ContactData(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
