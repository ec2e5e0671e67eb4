/*
 * Base for banner data. Each subclass constructor sets title and message string resource ids, an
 * action and an optional priority, and callers read them through the getters.
 */
package com.soldaria.android.utils;

public abstract class BannerEventData {

	protected int priority = 0;
	
	/**
	 * This stays 0 when a subclass sets no resource, as UserClick does.
	 */
	protected int titleResource;
	
	protected int messageResource;
	
	protected BannerEventData$BannerAction bannerAction;
	
	/**
	 * @return the titleResource
	 */
	public int getTitleResource() {
		return titleResource;
	}

	/**
	 * @return the messageResource
	 */
	public int getMessageResource() {
		return messageResource;
	}

	public BannerEventData$BannerAction getBannerAction() {
		return bannerAction;
	}
	
	public int getPriority() {
		return priority;
	}

	@Override
	public String toString() {
		return "BannerEventData [action=" + this.bannerAction + ", priority=" + this.priority + "]";
	}
}
