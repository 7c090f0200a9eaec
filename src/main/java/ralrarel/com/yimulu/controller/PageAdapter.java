package ralrarel.com.yimulu.controller;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ralrarel.com.yimulu.view.PaymentPage;
import ralrarel.com.yimulu.view.RechargePage;

/**
 * The main screen's pages, one a tab in activity_main's order: Recharge, Order, Others, Transfer.
 */
public class PageAdapter extends FragmentPagerAdapter {
    private int numOfTabs;

    public PageAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new RechargePage();
            case 1:
                return PaymentPage.newInstance(true);
            case 3:
                return PaymentPage.newInstance(false);
            default:
                // Others: nothing in the app says what it holds, so it is an empty page.
                return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
