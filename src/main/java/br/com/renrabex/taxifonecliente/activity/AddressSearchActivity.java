/*
 * Presents a tabbed address picker whose tabs depend on the stored configuration. onCreate reads a
 * base Address and LatLng from the intent and loads the config from Preferences. It then fills
 * pageProviders with title and fragment-factory pairs, adding airport and bus-station search tabs
 * only when a Foursquare client id is configured. SectionsPagerAdapter serves titles and fragments
 * by position from that list. The list must be complete before the adapter is attached to the
 * ViewPager.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.location.Address;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.fragment.AddressPlaceSearchFragment;
import br.com.renrabex.taxifonecliente.fragment.AddressSearchFragment;
import br.com.renrabex.taxifonecliente.fragment.FavoriteListFragment;
import br.com.renrabex.taxifonecliente.fragment.PointOfInterestListFragment;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.annimon.stream.function.Supplier;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchActivity extends AppCompatActivity {

    /**
     * Foursquare category ids appended as categoryId query parameters by the airport and
     * bus-station tabs; the airport id here is used only when the foursquare_use_airport_terminal
     * resource is false.
     */
    private static String FOURSQUARE_CATEGORY_ID_AIRPORT = "4bf58dd8d48988d1ed931735";
    private static String FOURSQUARE_CATEGORY_ID_BUS_TERMINAL = "4bf58dd8d48988d1fe931735";

    /**
     * Intent extra keys read in onCreate; if either extra is absent its field stays null and is
     * passed unchanged to the search fragments.
     */
    public static String EXTRA_IN_BASE_ADDRESS = "EXTRA_IN_BASE_ADDRESS";
    public static String EXTRA_IN_BASE_LATLNG = "EXTRA_IN_BASE_LATLNG";

    public static String EXTRA_OUT_ADDRESS = "EXTRA_OUT_ADDRESS";

    /**
     * The {@link androidx.viewpager.widget.PagerAdapter} that will provide
     * fragments for each of the sections. We use a {@link
     * FragmentPagerAdapter} derivative, which will keep every loaded fragment
     * in memory. If this becomes too memory intensive, it may be best to switch
     * to a {@link androidx.fragment.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter sectionsPagerAdapter;

    /**
     * Loaded in onCreate; its Foursquare client id, autocomplete flag and points name decide which
     * tabs exist.
     */
    private ConfigResponse config;

    private Toolbar toolbar;

    private Address baseAddress;
    private LatLng baseLatLng;

    /**
     * Ordered tab list where list index equals pager position; getItem, getCount and getPageTitle
     * all read it.
     */
    private List<PageProvider> pageProviders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_search_activity);

        toolbar = findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = findViewById(R.id.viewPager);

        TabLayout tabLayout = findViewById(R.id.tabStrip);

        tabLayout.setupWithViewPager(viewPager);

        baseAddress = getIntent().getParcelableExtra(EXTRA_IN_BASE_ADDRESS);
        baseLatLng = getIntent().getParcelableExtra(EXTRA_IN_BASE_LATLNG);

        config = Preferences.getConfigResponse();

        pageProviders = new ArrayList<>();

        // Without a client id, only the nearby, favorites and optional points tabs are built. With
        // one, airport and bus-station tabs are appended, giving five tabs when a points name is
        // set and four otherwise.
        if(StringUtils.isNullOrEmpty(config.getFoursquareClientId())){
            // The autocomplete flag picks the place-search fragment over plain address search;
            // both get the base address and LatLng, no extra query and false as the last argument.
            if(config.isAddressAutocomplete())
                pageProviders.add(new PageProvider(getString(R.string.around), () -> AddressPlaceSearchFragment.newInstance(baseAddress, baseLatLng, null, false)));
            else
                pageProviders.add(new PageProvider(getString(R.string.around), () -> AddressSearchFragment.newInstance(baseAddress, baseLatLng, null, false)));

            pageProviders.add(new PageProvider(getString(R.string.favorites), () -> FavoriteListFragment.newInstance()));
            // The points tab exists only when the config gives it a non-empty name, and that name
            // is also its title.
            if (!StringUtils.isNullOrEmpty(config.getPointsName())) {
                pageProviders.add(new PageProvider(config.getPointsName(), () -> PointOfInterestListFragment.newInstance()));
            }
        }else {
            if(config.isAddressAutocomplete())
                pageProviders.add(new PageProvider(getString(R.string.around), () -> AddressPlaceSearchFragment.newInstance(baseAddress, baseLatLng, null, false)));
            else
                pageProviders.add(new PageProvider(getString(R.string.around), () -> AddressSearchFragment.newInstance(baseAddress, baseLatLng, null, false)));

            pageProviders.add(new PageProvider(getString(R.string.favorites), () -> FavoriteListFragment.newInstance()));
            if (!StringUtils.isNullOrEmpty(config.getPointsName())) {
                pageProviders.add(new PageProvider(config.getPointsName(), () -> {
                    return PointOfInterestListFragment.newInstance();
                }));
            }
            // The resource flag picks which category id goes into the query suffix; both variants
            // pass true as the last argument, unlike the nearby tab.
            pageProviders.add(new PageProvider(getString(R.string.airport), () -> {
                return AddressSearchActivity.this.getResources().getBoolean(R.bool.foursquare_use_airport_terminal) ?
                        AddressSearchFragment.newInstance(baseAddress, baseLatLng, "&categoryId=4bf58dd8d48988d1f0931735" + "&query=aeroporto", true) :
                        AddressSearchFragment.newInstance(baseAddress, baseLatLng, "&categoryId=" + FOURSQUARE_CATEGORY_ID_AIRPORT + "&query=aeroporto", true);
            }));
            pageProviders.add(new PageProvider(getString(R.string.bus_station), () -> {
                return AddressSearchFragment.newInstance(baseAddress, baseLatLng, "&categoryId=" + FOURSQUARE_CATEGORY_ID_BUS_TERMINAL + "&query=terminal", true);
            }));
        }

        // Attached last so getCount sees the finished list; each supplier runs only when the pager
        // asks for that page.
        viewPager.setAdapter(sectionsPagerAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes the activity without setting any result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads config from Preferences only if the field is still null.
     */
    private ConfigResponse getConfig() {
        if (config == null) config = Preferences.getConfigResponse();
        return config;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // gets the fragment instance for the given page position
            return pageProviders.size() > position ? pageProviders.get(position).createFragment.get() : null;
        }

        @Override
        public int getCount() {
            return pageProviders.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageProviders.size() > position ? pageProviders.get(position).pageTitle : null;
        }
    }

    /**
     * Pairs a tab title with a factory so fragments are built lazily. The lambdas read baseAddress
     * and baseLatLng when they run, not when they are created.
     */
    private static class PageProvider {
        String pageTitle;
        Supplier<Fragment> createFragment;

        public PageProvider(String pageTitle, Supplier<Fragment> createFragment) {
            this.pageTitle = pageTitle;
            this.createFragment = createFragment;
        }
    }
}
