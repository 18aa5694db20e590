/*
 * A service contract, registered through ARouter's IProvider, through which other modules reach
 * main-module operations: upload status and queueing, manual mark records and checks, renaming
 * with a mark flag, and action logging with variable arguments.
 */
package com.mivibex.bigwheel.util;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.mivibex.bigwheel.entity.ManualMarkFileInfo;

import java.io.File;

public interface IBVMainModuleMethod extends IProvider {

    int getFileUploadStatus(String filePath);

    void addToUploadQueue(File file, boolean bind);

    void insertManualMarkDB(ManualMarkFileInfo manualMarkFileInfo);

    boolean isCanHandlerMark(String filePath);

    boolean isCanMark(String file);
    String test(String test);

    void deleteManualMarkInfo(ManualMarkFileInfo manualMarkFileInfo);

    void updateFileNameAndMark(String path,String name,boolean flag);

    void writeActionInfo(String eventName,Object... values);
}
