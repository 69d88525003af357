/*
 * Holds the app-wide model pools, user and location state, and service objects as static fields
 * that are created when the class loads and are shared by all code that reads them.
 */
package com.taldetra.ar.fancytrip.controllers;

import com.taldetra.ar.fancytrip.framework.ObjHashSet;
import com.taldetra.ar.fancytrip.model.AppLocationInfo;
import com.taldetra.ar.fancytrip.model.AppOpenCityInfo;
import com.taldetra.ar.fancytrip.model.AppUser;
import com.taldetra.ar.fancytrip.model.bean.PlayerPostInfo;
import com.taldetra.ar.fancytrip.model.pool.BrandsPool;
import com.taldetra.ar.fancytrip.model.pool.DatasPool;
import com.taldetra.ar.fancytrip.model.pool.DuplicatePool;
import com.taldetra.ar.fancytrip.model.pool.DuplicationsPool;
import com.taldetra.ar.fancytrip.model.pool.OrganContentInfoPool;

public class Controller {

    public static DuplicatePool duplicatePool = new DuplicatePool();
    public static AppUser appUser = new AppUser();
    public static AppLocationInfo appLocation = new AppLocationInfo();
    public static AppOpenCityInfo appOpenCityInfo = new AppOpenCityInfo();
    public static OrganContentInfoPool organContentInfoPool = new OrganContentInfoPool();
    public static ObjHashSet<PlayerPostInfo>   playerPostInfoObjHashSet = new ObjHashSet<>();
    public static DuplicationsPool duplicationsPool = new DuplicationsPool();
    public static AppmapService appmapService = new AppmapService();
    /**
     * Creating this object does not subscribe it to messages. Its `OnInit` must be called
     * separately before it receives region events.
     */
    public static StrategyAudioPlayerStatus audioPlayerStatus = new StrategyAudioPlayerStatus();
    public static DatasPool  datasPool = new DatasPool();
    public static BrandsPool brandsPool = new BrandsPool();

}
