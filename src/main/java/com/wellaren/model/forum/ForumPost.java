/*
 * A title and date pair that SessionStore.getUserPosts builds for each entry of the topics or
 * replies list. The date is null when the server sent none.
 */
package com.wellaren.model.forum;

import java.util.Date;

/**
 * A topic that a user started, or a post that he replied with.
 */
public final class ForumPost {
	public String	title;
	public Date		date;
}
