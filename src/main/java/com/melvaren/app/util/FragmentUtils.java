/*
 * Manages support-library fragments: finding the right FragmentManager, adding, showing, hiding
 * and switching fragments, popping or clearing the back stack, and building a tree of the attached
 * fragments. Every added fragment is tagged with its class name, and every back stack entry is
 * named with it too. That shared name lets getTopFragment turn the newest back stack entry back
 * into a fragment. switchFragment and openFragment use that top fragment as the one being replaced
 * or hidden.
 */
package com.melvaren.app.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.melvaren.app.widget.fragment.TreeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：Fragment工具类
 */

public class FragmentUtils {

    /**
     * 获取Class的名称
     *
     * @param c Class
     * @return 名称
     */
    public static String getClassName(Class c) {
        // The full class name is used as both fragment tag and back stack name, so two fragments
        // of the same class share a tag.
        return c.getName();
    }

    /**
     * 获取Fragment的FragmentManager
     *
     * @param fragment Fragment
     * @return FragmentManager
     */
    public static FragmentManager getFragmentManager(Fragment fragment) {
        FragmentManager fm = null;
        // A nested fragment uses its parent's child manager and a top-level one uses its
        // AppCompatActivity's manager; a null fragment or another activity type gives null.
        if (fragment != null) {
            Fragment parentFragment = fragment.getParentFragment();
            if (parentFragment != null) {
                fm = parentFragment.getChildFragmentManager();
            } else if (fragment.getActivity() instanceof AppCompatActivity) {
                fm = ((AppCompatActivity) fragment.getActivity()).getSupportFragmentManager();
            }
        }
        return fm;
    }

    /**
     * 添加Fragment到某一视图上
     *
     * @param fm         FragmentManager
     * @param fragment   Fragment
     * @param containerId    显示的视图
     */
    public static void addFragment(FragmentManager fm, Fragment fragment, int containerId) {
        String name = getClassName(fragment.getClass());
        final FragmentTransaction ft = fm.beginTransaction();
        // Added without a back stack entry, so getTopFragment does not report it and popping the
        // back stack does not remove it.
        ft.add(containerId, fragment, name);
        ft.commit();
    }

    /**
     * 显示隐藏的Fragment
     *
     * @param fm       FragmentManager
     * @param fragment Fragment
     */
    public static void showFragment(FragmentManager fm, Fragment fragment) {
        fm.beginTransaction().show(fragment).commit();
    }

    /**
     * 隐藏显示的Fragment
     *
     * @param fm       FragmentManager
     * @param fragment Fragment
     */
    public static void hideFragment(FragmentManager fm, Fragment fragment) {
        fm.beginTransaction().hide(fragment).commit();
    }

    /**
     * 切换Fragment
     *
     * @param fm         FragmentManager
     * @param fragment   即将显示的Fragment
     * @param containerId    加载Fragment的视图
     * @param addToBackStack 是否先移除当前栈顶的Fragment
     */
    public static void switchFragment(FragmentManager fm, Fragment fragment, int containerId, boolean addToBackStack) {
        // The fragment at the top of the back stack, or null, is passed as the current fragment.
        switchFragment(fm, getTopFragment(fm), fragment, containerId, addToBackStack);
    }

    /**
     * 切换Fragment
     *
     * @param fm           FragmentManager
     * @param curFragment  当前显示的Fragment
     * @param newFragment  即将显示的Fragment
     * @param containerId  当前显示的Fragment的位置
     * @param isBackToHome 是否先移除当前显示的Fragment
     */
    public static void switchFragment(FragmentManager fm, Fragment curFragment, Fragment newFragment, int containerId, boolean isBackToHome) {
        // Switching to the fragment already current does nothing. Otherwise true removes the
        // current fragment before adding the new one, and false adds the new one on top without
        // hiding anything; both paths push a back stack entry.
        if (curFragment != newFragment) {
            if (isBackToHome) {
                replaceWithBackStack(fm, curFragment, newFragment, containerId);
            } else {
                addWithTransition(fm, null, newFragment, containerId);
            }
        }
    }

