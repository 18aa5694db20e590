/*
 * Holds a single lazily created manager that builds a fixed list of system units and forwards
 * init, delayInit and deinit to each unit in list order. Callers can also fetch a unit by name.
 */
package com.mivibex.framework.system;

import android.content.Context;

import com.mivibex.framework.IManager;
import com.mivibex.framework.IService;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

public class SysMgr implements IManager {

    // 单例控制程序入口
    private static class SingletonHolder {
        private static final SysMgr INSTANCE = new SysMgr();
    }

    private SysMgr() {}

    private List<IUnit> units = new ArrayList<>();
    private MCUApplication mcu;

    // 类初始化接口
    @Override
    public int init(Context context) {
        // The application context must be an MCUApplication, or the cast throws before any unit is
        // created.
        mcu = (MCUApplication) context.getApplicationContext();
        // Each init call appends a fresh set of units, so calling it twice leaves duplicates, and
        // getUnit then returns the first match.
        units.add(new CPermission());
        units.add(new CLog());
        units.add(new CTime());
        units.add(new CBattery());
        units.add(new CNetwork());
        units.add(new CDevConnect());
        units.add(new CStorageCard());
        units.add(new CSensor());
        units.add(new CLocation());

        for (IUnit unit: units) {
            unit.init(context);
        }
        return 0;
    }

    /**
     *  IUnit 延迟初始化
     */
    public void delayInit(Context context){
        for (IUnit unit: units) {
            unit.delayInit(context);
        }
    }

    // 获取类实例接口
    public static final SysMgr getInst() {
        return SingletonHolder.INSTANCE;
    }
    // 查询功能接口
    @Override
    public IService getService(String serviceName) {
        // No service lookup is provided; callers always get null.
        return null;
    }

    // 获取系统单元
    public IUnit getUnit(String unitName) {
        // Matches on getName, which the units shown return as their full class name, e.g.
        // "com.mivibex.framework.system.CTime".
        for (IUnit unit: units) {
            if (unit.getName().equals(unitName)) {
                return unit;
            }
        }
        return null;
    }

    // 类去初始化接口
    @Override
    public void deinit(Context context) {
        // Runs in the same order as init, not reversed.
        for (IUnit unit: units) {
            unit.deinit(context);
        }
    }
}
