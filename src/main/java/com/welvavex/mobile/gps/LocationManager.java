/*
 * Abstract base for GPS sources, combined with a static registry of all managers, one active
 * manager and the location listeners. A subclass reports each fix through positionChanged. That
 * method runs the fix through the filter chain, updates the status, refreshes the geo basis and
 * magnetic declination, and records the last good and last moving fixes. Listeners receive fixes
 * and status changes only from the active manager. Listeners are held through WeakReference, and
 * single-shot listeners are dropped after the first fix that is not BAD_FIX.
 */
package com.welvavex.mobile.gps;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.debug.DebugExtras;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.gps.filters.GpsFixFilter;
import com.welvavex.mobile.gps.legacy.GeoFunctions;
import com.welvavex.mobile.ui.GpsFrameWidget;
import com.welvavex.mobile.util.MagneticVariation;

import java.lang.ref.WeakReference;
import java.util.Vector;

public abstract class LocationManager {
	/**
	 * Every registered manager, whether or not it is active; added by addLocationManager and
	 * emptied by destroyAll.
	 */
	private static Vector implementations = new Vector<LocationManager>();
	private static LocationManager activeLocationManager = null;
	/**
	 * Mode values are strings; the first two read as boolean text.
	 */
	public static final String GPS_MODE_AUTONOMOUS = "false";
	public static final String GPS_MODE_ASSIST = "true";
	public static final String GPS_MODE_SERIAL = "serial";
	public static final String GPS_MODE_DEMO = "demo";
	public static final String GPS_MODE_NMEA = "nmea";
	
	/**
	 * Zero means uninitialized, 1 means OK, and negative codes report a bad state.
	 */
	public static final int GPS_UNINITIALIZED = 0;
    public static final int GPS_OK = 1;
    
    public static final int GPS_BAD_UNKNOWN = -2;
    public static final int GPS_BAD_LOW_POWER = -3;
    public static final int GPS_BAD_OLD_ALMANAC = -4;
    public static final int GPS_BAD_FIX_UNATAINABLE = -5;
    public static final int GPS_BAD_CHIPSET_MALFUNCTION = -6;
    public static final int GPS_BAD_NOT_CONFIGURED = -7;
    public static final int GPS_BAD_BLUETOOTH_FAILURE = -8;
    public static final int GPS_BAD_LOCATION_PRIVACY_DENIED = -9;
    public static final int GPS_BAD_WAITING = -10;
    public static final int GPS_BAD_OTHER_ERROR = -11;
    
    public static final int GPS_DATA_HANDLING_RESET = 2;
    public static final int GPS_DATA_HANDLING_RESETTING = 3;
    public static final int GPS_DATA_HANDLING_RESET_ERROR = 4;
    
    public static final String PARAMETER_KEY_FILTERS = "filter_list";
  
    /**
     * Guards singleShotListeners separately from the class monitor, because the single-shot
     * methods are not declared synchronized.
     */
    private static Object singleShotListenerLock = new Object(); 
    /**
     * When true, position dispatch skips only GpsFrameWidget listeners; status dispatch and
     * single-shot listeners are unaffected.
     */
    private static boolean suppressDispatching = false;
    private boolean trackingEnabled;
    
    /**
     * Entries are WeakReferences, so this registry does not keep a listener alive. Cleared entries
     * are pruned by cleanupListeners and during dispatch.
     */
    private static Vector listeners = new Vector<LocationListener>();
    private static Vector singleShotListeners = new Vector<LocationListener>();
    
    protected int gpsStatus = GPS_UNINITIALIZED;
    /**
     * Sent with every status dispatch; setGpsStatus resets it to 0 and setGpsStatusWaiting sets
     * it.
     */
    protected long waitingUntil;    
    /**
     * Latest result of positionChanged, which can be a sentinel after filtering.
     */
    private GpsFixData position = null;
    private GpsFixData lastGoodPosition = null;
    private GpsFixData lastMovingPostion = null;
    protected Orientation orientation;
        
    /**
     * Null until the first good fix, which forces the basis and declination to be computed.
     */
    private GeoFunctions geoFncs = null;
    private Vector gpsFilters;
    
    
    public LocationManager() {
    	gpsStatus = GPS_UNINITIALIZED;
    	gpsFilters = new Vector<GpsFixFilter>();
    }

