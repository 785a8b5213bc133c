/*
 * MetadataManager fills both from the theme settings; either is null when its setting is absent.
 */
package com.wellaren.model;

/**
 * The app's theme settings: PrimaryBgColor "DARK" selects the dark screens, ActionBarBgColor is
 * the action bar's colour as "#RRGGBB".
 */
public final class Setting {
    public String PrimaryBgColor;
    public String ActionBarBgColor;
}
