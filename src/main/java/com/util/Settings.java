/*
 * Wraps the default SharedPreferences with one typed getter and setter per key. Setters use apply,
 * which updates the in-memory values at once and writes to disk in the background, so a get right
 * after a set sees the new value.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's own settings, kept in the default preferences. Every default lets the app run when no
 * remote config has been read.
 */
public class Settings {

	private final SharedPreferences preferences;

	private Settings(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	// The platform caches the preferences, so a new wrapper per call is cheap.
	public static Settings getInstance(Context context) {
		return new Settings(context);
	}

	public boolean isLockScreenTip() {
		// False until setLockScreenTip(true) is called.
		return preferences.getBoolean("lockScreenTip", false);
	}

	public void setLockScreenTip(boolean shown) {
		preferences.edit().putBoolean("lockScreenTip", shown).apply();
	}

	// The same key HomeActivity's lock-screen prompt writes directly.
	public boolean isLockScreenPlayingEnabled() {
		return preferences.getBoolean("lock_screen", false);
	}

	public void setLockScreenPlayingEnabled(boolean enabled) {
		preferences.edit().putBoolean("lock_screen", enabled).apply();
	}

	// full and flow come as config text; text that is no number throws in the caller's try.
	public int getFull() {
		// 0 until a config value has been stored.
		return preferences.getInt("full", 0);
	}

	public void setFull(String full) {
		// Example: "30" stores 30.
		preferences.edit().putInt("full", Integer.parseInt(full)).apply();
	}

	public int getFlow() {
		// 0 until set, as for full.
		return preferences.getInt("flow", 0);
	}

	public void setFlow(String flow) {
		// A parse failure throws before apply, so the stored value stays as it was.
		preferences.edit().putInt("flow", Integer.parseInt(flow)).apply();
	}

	// Entries "percent id" joined by ';', as AppApplication.initRandomAd parses them.
	public String getAdmobIds() {
		// Stays "0" until setAdmobIds stores config text.
		return preferences.getString("admobIds", "0");
	}

	public void setAdmobIds(String ids) {
		preferences.edit().putString("admobIds", ids).apply();
	}

	public String getFlowAds() {
		// Empty until config stores a value.
		return preferences.getString("flowAds", "");
	}

	public void setFlowAds(String flowAds) {
		preferences.edit().putString("flowAds", flowAds).apply();
	}

	/**
	 * Write-only here: this class defines no getter for playingAd.
	 */
	public void setPlayingAd(String playingAd) {
		preferences.edit().putString("playingAd", playingAd).apply();
	}

	// Keywords joined by "--". The default "--" splits into no keyword at all, where "" would give
	// one empty keyword that every title contains.
	public String getFilterSongs() {
		return preferences.getString("filterSongs", "--");
	}

	public void setFilterSongs(String filterSongs) {
		// Stored as given; the "--" separators are the caller's to include.
		preferences.edit().putString("filterSongs", filterSongs).apply();
	}

	public String getSoundClientId() {
		// Empty until set, so callers see no client id rather than null.
		return preferences.getString("soundClientId", "");
	}

	public void setSoundClientId(String clientId) {
		preferences.edit().putString("soundClientId", clientId).apply();
	}

	// The genre artwork URLs as JSON text; null until ChartRepository first saves them.
	public String getUrls() {
		return preferences.getString("urls", null);
	}

	public void setUrls(String urls) {
		preferences.edit().putString("urls", urls).apply();
	}

	public boolean isStoragePermissionAskSuppressed() {
		// False by default, so the storage permission prompt is not suppressed until set.
		return preferences.getBoolean("storagePermissionAskSuppressed", false);
	}

	public void setStoragePermissionAskSuppressed(boolean suppressed) {
		preferences.edit().putBoolean("storagePermissionAskSuppressed", suppressed).apply();
	}

	public String getApiAddress() {
		// Defaults to the public SoundCloud API base, with no trailing slash; setApiAddress
		// replaces it.
		return preferences.getString("apiAddress", "https://api-v2.soundcloud.com");
	}

	public void setApiAddress(String address) {
		preferences.edit().putString("apiAddress", address).apply();
	}

	public String getWebAddress() {
		// This default, unlike the API one, ends in '/'.
		return preferences.getString("webAddress", "https://soundcloud.com/");
	}

	public void setWebAddress(String address) {
		preferences.edit().putString("webAddress", address).apply();
	}
}
