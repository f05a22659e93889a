/*
 * Holds the user's settings: default account name, whether files are cached, whether notifications
 * are cleared, theme name, app title and a consent flag. An instance is built with either
 * constructor and then changed through its setters. The class is Serializable and is also
 * registered with XStream in XStreamUtil.
 */
package com.lanrevan.gdrivelite.common;

import java.io.Serializable;
import java.util.Objects;

public class Defaults implements Serializable {

    public static final String DEFAULT_APP_TITLE = "GDrive Lite";
    /**
     * An enum's toString returns the constant's name, so this is "Blue".
     */
    public static final String DEFAULT_THEME = Theme.Blue.toString();

    private String defaultAccountName;
    private boolean cacheFiles;
    private boolean clearNotifications;
    /**
     * Stored as a plain string, so any value is accepted; DEFAULT_THEME is the name of one Theme
     * constant.
     */
    private String theme;
    private String appTitle;
    /**
     * Neither constructor sets this, so it starts false and changes only through
     * setConsentGranted.
     */
    private boolean consentGranted;

    public Defaults(String defaultAccountName, boolean cacheFiles, boolean clearNotifications, String theme, String appTitle) {
        this.defaultAccountName = defaultAccountName;
        this.cacheFiles = cacheFiles;
        this.clearNotifications = clearNotifications;
        this.theme = theme;
        this.appTitle = appTitle;
    }

    /**
     * For example, new Defaults("a") gives cacheFiles false, clearNotifications false, theme
     * "Blue", title "GDrive Lite" and consent false.
     */
    public Defaults(String defaultAccountName) {
        this(defaultAccountName, false, false, DEFAULT_THEME, DEFAULT_APP_TITLE);
    }

    public String getDefaultAccountName() {
        return defaultAccountName;
    }

    public boolean isCacheFiles() {
        return cacheFiles;
    }

    public boolean isClearNotifications() {
        return clearNotifications;
    }

    public void setDefaultAccountName(String defaultAccountName) {
        this.defaultAccountName = defaultAccountName;
    }

    public void setCacheFiles(boolean cacheFiles) {
        this.cacheFiles = cacheFiles;
    }

    public void setClearNotifications(boolean clearNotifications) {
        this.clearNotifications = clearNotifications;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public boolean isConsentGranted() {
        return consentGranted;
    }

    public void setConsentGranted(boolean consentGranted) {
        this.consentGranted = consentGranted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a subclass instance never equals a plain Defaults.
        if (o == null || getClass() != o.getClass()) return false;
        Defaults defaults = (Defaults) o;
        // consentGranted is not compared, so two objects that differ only in consent are equal.
        return cacheFiles == defaults.cacheFiles &&
                clearNotifications == defaults.clearNotifications &&
                Objects.equals(defaultAccountName, defaults.defaultAccountName) &&
                Objects.equals(appTitle, defaults.appTitle) &&
                Objects.equals(theme, defaults.theme);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(defaultAccountName, cacheFiles, clearNotifications, appTitle, theme);
    }

    @Override
    public String toString() {
        // consentGranted is left out, and only the account name is printed in quotes.
        return "Defaults[" +
                "defaultAccountName='" + defaultAccountName + '\'' +
                ", cacheFiles=" + cacheFiles +
                ", clearNotifications=" + clearNotifications +
                ", appTitle=" + appTitle +
                ", theme=" + theme +
                ']';
    }
}
