/*
 * Keeps one shared AppData reachable from anywhere in the process through getInstance, which
 * creates it on first call. Loaders write results with the setters and screens read them with the
 * getters, so a value exists only after the code that sets it has run; a screen that reads too
 * early sees an empty list, zero, false or null. Nothing here is written to disk, so a new process
 * starts again from these defaults. The getters return the stored object itself, not a copy.
 */
package com.evmero.redgreen.global;

import com.evmero.redgreen.model.AppLockAllAppsModel;
import com.evmero.redgreen.model.CleanAppDB;
import com.evmero.redgreen.model.DataTypeListItem;
import com.evmero.redgreen.model.JunkItems;
import com.evmero.redgreen.model.SaveBatteryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of what the loaders found (apps, junk, memory, storage) for the screens to
 * read. Every list starts empty, not null. Setting instance to null drops all of it; the next
 * getInstance starts over. Setters keep the reference they are given, so a caller sorting or
 * clearing the list it got changes what every other reader sees.
 */
public class AppData {

    /**
     * Public, so code can read or null it directly without going through getInstance and its lock.
     */
    public static AppData instance;

    /**
     * Public as well as reachable through getJunk and setJunk; both paths share the same list.
     */
    public List<JunkItems> junk = new ArrayList<>();
    /**
     * Stays 0 until setJunkData runs.
     */
    private long junkData;
    /**
     * False until setJunkCleaned(true) runs; nothing in this class resets it.
     */
    private boolean junkCleaned;
    // Internal storage in GB, as Splash measures it.
    private long internalStorage;
    // Junk thresholds in MB for the speed booster, set by Splash from the storage tier.
    private int dynamicJunkCacheMemorySize;
    /**
     * The max and min bounds of the same tier; all three stay 0 until they are set, so a reader
     * running earlier compares against zero.
     */
    private int dynamicMaxJunkCacheMemorySize;
    private int dynamicMinJunkCacheMemorySize;
    /**
     * Null until setAppInstalledTime runs, unlike the lists, which start empty.
     */
    private String appInstalledTime;
    /**
     * Typed as ArrayList rather than List, so its setter accepts only an ArrayList.
     */
    private ArrayList<RecommendUsData> recommendUsDataArrayList = new ArrayList<>();
    private List<SaveBatteryModel> saveBatteryBackgroundApps = new ArrayList<>();
    private List<SaveBatteryModel> saveBatteryCPUCooler = new ArrayList<>();
    private List<SaveBatteryModel> browserHistory = new ArrayList<>();
    // Memory of the running apps in MB, and the RAM and ROM figures, as RamUsage measures them.
    private double memorysize;
    /**
     * Doubles, so fractional sizes are kept; both stay 0.0 until set.
     */
    private double ram;
    private double rom;
    private List<String> cacheList = new ArrayList<>();
    private List<String> allFoldersList = new ArrayList<>();
    /**
     * False until setFromNotification(true) runs; it stays set until a caller clears it, since
     * nothing here resets it.
     */
    private boolean fromNotification;
    private boolean lockedState;
    /**
     * installedApps and systemApps are replaced by separate setters, so a reader between the two
     * calls can see the new list beside the old other one.
     */
    private List<AppLockAllAppsModel> installedApps = new ArrayList<>();
    private List<AppLockAllAppsModel> systemApps = new ArrayList<>();
    private List<CleanAppDB> appManagerInstalledAppsList = new ArrayList<>();
    private List<CleanAppDB> appManagerDoNotDeleteAppsList = new ArrayList<>();
    private List<DataTypeListItem> dataSecurityAppsList = new ArrayList<>();

    /**
     * Synchronized so two threads calling at once cannot each build an AppData and lose one set of
     * results.
     */
    public static synchronized AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    public List<JunkItems> getJunk() {
        return junk;
    }

    /**
     * Passing null replaces the list, so getJunk and the junk field then return null and the
     * starts-empty rule no longer holds; the same goes for every list setter.
     */
    public void setJunk(List<JunkItems> junk) {
        this.junk = junk;
    }

    public long getJunkData() {
        return junkData;
    }

    public void setJunkData(long junkData) {
        this.junkData = junkData;
    }

    public boolean isJunkCleaned() {
        return junkCleaned;
    }

    public void setJunkCleaned(boolean junkCleaned) {
        this.junkCleaned = junkCleaned;
    }

    public long getInternalStorage() {
        return internalStorage;
    }

    public void setInternalStorage(long internalStorage) {
        this.internalStorage = internalStorage;
    }

    public int getDynamicJunkCacheMemorySize() {
        return dynamicJunkCacheMemorySize;
    }

