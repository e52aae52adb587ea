/*
 * Manages the shop's content area as a stack of fragments inside one activity. Each public show
 * method checks that the activity is still usable, sets the activity's source code (and often a
 * statistics source), then hands a new page to pushFragment. That method either clears the whole
 * stack or hides only the top page before adding the new one. popFragment walks back through the
 * stack: it lets the top page refuse or handle the back press, removes it, shows the page below,
 * and asks the activity to quit when only one page is left. After detachActivity, every entry
 * point returns early.
 */
package com.nordelor.keyboard.shop;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nordelor.keyboard.shop.custombackground.CustomBackgroundHomeFragment;
import com.nordelor.keyboard.shop.sticker.BaseShopFragment;
import com.nordelor.keyboard.shop.sticker.FontSettingFragment;
import com.nordelor.keyboard.shop.sticker.KeyToneFragment;
import com.nordelor.keyboard.shop.sticker.LocalStickerFragment;
import com.nordelor.keyboard.shop.sticker.MineFragment;
import com.nordelor.keyboard.shop.sticker.PluginFragment;
import com.nordelor.keyboard.shop.sticker.PluginHomeFragment;
import com.nordelor.keyboard.shop.sticker.PluginLocalFragment;
import com.nordelor.keyboard.shop.sticker.StickerDetailFragment;
import com.nordelor.keyboard.shop.sticker.StickerShopFragment;
import com.nordelor.keyboard.shop.sticker.ThemeDetailFragment;
import com.nordelor.keyboard.shop.sticker.ThemeShopFragment;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.bean.StickerInfoBean;
import com.lezhuan.luckykeyboard.R;

import java.util.List;
import java.util.Stack;

public class ShopFragmentNavigator {

    private final Stack<NavigationState> stateStack;

    /** 用于保存管理的Fragment堆栈结构 */
    private final Stack<Fragment> fragmentStack;

    /**
     * Owning activity; set to null by detachActivity, after which isActivityGone and popBackStack
     * make every call return without touching fragments.
     */
    private LocalAppDetailActivity activity;

    private boolean useAnimation = true;
    private boolean fromDetail;

    private boolean titleVisible = false;
    private boolean fragmentRemoved = false;

    /** 管理Fragment的管理器 */
    private FragmentManager fragmentManager;

    /**
     * Both stacks are created before the activity is stored, so pushFragment and popBackStack
     * always have a stack, even if no page is ever shown.
     */
    public ShopFragmentNavigator(LocalAppDetailActivity a) {
        stateStack = new MainThreadStack<NavigationState>();
        fragmentStack = new MainThreadStack<Fragment>();
        activity = a;
        fragmentManager = activity.getSupportFragmentManager();
    }

    public void showMainPage() {
        if (isActivityGone()) {
            return;
        }
        activity.setSourceCode("1");
        // Passing true as the replace flag removes every page already stacked, so the theme shop
        // becomes the only page.
        pushFragment(ThemeShopFragment.newInstance(), true, false);
    }

    public void showFilteredList(int tabIndex) {
        if (isActivityGone()) {
            return;
        }
        activity.setSourceCode("6");
        PluginHomeFragment f = PluginHomeFragment.newInstance();
        f.setIconCount(tabIndex);
        pushFragment(f, true, false);
    }

    /**
     * Maps an outside code to a tab of the filtered list: code 7 selects tab 1 and any other code
     * selects tab 0. For example, showCodePage(3) calls showFilteredList(0).
     */
    public void showCodePage(int code) {
        int index = 0;
        switch (code) {
            case 7:
                index = 1;
                break;
        }
        showFilteredList(index);
    }

    public void showPageTwo() {
        if (isActivityGone()) {
            return;
        }
        StorePluginManager.getInstance().setStatSource("28");
        activity.setSourceCode("2");
        pushFragment(FontSettingFragment.newInstance(), true, false);
    }