	/**
	 * Duplicates are detected by referent identity, so adding the same listener twice keeps one
	 * entry.
	 */
	public static synchronized void addListener(LocationListener listener) {
        if (!containsListener(listener)) {
            listeners.addElement(new WeakReference(listener));
        }
        cleanupListeners();
	}
    
    public static synchronized void addLocationManager(LocationManager manager) {
		if (!containsLocationManager(manager)) {
			implementations.addElement(manager);
    	}
	}
    
    /**
     * No duplicate check is made: a listener added twice is called twice for the next fix.
     */
    public static void addSingleShotListener(LocationListener listener) {
        synchronized (singleShotListenerLock) {
            singleShotListeners.addElement(new WeakReference(listener));
        }
        cleanupListeners();
	}
    
    /**
     * Remove any cleared listener references from the sets of listeners
     **/
    private static void cleanupListeners() {
        synchronized (singleShotListenerLock) {
            for (int i =0; i< singleShotListeners.size(); i++) {
                if (((WeakReference)singleShotListeners.elementAt(i)).get() == null) {  
                    singleShotListeners.removeElementAt(i);
                    i--;
                }    
            }
        }
        
        for (int i =0; i< listeners.size(); i++) {
            if (((WeakReference)listeners.elementAt(i)).get() == null) {  
                listeners.removeElementAt(i);
                i--;
            }    
        }
    }

    /**
     * Not synchronized itself, but it is called from the synchronized addListener. The list is
     * pruned after the search.
     */
    public static boolean containsListener(LocationListener listener) {
        boolean contains = false;
        for (int i =0; i< listeners.size(); i++) 
        {
            if (listener == ((WeakReference)listeners.elementAt(i)).get()) 
            {
                contains = true;
                break;
            }
        }
        
        cleanupListeners();	
        return contains;
	}
	
    public static synchronized boolean containsLocationManager(LocationManager manager) {
		return implementations.contains(manager);
	}

	/**
	 * Each manager's destroy runs before it is removed, and the list ends empty.
	 * activeLocationManager is not cleared.
	 */
	public static void destroyAll() {
		cleanupListeners();
		for (int i = 0; i < implementations.size(); i++) {
			LocationManager d = (LocationManager) implementations.elementAt(i);
			d.destroy(); 
			implementations.removeElementAt(i);
			i--;
		}
    }
	
	/**
	 * Exceptions from a listener are swallowed so the remaining listeners still get the status. A
	 * cleared reference is removed and the index stepped back.
	 */
	public static void dispatchGpsStatus(int status, LocationManager manager )
    {
        if (manager == activeLocationManager) {
            // dispatch to all active listeners
            for (int i =0; i< listeners.size(); i++) 
            {
                try  {
                    WeakReference ref = (WeakReference)listeners.elementAt(i);
                    LocationListener listener = (LocationListener)ref.get();
                    if (listener != null) {
                        listener.gpsStatusChange(status, manager.waitingUntil);
                    } else {
                        if (listeners.removeElement(ref)) {
                            i--;
                        }
                    }
                } catch (Exception e)  {
                }
            }
    
        }
    }
    
    /**
     * Fixes from a manager other than the active one are dropped silently.
     */
    private static void dispatchPositionChanged(GpsFixData result, LocationManager manager)
    {
        if (manager == activeLocationManager) {
            for (int i =0; i< listeners.size(); i++)
            {
                try  {
                    WeakReference ref = (WeakReference)listeners.elementAt(i);
                    LocationListener listener = (LocationListener)ref.get();
                    if (listener != null) {
                        if (!suppressDispatching || !(listener instanceof GpsFrameWidget) ){
                            listener.positionChanged(result);                        
                        }
                    } else {
                        listeners.removeElementAt(i);
                        i--;
                    }
                } catch (Exception e) {
                }
            }
            
            // Single-shot listeners wait through BAD_FIX. On the first other fix, all of them are
            // called and then removed, including any whose callback threw.
            if (result != GpsFixData.BAD_FIX) {
                synchronized (singleShotListenerLock) {
                    for (int i =0; i< singleShotListeners.size(); i++) 
                    {
                        try  {
                            LocationListener listener = (LocationListener)((WeakReference)singleShotListeners.elementAt(i)).get();
                            if (listener != null) {
                                listener.positionChanged(result);
                            }
                        } catch (Exception e) {
                        }
                    }
                    singleShotListeners.removeAllElements();    
                }
           }
        }
    }
    
	public abstract java.lang.String getName();

	public static synchronized LocationManager getActiveLocationManager() {
    	return activeLocationManager;
    }
    
