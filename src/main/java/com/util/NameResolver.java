/*
 * Chooses the name shown for a friend: the remark, else the name, each skipped when null or
 * whitespace-only, else the email even if blank, else null.
 */
package com.util;

import com.data.UserInfo;

public class NameResolver {
	public static String getDisplayName(UserInfo friend) {
		String name = null;
		if(friend != null){
			if(friend.getRemark() == null || friend.getRemark().trim().equals("")){
				if(friend.getName() == null || friend.getName().trim().equals("")){
					if(friend.getEmail() == null) {
						//ignore
					} else {
						name = friend.getEmail();
					}
				} else {
					name = friend.getName();
				}
			} else {
				name = friend.getRemark();
			}
		}
		return name;
	}
}
