/*
 * Puts fragments into a container whose id the subclass supplies, using tags to skip fragments
 * that are already present. addFragment also pushes the fragment onto the back stack under its
 * tag. A back-stack listener uses that tag to find the top fragment, and if it is Checkable, back
 * presses ask it first. Every attached fragment is also kept in a weak list, so subclasses can ask
 * which fragments are currently resumed.
 */
package uk.co.obtanor.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.obtanor.ui.permission.Checkable;

public abstract class FragmentBaseActivity extends BaseActivity {

    /**
     * Checkable fragment at the top of the back stack, or null; backStackListener keeps it up to
     * date.
     */
    private Checkable backHandler = null;

    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            Fragment fragment = null;
            if (backStackEntryCount > 0) {
                // The entry name is looked up as a tag, which matches because addFragment passes
                // the same string to add and addToBackStack.
                fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
            }
            backHandler = fragment instanceof Checkable ? (Checkable) fragment : null;
        }
    };

    protected abstract int getContainerId();

    private void initBackStackListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        // Called once directly so backHandler reflects the back stack present at creation, not
        // only later changes.
        backStackListener.onBackStackChanged();
    }

    protected void addFragment(Fragment fragment, String fragmentTag, int enterAnimation,
                               int exitAnimation,
                               int popEnterAnimation, int popExitAnimation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag(fragmentTag);
        // If a fragment with this tag already exists, the call does nothing, so repeated requests
        // add no duplicates.
        if (existingFragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation,
                    popEnterAnimation, popExitAnimation);
            fragmentTransaction.add(getContainerId(), fragment, fragmentTag);
            fragmentTransaction.addToBackStack(fragmentTag);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A Checkable top fragment whose isChecked returns true consumes the press; otherwise the
        // default back behaviour runs.
        if(backHandler != null && backHandler.isChecked()) {
            // handled
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBackStackListener();
    }

    protected List<Fragment> getResumedFragments() {
        List<Fragment> activeFragments = new ArrayList<>();
        // Removes cleared references through the iterator, which allows removal during the loop
        // without ConcurrentModificationException.
        Iterator<WeakReference<Fragment>> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            WeakReference<Fragment> ref = iterator.next();
            Fragment fragment = ref.get();
            if (fragment != null) {
                if (fragment.isResumed()) {
                    activeFragments.add(fragment);
                }
            } else {
                iterator.remove();
            }
        }

        return activeFragments;
    }

    /**
     * Weak references let detached fragments be garbage collected; getResumedFragments prunes
     * entries whose referent is gone.
     */
    private final List<WeakReference<Fragment>> fragments = new ArrayList<>();

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        fragments.add(new WeakReference<>(fragment));
    }

    protected void replaceFragment(Fragment fragment, String fragmentTag, int enterAnimation,
                                   int exitAnimation,
                                   int popEnterAnimation, int popExitAnimation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag(fragmentTag);
        // Unlike addFragment this adds nothing to the back stack, so back does not undo the
        // replacement and backHandler ignores it.
        if (existingFragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation,
                    popEnterAnimation, popExitAnimation);
            fragmentTransaction.replace(getContainerId(), fragment, fragmentTag);
            fragmentTransaction.commit();
        }
    }
}
