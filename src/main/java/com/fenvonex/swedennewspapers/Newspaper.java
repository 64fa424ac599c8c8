/*
 * Application class that holds app-wide settings in static fields, plus the shared
 * NewspapersDbAdapter that other classes reach through getDbAdapter. onCreate initialises
 * Firebase, opens the default SharedPreferences, renames the old database file, opens the database
 * and loads each setting from preferences into its static field. The static setters write through
 * the shared editor and commit, so onCreate must have run in the current process first.
 */
package com.fenvonex.swedennewspapers;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.FirebaseApp;

import java.io.File;

public class Newspaper extends Application {

    /**
     * Null until onCreate opens it, and it stays null in the ad process, where onCreate returns
     * early.
     */
    private static NewspapersDbAdapter dbAdapter;

    private static Newspaper instance;
    public static String sortOrder="user";
    /**
     * Used with ratingStep; both defaults apply until onCreate reads a stored ratingCount.
     */
    public static int ratingCount=30;
    public static int ratingStep=80;
    public static int lastPosition=-1;
    public static boolean isRated=false;
    public static boolean isDefaultIEBrowser=false;
    public static boolean isSortOrderChanged=false;
    public static boolean isThemeChanged=false;
    public static boolean isNonMobileSiteActive=false;
    public static boolean isHomeFavorites=false;
    public static boolean isDarkTheme=false;
    public static String selectedCategory="all";

    public static NewspapersDbAdapter getDbAdapter(){

        return dbAdapter;
        
    }
    static SharedPreferences preferences;
    static SharedPreferences.Editor  preferencesEditor;


    static {
        // Forces light mode when the class loads, before onCreate reads the saved isDarkTheme
        // choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static void setSortOrder(String order){
        // Only az, usage and user are accepted; any other value leaves sortOrder unchanged, and
        // nothing is written to preferences here.
        switch (order){

            case "az":
            case "usage":
            case "user":
                sortOrder=order;
                break;
        }
    }

    public static void setDefaultIEBrowser(boolean isDefault){
        // Only the in-memory flag changes; nothing is stored in preferences.
        isDefaultIEBrowser=isDefault;
    }
    public static void incrementRatingCount(){
        // Moves the threshold one step further and stores it, so the default 30 becomes 110.
        ratingCount+=ratingStep;
        preferencesEditor.putInt("ratingCount",ratingCount);
        preferencesEditor.commit();
    }

    public static void setDarkTheme(boolean isDark){
        preferencesEditor.putBoolean("isDarkTheme",isDark);
        isDarkTheme=isDark;
        preferencesEditor.commit();

        // Applying the night mode here makes the change take effect without waiting for the next
        // onCreate.
        AppCompatDelegate.setDefaultNightMode(isDarkTheme ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    private void migrateDatabaseFile(){

        // Runs before the database adapter is created so that the adapter finds the file under its
        // new name, newspapersdata.db, in the same directory; if there is no old file, nothing
        // happens.
        File oldDbFile = getDatabasePath("newspapersdata");
        if (oldDbFile.exists()) {
            File newDbFile = new File(oldDbFile.getParentFile(), "newspapersdata.db");
            oldDbFile.renameTo(newDbFile);
        }
    }
    public static void setHomeFavorites(boolean isHome){
        preferencesEditor.putBoolean("isHomeFavorites", isHome);
        isHomeFavorites=isHome;
        preferencesEditor.commit();
    }
    public static void setNonMobileSiteActive(boolean isActive){
        preferencesEditor.putBoolean("isNonMobileSiteActive", isActive);
        isNonMobileSiteActive=isActive;
        preferencesEditor.commit();
    }
    public static void setRated(boolean applyRate){

        isRated=applyRate;
        SharedPreferences.Editor rateEditor= preferences.edit();
        rateEditor.putBoolean("isRated", true);
        rateEditor.commit();


    }
    public Newspaper(){

        instance=this;

    }
    @Override
    public void onCreate() {
        super.onCreate();
        if (AudienceNetworkAds.isInAdsProcess(this)) {
            /**
             * The AudienceNetworkActivity is a process that is created in order to show Facebook ads on top of your app. When check this
             * variable set to true, then we don't initialize our app again in this process
             */
            return;
        }
        FirebaseApp.initializeApp(this);

        setTheme(R.style.AppTheme);
        preferences= PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor=preferences.edit();


        /*
        * Rename DB
        * */
        migrateDatabaseFile();

        dbAdapter=new NewspapersDbAdapter(this);
        dbAdapter.open();

        preferences.getInt("versionWebDB", 0);

        Newspaper.sortOrder = preferences.getString("orderBy", "az");
        // A stored value other than the three known orders is replaced by az, both in memory and
        // in preferences.
        if(!Newspaper.sortOrder.equals("az") &&
                !Newspaper.sortOrder.equals("usage") &&
                !Newspaper.sortOrder.equals("user")){
            preferencesEditor.putString("orderBy", "az");
            Newspaper.sortOrder="az";
            preferencesEditor.commit();
        }
        isDefaultIEBrowser=preferences.getBoolean("isDefaultIEBrowser", false);
        isNonMobileSiteActive=preferences.getBoolean("isNonMobileSiteActive", false);
        isHomeFavorites=preferences.getBoolean("isHomeFavorites", false);

        /*
        * Is there any favorites?
        * */
        if(isHomeFavorites && dbAdapter.hasFavorites()){
            Newspaper.selectedCategory ="favorites";
        }
        isDarkTheme=preferences.getBoolean("isDarkTheme", false);
        if(isDarkTheme)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);


        isRated=preferences.getBoolean("isRated", false);
        // When nothing is stored, this falls back to the current static value, which is 30 unless
        // something changed it earlier.
        ratingCount=preferences.getInt("ratingCount", ratingCount);
    }


}
