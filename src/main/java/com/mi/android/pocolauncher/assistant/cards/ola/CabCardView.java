/*
 * Base card for booking cab rides, with the cab type supplied by a subclass through getCabType.
 * onDataLoaded receives the saved ride settings, shows the home and company shortcuts only for
 * destinations with coordinates, and switches between the other-destination card and the
 * add-address cards. The start point comes from the shared location cache in onShow or from an
 * OlaPriceLoader notification in update, and each click builds an UberRoute from that start plus
 * the chosen destination and hands it to TripLauncher. onShow registers the location receiver and
 * onUpdate unregisters it, so the two calls must stay paired.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallauncher.commonlib.util.Subject;
import com.mi.android.globallauncher.commonlib.util.Observer2;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.receiver.LocationReceiver;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabRideSettings;
import com.mi.android.pocolauncher.assistant.cards.ola.bean.UberRoute;
import com.mi.android.pocolauncher.assistant.cards.ola.trip.CabCache;
import com.mi.android.pocolauncher.assistant.cards.ola.trip.TripLauncher;
import com.mi.android.pocolauncher.assistant.util.PackageUtils;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class CabCardView extends BaseView implements Observer2 {

    /**
     * Set by a subclass; update removes this card from its observers after the first matching
     * notification.
     */
    protected OlaPriceLoader priceLoader = null;
    protected Context context;
    
    private View startCard;
    private TextView titleView;

    private View otherTargetCard;
    private View enterAddressCard;
    
    private View companyCard;
    private TextView companyPriceView;
    private TextView companyTargetView;

    private View homeCard;
    private TextView homePriceView;
    private TextView homeTargetView;
    
    private View addHomeCompanyCard;
    
    /**
     * Null until onDataLoaded receives a CabRideSettings, and the home and company routes cannot
     * be built until then.
     */
    private CabRideSettings routeData;
    
    /**
     * Kept as the strings the location source delivers; both stay null when neither onShow nor
     * update found a fix.
     */
    private String startLatitude;
    private String startLongitude;
    
    /**
     * Set true by a subclass once a price arrives; subclasses read it to skip reloads.
     */
    boolean loadSuccess;

    /**
     * Product type copied from the last settings passed to onDataLoaded; every route built here
     * carries it.
     */
    private String tripId;
    
    public CabCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        "CabCardView = ".concat(String.valueOf(this));
        this.context = context;
    }

    @Override
    public void update(Subject observed, Object o) {
        // Only notifications from a price loader for this card's cab type count; the loader passes
        // its search key as the argument, so a loader queried for another type is ignored.
        if(observed instanceof OlaPriceLoader){
            if(getCabType().equals(o)){
                OlaPriceLoader loader = (OlaPriceLoader) observed;
                startLatitude = loader.fromLatitude;
                startLongitude = loader.fromLongitude;
                // Detaches after the first fix, so later fixes from the same loader no longer move
                // the start point.
                priceLoader.removeObserver(this);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.startCard = this.findViewById(R.id.card_start);
        this.homeCard = this.findViewById(R.id.card_end_home);
        this.companyCard = this.findViewById(R.id.card_end_company);
        this.otherTargetCard = this.findViewById(R.id.other_target);
        this.enterAddressCard = this.findViewById(R.id.enter_address);
        this.addHomeCompanyCard = this.findViewById(R.id.add_home_company);
        
        this.titleView = (TextView)this.findViewById(R.id.header_name);
        this.homeTargetView = (TextView)this.findViewById(R.id.target_home);
        this.companyTargetView = (TextView)this.findViewById(R.id.target_company);
        this.homePriceView = (TextView)this.findViewById(R.id.price_home);
        this.companyPriceView = (TextView)this.findViewById(R.id.price_company);

        // One listener serves all six cards and branches on the view id.
        this.startCard.setOnClickListener(cardClickListener);
        this.homeCard.setOnClickListener(cardClickListener);
        this.companyCard.setOnClickListener(cardClickListener);
        this.otherTargetCard.setOnClickListener(cardClickListener);
        this.enterAddressCard.setOnClickListener(cardClickListener);
        this.addHomeCompanyCard.setOnClickListener(cardClickListener);
  
    }
    
    @Override
    public void onShow() {
        // Registered with the application context; onUpdate unregisters with the same context.
        LocationReceiver.register(getContext().getApplicationContext());
        // Until this card's loader notifies, trips start from the last fix the receiver cached.
        String[] location = CabCache.getInstance().getLocation();
        // A fix already set by update is kept; the cache only fills an empty start point.
        if (startLatitude == null && location != null) {
            startLatitude = location[0];
            startLongitude = location[1];
        }
    }
    
    public OnClickListener cardClickListener = new OnClickListener() {
        
        @Override
        @SensorsDataInstrumented
        public final void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            int id = v.getId();
            if (id == R.id.card_start || id == R.id.other_target
                    || id == R.id.enter_address) {

                // These three cards launch a trip from the current location with no end point. The
                // start coordinates stay null until the loader has notified or a cached fix is
                // taken in onShow.
                UberRoute route = getMyCurrentLocationRoute();
                TripLauncher.launchTrip(context, route, getCabType());

                // Each of the five trip cards reports its own action code, 1 to 5.
                if(id == R.id.other_target){
                    OlaAnalytics.reportAction(3);
                } else if (id == R.id.card_start) {
                    OlaAnalytics.reportAction(1);
                } else if (id == R.id.enter_address) {
                    OlaAnalytics.reportAction(2);
                }
                
            } else if (id == R.id.card_end_home) {
                
                UberRoute route = getHomeRoute();
                
                // With no settings loaded yet the route is null and no trip starts, but the action
                // is still reported below.
                if (route != null) {
                    TripLauncher.launchTrip(context, route, getCabType());
                }

                OlaAnalytics.reportAction(4);
                
            } else if (id == R.id.card_end_company) {
                
                UberRoute route = getCompanyRoute();
                
                if (route != null) {
                    TripLauncher.launchTrip(context, route, getCabType());
                }

                OlaAnalytics.reportAction(5);
                
            } else if (id == R.id.add_home_company) {
                // Only the Ola type opens the settings screen; for any other type this click does
                // nothing.
                if ("key_ola_trip".equals(getCabType())) {
                    PackageUtils.openCabSettings(getContext(), "key_ola_trip");
                }
            }
        }
    };

    protected abstract String getCabType();
    
    /**
     * Leaves the end point unset, so the trip starts with no destination.
     */
    public UberRoute getMyCurrentLocationRoute() {
        UberRoute route = new UberRoute();
        route.startLatitude = startLatitude;
        route.startLongitude = startLongitude;
        route.productType = tripId;//set product type
        return route;
    }
    
    private UberRoute getHomeRoute() {
        if (routeData == null) {
            return null;
        } else {
            UberRoute route = new UberRoute();

            route.startLatitude = startLatitude;
            route.startLongitude = startLongitude;
            
            // The company route below reads routeData.school, while this one uses routeData.home.
            route.endLatitude = CabRideSettings.getLatitude(routeData.home);//set end latitude
            route.endLongitude = CabRideSettings.getLongitude(routeData.home);//set end longitude
            route.endName = CabRideSettings.getNickName(routeData.home);//set end name
            route.endAddress = CabRideSettings.getAddress(routeData.home);//set end address

            route.productType = tripId;//set product type

            return route;
        }
    }
    
    private UberRoute getCompanyRoute() {
        if (routeData == null) {
            return null;
        }else{
            UberRoute route = new UberRoute();

            route.startLatitude = startLatitude;
            route.startLongitude = startLongitude;

            route.endLatitude = CabRideSettings.getLatitude(routeData.school);//set end latitude
            route.endLongitude = CabRideSettings.getLongitude(routeData.school);//set end longitude
            route.endName = CabRideSettings.getNickName(routeData.school);//set end name
            route.endAddress = CabRideSettings.getAddress(routeData.school);

            route.productType = tripId;//set product type

            return route; 
        }
    }
    
    protected void setGoingHomePrice(String price) {
        this.homePriceView.setText(price);
    }
    
    protected void setGoingCompanyPrice(String price) {
        this.companyPriceView.setText(price);
    }
    
    protected void setTitle(String newTitle) {
        this.titleView.setText(newTitle);
    }
    
    protected void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    @Override
    public final void onDataLoaded(Object info) {
        "refreshView info = ".concat(String.valueOf(info));

        // Anything other than a CabRideSettings, including null, leaves the card unchanged.
        if (info != null && info instanceof CabRideSettings) {
            routeData = (CabRideSettings) info;
            this.tripId = routeData.productType;
            
            String homeLatitude = CabRideSettings.getLatitude(routeData.home);
            String homeLongitude = CabRideSettings.getLongitude(routeData.home);
            String homeAddress = CabRideSettings.getAddress(routeData.home);

            String companyLatitude = CabRideSettings.getLatitude(routeData.school);
            String companyLongitude = CabRideSettings.getLongitude(routeData.school);
            String companyAddress = CabRideSettings.getAddress(routeData.school);

            // Both cards are shown first and then hidden if either coordinate of their destination
            // is empty.
            homeCard.setVisibility(View.VISIBLE);
            companyCard.setVisibility(View.VISIBLE);
            
            if(TextUtils.isEmpty(homeLatitude) || TextUtils.isEmpty(homeLongitude)){
                homeCard.setVisibility(View.GONE);
            }
            
            if(TextUtils.isEmpty(companyLatitude) || TextUtils.isEmpty(companyLongitude)){
                companyCard.setVisibility(View.GONE);
            }
            
            boolean emptyHHC = false;
            boolean emptyCHC = false;
            
            if (routeData != null) {
                emptyHHC = TextUtils.isEmpty(CabRideSettings.getLatitude(routeData.home))
                                || TextUtils.isEmpty(CabRideSettings.getLongitude(routeData.home));
                
                emptyCHC = TextUtils.isEmpty(CabRideSettings.getLatitude(routeData.school))
                        || TextUtils.isEmpty(CabRideSettings.getLongitude(routeData.school));
            }

            boolean bothEmptyHHC_CHC = emptyHHC && emptyCHC;

            // Example: home with both coordinates and company with none hides the company card,
            // shows other target and hides add-address and enter-address; with neither destination
            // set the card offers add-address and enter-address instead.
            if (bothEmptyHHC_CHC) {
                otherTargetCard.setVisibility(View.GONE);
                addHomeCompanyCard.setVisibility(View.VISIBLE);
                enterAddressCard.setVisibility(View.VISIBLE);
            } else {
                otherTargetCard.setVisibility(View.VISIBLE);
                addHomeCompanyCard.setVisibility(View.GONE);
                enterAddressCard.setVisibility(View.GONE);
            }

            new StringBuilder("apply address :").append(homeAddress).append("apply work address:").append(companyAddress);
            // A blank address leaves the text from an earlier load in place.
            if (!TextUtils.isEmpty(homeAddress)) {
                homeTargetView.setText(homeAddress);
            }

            if (!TextUtils.isEmpty(companyAddress)) {
                companyTargetView.setText(companyAddress);
            }
        }
    }

    @Override
    public final void onSettingsChanged() {
        super.onSettingsChanged();
        // Same settings shortcut as the add-address card, limited to the Ola type.
        if ("key_ola_trip".equals(getCabType())) {
            PackageUtils.openCabSettings(getContext(), "key_ola_trip");
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Pairs with the register call in onShow.
        LocationReceiver.unregister(getContext().getApplicationContext());
    }
}
