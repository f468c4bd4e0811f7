package com.welvavex.outdoors.gpsapp.init;

/**
 * Holds one process-wide implementation. getInstance returns null until setInstance is called.
 */
public abstract class UserProfileManager {
    
    private static UserProfileManager instance;
    
    /**
     * @return UserProfileManager
     */
    public static UserProfileManager getInstance(){
        return instance;
    }
    
    /**
     *  @param userProfileManager set userProfileManager
     */
    public static void setInstance(UserProfileManager userProfileManager){
        instance = userProfileManager;
    }
    
    /**
     * @param name user name
     * @param date date
     */
    abstract public void saveUserInfo(String name, int date);
    
    /**
     * @param userId user id
     * @return int
     */
    abstract public int getSyncedDate(long userId);
    
    /**
     * @param userId user id
     * @return true/false
     */
    abstract public boolean exists(long userId);
}