    public void setDynamicJunkCacheMemorySize(int dynamicJunkCacheMemorySize) {
        this.dynamicJunkCacheMemorySize = dynamicJunkCacheMemorySize;
    }

    public int getDynamicMaxJunkCacheMemorySize() {
        return dynamicMaxJunkCacheMemorySize;
    }

    public void setDynamicMaxJunkCacheMemorySize(int dynamicMaxJunkCacheMemorySize) {
        this.dynamicMaxJunkCacheMemorySize = dynamicMaxJunkCacheMemorySize;
    }

    public int getDynamicMinJunkCacheMemorySize() {
        return dynamicMinJunkCacheMemorySize;
    }

    public void setDynamicMinJunkCacheMemorySize(int dynamicMinJunkCacheMemorySize) {
        this.dynamicMinJunkCacheMemorySize = dynamicMinJunkCacheMemorySize;
    }

    public String getAppInstalledTime() {
        return appInstalledTime;
    }

    public void setAppInstalledTime(String appInstalledTime) {
        this.appInstalledTime = appInstalledTime;
    }

    public ArrayList<RecommendUsData> getRecommendUsDataArrayList() {
        return recommendUsDataArrayList;
    }

    public void setRecommendUsDataArrayList(ArrayList<RecommendUsData> recommendUsDataArrayList) {
        this.recommendUsDataArrayList = recommendUsDataArrayList;
    }

    public List<SaveBatteryModel> getSaveBatteryBackgroundApps() {
        return saveBatteryBackgroundApps;
    }

    public void setSaveBatteryBackgroundApps(List<SaveBatteryModel> saveBatteryBackgroundApps) {
        this.saveBatteryBackgroundApps = saveBatteryBackgroundApps;
    }

    public List<SaveBatteryModel> getSaveBatteryCPUCooler() {
        return saveBatteryCPUCooler;
    }

    public void setSaveBatteryCPUCooler(List<SaveBatteryModel> saveBatteryCPUCooler) {
        this.saveBatteryCPUCooler = saveBatteryCPUCooler;
    }

    public List<SaveBatteryModel> getBrowserHistory() {
        return browserHistory;
    }

    public void setBrowserHistory(List<SaveBatteryModel> browserHistory) {
        this.browserHistory = browserHistory;
    }

    public double getMemorysize() {
        return memorysize;
    }

    public void setMemorysize(double memorysize) {
        this.memorysize = memorysize;
    }

    public double getRam() {
        return ram;
    }

    public void setRam(double ram) {
        this.ram = ram;
    }

    public double getRom() {
        return rom;
    }

    public void setRom(double rom) {
        this.rom = rom;
    }

    public List<String> getCacheList() {
        return cacheList;
    }

    public void setCacheList(List<String> cacheList) {
        this.cacheList = cacheList;
    }

    public List<String> getAllFoldersList() {
        return allFoldersList;
    }

    public void setAllFoldersList(List<String> allFoldersList) {
        this.allFoldersList = allFoldersList;
    }

    public boolean isFromNotification() {
        return fromNotification;
    }

    public void setFromNotification(boolean fromNotification) {
        this.fromNotification = fromNotification;
    }

    public void setLockedState(boolean lockedState) {
        this.lockedState = lockedState;
    }

    public List<AppLockAllAppsModel> getInstalledApps() {
        return installedApps;
    }

    public void setInstalledApps(List<AppLockAllAppsModel> installedApps) {
        this.installedApps = installedApps;
    }

    public List<AppLockAllAppsModel> getSystemApps() {
        return systemApps;
    }

    public void setSystemApps(List<AppLockAllAppsModel> systemApps) {
        this.systemApps = systemApps;
    }

    public List<CleanAppDB> getAppManagerInstalledAppsList() {
        return appManagerInstalledAppsList;
    }

    public void setAppManagerInstalledAppsList(List<CleanAppDB> appManagerInstalledAppsList) {
        this.appManagerInstalledAppsList = appManagerInstalledAppsList;
    }

    public List<CleanAppDB> getAppManagerDoNotDeleteAppsList() {
        return appManagerDoNotDeleteAppsList;
    }

    /**
     * Setter for the list that getAppManagerDoNotDeleteAppsList returns, although its name drops
     * the AppManager part.
     */
    public void setDoNotDeleteAppsList(List<CleanAppDB> appManagerDoNotDeleteAppsList) {
        this.appManagerDoNotDeleteAppsList = appManagerDoNotDeleteAppsList;
    }

    public List<DataTypeListItem> getDataSecurityAppsList() {
        return dataSecurityAppsList;
    }

    public void setDataSecurityAppsList(List<DataTypeListItem> dataSecurityAppsList) {
        this.dataSecurityAppsList = dataSecurityAppsList;
    }
}
