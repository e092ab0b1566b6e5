/*
 * Shows the account screens as four tabs in a ViewPager linked to a TabLayout: profile, account
 * information, address and payment methods. The pages are added to a ViewPagerAdapter in that
 * order, and the getters and updateAddressFragment fetch pages by position, so any change to the
 * order must also change indexes 1, 2 and 3. The adapter uses the child fragment manager, so the
 * pages are children of this fragment, and onDestroy clears the adapter.
 */
package com.quavebex.pouliseto.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoFragment;
import com.quavebex.pouliseto.fragments.account.AccountInformationFragment;
import com.quavebex.pouliseto.fragments.account.AddressFragment;
import com.quavebex.pouliseto.fragments.account.PaymentMethodsFragment;
import com.quavebex.pouliseto.fragments.account.ProfileFragment;
import com.quavebex.pouliseto.library.Log;
import com.quavebex.pouliseto.library.ViewPagerAdapter;
import com.quavebex.pouliseto.utilities.Utilities;

public class MyAccountFragment extends PoulisetoFragment {

    private static final String TAG = "MyAccountFragment";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter viewPagerAdapter;
    private View rootView;

    /**
     * Section number reported to the main activity when this fragment is attached.
     */
    private static final int ARG_SECTION_NUMBER = 2;

    /**
     * Returns a new instance of this fragment.
     */
    public static MyAccountFragment newInstance() {
        return new MyAccountFragment();
    }

    public MyAccountFragment() {
    }

    /**
     * Index 3 is the fourth page added in onCreateView. Before onCreateView runs, viewPagerAdapter
     * is null and this call throws.
     */
    public PaymentMethodsFragment getPaymentMethodFragment() {
        return ((PaymentMethodsFragment) viewPagerAdapter.getItem(3));
    }

    /**
     * Index 1 is the second page added, the account information tab.
     */
    public AccountInformationFragment getAccountInformationFragment() {
        return ((AccountInformationFragment) viewPagerAdapter.getItem(1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from clear is ignored, including the NullPointerException raised when no
        // view was ever created.
        try {
            viewPagerAdapter.clear();
        } catch (Exception e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Unlike LoginFragment, this fragment inflates the layout and rebuilds the adapter on
        // every call.
        Utilities.sendToGoogleAnalytics("user account", "user account", "user account", getActivity());
        rootView = inflater.inflate(R.layout.fragment_my_account, container,
                false);

        viewPager = rootView.findViewById(R.id.viewPager);
        tabLayout = rootView.findViewById(R.id.tabLayout);

        // Using getChildFragmentManager makes the page fragments children of this fragment instead
        // of the host activity.
        viewPagerAdapter = new ViewPagerAdapter(getContext(), getChildFragmentManager());

        viewPagerAdapter.addFrag(
                ProfileFragment.newInstance(),
                R.string.account_profile);
        viewPagerAdapter
                .addFrag(AccountInformationFragment.newInstance(),
                        R.string.account_information_fragment);
        viewPagerAdapter.addFrag(AddressFragment.newInstance(),
                R.string.account_address_fragment);

        viewPagerAdapter.addFrag(PaymentMethodsFragment.newInstance(),
                R.string.account_payment_methods_fragment);


        tabLayout.setTabTextColors(getColor(R.color.tab_text),
                getColor(R.color.tab_selected_text));
        tabLayout.setSelectedTabIndicatorColor(getColor(R.color.green));

        viewPager.setAdapter(viewPagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it is called after
        // the adapter is set on the pager.
        tabLayout.setupWithViewPager(viewPager);


        return rootView;
    }

    /**
     * Detaching and then reattaching the page at index 2 in one transaction makes that page
     * rebuild its view. Any exception is logged.
     */
    private void updateAddressFragment() {
        try {
            PoulisetoFragment addressFragment = (PoulisetoFragment) viewPagerAdapter
                    .getItem(2);
            FragmentTransaction fragTransaction = getChildFragmentManager()
                    .beginTransaction();
            fragTransaction.detach(addressFragment);
            fragTransaction.attach(addressFragment);
            fragTransaction.commit();
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // Both of the first two menu items are hidden on this screen. A shorter menu is logged
            // and left as is.
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        } catch (Exception e) {
            Log.e(TAG, e);
        }


        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Here the host is checked to be a MainPoulisetoActivity before the cast.
        if (activity instanceof MainPoulisetoActivity) {
            ((MainPoulisetoActivity) activity).onSectionAttached(
                    ARG_SECTION_NUMBER);
        }
    }

}
