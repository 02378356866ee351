/*
 * A label and value pair shown as one row of a card. SessionStore fills it from a profile's custom
 * fields.
 */
package com.wellaren.model;

/**
 * One label/value row of a card.
 */
public class ProfileItem {
	public String	label;
	public String	value;
}
