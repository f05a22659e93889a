/*
 * Theme picker screen with six colour buttons. onAttach applies the stored theme to the host
 * activity, and onViewCreated checks the host interface, shows an ad, sets the title, wires each
 * button to saveTheme with its Theme value and paints each button with that theme's gradient.
 * saveTheme stores the theme name, applies it to the activity, then recolours the visible layout
 * and the navigation header through updateUI without recreating the activity.
 */
package com.lanrevan.gdrivelite.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lanrevan.gdrivelite.IFragmentDetails;
import com.lanrevan.gdrivelite.R;
import com.lanrevan.gdrivelite.common.Defaults;
import com.lanrevan.gdrivelite.common.Theme;
import com.lanrevan.gdrivelite.common.Utils;
import com.lanrevan.gdrivelite.view.IBackHandlerInterface;
import com.google.android.gms.ads.AdView;

public class ThemesFragment extends Fragment
        implements IFragmentDetails {

    private Button blueThemeButton;
    private Button greenThemeButton;
    private Button pinkThemeButton;
    private Button orangeThemeButton;
    private Button purpleThemeButton;
    private Button yellowThemeButton;
    private Activity activity;
    protected IBackHandlerInterface backHandlerInterface;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity)context;
        Defaults defaults = Utils.initializeDefaults(activity);
        // Applied during attach, before onCreateView inflates the layout, so the inflated views
        // resolve attributes against the stored theme.
        activity.setTheme(Utils.getTheme(defaults.getTheme()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.themes_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host is checked here rather than in onAttach, but still before onStart, which uses
        // backHandlerInterface.
        if(activity instanceof IBackHandlerInterface)
            backHandlerInterface = (IBackHandlerInterface)activity;
        else
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        // The ad view is looked up in the activity's hierarchy, not in this fragment's view.
        AdView adView = activity.findViewById(R.id.adViewThemes);
        Utils.showAd(adView, activity);
        Utils.updateTitle(activity, getString(R.string.themes));
        getActivity().invalidateOptionsMenu();
        blueThemeButton = getView().findViewById(R.id.blue_theme);
        blueThemeButton.setOnClickListener(view1 -> saveTheme(Theme.Blue));
        greenThemeButton = getView().findViewById(R.id.green_theme);
        greenThemeButton.setOnClickListener(view1 -> saveTheme(Theme.Green));
        pinkThemeButton = getView().findViewById(R.id.pink_theme);
        pinkThemeButton.setOnClickListener(view1 -> saveTheme(Theme.Pink));
        orangeThemeButton = getView().findViewById(R.id.orange_theme);
        orangeThemeButton.setOnClickListener(view1 -> saveTheme(Theme.Orange));
        purpleThemeButton = getView().findViewById(R.id.purple_theme);
        purpleThemeButton.setOnClickListener(view1 -> saveTheme(Theme.Purple));
        yellowThemeButton = getView().findViewById(R.id.yellow_theme);
        yellowThemeButton.setOnClickListener(view1 -> saveTheme(Theme.Yellow));
        setButtonThemes();
    }

    /**
     * The theme is stored by its toString() name, the same string that Utils.getTheme maps to a
     * style here and in onAttach.
     */
    private void saveTheme(Theme theme){
        Defaults defaults = Utils.initializeDefaults(activity);
        defaults.setTheme(theme.toString());
        Utils.updateDefaults(defaults, activity);
        activity.setTheme(Utils.getTheme(theme.toString()));
        updateUI();
    }

    private void setButtonThemes(){
        // Set button themes
        setButtonTheme(Theme.Blue.toString(), blueThemeButton);
        setButtonTheme(Theme.Green.toString(), greenThemeButton);
        setButtonTheme(Theme.Pink.toString(), pinkThemeButton);
        setButtonTheme(Theme.Orange.toString(), orangeThemeButton);
        setButtonTheme(Theme.Purple.toString(), purpleThemeButton);
        setButtonTheme(Theme.Yellow.toString(), yellowThemeButton);
    }

    /**
     * A null theme or a null drawable leaves the button's background unchanged; the 10 dp corner
     * radius is converted to pixels for the current screen.
     */
    private void setButtonTheme(String theme, Button button){
        if (theme != null) {
            GradientDrawable gradientDrawable = Utils.getGradientDrawable(theme, activity);
            if (gradientDrawable != null) {
                gradientDrawable.setCornerRadius(Utils.convertDpToPx(activity,10));
                button.setBackground(gradientDrawable);
            }
        }
    }

    @Override
    public String getName() {
        return "ThemesFragment";
    }

    @Override
    public Fragment getFragmentOwner() {
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        backHandlerInterface.setSelectedFragment(this);
    }

    /**
     * Reads three colours from the newly applied theme and repaints only the themes layout and the
     * navigation header, since views that are already inflated keep their old colours.
     */
    private void updateUI(){
        Resources.Theme currentTheme = activity.getTheme();
        TypedArray array = currentTheme.obtainStyledAttributes(
                new int[]{
                        R.attr.backgroundColor,
                        R.attr.primaryColor,
                        R.attr.secondaryColor
                });
        Utils.updateToolbarTheme(activity);
        try {
            // The indices follow the order of the attribute array above; 0 is the fallback
            // (transparent) when an attribute is missing.
            int backgroundColor = array.getColor(0, 0);
            int primary = array.getColor(1, 0);
            int secondary = array.getColor(2, 0);
            LinearLayout themesLayout = getView()
                    .findViewById(R.id.themes_table);
            themesLayout.setBackgroundColor(backgroundColor);
            LinearLayout header = activity.findViewById(R.id.nav_header_main);
            // The header background must be a GradientDrawable; any other type throws
            // ClassCastException here.
            GradientDrawable drawable = (GradientDrawable)header.getBackground();
            // Three stops, primary, primary and secondary, keep the first half of the gradient
            // solid primary before it fades to secondary.
            drawable.setColors(new int[]{primary, primary, secondary});
            header.setBackground(drawable);
        } finally{
            // Runs in finally so the TypedArray is recycled even when a view lookup or the cast
            // fails.
            array.recycle();
        }

    }
}
