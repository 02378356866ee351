/*
 * Holder for the Mode enum. getUserPosts turns it into a request path: StartedBy asks for topics,
 * and any other value, null included, asks for replies.
 */
package com.wellaren.context;

public final class DisplayModes {
	/** What a post list shows: the topics that a user started, or his replies. */
	public enum Mode {
		StartedBy, RepliedBy
	}
}
