// Stand-in for Google's AppInviteInvitation, which is not served here: reads the ids an invite screen
// returned.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

public final class AppInviteInvitation {

	private static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

	private AppInviteInvitation() {
	}

	public static String[] getInvitationIds(int resultCode, Intent result) {
		String[] ids = resultCode == Activity.RESULT_OK && result != null
				? result.getStringArrayExtra(EXTRA_INVITATION_IDS) : null;
		return ids != null ? ids : new String[0];
	}
}
