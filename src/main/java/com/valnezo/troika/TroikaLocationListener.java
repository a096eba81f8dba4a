/*
 * Wraps the platform LocationManager in static state so static calls can reach one listener
 * instance. The constructor needs mActivity set beforehand; it fetches the manager, registers
 * itself and publishes the last known fix. Updates come from GPS when enabled, otherwise from the
 * network provider, and each fix overwrites mCurrentLocation and the shared latitude/longitude
 * array that getLocation returns. pause and deinit unregister; resume, checkAvailability and
 * setUpdateDelay register again.
 */
package com.valnezo.troika;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public class TroikaLocationListener implements LocationListener {

	public static MainActivity mActivity;
	public static LocationManager mLocationManager;

	/**
	 * Latitude in [0] and longitude in [1], both 0.0 until a fix arrives; getLocation returns this
	 * same array, so callers see later fixes overwrite it.
	 */
	public static double[] mReturnedLocation = new double[2];

	public static Location mCurrentLocation;	
	/**
	 * Stays null until the constructor runs, and the static registration methods pass it to the
	 * manager.
	 */
	public static TroikaLocationListener mLocationListener = null;

	public TroikaLocationListener () {
		mLocationListener = this;
		
		mLocationManager = (LocationManager) mActivity.getSystemService( Context.LOCATION_SERVICE );
		resume();
	}
	

	public void deinit() {
		
		if (mLocationManager != null) {
			mLocationManager.removeUpdates( this );
		}
	}
	
	
	/**
	 * Re-registers with a minimum interval of aSeconds × 1000 ms (5 gives 5000) and no minimum
	 * distance, on GPS if enabled, else on the network provider; with neither enabled nothing is
	 * requested. Values above 2147483 seconds overflow the int. Errors are logged, not thrown.
	 */
	public static void setUpdateDelay( int aSeconds) {

		int timeMiliseconds = aSeconds * 1000;
		
        try
        {
        	
            boolean gpsIsEnabled = mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
            boolean networkIsEnabled = mLocationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
        	
	    	if( gpsIsEnabled ) {
	    		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, timeMiliseconds, 0, mLocationListener);
	    		Log.w("RRR", "Request location update: GPS_PROVIDER" );
	    	} else if ( networkIsEnabled ) {
	    		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, timeMiliseconds, 0, mLocationListener);
	    		
	    		Log.w("RRR", "Request location update: NETWORK_PROVIDER" );
	    	}
        } catch ( Exception ex1 )
        {
            Log.e("RRR", "LocationManager resume", ex1 );
        }	
		
	}


	/**
	 * Does what resume does but through the static listener, then passes the last known GPS fix,
	 * or else the network fix, to onLocationChanged so the shared array fills without waiting for
	 * an update.
	 */
	public static void checkAvailability() {

	
            try
            {
            	
	            boolean gpsIsEnabled = mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	            boolean networkIsEnabled = mLocationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
            	
		    	if( gpsIsEnabled ) {
		    		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, mLocationListener);
		    		Log.w("RRR", "checkAvailability Request location update: GPS_PROVIDER" );
		    	} else if ( networkIsEnabled ) {
		    		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, mLocationListener);
		    		Log.w("RRR", "checkAvailability Request location update: NETWORK_PROVIDER" );
		    	}
            } catch ( Exception ex1 )
            {
                Log.e("RRR", "checkAvailability resume", ex1 );
            }	

            try {
				Location loc;       	
				loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (loc == null)
					loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (loc != null)
					mLocationListener.onLocationChanged(loc);
            } catch ( Exception ex1 )
            {
                Log.e("RRR", "checkAvailability LocationManager resume onloc", ex1 );
            }
		
		
	}




	public void pause() {
    	mLocationManager.removeUpdates( this );
    }

    /**
     * Registers this instance for updates at least 3000 ms apart, preferring GPS, then publishes
     * the last known fix; the separate try blocks let the cached fix through even when
     * registration fails.
     */
    public void resume() {

            try
            {
            	
	            boolean gpsIsEnabled = mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	            boolean networkIsEnabled = mLocationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
            	
		    	if( gpsIsEnabled ) {
		    		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, this);
		    		Log.w("RRR", "Request location update: GPS_PROVIDER" );
		    	} else if ( networkIsEnabled ) {
		    		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, this);
		    		Log.w("RRR", "Request location update: NETWORK_PROVIDER" );
		    	}
            } catch ( Exception ex1 )
            {
                Log.e("RRR", "LocationManager resume", ex1 );
            }	

            try {
    	        // raise without waiting for a real change event
    			Location loc;       	
				loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (loc == null)
					loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (loc != null)
					onLocationChanged(loc);
            } catch ( Exception ex1 )
            {
                Log.e("RRR", "LocationManager resume onloc", ex1 );
            }
        
    }






	/**
	 * Seeds mCurrentLocation with a copy of the last known GPS or network fix; with neither, it
	 * builds a Location at 0.0, 0.0 named after the best enabled fine-accuracy provider.
	 * mReturnedLocation is left unchanged.
	 */
	static void init() {
		
		try {
			Location loc;       
			Criteria crit = null;
			
			loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null)
				loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc == null) {
			            	
				crit = new Criteria();
				crit.setAccuracy(Criteria.ACCURACY_FINE);
					
				String provider = mLocationManager.getBestProvider(crit,  true);
					
				loc = new Location(provider);
					
				loc.setLatitude(0.0);
				loc.setLongitude(0.0);
			}
				
			if (loc != null)
				mCurrentLocation = new Location(loc);
				
		
		} catch (Exception e) {		
			Log.e("RRR","RRR init location listener: ", e);	
		}
		
	}
	
    static double[] getLocation() {
    	return mReturnedLocation;
    }
    

	@Override
    public void onLocationChanged( Location location ) {   	  	
    	// Keeps the Location object and copies its coordinates into the array getLocation returns.
    	mCurrentLocation = location;
    	mReturnedLocation[0] = location.getLatitude();
    	mReturnedLocation[1] = location.getLongitude();
    }

    @Override
    public void onProviderDisabled( String provider ) { }

    @Override
    public void onProviderEnabled( String provider ) { }

    @Override
    public void onStatusChanged( String provider, int status, Bundle extras ) {
        // Status changes are only logged; registration is not moved to another provider.
        switch ( status )
        {
            case LocationProvider.OUT_OF_SERVICE:
                Log.v( "PROVIDER", "provider out of service" );
                break;

            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Log.v( "PROVIDER", "provider temporarily unavailable" );
                break;

            case  LocationProvider.AVAILABLE:
                Log.v( "PROVIDER", "provider available" );
                break;
        }
    }
}
