/*
 * Profile fields that SessionStore.getUserProfile fills from the profile response. The wrapper
 * types keep "not sent" distinct from false or zero.
 */
package com.wellaren.model.forum;

import com.wellaren.model.ProfileItem;

import java.util.Date;
import java.util.List;

/**
 * A user's profile; a field is null when the server gave none.
 */
public final class UserProfile {
	public Boolean				online;
	public Date					lastActivity;
	public Date					registerDate;
	public Long					postCount;
	public Long					followingCount;
	public Long					followerCount;
	public List<ProfileItem>	customFields;
	public String				displayName;
	public String				avatarUrl;
}