	public static Vector getAll() {
    	return implementations;
    }


	/**
	 * Order matters: init runs before the manager is registered and made active. A DebugExtras
	 * provider is added on every call.
	 */
	public static synchronized void initializeInstance(LocationManager locationManager) {
		if (locationManager != null) {
			//Hook up the debug extras provider
			Debug.addProvider(new DebugExtras());
			locationManager.init();
			addLocationManager(locationManager);
			setInstance(locationManager);			
		}
	}
	
	/**
	 * The class needs a public no-argument constructor. On any reflection failure the error is
	 * logged and nothing is registered or activated.
	 */
	public static synchronized void initializeInstance(String locationManagerName) {
		LocationManager locationManager = null;
		try	{
			locationManager = (LocationManager) (Class.forName(locationManagerName).newInstance());
		} catch (InstantiationException e) {
			Debug.debugWrite("LM::II ex1: " + e.toString());
		} catch (IllegalAccessException e) {
			Debug.debugWrite("LM::II ex2: " + e.toString());
		} catch (ClassNotFoundException e) {
			Debug.debugWrite("LM::II ex3: " + e.toString());
		}
		
		if (locationManager != null) {
			initializeInstance(locationManager);			
		}
	}
	
	public static boolean isDispatchingSuppressed() {
        return suppressDispatching;
    }
		
    /**
     * Removes every entry whose referent is this listener, stepping the index back after each
     * removal.
     */
    public static synchronized void removeListener(LocationListener listener) {
        for (int i =0; i< listeners.size(); i++) 
        {
            if (listener == ((WeakReference)listeners.elementAt(i)).get()) 
            {
                listeners.removeElementAt(i);
                i--;
            }
        }
    
        cleanupListeners();	
    }
	
    public static void removeSingleShotListener(LocationListener listener) {
        
        synchronized (singleShotListenerLock) {
            for (int i =0; i< singleShotListeners.size(); i++) 
            {
                if (listener == ((WeakReference)singleShotListeners.elementAt(i)).get()) 
                {
                    singleShotListeners.removeElementAt(i);
                    i--;
                }
            
            }
        }

        cleanupListeners();	
	}
    
    /**
     * Replaces the active manager without registering it in implementations.
     */
    public static synchronized void setInstance(LocationManager lm) {
		activeLocationManager = lm;
	}
    
    public static void suppressDispatching(boolean _suppressDispatching) {
        suppressDispatching = _suppressDispatching;
    }
    
	public void addFilter(GpsFixFilter filter) {
	    gpsFilters.addElement(filter);
	}
	
	public void destroy() {
	}

	/**
	 * Returns the last good fix only if its systemTimestamp is at most 600000 ms (10 minutes) old.
	 * For example, a fix stamped at 0 is returned at 600000 and gives null at 600001.
	 */
	public GpsFixData getFastFixPosition() {
        if (lastGoodPosition == null || System.currentTimeMillis() - lastGoodPosition.getSystemTimestamp() > 1000 * 60 * 10) {
            return null;
        } else {
            return lastGoodPosition;
        }
    }

	public int getGpsStatus()
	{
		return gpsStatus;
	}

    public GpsFixData getLastGoodPosition() {
        return lastGoodPosition;
    }

    public GpsFixData getLastMovingPostion()
    {
        return lastMovingPostion;
    }

    public Orientation getOrientation()
    {
        return orientation;
    }
        
    public GpsFixData getPosition() {
        return position;
    }

    public long getWaitingUntil()
    {
        return waitingUntil;
    }

    public void init() {
    }

	public boolean isTracking()	{
		return trackingEnabled;
	}

