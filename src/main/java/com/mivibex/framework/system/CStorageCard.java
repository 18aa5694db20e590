/*
 * Reports how many storage volumes are mounted and, for up to one internal and two removable
 * volumes, their path, total and free size in megabytes and whether a directory can be created at
 * the root. init stores the context in a static field, so init must be called before
 * getSDCardNumber or getStorageInfo. Each getStorageInfo call re-scans the volumes through
 * initAvailableStorage. That scan clears the three shared CStorageInfo objects and refills them
 * using the StatFs helpers and the write probe.
 */
package com.mivibex.framework.system;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import com.mivibex.common.MCUPath;
import com.mivibex.common.Utils;
import com.mivibex.mcu.StorageInfo;

import java.io.File;
import java.util.List;

public class CStorageCard implements IUnit {

    private static final String TAG = "CStorageCard";
    /**
     * Mutable record whose instances are owned by the outer class and overwritten on every scan,
     * so anyone holding a returned reference sees the later results.
     */
    public class CStorageInfo {
        public String storagePath = "";//存储卡地址
        public double storageTotalCapacity = 0;//总容量
        public double storageSpaceCapacity = 0;//空闲容量
        public boolean isWriteBaseDir = false;//根目录是否可写

    }
    private static Context mContext;
    private CStorageInfo internalInfo = new CStorageInfo();
    private CStorageInfo externalInfo1 = new CStorageInfo();
    private CStorageInfo externalInfo2 = new CStorageInfo();

    @Override
    public int init(Context context) {
        mContext = context;
        Utils.updateStoragePath(mContext);
        return 0;
    }

    @Override
    public int deinit(Context context) {
        return 0;
    }

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    public int getSDCardNumber(){
        int num = 0;
        List<StorageInfo> paths = MCUPath.listAvailableStorage(mContext);
        if(paths != null){
            num = paths.size();
        }
        Log.i(TAG,"存储卡个数="+num);
        return num;
    }

    private void initAvailableStorage(){
        List<StorageInfo> paths = MCUPath.listAvailableStorage(mContext);
        // Clearing first means a volume that disappeared since the last scan leaves its slot empty
        // rather than keeping stale values.
        setStorageInfo(internalInfo,"",0,0,false);
        setStorageInfo(externalInfo1,"",0,0,false);
        setStorageInfo(externalInfo2,"",0,0,false);
        // Only lists of one to three entries are mapped; an empty list or one with four or more
        // entries leaves all slots empty, and in the two-entry case a later entry of the same kind
        // overwrites an earlier one.
        if(paths.size() == 1){
            String tempPath = paths.get(0).getPath();
            if(!paths.get(0).isRemovable()){//内置卡
                setStorageInfo(internalInfo,tempPath,getTotalStorage(tempPath),getAvailStorage(tempPath),isCanWriteDir(tempPath));
            }else{
                setStorageInfo(externalInfo1,tempPath,getTotalStorage(tempPath),getAvailStorage(tempPath),isCanWriteDir(tempPath));
            }
        }else if(paths.size() == 2){
            for(StorageInfo path : paths){
                String tempPath = path.getPath();
                if(!path.isRemovable()){//内置卡
                    setStorageInfo(internalInfo,tempPath,getTotalStorage(tempPath),getAvailStorage(tempPath),isCanWriteDir(tempPath));
                }else{
                    setStorageInfo(externalInfo1,tempPath,getTotalStorage(tempPath),getAvailStorage(tempPath),isCanWriteDir(tempPath));
                }
            }
        }else if(paths.size() == 3){
            // Counts removable volumes in list order: the first goes to externalInfo1, the second
            // to externalInfo2, and any further ones are skipped.
            int id = 0;
            for(StorageInfo path : paths){
                String tempPath = path.getPath();
                if(!path.isRemovable()){//内置卡
                    setStorageInfo(internalInfo,tempPath,getTotalStorage(tempPath),getAvailStorage(tempPath),isCanWriteDir(tempPath));
                }else{
                    id++;
                    if(id == 1){
                        setStorageInfo(externalInfo1,tempPath,getTotalStorage(tempPath),getAvailStorage(tempPath),isCanWriteDir(tempPath));
                    }else if(id==2){
                        setStorageInfo(externalInfo2,tempPath,getTotalStorage(tempPath),getAvailStorage(tempPath),isCanWriteDir(tempPath));
                    }
                }
            }
        }
        Log.i(TAG,"内置卡信息："+"  路径："+internalInfo.storagePath+"  总容量："+internalInfo.storageTotalCapacity
                +"  空闲容量："+internalInfo.storageSpaceCapacity+"  根目录是否可写："+internalInfo.isWriteBaseDir);
        Log.i(TAG,"外置卡1信息："+"  路径："+externalInfo1.storagePath+"  总容量："+externalInfo1.storageTotalCapacity
                +"  空闲容量："+externalInfo1.storageSpaceCapacity+"  根目录是否可写："+externalInfo1.isWriteBaseDir);
        Log.i(TAG,"外置卡2信息："+"  路径："+externalInfo2.storagePath+"  总容量："+externalInfo2.storageTotalCapacity
                +"  空闲容量："+externalInfo2.storageSpaceCapacity+"  根目录是否可写："+externalInfo2.isWriteBaseDir);
    }
    private void setStorageInfo(CStorageInfo info,String path,double totalCapacity,double spaceCapacity,boolean write){
        info.storagePath = path;
        info.storageTotalCapacity = totalCapacity;
        info.storageSpaceCapacity = spaceCapacity;
        info.isWriteBaseDir = write;
    }

    private double getAvailStorage(String path){
        try{
            if(path == null){
                return 0;
            }
            StatFs statFs= new StatFs(path);
            long blockSize= statFs.getBlockSizeLong();
            // The product is computed in long before two integer divisions, so the result is whole
            // megabytes rounded down, e.g. 262144 blocks of 4096 bytes give 1073741824 bytes,
            // which becomes 1024.
            long availableMb= statFs.getAvailableBlocksLong() * blockSize/1024/1024;
            return  availableMb;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    private double getTotalStorage(String path){
        try{
            if(path == null){
                return 0;
            }
            StatFs statFs= new StatFs(path);
            long blockSize= statFs.getBlockSizeLong();
            // Same whole-megabyte arithmetic as getAvailStorage, but over all blocks rather than
            // the available ones; any StatFs error yields 0.
            long totalMb= statFs.getBlockCountLong() * blockSize/1024/1024;
            return  totalMb;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    private boolean isCanWriteDir(String dir){
        boolean success = false;
        try {
            // Tests writability by creating a fixed directory under the root and leaving it in
            // place; since only existence is checked afterwards, a directory left by an earlier
            // scan also counts as writable.
            File baseDir = new File(dir +"/TEST_123");
            baseDir.mkdirs();
            if(baseDir.exists()){
                success = true;
            }
        }catch (Exception e){
            e.getMessage();
        }
        return success;
    }

    /**
     * Index 1 is the internal volume, 2 and 3 the first and second removable volume; any other
     * value returns null, though the scan still runs.
     */
    public CStorageInfo getStorageInfo(int index){
        initAvailableStorage();
        if(index == 1){
            return internalInfo;
        }else if(index == 2){
            return externalInfo1;
        }else if(index == 3){
            return externalInfo2;
        }else {
            return null;
        }
    }
}