    public static void openFragment(FragmentManager fm, Fragment fragment) {
        Fragment topFragment = getTopFragment(fm);

        String fragmentName = getClassName(fragment.getClass());

        FragmentTransaction ft = fm.beginTransaction();
        // This transaction only shows, never adds, so fragment is expected to be attached to fm
        // already; the top is not hidden when it is that same fragment.
        if (topFragment != null && topFragment != fragment) {
            ft.hide(topFragment);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .show(fragment)
                .addToBackStack(fragmentName)
                .commit();
    }

    /**
     * 添加Fragment(带打开动画)
     *
     * @param fm           FragmentManager
     * @param curFragment  当前显示的Fragment
     * @param newFragment  即将显示的Fragment
     * @param containerId  加载Fragment的位置
     */
    private static void addWithTransition(FragmentManager fm, Fragment curFragment, Fragment newFragment, int containerId) {
        String className = getClassName(newFragment.getClass());
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(containerId, newFragment, className);
        if (curFragment != null) {
            ft.hide(curFragment);
        }
        ft.addToBackStack(className);
        ft.commit();
    }

    /**
     * 移除当前Fragment后添加新的Fragment
     *
     * @param fm          FragmentManager
     * @param curFragment 当前显示的Fragment
     * @param newFragment 新的Fragment
     * @param contentId   显示Fragment的位置
     */
    private static void replaceWithBackStack(FragmentManager fm, Fragment curFragment, Fragment newFragment, int contentId) {
        if (curFragment != null) {
            // Pending transactions run first so the removal applies to the current state. The
            // removal commit is not on the back stack, so popping the new entry does not bring the
            // old fragment back.
            fm.executePendingTransactions();
            fm.beginTransaction().remove(curFragment).commit();
        }
        String className = getClassName(newFragment.getClass());
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(contentId, newFragment, className)
                .addToBackStack(className);
        ft.commit();
    }

    /**
     * 退栈
     *
     * @param fragment Fragment
     */
    public static void popChildFragment(Fragment fragment) {
        // Pops one entry from the manager that getFragmentManager picks for the fragment, which
        // may be its parent's child manager.
        popBackStack(getFragmentManager(fragment));
    }

    /**
     * 退栈
     *
     * @param fm FragmentManager
     */
    public static void popBackStack(FragmentManager fm) {
        // Pops only when entries exist; pending transactions run first so a just-committed entry
        // can be popped.
        if (fm.getBackStackEntryCount() > 0) {
            fm.executePendingTransactions();
            fm.popBackStack();
        }
    }

    /**
     * 清空Fragment栈中的内容
     *
     * @param fm FragmentManager
     */
    public static void clearBackStack(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0) {
            // A null name with the inclusive flag pops every entry.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * 除去栈中的Fragment
     */
    public static void popFragment(Fragment fragment) {
        // Clears the whole back stack of the fragment's manager, not just this fragment.
        clearBackStack(getFragmentManager(fragment));
    }

    /**
     * 创建Activity的Fragment栈结构
     *
     * @param activity Activity
     * @return 栈元素
     */
    public static List<TreeItem> buildFragmentStack(AppCompatActivity activity) {
        List<TreeItem> treeItems = new ArrayList<>();
        FragmentManager fm = activity.getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // No fragments gives null rather than an empty list; this top level keeps getFragments
        // order, while each child level is reversed.
        if (fragments != null && fragments.size() >= 1) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    // Each entry holds the simple class name and the subtree from the fragment's
                    // child manager, recursing until a level has no fragments.
                    treeItems.add(new TreeItem(fragment.getClass().getSimpleName(), buildFragmentStack(fragment)));
                }
            }
        } else {
            treeItems = null;
        }
        return treeItems;
    }

    /**
     * 创建Fragment的结构树
     *
     * @param fragment Fragment
     * @return 栈元素
     */
    private static List<TreeItem> buildFragmentStack(Fragment fragment) {
        List<TreeItem> treeItems = new ArrayList<>();
        FragmentManager fm = fragment.getChildFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && fragments.size() >= 1) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment f = fragments.get(i);
                if (f != null) {
                    treeItems.add(new TreeItem(f.getClass().getSimpleName(), buildFragmentStack(f)));
                }
            }
        } else {
            treeItems = null;
        }
        return treeItems;
    }

    /**
     * 获取回退栈的最顶层Fragment
     *
     * @param fm FragmentManager
     * @return Fragment
     */
    public static Fragment getTopFragment(FragmentManager fm) {
        Fragment fragment = null;
        int size = fm.getBackStackEntryCount();
        if (size > 0) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(size - 1);
            // 入栈名与 Fragment 的 tag 都是类名
            fragment = fm.findFragmentByTag(entry.getName());
        }
        return fragment;
    }

    /**
     * 只显示与栈顶Fragment同类的Fragment，隐藏其余Fragment
     *
     * @param fm FragmentManager
     */
    public static void showOnlyTopFragment(FragmentManager fm) {
        Fragment topFragment = getTopFragment(fm);
        if (topFragment != null) {
            List<Fragment> fragments = fm.getFragments();
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    // Fragments are compared by class, so every fragment of the top fragment's
                    // class is shown, not only the top instance.
                    if (topFragment.getClass().equals(fragment.getClass())) {
                        ft.show(fragment);
                    } else {
                        ft.hide(fragment);
                    }
                }
            }
            ft.commit();
        }
    }
}