    public void showPageFive() {
        if (isActivityGone()) {
            return;
        }
        StorePluginManager.getInstance().setStatSource("30");
        activity.setSourceCode("5");
        pushFragment(KeyToneFragment.newInstance(), true, false);
    }

    public void showPageByTag(String title, int index, boolean useAni) {
        if (isActivityGone()) {
            return;
        }
        // The tab index itself becomes the statistics source, so index 4 records "4".
        StorePluginManager.getInstance().setStatSource("" + index);
        activity.setSourceCode("1");
        // The caller's useAni value is passed as pushFragment's replace flag. True clears the
        // stack first; false keeps the current page hidden underneath so back returns to it.
        pushFragment(PluginFragment.newInstance(title, index), useAni, false);
    }

    public void showAppPage(AppInfoBean appInfoBean, int sourceCode) {
        if (isActivityGone()) {
            return;
        }
        StorePluginManager.getInstance().setStatSource("36");
        activity.setSourceCode("1");
        pushFragment(ThemeDetailFragment.newInstance(appInfoBean, sourceCode), true, false);
    }

    public void showPageByIndex(int index, boolean useAni) {
        if (isActivityGone()) {
            return;
        }
        StorePluginManager.getInstance().setStatSource("36");
        activity.setSourceCode("1");
        pushFragment(ThemeDetailFragment.newInstanceById(index), useAni, false);
    }

    /**
     * Same as showStorePage with report source 2.
     */
    public void showDetailPage(String packageName, boolean useAni) {
        showStorePage(packageName, useAni, 2);
    }

    public void showStorePage(String packageName, boolean useAni, int source) {
        if (isActivityGone()) {
            return;
        }
        StorePluginManager.getInstance().setStatSource("27");
        activity.setSourceCode("1");
        pushFragment(MineFragment.newInstance(packageName), useAni, false);
        // The local store visit is reported only after the page transaction has been committed.
        activity.reportThemeStoreLocal(source);
    }

    public void showPageSix(boolean useAni) {
        if (isActivityGone()) {
            return;
        }
        StorePluginManager.getInstance().setStatSource("29");
        activity.setSourceCode("6");
        pushFragment(PluginLocalFragment.newInstance(), useAni, false);
    }

    public void showBackgroundPage(boolean useAni) {
        if (isActivityGone()) {
            return;
        }
        activity.setSourceCode("3");
        pushFragment(CustomBackgroundHomeFragment.newInstance(), useAni, false);
    }

    public void showPageNine() {
        if (isActivityGone()) {
            return;
        }
        activity.setSourceCode("9");
        pushFragment(StickerShopFragment.create(), true, false);
    }

    public void showPageNineWith(boolean useAni) {
        if (isActivityGone()) {
            return;
        }
        StorePluginManager.getInstance().setStatSource("37");
        activity.setSourceCode("9");
        pushFragment(LocalStickerFragment.create(), useAni, false);
    }

    public void showStickerDetail(StickerInfoBean info, boolean useAni) {
        if (isActivityGone()) {
            return;
        }
        activity.setSourceCode("9");
        pushFragment(StickerDetailFragment.newInstance(info), useAni, false);
    }

    /**
     * 向栈中压入一个Fragment，并显示到内容区
     */
    private void pushFragment(Fragment fragment, boolean replace, boolean isShowTopFragment) {
        if (isActivityGone()) {
            return;
        }

        activity.updateBannerVisibility(fragment);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragmentStack.empty()) {
            if (replace) {
                activity.reportStoreQuit();
                activity.resetStartTime();
                hideAllFragments(transaction);
            } else {
                transaction.hide(fragmentStack.peek());
            }
        }
        transaction.add(R.id.content_frame, fragment);
        fragmentStack.push(fragment);

        // Committing while allowing state loss lets a push that happens after the activity has
        // saved its state go through instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes every fragment the manager still resolves by id, not only the stacked ones, then
     * empties the stack. Null entries and fragments no longer found by id are skipped.
     */
    public void clearFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        int size = (fragmentList != null) ? fragmentList.size() : 0;
        for (int i = 0; i < size; i++) {
            Fragment f = fragmentList.get(i);
            if (f == null || fragmentManager.findFragmentById(f.getId()) == null) {
                continue;
            }
            transaction.hide(f);
            transaction.remove(f);
        }

