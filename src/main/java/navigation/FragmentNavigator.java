/*
 * Creates the fragment by class name through the activity's fragment factory and commits a replace
 * tagged with that name, so findFragmentByTag(className) finds it; commit runs later, so the
 * fragment is not yet attached when this returns.
 */
package navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Shows a fragment, named by its class, in a container of the activity, in place of the one there.
 */
public class FragmentNavigator {

    public static void navigateTo(String className, FragmentActivity activity, Bundle args, int containerId) {
        Fragment fragment = activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), className);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, className).commit();
    }
}
