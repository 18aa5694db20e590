/*
 * Reads and writes small INI and text files under the built and default storage paths. The .CID
 * auth file holds INFO/ID and INFO/SN. createAuthIni merges the current file, the stored serial
 * and the Android ID and writes both paths. readAuthIni and readArcInfoIni try the built path
 * first and then the default. A static reader joins IP and PORT from .DEVICESTATE, and
 * createIDTXTFile writes the device ID into ID.txt on each available storage unless a custom
 * feature intercepts it.
 */
package com.mivibex.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IOtherFeature;
import com.mivibex.mcu.StorageInfo;
import com.mivibex.service.MCUApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class IniManage {
    private Context context;
    private String AuthIniPath;
    private String AuthIniPath2;
    private String szArcInfoPath;//备份文件存储路径
    private String szArcInfoPath2;//默认安装路径

    private String  IDTXTPath;//ID.txt文件路径
    public class AuthIniEntity{
        public String szAndroidID;
        public String szSerialNumber;
    }

    public class ArcInfoIniEntity{
        public String szID="";
        public String szFileName="";
    }

    private static IniManage iniManage;

    /**
     * Created with the first caller's context; later contexts are ignored.
     */
    public static IniManage getInstance(Context context) {
        if(iniManage==null) {
            iniManage = new IniManage(context);
        }
        return iniManage;
    }

    public IniManage(Context context) {
        this.context = context;
        // The built and default paths can be the same, in which case createAuthIni saves only
        // once.
        AuthIniPath= MCUPath.getBuiltPath(context)+"/.CID";
        AuthIniPath2= MCUPath.getDefaultPath(context)+"/.CID";
        szArcInfoPath=MCUPath.getBuiltPath(context)+"/ArcInfo.txt";
        szArcInfoPath2=MCUPath.getDefaultPath(context)+"/ArcInfo.txt";
        IDTXTPath=MCUPath.getDefaultPath(context)+"/ID.txt";
    }

    public void createAuthIni(){
        // The serial stored in the shared auth settings wins; the file's serial only fills in when
        // that is empty.
        String serialNumber = new SharedTools(context,ShareKey.SHARED_AUTH).getShareString("mcu_auth_Serial_Number","");
        IniFileTools iniFileTools = new IniFileTools();
        AuthIniEntity authIniEntity=readAuthIni();
        String androidID=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(authIniEntity!=null){
            // An ID already in the file replaces the current ANDROID_ID, so once written the
            // stored ID is kept. An empty file ID falls back to the system value.
            androidID=!TextUtils.isEmpty(authIniEntity.szAndroidID)?authIniEntity.szAndroidID:androidID;
            if(TextUtils.isEmpty(serialNumber)&&!TextUtils.isEmpty(authIniEntity.szSerialNumber))
                serialNumber=authIniEntity.szSerialNumber;
        }
        iniFileTools.set("INFO", "ID", androidID);
        iniFileTools.set("INFO", "SN", serialNumber);
        iniFileTools.save(new File(AuthIniPath));
        if(!AuthIniPath.equals(AuthIniPath2))
            iniFileTools.save(new File(AuthIniPath2));
    }


    /**
     * Never returns null. Fields stay null when both files are missing or the keys are absent or
     * empty.
     */
    public synchronized AuthIniEntity readAuthIni(){
        AuthIniEntity authIniEntity = new AuthIniEntity();
        File authFile = new File(AuthIniPath);
        if(!authFile.exists()){
            authFile = new File(AuthIniPath2);
            if(!authFile.exists())return authIniEntity;
        }
        IniFileTools iniFileTools = new IniFileTools(authFile);
        if(iniFileTools.get("INFO", "ID")!=null) {
            String szID=iniFileTools.get("INFO", "ID").toString();
            if (!TextUtils.isEmpty(szID))authIniEntity.szAndroidID = szID;
        }
        if(iniFileTools.get("INFO", "SN")!=null) {
            String szSN=iniFileTools.get("INFO", "SN").toString();
            if (!TextUtils.isEmpty(szSN))authIniEntity.szSerialNumber = szSN;
        }

        return authIniEntity;
    }

    /**
     * 获取更新设备状态的ip和port 用于发送http请求
     * return ip和port的拼接 比如203.0.113.1:8080
     */
    public static String getZyUpdateDeviceStateUrl(Context context){
        String szPath = MCUPath.getBuiltPath(context)+"/.DEVICESTATE";
        File file = new File(szPath);
        // A missing file, or an absent or empty IP or PORT, gives "" instead of a partial address.
        if (!file.exists())return "";

        IniFileTools iniFileTools = new IniFileTools(file);
        Object objIp = iniFileTools.get("INFO", "IP");
        Object objPort = iniFileTools.get("INFO", "PORT");
        String ip = objIp!=null?iniFileTools.get("INFO", "IP").toString():"";
        String port = objPort!=null?iniFileTools.get("INFO", "PORT").toString():"";
        if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)){
            return "";
        }
        return ip+":"+port;
    }
    /**
     * 读取设备信息配置文件
     */
    public ArcInfoIniEntity readArcInfoIni(){
        ArcInfoIniEntity arcInfoIniEntity = new ArcInfoIniEntity();
        File ArcInfoFile = new File(szArcInfoPath);
        if(!ArcInfoFile.exists()){
            ArcInfoFile = new File(szArcInfoPath2);
            // Unlike readAuthIni, this returns null when neither file exists. Otherwise the fields
            // default to "".
            if(!ArcInfoFile.exists())return null;
        }
        IniFileTools iniFileTools = new IniFileTools(ArcInfoFile);
        if(iniFileTools.get("INFO", "ID")!=null) {
            String szID = iniFileTools.get("INFO", "ID").toString();
            if (!TextUtils.isEmpty(szID)) arcInfoIniEntity.szID = szID;
        }
        if(iniFileTools.get("INFO", "NAME")!=null) {
            String szFileName = iniFileTools.get("INFO", "NAME").toString();
            if (!TextUtils.isEmpty(szFileName)) arcInfoIniEntity.szFileName = szFileName;
        }
        return arcInfoIniEntity;
    }

    /**
     * 创建设备ID文件，未被定制功能拦截时写入ID.txt
     */
    public void createDSFile(){
        // ID.txt is written only when interceptOtherAction, given the default ID.txt path, returns
        // false.
        if(!DeviceManager.interceptOtherAction(IOtherFeature.Action.CUSTOM_CREATE_DS_FILE, IDTXTPath))
            createIDTXTFile();
    }
    /**
     * 在每个可用存储路径下写入ID.txt
     */
    public void createIDTXTFile(){
        final MCUApplication mcu = (MCUApplication)context.getApplicationContext();
        List<StorageInfo> storageInfoList = MCUPath.listAvailableStorage(context);
        // No available storage means nothing is written.
        if(storageInfoList.isEmpty()){
            Log.i(IniManage.class.getSimpleName(), "无存储卡路径");
            return;
        }
        for (StorageInfo storage : storageInfoList) {
            String filePath = storage.getPath() + "/ID.txt";
            Log.i(IniManage.class.getSimpleName(), "ID filePath:"+filePath);

            // FileWriter replaces any existing content. A failure on one storage is logged, and
            // the loop continues with the rest.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(filePath))) {
                bw.write(mcu.getMcuShareDate().getDeviceID());
                bw.flush();
            } catch (IOException e) {
                Log.e(IniManage.class.getSimpleName(), "创建ID.txt失败! 路径：" + filePath, e);
            }
        }
    }

    public String getAuthIniPath() {
        return AuthIniPath;
    }

    public String getAuthIniPath2() {
        return AuthIniPath2;
    }
}