	/**
	 * Subclasses call this for every fix; status is applied only when the fix survives filtering
	 * or is BAD_FIX itself.
	 */
	protected void positionChanged(GpsFixData position, int status)	{
		try {
			// The sign flip changes the caller's object, before any filter sees it.
			if (ConfigurationManager.Bugs.invertAltitude.get())	{
				position.setAltitude(position.getAltitude() * -1);
			}
			
			this.position = position;
	
			if (position != GpsFixData.BAD_FIX)	{
			    if (!ConfigurationManager.disableGpsFilters.get())
			    {
    			    // run the position through each filter in turn
    				for (int i=0; i< gpsFilters.size(); i++)
    				{
    				    
    					// Each filter receives the previous filter's output. Either sentinel stops
    					// the chain, so later filters never see that fix.
    					this.position = ((GpsFixFilter) gpsFilters.elementAt(i)).getFilteredFix(this.position);
    					if ( this.position == GpsFixData.BAD_FIX || this.position == GpsFixData.FIX_NOT_UPDATED ) {
    					    break;
    					}
			        }
			    }
			    
			    // A fix rejected by a filter sets status GPS_BAD_UNKNOWN and is not dispatched;
			    // getPosition then returns BAD_FIX.
			    if ( this.position == GpsFixData.BAD_FIX ) {
	                setGpsStatus(GPS_BAD_UNKNOWN);
	                return;
	            }
			    
			    // No status change and no dispatch; getPosition returns FIX_NOT_UPDATED until the
			    // next fix.
			    if ( this.position == GpsFixData.FIX_NOT_UPDATED ) {
			        return;
			    }
				
				// The basis is rebuilt when the fix is more than 32 * 1000 getDistance units from
				// it, or more than 600 away in altitude. The (long) cast truncates the
				// declination, so 3.8 becomes 3 and -2.6 becomes -2.
				setGpsStatus(status);
				// refresh the geo basis and magnetic declination after moving far enough
				if (geoFncs == null || GeodeticUtil.getDistance(geoFncs.getBasis(), this.position) > 32 * 1000 
				        || Math.abs(geoFncs.getBasis().getAltitude() - this.position.getAltitude() ) > 600 ) {
					geoFncs = GeoFunctions.getGeoFunctions();
					geoFncs.updateBasis(this.position);
					MagneticVariation magneticVariation = new MagneticVariation();
					double computeYear = magneticVariation.computeYear(this.position.getTimestamp());
					
					double declination = magneticVariation.getDeclination(this.position.getLatitude(), this.position.getLongitude(), computeYear, this.position.getAltitude());
					
					ConfigurationManager.magneticDeclination.set((long)declination);
				}
			
				lastGoodPosition = this.position;
				
				// An unknown speed (-1) or zero does not count as moving.
				if (this.position.getSpeed() > 0) {
				    lastMovingPostion = this.position;
				}
			} else {
				setGpsStatus(status);
			}
	
			// Links the filtered result to the unfiltered input. When the input is BAD_FIX, this
			// points the sentinel at itself.
			this.position.setRawPosition(position);
			dispatchPositionChanged(this.position, this);
		} catch (Throwable th) {
		}
	}
	
	public void removeAllFilters() {
		gpsFilters.removeAllElements();
	}
	
	public void removeFilter(GpsFixFilter filter) {
		gpsFilters.removeElement(filter);
	}
	
	/**
	 * Setting UNINITIALIZED first means the GPS_BAD_UNKNOWN set by positionChanged is always a
	 * change, so it is dispatched. Filters are reset only after BAD_FIX has been dispatched.
	 */
	public void resetGPS()
    {
    	setGpsStatus(GPS_UNINITIALIZED);
        positionChanged(GpsFixData.BAD_FIX, GPS_BAD_UNKNOWN);
        for (int i=0; i< gpsFilters.size(); i++) {
            ((GpsFixFilter) gpsFilters.elementAt(i)).reset();    
        }
    }

    public void resetGPS(boolean noReset) {
    }

    /**
     * Dispatches only on a real change, and clears waitingUntil each time.
     */
    protected void setGpsStatus(int status)
	{
    	if (status != gpsStatus) {
    		gpsStatus = status;
            waitingUntil = 0;
            dispatchGpsStatus(gpsStatus, this);
    	}
	}
	
	/**
	 * Dispatches when either the status or the deadline differs. position must be non-null,
	 * because the last fix is re-dispatched with its raw link set to BAD_FIX.
	 */
	protected void setGpsStatusWaiting(long waiting) {
		if (gpsStatus != GPS_BAD_WAITING || waitingUntil != waiting) {
			gpsStatus = GPS_BAD_WAITING;
			waitingUntil = waiting;
			dispatchGpsStatus(gpsStatus, this);
			position.setRawPosition(GpsFixData.BAD_FIX);
			dispatchPositionChanged(position, this);
		}
	}
	
	/**
	 * Enabling tracking resets every filter; disabling it leaves filter state as it is.
	 */
	public void setTracking(boolean tracking) {
		trackingEnabled = tracking;
    	if (tracking) {
    		for (int i=0; i < gpsFilters.size(); i++) {
            	((GpsFixFilter) gpsFilters.elementAt(i)).reset();	
            }
    	}
	}
}
