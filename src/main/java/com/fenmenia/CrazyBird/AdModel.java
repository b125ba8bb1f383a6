/*
 * Plain mutable holder for ad display state: banner request, display, dismiss and fill flags,
 * banner positions, interstitial request and show-after-load flags, and a YouMi wall init flag. It
 * has no logic of its own, and callers read and write the flags through the paired getters and
 * setters. A new model starts out ready to request both ad kinds, with the banner counted as
 * dismissed and not filled, and both positions at (0, 0).
 */
package com.fenmenia.CrazyBird;

import android.graphics.Point;

public class AdModel {
	
	private boolean m_adBannerShouldRequest;
	private boolean m_adBannerDidDisplay;
	private boolean m_adBannerDidDismiss;
	private boolean m_adBannerDidFill;
	/**
	 * Current banner position; adBannerPosition returns this Point object itself, so a caller that
	 * mutates the result changes the model.
	 */
	private Point m_adBannerPosition;
	/**
	 * Separate origin position kept alongside the current one; both start at (0, 0).
	 */
	private Point m_adBannerOriginPosition;
	private boolean m_adInterstitialShouldRequest;
	private boolean m_didInitYouMiWall;
	private boolean m_adInterstitialShowAfterLoad;
	
	public AdModel() {
		m_adBannerShouldRequest = true;
		m_adBannerDidDisplay = false;
		// Starts true while m_adBannerDidDisplay starts false, so a fresh model reads as "no
		// banner on screen" on both flags.
		m_adBannerDidDismiss = true;
		m_adBannerDidFill = false;
		// Each position gets its own Point, so the two positions never share an object at
		// construction.
		m_adBannerPosition = new Point(0, 0);
		m_adBannerOriginPosition = new Point(0, 0);
		m_adInterstitialShouldRequest = true;
		m_didInitYouMiWall = false;
		m_adInterstitialShowAfterLoad = false;
	}
	
	public boolean adBannerShouldRequest() {
		return m_adBannerShouldRequest;
	}
	
	public void setAdBannerShouldRequest(boolean shouldRequest) {
		m_adBannerShouldRequest = shouldRequest;
	}

	public boolean adBannerDidDisplay() {
		return m_adBannerDidDisplay;
	}

	public void setAdBannerDidDisplay(boolean didDisplay) {
		m_adBannerDidDisplay = didDisplay;
	}

	public boolean adBannerDidDismiss() {
		return m_adBannerDidDismiss;
	}

	public void setAdBannerDidDismiss(boolean didDismiss) {
		m_adBannerDidDismiss = didDismiss;
	}

	public boolean adBannerDidFill() {
		return m_adBannerDidFill;
	}

	public void setAdBannerDidFill(boolean didFill) {
		m_adBannerDidFill = didFill;
	}

	public Point adBannerPosition() {
		return m_adBannerPosition;
	}

	/**
	 * Stores the given reference without copying it; later changes the caller makes to that Point
	 * are visible through adBannerPosition.
	 */
	public void setAdBannerPosition(Point position) {
		m_adBannerPosition = position;
	}

	public Point adBannerOriginPosition() {
		return m_adBannerOriginPosition;
	}

	/**
	 * Like setAdBannerPosition, this keeps the caller's Point object rather than a copy.
	 */
	public void setAdBannerOriginPosition(Point position) {
		m_adBannerOriginPosition = position;
	}

	public boolean adInterstitialShouldRequest() {
		return m_adInterstitialShouldRequest;
	}

	public void setAdInterstitialShouldRequest(boolean shouldRequest) {
		m_adInterstitialShouldRequest = shouldRequest;
	}
	
	public boolean didInitYouMiWall() {
		return m_didInitYouMiWall;
	}

	public void setDidInitYouMiWall(boolean didInit) {
		m_didInitYouMiWall = didInit;
	}

	public boolean adInterstitialShowAfterLoad() {
		return m_adInterstitialShowAfterLoad;
	}

	public void setAdInterstitialShowAfterLoad(boolean showAfterLoad) {
		m_adInterstitialShowAfterLoad = showAfterLoad;
	}
}
