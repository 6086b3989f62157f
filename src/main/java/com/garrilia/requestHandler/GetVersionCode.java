/*
 * Checks off the main thread whether a newer published version of the app exists and announces it.
 * doInBackground fetches the app's store details page and returns the version text, or null on any
 * exception. onPostExecute then reads the installed versionName and compares the two with
 * compareVersions. When the installed version is older, it sends a NEW_UPDATE broadcast carrying
 * both strings as the OLD and LATEST extras.
 */
package com.garrilia.requestHandler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.garrilia.Application;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class GetVersionCode extends AsyncTask<Void, String, String> {
    private Context context;

    public GetVersionCode() {
        this.context = Application.getInstance();
    }

    /**
     * Compares dotted versions one segment at a time as decimal numbers and returns -1, 0 or 1; a
     * missing segment counts as 0. Example: for "1.10" vs "1.9", the first segments are 1 and 1,
     * then 10 and 9, so the result is 1. For "1.0" vs "1", the result is 0.
     */
    static int compareVersions(String version1, String version2) {
        int vnum1 = 0, vnum2 = 0;
        for (int i = 0, j = 0; (i < version1.length() || j < version2.length()); ) {
            while (i < version1.length() && version1.charAt(i) != '.') {
                vnum1 = vnum1 * 10 + (version1.charAt(i) - '0');
                i++;
            }
            while (j < version2.length() && version2.charAt(j) != '.') {
                vnum2 = vnum2 * 10 + (version2.charAt(j) - '0');
                j++;
            }
            if (vnum1 > vnum2) {
                return 1;
            }
            if (vnum2 > vnum1) {
                return -1;
            }
            // Resets both segment values and steps each index past its dot before reading the next
            // segment.
            vnum1 = vnum2 = 0;
            i++;
            j++;
        }
        return 0;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            //It retrieves the latest version by scraping the content of current version from play store at the time of execution
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + Application.getInstance().getPackageName() + "&hl=it")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();

            // Uses the own text of the eighth element matching the selector on the fetched page as
            // the published version string.
            return doc.select(".hAyfc .htlgb").get(7).ownText();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String latestVersion) {
        super.onPostExecute(latestVersion);
        // Stays empty if the package lookup fails. compareVersions then reads the installed
        // version as all zeros, so any store version with a nonzero segment counts as newer.
        String currentVersion = "";
        try {
            currentVersion = Application.getInstance().getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), 0).versionName;


        } catch (PackageManager.NameNotFoundException e) {
        }

        Log.d("AUTO_UPDATE", "Current version " + currentVersion + "playstore version " + latestVersion);
        if (latestVersion != null && !latestVersion.isEmpty()) {

            if (GetVersionCode.compareVersions(currentVersion, latestVersion) < 0) {
                Log.d("AUTO_UPDATE", currentVersion +" is smaller");
                Intent intent = new Intent();
                intent.putExtra("OLD", currentVersion);
                intent.putExtra("LATEST", latestVersion);
                intent.setAction("NEW_UPDATE");
                context.sendBroadcast(intent);
            } else if (GetVersionCode.compareVersions(currentVersion, latestVersion) > 0) {
                Log.d("AUTO_UPDATE", latestVersion + " is smaller");
            } else {
                Log.d("AUTO_UPDATE", "Both version are equal");
            }
        }
    }
}
