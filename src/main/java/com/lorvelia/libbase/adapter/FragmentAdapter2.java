/*
 * Backs a ViewPager2 with an ordered list of fragment and title pairs, and can link the pager to a
 * TabLayout through a TabLayoutMediator whose tab text defaults to each pair's title. Page ids are
 * the identity hashes of the fragment instances, and containsItem answers against the same ids, so
 * the pager can tell replaced or reordered fragments apart. Calling bind twice without unBind in
 * between throws. unBind detaches and drops the mediator, so the next bind builds a fresh one. The
 * list mutators do not notify the adapter.
 */
package com.lorvelia.libbase.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lorvelia.libbase.bean.Port;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter2 extends FragmentStateAdapter {
    private static final String TAG = "FragmentAdapter2";
    /**
     * Each Port pairs a fragment (first) with its tab title (second). Entries added without a
     * title store an empty string.
     */
    private final List<Port<Fragment, String>> fragmentList;
    private TabLayoutMediator mediator;
    // TabLayoutMediator of material 1.2.1 does not report whether it is attached
    private boolean attached;

    public FragmentAdapter2(@NonNull Fragment fragment) {
        super(fragment);
        fragmentList = new ArrayList<>();
    }


    public FragmentAdapter2(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        fragmentList = new ArrayList<>();
    }

    public FragmentAdapter2(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        fragmentList = new ArrayList<>();
    }

    /**
     * Rejects null fragments with NullPointerException. Fragments earlier in the list are already
     * added when it throws.
     */
    public void addFragments(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment == null) {
                throw new NullPointerException("Fragment must not NULL");
            }
            fragmentList.add(new Port<>(fragment, ""));
        }
    }

    /**
     * Checks the sizes first, so a length mismatch adds nothing. A null fragment or title at index
     * i throws after entries 0 to i-1 have already been added.
     */
    public void addFragments(List<Fragment> fragments, List<String> titles) {
        if (fragments.size() != titles.size()) {
            throw new IllegalArgumentException("Fragment Size must == title Size");
        }
        int size = fragments.size();
        for (int i = 0; i < size; i++) {
            Fragment fragment = fragments.get(i);
            String title = titles.get(i);
            if (fragment == null || title == null) {
                throw new NullPointerException("Fragment and Title must not NULL");
            }
            fragmentList.add(new Port<>(fragment, title));
        }
    }


    public void addFragment(Fragment fragment) {
        fragmentList.add(new Port<>(fragment, ""));
    }

    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(new Port<>(fragment, title));
    }


    /**
     * Builds a new list on each call and skips entries whose fragment is null, so changing the
     * result does not change the adapter.
     */
    public List<Fragment> getFragmentList() {
        List<Fragment> list = new ArrayList<>();
        for (Port<Fragment, String> port : fragmentList) {
            if (port.first != null) {
                list.add(port.first);
            }
        }
        return list;
    }

    public void removeFragment(int index) {
        fragmentList.remove(index);
    }

    public void clearFragments() {
        fragmentList.clear();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragmentList.get(position).first;
    }

    @Override
    public int getItemCount() {
        return fragmentList.size();
    }

    /**
     * FragmentStateAdapter uses getItemId and containsItem together to decide which saved
     * fragments are still present after the list changes. Both therefore derive ids from the same
     * fragment objects.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragmentList.get(position).first);
    }

    @Override
    public boolean containsItem(long itemId) {
        for (Port<Fragment, String> port : fragmentList) {
            if (System.identityHashCode(port.first) == itemId) {
                return true;
            }
        }
        return false;
    }


    public void bind(TabLayout tabLayout, ViewPager2 viewPager) {
        bind(tabLayout, viewPager, true, true);
    }

    public void bind(TabLayout tabLayout, ViewPager2 viewPager, boolean autoRefresh) {
        bind(tabLayout, viewPager, autoRefresh, true);
    }

    public void bind(TabLayout tabLayout, ViewPager2 viewPager, boolean autoRefresh, boolean smoothScroll) {
        // The default strategy labels tab i with the title of entry i, read when the mediator
        // configures the tabs.
        bind(tabLayout, viewPager, autoRefresh, smoothScroll, (tab, position) -> tab.setText(fragmentList.get(position).second));
    }

    /**
     * A mediator is created only when none is held, so while one exists the arguments of later
     * calls are ignored. Calling again while attached throws IllegalStateException before attach
     * is reached.
     */
    public void bind(TabLayout tabLayout, ViewPager2 viewPager, boolean autoRefresh, boolean smoothScroll, TabLayoutMediator.TabConfigurationStrategy tabConfigurationStrategy) {

        if (mediator == null) {
            mediator = new TabLayoutMediator(tabLayout, viewPager, autoRefresh, smoothScroll, tabConfigurationStrategy);
        }
        if (attached) {
            throw new IllegalStateException("当前已经被绑定了");
        }
        mediator.attach();
        attached = true;
    }

    public boolean isAttach() {
        if (mediator == null) {
            return false;
        }
        return attached;
    }

    /**
     * Does nothing when no mediator is held. Otherwise it detaches the mediator and clears both
     * fields, so the next bind starts over.
     */
    public void unBind() {
        if (mediator != null) {
            mediator.detach();
            mediator = null;
            attached = false;
        }
    }

}
