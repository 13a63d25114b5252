package app.security;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;

import androidx.annotation.RecentlyNonNull;

import androidx.core.util.Pair;

import l6.q_2;

/**
 * Convenient helper that delegates to Android permission and package manager APIs.
 */
public class PackagePermissionHelper {

    @RecentlyNonNull
    final protected Context context;

    public PackagePermissionHelper(@RecentlyNonNull Context context) {
        this.context = context;
    }

    /**
     * Perform permission check.
     */
    public int checkCallingOrSelfPermission(@RecentlyNonNull String permission) {
        // Outside an incoming IPC this checks this app alone; during one, the permission counts as
        // granted if either the calling process or this app holds it.
        return context.checkCallingOrSelfPermission(permission);
    }

    /**
     * Checks if the specified package has the specified permission.
     *
     * @param permission The name of the permission to check.
     * @param packageName The package name of the application.
     *
     * @return {@link PackageManager#PERMISSION_GRANTED} if the specified package has the
     *          permission or {@link PackageManager#PERMISSION_DENIED} otherwise.
     *
     * @see PackageManager#checkPermission(String, String)
     */
    public int checkPermission(
            @RecentlyNonNull String permission,
            @RecentlyNonNull String packageName) {
        return context.getPackageManager().checkPermission(permission, packageName);
    }

    /**
     * Attempts to retrieve application information for the specified package.
     *
     * Returns application information if the provided package was found or excepts with NameNotFoundException.
     *
     * @param packageName The name of the package to lookup for application information.
     * @param flags Additional option flags.
     *
     * @see PackageManager#getApplicationInfo(String, int)
     */
    @RecentlyNonNull
    public ApplicationInfo getApplicationInfo(
            @RecentlyNonNull String packageName,
            int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Attempts to retrieve display name for the specified application.
     *
     * Returns the display name if the provided package was found or excepts with NameNotFoundException.
     *
     * @param packageName The name of the package to lookup for application display name.
     *
     * @return The application name represented as CharSequence.
     *
     * @see PackageManager#getApplicationLabel(ApplicationInfo)
     */
    @RecentlyNonNull
    public CharSequence getApplicationLabel(
            @RecentlyNonNull String packageName) throws PackageManager.NameNotFoundException {
        // Flags 0 fetch only the basic info the label needs; an unknown package throws before any
        // label is read.
        return context.getPackageManager().getApplicationLabel(
                context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    /**
     * Attempts to retrieve display name and icon for the specified application.
     *
     * Returns the display name and icon if the provided package was found or excepts with NameNotFoundException.
     *
     * @param packageName The name of the package to lookup for application display name and icon.
     *
     * @return The application name and icon as a pair.
     *
     * @see PackageManager#getApplicationLabel(ApplicationInfo)
     * @see PackageManager#getApplicationIcon(ApplicationInfo)
     */
    @RecentlyNonNull
    public Pair<CharSequence, Drawable> getApplicationLabelAndIcon(
            @RecentlyNonNull String packageName) throws PackageManager.NameNotFoundException {
        // The info is fetched once and used for both label and icon, so both describe the same
        // lookup.
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        return Pair.create(context.getPackageManager().getApplicationLabel(applicationInfo),
                context.getPackageManager().getApplicationIcon(applicationInfo));
    }

    /**
     * Retrieve overall information about an application package that is already installed on the system.
     *
     * @param packageName The full name (i.e. com.android.contacts) of the package you are interested in.
     * @param flags Additional option flags.
     *
     * @see PackageManager#getPackageInfo(String, int)
     */
    @RecentlyNonNull
    public PackageInfo getPackageInfo(@RecentlyNonNull String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Returns true if the caller of this work source is running as an instant app
     */
    public boolean isCallerInstantApp() {
        // With no IPC in progress the calling uid is this process's own, so the cached check for
        // this context answers.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppDetector.isInstantApp(context);
        } else if (q_2.k()) {
            String packageName =
                    context.getPackageManager().getNameForUid(Binder.getCallingUid());

            return (packageName != null) && context.getPackageManager().isInstantApp(packageName);
        } else {
            // When neither branch applies, a foreign caller is reported as not an instant app.
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final boolean isPackageOfUid(int uid, @RecentlyNonNull String packageToMatch) {
        if (q_2.f()) {
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOps == null) {
                    // This NullPointerException is not caught below, so it reaches the caller
                    // instead of turning into false.
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }
                // checkPackage throws SecurityException when the package does not belong to uid,
                // so returning true means it matched.
                appOps.checkPackage(uid, packageToMatch);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        } else {
            // Several packages can share one uid, so every name is compared; a null packageToMatch
            // or no packages gives false.
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageToMatch != null && packageNames != null) {
                for (int i = 0; i < packageNames.length; i++) {
                    if (packageToMatch.equals(packageNames[i])) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
