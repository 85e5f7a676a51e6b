package jes.pub.runtime;

/**
 * Stand-in for the sign-in service (not part of this module): there is no session here, the
 * current user is the one that jes.properties names under jes.userId.
 */
public class LoginManager {

	public static String getUserId() {
		return JesConfig.getConfigValue("jes.userId", "admin");
	}
}
