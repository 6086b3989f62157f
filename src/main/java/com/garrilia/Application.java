/*
 * Application object for the whole process. On creation it stores itself for getInstance and asks
 * the backend for the "config" URL on an IO thread, then saves the reply through UserDefaults on
 * the main thread. Its public static flags are mutable state that other classes read and set. It
 * also checks permissions, runs work on plain threads, and writes small text files into a folder
 * named by the app's "app" string resource.
 */
package com.garrilia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import app.utils.UserDefaults;

import com.garrilia.pro.R;
import com.garrilia.requestHandler.ApiUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Application extends android.app.Application {
    /**
     * Set in onCreate, so it is null until the platform has created the application.
     */
    private static Application instance;

    public static boolean isAuthenticated = false;
    public static boolean isStopAll = false;
    public static boolean isConnected = false;
    public static boolean isConnectAttempted = false;
    public static boolean isOpenConnect = false;

    // Key of the config URL that the backend sends; UserDefaults.setConfigURL decrypts with it.
    public String ssps = "g4rr1l1a-ssps";

    public static Application getInstance() {
        return instance;
    }

    /**
     * Returns false at the first permission that is not granted, so an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Nothing keeps the disposable, and errors are only printed, so a failed fetch leaves the
     * saved config URL as it was.
     */
    private void getConfigURL() {
        ApiUtils.getAPIService().getCUrl("config")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String s) {
                        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                        userDefaults.setConfigURL(s);
                        userDefaults.save();
                    }
                });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the fetch starts, so getInstance returns this object to any code that
        // runs after that point.
        instance = this;
        getConfigURL();
    }

    public void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }

    public void writeToSDFile(String username, String password) {
        // Writes user name and password as one line, joined by "~~", into the app's internal files
        // folder, not external storage.
        writeFile(getFilesDir(), "cred.txt", username + "~~" + password);
    }

    public void writeUDIDToSDFile(String udid) {
        writeFile(Environment.getExternalStorageDirectory(), "udid.txt", udid);
    }

    private void writeFile(File root, String name, String text) {
        // mkdirs returns false when the folder already exists, and that result is ignored; if the
        // folder is still missing, FileWriter throws an IOException, which is printed and
        // swallowed.
        File dir = new File(root.getAbsolutePath() + "/" + getString(R.string.app));
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, name))) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
