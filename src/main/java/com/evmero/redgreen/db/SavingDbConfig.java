/*
 * Holds the name, version, context and directory of the saving database. name and version are
 * static, so each constructor call overwrites them for all instances, while versionTag keeps the
 * values given to that call. The directory is the app's data directory plus "/databases/", and
 * getFullDatabasePath appends the name.
 */
package com.evmero.redgreen.db;

import android.content.Context;

public class SavingDbConfig {
    static public int DEFAULT_VERSION = 2;

    Context context;
    String databasePath;
    public static String name;
    public static int version;
    private String versionTag;

    public SavingDbConfig(String name, int version, Context context)
    {
        this.context = context;
        SavingDbConfig.name = name;
        SavingDbConfig.version = version;
        this.databasePath = context.getApplicationInfo().dataDir;
        versionTag = name + ":" + SavingDbConfig.version;
        // For a dataDir of "/data/app", the path becomes "/data/app/databases/", and
        // getFullDatabasePath adds the name after it.
        if(!this.databasePath.endsWith("/databases/"))
        {
            this.databasePath += "/databases/";
        }
    }

    public Context getContext()
    {
        return context;
    }

    public String getFullDatabasePath()
    {
        return this.databasePath + name;
    }

    public String getName()
    {
        return name;
    }

    public int getVersion()
    {
        return version;
    }

    public String getVersionTag() {
        return versionTag;
    }
}
