/*
 * Gathers the data sent to activate an account: login or signup credentials, optional
 * social-network identity, an activation delay and device identifiers. The device identifiers are
 * filled in by the constructor. On a single-SIM device they come from Utils and only the first
 * slot is set. On a dual-SIM device they come from SIMHelper, with the iDEN value in slot 1 when
 * it is present. Callers then fill the account fields through the setters or setForLogin.
 */
package com.soldaria.android.ui;

import android.content.Context;

import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.SIMHelper;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

import java.util.List;

public class ActivateParams {

	public enum SocialNetwork {
		FACEBOOK, TWITTER, NONE;

		/**
		 * FACEBOOK and TWITTER get a label, and NONE gets the empty string.
		 */
		public String getDisplayName() {
			String name = "";
			switch (this) {
			case FACEBOOK:
				name = "Facebook";
				break;
			case TWITTER:
				name = "Twitter";
				break;
			default:
				break;
			}
			return name;
		}

		@Override
		public String toString() {
			return (this == FACEBOOK ? "FACEBOOK"
					: (this == TWITTER ? "TWITTER" : "NONE"));
		}

		/**
		 * NONE maps to 0; the other two return fixed codes.
		 */
		public int getId() {
			return (this == FACEBOOK ? 125 : (this == TWITTER ? 172 : 0));
		}
	}

	public enum ActivationType {
		LOGIN, SIGNUP
	}

	/**
	 * Stays null until setActivationType is called; the constructor does not set it.
	 */
	private ActivationType activationType;

	// for	SignUp / LogIn
	private String username;
	private String password;
	private String firstname;
	private String lastname;
	private String email;
	private String avatarUrl;

	// for device
	private String ptn1;
	private String ptn2;
	private String imei1;
	private String imei2;
	private String imsi1;
	private String imsi2;
	private String ptt1;
	private String ptt2;
	/**
	 * Only set on dual-SIM devices; null on the single-SIM path.
	 */
	private String networksString;

	private long delayMilli;

	// Social networks
	private SocialNetwork sn;
	private String snUserId;

	/**
	 * Which path runs depends on the "DualSIMDevice" capability, so the second-slot fields hold
	 * values only when it is enabled.
	 */
	public ActivateParams(Context context) {

		if (!Capabilities.isEnabled("DualSIMDevice")) {
			ptn1 = Utils.getMSISDN(true);
			List<String> ptts = Utils.getPTTs();
			ptt1 = ptts.size() > 0 ? ptts.get(0) : null;
			imei1 = Utils.getIMEI();
			imsi1 = Utils.getIMSI();
		} else {
			SIMHelper.SIMData simData = new SIMHelper(context).getSIMData();
			networksString = simData.networksString;
			Ln.i("Preparing ActivateParams for a Dual SIM device: %s", simData);
			
			// The iDEN value goes to slot 1 when it is non-empty, and otherwise the UMTS value
			// takes slot 1 and the iDEN one goes to slot 2.
			if (Strings.notEmpty(simData.idenPTN)) {
				ptn1 = simData.idenPTN;
				ptn2 = simData.umtsPTN;
			} else {
				ptn1 = simData.umtsPTN;
				ptn2 = simData.idenPTN;
			}
			
			// If neither SIM reported a number, ptn1 falls back to the same MSISDN lookup used on
			// single-SIM devices. ptn2 has no such fallback.
			if (Strings.isEmpty(ptn1)) {
				ptn1 = Utils.getMSISDN(true);
			}
			
			if (Strings.notEmpty(simData.idenIMSI)) {
				imsi1 = simData.idenIMSI;
				imsi2 = simData.umtsIMSI;
			} else {
				imsi1 = simData.umtsIMSI;
				imsi2 = simData.idenIMSI;
			}
			
			if (Strings.notEmpty(simData.idenIMEI)) {
				imei1 = simData.idenIMEI;
				imei2 = simData.umtsIMEI;
			} else {
				imei1 = simData.umtsIMEI;
				imei2 = simData.idenIMEI;
			}
			
			// The first two PTT entries fill the two slots, and a short list leaves the missing
			// slot null.
			List<String> ptts = Utils.getPTTs();
			ptt1 = ptts.size() > 0 ? ptts.get(0) : null;
			ptt2 = ptts.size() > 1 ? ptts.get(1) : null;
		}
	}

	public ActivationType getActivationType() {
		return activationType;
	}

	public void setActivationType(ActivationType activationType) {
		this.activationType = activationType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getPtn1() {
		return ptn1;
	}

	public void setPtn1(String ptn1) {
		this.ptn1 = ptn1;
	}

	public String getPtn2() {
		return ptn2;
	}

	public void setPtn2(String ptn2) {
		this.ptn2 = ptn2;
	}

	public String getImei1() {
		return imei1;
	}

	public void setImei1(String imei1) {
		this.imei1 = imei1;
	}

	public String getImei2() {
		return imei2;
	}

	public void setImei2(String imei2) {
		this.imei2 = imei2;
	}

	public String getImsi1() {
		return imsi1;
	}

	public void setImsi1(String imsi1) {
		this.imsi1 = imsi1;
	}

	public String getImsi2() {
		return imsi2;
	}

	public void setImsi2(String imsi2) {
		this.imsi2 = imsi2;
	}

	public String getPtt1() {
		return ptt1;
	}

	public void setPtt1(String ptt1) {
		this.ptt1 = ptt1;
	}

	public String getPtt2() {
		return ptt2;
	}

	public void setPtt2(String ptt2) {
		this.ptt2 = ptt2;
	}

	public long getActivationDelay() {
		return delayMilli;
	}

	public void setActivationDelay(long delayMilli) {
		this.delayMilli = delayMilli;
	}

	public SocialNetwork getSocialNetwork() {
		return sn;
	}

	public void setSocialNetwork(SocialNetwork sn) {
		this.sn = sn;
	}

	public String getSnUserId() {
		return snUserId;
	}

	public void setSnUserId(String snUserId) {
		this.snUserId = snUserId;
	}
	
	public String getNetworksString() {
		return networksString;
	}
	
	@Override
	public String toString() {
		return "ActivateParams [activationType=" + activationType
				+ ", username=" + username + ", password=" + password
				+ ", firstname=" + firstname + ", lastname=" + lastname
				+ ", email=" + email + ", avatarUrl=" + avatarUrl + ", ptn1="
				+ ptn1 + ", ptn2=" + ptn2 + ", imei1=" + imei1 + ", imei2="
				+ imei2 + ", imsi1=" + imsi1 + ", imsi2=" + imsi2 + ", ptt1="
				+ ptt1 + ", ptt2=" + ptt2 + ", delayMilli=" + delayMilli
				+ ", sn=" + sn + ", snUserId=" + snUserId + "]";
	}
	
	/**
	 * Returns null when no network was set, instead of the "NONE" text.
	 */
	public String getSocialNetworkString() {
		return sn == null ? null : sn.toString();
	}

	/**
	 * The profile fields are set to empty strings rather than null, so isUserCreation returns
	 * false after this call.
	 */
	public void setForLogin(String username, String password) {
		this.username = username;
		this.password = password;
		this.sn = SocialNetwork.NONE;
		this.firstname = "";
		this.lastname = "";
		this.email = "";
		this.avatarUrl = "";
		this.snUserId = "";
	}

	/**
	 * True only when both first and last name are non-empty; email and avatar are not checked.
	 */
	public boolean isUserCreation() {
		return Strings.notEmpty(firstname) && Strings.notEmpty(lastname);
	}
}
