/*
 * Shows the settings screen built from the preferences XML resource and copies each changed
 * setting into static state on Newspaper. The fragment listens for preference changes only between
 * onResume and onPause, so changes are handled only while the screen is in front. Each known key
 * is passed to its matching Newspaper setter. Changing the theme or the sort order also raises a
 * flag on Newspaper for other code to read, and a theme change recreates the host activity at
 * once.
 */
package com.fenvonex.swedennewspapers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.preferences);
   }

   public void onPause(){
      // Unregistering before the superclass pauses stops callbacks from reaching a fragment that
      // is no longer in front; onResume registers again.
      getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
      super.onPause();
   }

   public void onResume(){
      super.onResume();
      getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
   }

   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // findPreference can return null or a preference of another kind, so each case below checks
      // the type with instanceof before casting; a mismatch or null skips the update.
      Preference preference = findPreference(key);

      // Keys not listed here fall through with no effect.
      switch (key) {
         case "isDefaultIEBrowser":
            if (preference instanceof SwitchPreference) {
               SwitchPreference switchPreferencePref = (SwitchPreference) preference;
               Newspaper.setDefaultIEBrowser(switchPreferencePref.isChecked());
            }
            break;
         case "isNonMobileSiteActive":
            if (preference instanceof SwitchPreference) {
               SwitchPreference switchPreferencePref = (SwitchPreference) preference;
               Newspaper.setNonMobileSiteActive(switchPreferencePref.isChecked());
            }
            break;
         case "isHomeFavorites":
            if (preference instanceof SwitchPreference) {
               SwitchPreference switchPreferencePref = (SwitchPreference) preference;
               Newspaper.setHomeFavorites(switchPreferencePref.isChecked());
            }
            break;
         case "isDarkTheme":
            if (preference instanceof SwitchPreference) {
               SwitchPreference switchPreferencePref = (SwitchPreference) preference;
               Newspaper.setDarkTheme(switchPreferencePref.isChecked());
               // The flag is set before recreate() so it already holds when the activity is
               // rebuilt with the new theme.
               Newspaper.isThemeChanged = true;
               getActivity().recreate();
            }
            break;
         case "orderBy":
            if (preference instanceof ListPreference) {
               ListPreference listPreference = (ListPreference) preference;
               // getValue() returns the stored value string of the chosen entry, not its display
               // label.
               Newspaper.setSortOrder(listPreference.getValue());
               // Only sets a flag; reordering the list is left to whatever code reads it.
               Newspaper.isSortOrderChanged = true;
            }
            break;
      }
   }

}
