/*
 * Shows a settings screen for nine alerts, each with a mode row and a level row, and keeps nine
 * pairs of cached int fields in step with what is stored. onResume reads each mode from a panel
 * object held by the hosting activity and each level from stored preferences through that panel's
 * owning fragment, writes readable summaries onto the matching rows, registers this object as a
 * change listener and sets the action bar title. While registered, onSharedPreferenceChanged
 * parses the changed value, calls reload on the affected panel only when it differs from the
 * cached field, updates the field and rewrites that row's summary. getModeSummary and
 * getLevelSummary turn an int into display text by comparing its decimal string with string
 * resources. onPause unregisters the listener, so changes are handled only between onResume and
 * onPause.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

import androidx.preference.PreferenceFragmentCompat;

/**
 * The hosting activity must be a ReporterMainActivity, because getActivity() is cast to that type
 * in onResume and onSharedPreferenceChanged; any other host makes the cast throw
 * ClassCastException. Alerts are numbered 1 to 9 and map in order to panels A0, B, D0, E0, F3, G0,
 * H0, I0 and J0, and to key pairs R011/R012 through R091/R092.
 */
public class ReporterSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Cached mode for each of the nine alerts. They stay 0 until onResume runs with an attached
     * activity, then each is seeded from its panel's getState(); onSharedPreferenceChanged
     * replaces one when its mode key changes and compares against it to decide whether to reload
     * the panel.
     */
    public int alert1Mode, alert2Mode, alert3Mode, alert4Mode, alert5Mode, alert6Mode, alert7Mode, alert8Mode, alert9Mode;
    /**
     * Cached level for each alert, same numbering as the modes, paired with keys R012 to R092.
     * Seeded in onResume from stored preferences, then compared with every new stored value so
     * that a panel is reloaded only on a real change.
     */
    public int alert1Level, alert2Level, alert3Level, alert4Level, alert5Level, alert6Level, alert7Level, alert8Level, alert9Level;

    // inflate the preference XML and install it as the current screen
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // With a null rootKey the whole root screen of the XML is installed; a non-null rootKey
        // installs only the nested screen with that key, and findPreference in this class then
        // sees only the rows under it.
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    /**
     * Runs every time the screen comes back to the foreground, so the cached fields and the row
     * summaries are rebuilt from current state on each visit rather than kept from an earlier one.
     */
    @Override
    public final void onResume()
    {
        // The superclass is resumed first; the registration below pairs with the unregister in
        // onPause, so the listener is active only while the fragment is resumed.
        super.onResume();
        // Set up a listener whenever a key changes
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        // getSharedPreferences() is null when the preference manager stores values through a data
        // store instead; registration is then skipped and onSharedPreferenceChanged is never
        // called for this screen.
        if (sharedPreferences != null) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        // A detached fragment gets null here, and then the whole refresh, summaries and title
        // included, is skipped; the fields keep whatever values they held before.
        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
        if (reporterMainActivity != null) {

            // each level is the panel's default unless a non-empty value is stored for its key
            {alert1Mode = reporterMainActivity.getPanelA0().getState();
                // The panel is fetched again for the level lookup. The level is read through the
                // panel's owner fragment and that fragment's activity, not through this settings
                // fragment.
                SectionEntry alertPanel = reporterMainActivity.getPanelA0();
                // Fallback kept when the owner fragment or its activity is null, since the
                // stored-value lookup is skipped in both cases.
                int levelSetting = alertPanel.getDefaultLevel();
                // owner is read directly as a field of the panel; when it is null the default
                // level stands.
                Fragment panelFragment = alertPanel.owner;
                if (panelFragment != null) {
                    ReporterMainActivity panelActivity = (ReporterMainActivity)panelFragment.getActivity();
                    if (panelActivity != null) {
                        // Looks up the string stored under R012_preferenceKey, resolved with the
                        // owner fragment's resources, passing the panel's levelNoAlert text as the
                        // fallback argument. This is the same key as alert 1's level row below,
                        // which ties alert1Level to that row.
                        String levelValue = panelActivity.getStringPreference(panelFragment.getResources().getString(R.string.R012_preferenceKey), alertPanel.getResString(R.string.levelNoAlert));
                        if (!levelValue.isEmpty()) {
                            // A non-empty value must be a decimal integer: a stored "4" makes
                            // levelSetting 4, while text such as "abc" makes Integer.parseInt
                            // throw NumberFormatException out of onResume.
                            levelSetting = Integer.parseInt(levelValue);
                        }
                    }
                }
                // Written once after all checks, so the field ends up with either the parsed value
                // or the panel's default.
                alert1Level = levelSetting;}
            {alert2Mode = reporterMainActivity.getPanelB().getState();
                // Alert 2 repeats the steps of alert 1 with panel B and key R022_preferenceKey,
                // writing alert2Level.
                SectionEntry alertPanel = reporterMainActivity.getPanelB();
                int levelSetting = alertPanel.getDefaultLevel();
                Fragment panelFragment = alertPanel.owner;
                if (panelFragment != null) {
                    ReporterMainActivity panelActivity = (ReporterMainActivity)panelFragment.getActivity();
                    if (panelActivity != null) {
                        String levelValue = panelActivity.getStringPreference(panelFragment.getResources().getString(R.string.R022_preferenceKey), alertPanel.getResString(R.string.levelNoAlert));
                        if (!levelValue.isEmpty()) {
                            levelSetting = Integer.parseInt(levelValue);
                        }
                    }
                }
                alert2Level = levelSetting;}
            {alert3Mode = reporterMainActivity.getPanelD0().getState();
                // Alert 3: panel D0, key R032_preferenceKey, result in alert3Level.
                SectionEntry alertPanel = reporterMainActivity.getPanelD0();
                int levelSetting = alertPanel.getDefaultLevel();
                Fragment panelFragment = alertPanel.owner;
                if (panelFragment != null) {
                    ReporterMainActivity panelActivity = (ReporterMainActivity)panelFragment.getActivity();
                    if (panelActivity != null) {
                        String levelValue = panelActivity.getStringPreference(panelFragment.getResources().getString(R.string.R032_preferenceKey), alertPanel.getResString(R.string.levelNoAlert));
                        if (!levelValue.isEmpty()) {
                            levelSetting = Integer.parseInt(levelValue);
                        }
                    }
                }
                alert3Level = levelSetting;}
            {alert4Mode = reporterMainActivity.getPanelE0().getState();
                // Alert 4: panel E0, key R042_preferenceKey, result in alert4Level.
                SectionEntry alertPanel = reporterMainActivity.getPanelE0();
                int levelSetting = alertPanel.getDefaultLevel();
                Fragment panelFragment = alertPanel.owner;
                if (panelFragment != null) {
                    ReporterMainActivity panelActivity = (ReporterMainActivity)panelFragment.getActivity();
                    if (panelActivity != null) {
                        String levelValue = panelActivity.getStringPreference(panelFragment.getResources().getString(R.string.R042_preferenceKey), alertPanel.getResString(R.string.levelNoAlert));
                        if (!levelValue.isEmpty()) {
                            levelSetting = Integer.parseInt(levelValue);
                        }
                    }
                }
                alert4Level = levelSetting;}
            {alert5Mode = reporterMainActivity.getPanelF3().getState();
                // Alert 5: panel F3, key R052_preferenceKey, result in alert5Level.
                SectionEntry alertPanel = reporterMainActivity.getPanelF3();
                int levelSetting = alertPanel.getDefaultLevel();
                Fragment panelFragment = alertPanel.owner;
                if (panelFragment != null) {
                    ReporterMainActivity panelActivity = (ReporterMainActivity)panelFragment.getActivity();
                    if (panelActivity != null) {
                        String levelValue = panelActivity.getStringPreference(panelFragment.getResources().getString(R.string.R052_preferenceKey), alertPanel.getResString(R.string.levelNoAlert));
                        if (!levelValue.isEmpty()) {
                            levelSetting = Integer.parseInt(levelValue);
                        }
                    }
                }
                alert5Level = levelSetting;}
            {alert6Mode = reporterMainActivity.getPanelG0().getState();
                // Alert 6: panel G0, key R062_preferenceKey, result in alert6Level.
                SectionEntry alertPanel = reporterMainActivity.getPanelG0();
                int levelSetting = alertPanel.getDefaultLevel();
                Fragment panelFragment = alertPanel.owner;
                if (panelFragment != null) {
                    ReporterMainActivity panelActivity = (ReporterMainActivity)panelFragment.getActivity();
                    if (panelActivity != null) {
                        String levelValue = panelActivity.getStringPreference(panelFragment.getResources().getString(R.string.R062_preferenceKey), alertPanel.getResString(R.string.levelNoAlert));
                        if (!levelValue.isEmpty()) {
                            levelSetting = Integer.parseInt(levelValue);
                        }
                    }
                }
                alert6Level = levelSetting;}
            {alert7Mode = reporterMainActivity.getPanelH0().getState();
                // Alert 7: panel H0, key R072_preferenceKey, result in alert7Level.
                SectionEntry alertPanel = reporterMainActivity.getPanelH0();
                int levelSetting = alertPanel.getDefaultLevel();
                Fragment panelFragment = alertPanel.owner;
                if (panelFragment != null) {
                    ReporterMainActivity panelActivity = (ReporterMainActivity)panelFragment.getActivity();
                    if (panelActivity != null) {
                        String levelValue = panelActivity.getStringPreference(panelFragment.getResources().getString(R.string.R072_preferenceKey), alertPanel.getResString(R.string.levelNoAlert));
                        if (!levelValue.isEmpty()) {
                            levelSetting = Integer.parseInt(levelValue);
                        }
                    }
                }
                alert7Level = levelSetting;}
            {alert8Mode = reporterMainActivity.getPanelI0().getState();
                // Alert 8: panel I0, key R082_preferenceKey, result in alert8Level.
                SectionEntry alertPanel = reporterMainActivity.getPanelI0();
                int levelSetting = alertPanel.getDefaultLevel();
                Fragment panelFragment = alertPanel.owner;
                if (panelFragment != null) {
                    ReporterMainActivity panelActivity = (ReporterMainActivity)panelFragment.getActivity();
                    if (panelActivity != null) {
                        String levelValue = panelActivity.getStringPreference(panelFragment.getResources().getString(R.string.R082_preferenceKey), alertPanel.getResString(R.string.levelNoAlert));
                        if (!levelValue.isEmpty()) {
                            levelSetting = Integer.parseInt(levelValue);
                        }
                    }
                }
                alert8Level = levelSetting;}
            {alert9Mode = reporterMainActivity.getPanelJ0().getState();
                // Alert 9: panel J0, key R092_preferenceKey, result in alert9Level; after this
                // block all eighteen cached fields are set.
                SectionEntry alertPanel = reporterMainActivity.getPanelJ0();
                int levelSetting = alertPanel.getDefaultLevel();
                Fragment panelFragment = alertPanel.owner;
                if (panelFragment != null) {
                    ReporterMainActivity panelActivity = (ReporterMainActivity)panelFragment.getActivity();
                    if (panelActivity != null) {
                        String levelValue = panelActivity.getStringPreference(panelFragment.getResources().getString(R.string.R092_preferenceKey), alertPanel.getResString(R.string.levelNoAlert));
                        if (!levelValue.isEmpty()) {
                            levelSetting = Integer.parseInt(levelValue);
                        }
                    }
                }
                alert9Level = levelSetting;}

            // Summaries are passed to v only when getPreferenceScreen().getSharedPreferences() is non-null, and this is checked again
            // for every alert. An empty summary is not passed, so the preference keeps whatever it
            // showed before.
            if (getPreferenceScreen().getSharedPreferences() != null) {

                // findPreference returns null when the inflated XML has no row with this key; that
                // row is then left untouched and the others are still processed.
                Preference preference = findPreference(getResources().getString(R.string.R011_preferenceKey));
                if (preference != null) {
                    // The mode text comes from comparing alert1Mode's decimal string with the mode
                    // resources; for instance, if it equals the mode02_off text the row shows the
                    // mode12_off text, and an unmatched mode shows the mode10_unknown text.
                    String summary = getModeSummary(alert1Mode);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
                // Same key as the lookup earlier in onResume, so this row's summary reflects the
                // level just read or the panel default.
                preference = findPreference(getResources().getString(R.string.R012_preferenceKey));
                if (preference != null) {
                    String summary = getLevelSummary(alert1Level);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
            }

            if (getPreferenceScreen().getSharedPreferences() != null) {

                // Alert 2: mode row R021_preferenceKey from alert2Mode, then level row
                // R022_preferenceKey from alert2Level.
                Preference preference = findPreference(getResources().getString(R.string.R021_preferenceKey));
                if (preference != null) {
                    String summary = getModeSummary(alert2Mode);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
                preference = findPreference(getResources().getString(R.string.R022_preferenceKey));
                if (preference != null) {
                    String summary = getLevelSummary(alert2Level);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
            }

            if (getPreferenceScreen().getSharedPreferences() != null) {

                // Alert 3: mode row R031_preferenceKey and level row R032_preferenceKey, fed by
                // alert3Mode and alert3Level.
                Preference preference = findPreference(getResources().getString(R.string.R031_preferenceKey));
                if (preference != null) {
                    String summary = getModeSummary(alert3Mode);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
                preference = findPreference(getResources().getString(R.string.R032_preferenceKey));
                if (preference != null) {
                    String summary = getLevelSummary(alert3Level);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
            }

            if (getPreferenceScreen().getSharedPreferences() != null) {

                // Alert 4: mode row R041_preferenceKey and level row R042_preferenceKey, fed by
                // alert4Mode and alert4Level.
                Preference preference = findPreference(getResources().getString(R.string.R041_preferenceKey));
                if (preference != null) {
                    String summary = getModeSummary(alert4Mode);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
                preference = findPreference(getResources().getString(R.string.R042_preferenceKey));
                if (preference != null) {
                    String summary = getLevelSummary(alert4Level);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
            }

            if (getPreferenceScreen().getSharedPreferences() != null) {

                // Alert 5: mode row R051_preferenceKey and level row R052_preferenceKey, fed by
                // alert5Mode and alert5Level.
                Preference preference = findPreference(getResources().getString(R.string.R051_preferenceKey));
                if (preference != null) {
                    String summary = getModeSummary(alert5Mode);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
                preference = findPreference(getResources().getString(R.string.R052_preferenceKey));
                if (preference != null) {
                    String summary = getLevelSummary(alert5Level);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
            }

            if (getPreferenceScreen().getSharedPreferences() != null) {

                // Alert 6: mode row R061_preferenceKey and level row R062_preferenceKey, fed by
                // alert6Mode and alert6Level.
                Preference preference = findPreference(getResources().getString(R.string.R061_preferenceKey));
                if (preference != null) {
                    String summary = getModeSummary(alert6Mode);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
                preference = findPreference(getResources().getString(R.string.R062_preferenceKey));
                if (preference != null) {
                    String summary = getLevelSummary(alert6Level);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
            }

            if (getPreferenceScreen().getSharedPreferences() != null) {

                // Alert 7: mode row R071_preferenceKey and level row R072_preferenceKey, fed by
                // alert7Mode and alert7Level.
                Preference preference = findPreference(getResources().getString(R.string.R071_preferenceKey));
                if (preference != null) {
                    String summary = getModeSummary(alert7Mode);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
                preference = findPreference(getResources().getString(R.string.R072_preferenceKey));
                if (preference != null) {
                    String summary = getLevelSummary(alert7Level);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
            }

            if (getPreferenceScreen().getSharedPreferences() != null) {

                // Alert 8: mode row R081_preferenceKey and level row R082_preferenceKey, fed by
                // alert8Mode and alert8Level.
                Preference preference = findPreference(getResources().getString(R.string.R081_preferenceKey));
                if (preference != null) {
                    String summary = getModeSummary(alert8Mode);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
                preference = findPreference(getResources().getString(R.string.R082_preferenceKey));
                if (preference != null) {
                    String summary = getLevelSummary(alert8Level);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
            }

            if (getPreferenceScreen().getSharedPreferences() != null) {

                // Alert 9: mode row R091_preferenceKey and level row R092_preferenceKey, fed by
                // alert9Mode and alert9Level.
                Preference preference = findPreference(getResources().getString(R.string.R091_preferenceKey));
                if (preference != null) {
                    String summary = getModeSummary(alert9Mode);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
                preference = findPreference(getResources().getString(R.string.R092_preferenceKey));
                if (preference != null) {
                    String summary = getLevelSummary(alert9Level);
                    if (!summary.isEmpty())
                        preference.setSummary(summary);
                }
            }

            // Reached only with a non-null host activity, after all summaries are written; the
            // title text comes from this fragment's resources.
            reporterMainActivity.setActionBarTitle(getResources().getString(R.string.preferenceScreenTitle));
        }
    }

    // Stop the change notifications that onResume set up; the next onResume sets them up again
    @Override
    public final void onPause()
    {
        // Fetched from the same preference screen as in onResume, so the object that was
        // registered is the one unregistered; if it is null, nothing was registered either.
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        if (sharedPreferences != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        // The listener is removed before super.onPause(), so this fragment stops reacting to
        // changes before it finishes pausing.
        super.onPause();
    }

    /**
     * Turns a mode number into display text by comparing its decimal string with seven string
     * resources in a fixed order and returning the paired text of the first match, or the
     * mode10_unknown text when none matches. The match is textual, so only a resource equal to
     * exactly "3" matches mode 3; a leading zero or a space in the resource would keep it from
     * matching.
     */
    public final String getModeSummary(int alertModeString)
    {
        String summary = "";
        // The decimal form of the mode; for example -1 becomes "-1" and 12 becomes "12".
        String imageName = Integer.toString(alertModeString);

        // If two resources hold the same text the earlier branch wins, so mode02_off is tested
        // before mode01_on and the three allClear variants are tested last.
        if (imageName.equals(getResources().getString(R.string.mode02_off))) {
            summary = getResources().getString(R.string.mode12_off);
        } else if (imageName.equals(getResources().getString(R.string.mode03_allClear))) {
            summary = getResources().getString(R.string.mode13_allClear);
        } else if (imageName.equals(getResources().getString(R.string.mode04_adventuresome))) {
            summary = getResources().getString(R.string.mode14_adventuresome);
        } else if (imageName.equals(getResources().getString(R.string.mode01_on))) {
            summary = getResources().getString(R.string.mode11_on);
        } else if (imageName.equals(getResources().getString(R.string.mode03_allClear00))) {
            summary = getResources().getString(R.string.mode13_allClear00);
        } else if (imageName.equals(getResources().getString(R.string.mode03_allClear01))) {
            summary = getResources().getString(R.string.mode13_allClear01);
        } else if (imageName.equals(getResources().getString(R.string.mode03_allClear10))) {
            summary = getResources().getString(R.string.mode13_allClear10);
        } else {
            // Any number that matched none of the seven resources lands here.
            summary = getResources().getString(R.string.mode10_unknown);
        }
        return summary;
    }

    /**
     * Maps a level number to display text the same way, over nine resource pairs tested in order.
     * An unmatched number gets the same levelNoAlertU text as a match on levelNoAlert, so on
     * screen an unknown level cannot be told apart from no alert.
     */
    public final String getLevelSummary(int alertLevelString)
    {
        String summary = "";
        // Decimal text of the level, compared character for character with each resource string.
        String levelString = Integer.toString(alertLevelString);

        // Tested from the highest S level down, then levelNoAlert, the lower S levels and the K
        // levels; the first equal resource decides the text.
        if (levelString.equals(getResources().getString(R.string.level5_S5))) {
            summary = getResources().getString(R.string.level5U);
        } else if (levelString.equals(getResources().getString(R.string.level4_S4))) {
            summary = getResources().getString(R.string.level4U);
        } else if (levelString.equals(getResources().getString(R.string.level3_S3))) {
            summary = getResources().getString(R.string.level3U);
        } else if (levelString.equals(getResources().getString(R.string.levelNoAlert))) {
            summary = getResources().getString(R.string.levelNoAlertU);
        } else if (levelString.equals(getResources().getString(R.string.level2_S2))) {
            summary = getResources().getString(R.string.level2U);
        } else if (levelString.equals(getResources().getString(R.string.level1_S1))) {
            summary = getResources().getString(R.string.level1U);
        } else if (levelString.equals(getResources().getString(R.string.levelK7Alert))) {
            summary = getResources().getString(R.string.levelK7AlertU);
        } else if (levelString.equals(getResources().getString(R.string.levelK6Alert))) {
            summary = getResources().getString(R.string.levelK6AlertU);
        } else if (levelString.equals(getResources().getString(R.string.levelK5Alert))) {
            summary = getResources().getString(R.string.levelK5AlertU);
        } else {
            // Fallback for every level that equals none of the nine resources.
            summary = getResources().getString(R.string.levelNoAlertU);
        }
        return summary;
    }

    /**
     * Called by SharedPreferences after any key in the file changes while this listener is
     * registered. The key is tested against all eighteen preference keys with separate ifs rather
     * than else-if, so every key resource is looked up on each call even after a match.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Scratch values shared by all eighteen branches; each branch assigns them before reading,
        // so nothing carries over from one alert's check to the next.
        String newModeKey;
        String newModeValue;
        int newMode;
        String newLevelKey;
        String newLevelValue;
        int newLevel;

        // isAdded() is required because getResources() and findPreference need an attached
        // fragment; a null key, which clearing the preferences can deliver, leaves everything
        // unchanged.
        if (isAdded() && (key != null) && sharedPreferences != null) {
            newModeKey = getResources().getString(R.string.R011_preferenceKey);
            if (key.equals(newModeKey)) {
                // The fallback is the cached mode as text, so if the key has been removed the
                // parsed value equals alert1Mode and no reload happens; for example with
                // alert1Mode 2 and no stored value, newMode is 2.
                newModeValue = sharedPreferences.getString(newModeKey, Integer.toString(alert1Mode));
                if (newModeValue != null) {
                    // The stored text must parse as a decimal integer; anything else throws
                    // NumberFormatException from inside the listener.
                    newMode = Integer.parseInt(newModeValue);
                    // Reload only on a real change: with alert1Mode 1 and a stored "3", panel A0
                    // is reloaded and alert1Mode becomes 3, while storing "1" again only refreshes
                    // the summary.
                    if (alert1Mode != newMode) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelA0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        // Updated even when the activity or panel is null, so an identical value
                        // arriving later will not trigger a reload.
                        alert1Mode = newMode;
                    }
                    // The summary is rewritten on every matching call, changed or not; unlike in
                    // onResume, the text is passed on even if it is empty.
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getModeSummary(newMode);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 1's level key is checked even after the mode key matched, because the branches
            // are independent.
            newLevelKey = getResources().getString(R.string.R012_preferenceKey);
            if (key.equals(newLevelKey)) {
                // Same fallback idea as the mode: a removed key yields the cached alert1Level, so
                // no reload follows.
                newLevelValue = sharedPreferences.getString(newLevelKey, Integer.toString(alert1Level));
                if (newLevelValue != null) {
                    newLevel = Integer.parseInt(newLevelValue);
                    // With alert1Level 0 and a stored "5", panel A0 is reloaded and alert1Level
                    // becomes 5; the summary then comes from getLevelSummary(5).
                    if (alert1Level != newLevel) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelA0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert1Level = newLevel;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getLevelSummary(newLevel);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 2 mode: key R021_preferenceKey, panel B, field alert2Mode.
            newModeKey = getResources().getString(R.string.R021_preferenceKey);
            if (key.equals(newModeKey)) {
                newModeValue = sharedPreferences.getString(newModeKey, Integer.toString(alert2Mode));
                if (newModeValue != null) {
                    newMode = Integer.parseInt(newModeValue);
                    // The comparison uses the cached field from before this call, so the panel is
                    // reloaded before the field takes the new value.
                    if (alert2Mode != newMode) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelB();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert2Mode = newMode;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getModeSummary(newMode);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 2 level: key R022_preferenceKey, panel B, field alert2Level.
            newLevelKey = getResources().getString(R.string.R022_preferenceKey);
            if (key.equals(newLevelKey)) {
                newLevelValue = sharedPreferences.getString(newLevelKey, Integer.toString(alert2Level));
                if (newLevelValue != null) {
                    newLevel = Integer.parseInt(newLevelValue);
                    if (alert2Level != newLevel) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelB();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert2Level = newLevel;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getLevelSummary(newLevel);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 3 mode: key R031_preferenceKey, panel D0, field alert3Mode.
            newModeKey = getResources().getString(R.string.R031_preferenceKey);
            if (key.equals(newModeKey)) {
                newModeValue = sharedPreferences.getString(newModeKey, Integer.toString(alert3Mode));
                if (newModeValue != null) {
                    newMode = Integer.parseInt(newModeValue);
                    if (alert3Mode != newMode) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelD0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert3Mode = newMode;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getModeSummary(newMode);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 3 level: key R032_preferenceKey, panel D0, field alert3Level.
            newLevelKey = getResources().getString(R.string.R032_preferenceKey);
            if (key.equals(newLevelKey)) {
                newLevelValue = sharedPreferences.getString(newLevelKey, Integer.toString(alert3Level));
                if (newLevelValue != null) {
                    newLevel = Integer.parseInt(newLevelValue);
                    if (alert3Level != newLevel) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelD0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert3Level = newLevel;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getLevelSummary(newLevel);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 4 mode: key R041_preferenceKey, panel E0, field alert4Mode.
            newModeKey = getResources().getString(R.string.R041_preferenceKey);
            if (key.equals(newModeKey)) {
                newModeValue = sharedPreferences.getString(newModeKey, Integer.toString(alert4Mode));
                if (newModeValue != null) {
                    newMode = Integer.parseInt(newModeValue);
                    if (alert4Mode != newMode) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelE0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert4Mode = newMode;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getModeSummary(newMode);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 4 level: key R042_preferenceKey, panel E0, field alert4Level.
            newLevelKey = getResources().getString(R.string.R042_preferenceKey);
            if (key.equals(newLevelKey)) {
                newLevelValue = sharedPreferences.getString(newLevelKey, Integer.toString(alert4Level));
                if (newLevelValue != null) {
                    newLevel = Integer.parseInt(newLevelValue);
                    if (alert4Level != newLevel) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelE0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert4Level = newLevel;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getLevelSummary(newLevel);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 5 mode: key R051_preferenceKey, panel F3, field alert5Mode.
            newModeKey = getResources().getString(R.string.R051_preferenceKey);
            if (key.equals(newModeKey)) {
                newModeValue = sharedPreferences.getString(newModeKey, Integer.toString(alert5Mode));
                if (newModeValue != null) {
                    newMode = Integer.parseInt(newModeValue);
                    if (alert5Mode != newMode) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelF3();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert5Mode = newMode;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getModeSummary(newMode);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 5 level: key R052_preferenceKey, panel F3, field alert5Level.
            newLevelKey = getResources().getString(R.string.R052_preferenceKey);
            if (key.equals(newLevelKey)) {
                newLevelValue = sharedPreferences.getString(newLevelKey, Integer.toString(alert5Level));
                if (newLevelValue != null) {
                    newLevel = Integer.parseInt(newLevelValue);
                    if (alert5Level != newLevel) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelF3();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert5Level = newLevel;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getLevelSummary(newLevel);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 6 mode: key R061_preferenceKey, panel G0, field alert6Mode.
            newModeKey = getResources().getString(R.string.R061_preferenceKey);
            if (key.equals(newModeKey)) {
                newModeValue = sharedPreferences.getString(newModeKey, Integer.toString(alert6Mode));
                if (newModeValue != null) {
                    newMode = Integer.parseInt(newModeValue);
                    if (alert6Mode != newMode) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelG0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert6Mode = newMode;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getModeSummary(newMode);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 6 level: key R062_preferenceKey, panel G0, field alert6Level.
            newLevelKey = getResources().getString(R.string.R062_preferenceKey);
            if (key.equals(newLevelKey)) {
                newLevelValue = sharedPreferences.getString(newLevelKey, Integer.toString(alert6Level));
                if (newLevelValue != null) {
                    newLevel = Integer.parseInt(newLevelValue);
                    if (alert6Level != newLevel) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelG0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert6Level = newLevel;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getLevelSummary(newLevel);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 7 mode: key R071_preferenceKey, panel H0, field alert7Mode.
            newModeKey = getResources().getString(R.string.R071_preferenceKey);
            if (key.equals(newModeKey)) {
                newModeValue = sharedPreferences.getString(newModeKey, Integer.toString(alert7Mode));
                if (newModeValue != null) {
                    newMode = Integer.parseInt(newModeValue);
                    if (alert7Mode != newMode) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelH0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert7Mode = newMode;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getModeSummary(newMode);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 7 level: key R072_preferenceKey, panel H0, field alert7Level.
            newLevelKey = getResources().getString(R.string.R072_preferenceKey);
            if (key.equals(newLevelKey)) {
                newLevelValue = sharedPreferences.getString(newLevelKey, Integer.toString(alert7Level));
                if (newLevelValue != null) {
                    newLevel = Integer.parseInt(newLevelValue);
                    if (alert7Level != newLevel) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelH0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert7Level = newLevel;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getLevelSummary(newLevel);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 8 mode: key R081_preferenceKey, panel I0, field alert8Mode.
            newModeKey = getResources().getString(R.string.R081_preferenceKey);
            if (key.equals(newModeKey)) {
                newModeValue = sharedPreferences.getString(newModeKey, Integer.toString(alert8Mode));
                if (newModeValue != null) {
                    newMode = Integer.parseInt(newModeValue);
                    if (alert8Mode != newMode) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelI0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert8Mode = newMode;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getModeSummary(newMode);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 8 level: key R082_preferenceKey, panel I0, field alert8Level.
            newLevelKey = getResources().getString(R.string.R082_preferenceKey);
            if (key.equals(newLevelKey)) {
                newLevelValue = sharedPreferences.getString(newLevelKey, Integer.toString(alert8Level));
                if (newLevelValue != null) {
                    newLevel = Integer.parseInt(newLevelValue);
                    if (alert8Level != newLevel) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelI0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert8Level = newLevel;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getLevelSummary(newLevel);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 9 mode: key R091_preferenceKey, panel J0, field alert9Mode.
            newModeKey = getResources().getString(R.string.R091_preferenceKey);
            if (key.equals(newModeKey)) {
                newModeValue = sharedPreferences.getString(newModeKey, Integer.toString(alert9Mode));
                if (newModeValue != null) {
                    newMode = Integer.parseInt(newModeValue);
                    if (alert9Mode != newMode) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelJ0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert9Mode = newMode;
                    }
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getModeSummary(newMode);
                        preference.setSummary(summary);
                    }
                }
            }
            // Alert 9 level: key R092_preferenceKey, panel J0, field alert9Level; a key matching
            // none of the eighteen falls through with no effect.
            newLevelKey = getResources().getString(R.string.R092_preferenceKey);
            if (key.equals(newLevelKey)) {
                newLevelValue = sharedPreferences.getString(newLevelKey, Integer.toString(alert9Level));
                if (newLevelValue != null) {
                    newLevel = Integer.parseInt(newLevelValue);
                    if (alert9Level != newLevel) {
                        ReporterMainActivity reporterMainActivity = (ReporterMainActivity)getActivity();
                        if (reporterMainActivity != null) {
                            SectionEntry alertPanel = reporterMainActivity.getPanelJ0();
                            if (alertPanel != null) {
                                alertPanel.reload();
                            }
                        }
                        alert9Level = newLevel;
                    }
                    // findPreference(key) looks up the row whose value just changed, so the
                    // rewritten summary always lands on the row the user edited.
                    Preference preference = findPreference(key);
                    if (preference != null) {
                        String summary = getLevelSummary(newLevel);
                        preference.setSummary(summary);
                    }
                }
            }
        }
    } //onSharedPreferenceChanged()

    /**
     * The superclass builds the preference list and its container; that same view is returned
     * after its background is set.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The platform white color is resolved through this fragment's resources and applied to
        // the root view the superclass returned.
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        return view;
    }
}