        fragmentStack.clear();

        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds a hide and a remove to the caller's transaction for each stacked page that is still
     * found by id. The stack is cleared at once, but the removals only happen when the caller
     * commits.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        Fragment currentFragment;
        int fragmentStackDamensions = fragmentStack.size();
        for (int i = 0; i < fragmentStackDamensions; i++) {
            currentFragment = fragmentStack.get(i);
            if (currentFragment == null
                    || fragmentManager.findFragmentById(currentFragment.getId()) == null) {
                continue;
            }
            transaction.hide(currentFragment);
            transaction.remove(currentFragment);
        }

        fragmentStack.clear();
    }

    /**
     * After the back step, the banner is updated to match whichever page is now on top.
     */
    public boolean popFragment() {
        boolean result = popBackStack();
        // Nothing to update once the activity is detached or no page is stacked.
        if (activity == null || fragmentStack.empty()) {
            return result;
        }
        Fragment currentFragment = fragmentStack.peek();
        activity.updateBannerVisibility(currentFragment);
        return result;
    }

    /**
     * 判断内容区页面的回退堆栈
     *
     * @return 若有任何回退并且操作已经被处理，返回true，否则不处理返回false
     */
    private boolean popBackStack() {

        if (activity == null) {
            return false;
        }

        int fragmentCount = fragmentStack.size();
        if (fragmentCount > 1) {

            Fragment currentFragment = fragmentStack.peek();
            if (currentFragment instanceof BaseShopFragment && ((BaseShopFragment) currentFragment).isFrozen()) {
                return true;
            }

            currentFragment = fragmentStack.pop();

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (null != currentFragment && fragmentManager.findFragmentById(currentFragment.getId()) != null) {
                if (currentFragment instanceof ShopPageController.ShopActionListener
                        && ((ShopPageController.ShopActionListener) currentFragment).onBackPressed()) {
                    // Pushing the page back keeps the stack unchanged. The transaction that was
                    // started is never committed, so nothing is hidden.
                    fragmentStack.push(currentFragment);
                    return true;
                }

                transaction.hide(currentFragment);
                fragmentRemoved = isFragmentKept(currentFragment);
                transaction.remove(currentFragment);
            }

            // 离开页面的点击统计
            activity.reportQuitBack();

            // There is at least one page left here, because the count was above 1 before the pop.
            transaction.show(fragmentStack.peek());

            transaction.commitAllowingStateLoss();
            return true;
        } else if (fragmentCount == 1) {
            Fragment fragment = fragmentStack.peek();

            if (fragment instanceof ShopPageController.ShopActionListener
                    && ((ShopPageController.ShopActionListener) fragment).onBackPressed()) {
                return true;
            }

            fragmentRemoved = isFragmentKept(fragment);

            if (!fragmentRemoved && fragment instanceof BaseShopFragment) {
                ((BaseShopFragment) fragment).shouldShowTitle();
            }

            // 离开页面的点击统计
            activity.reportQuitBack();

            if (!titleVisible) {
                activity.quit(false);
            }
            return true;
        }
        return false;
    }

    public void detachActivity() {
        activity = null;
    }

    /**
     * A finishing activity counts as gone, so no transactions are started while it is being torn
     * down.
     */
    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    /**
     * Returns null on an empty stack instead of letting peek throw.
     */
    public Fragment currentFragment() {
        return !fragmentStack.isEmpty() ? fragmentStack.peek() : null;
    }

    /** Set by a theme detail page while it is shown. */
    public void setFromDetail(boolean fromDetail) {
        this.fromDetail = fromDetail;
    }

    public void setUseAnimation(boolean useAnimation) {
        this.useAnimation = useAnimation;
    }

    private boolean isFragmentKept(Fragment fragment) {
        boolean result = false;
        return result;
    }

}
