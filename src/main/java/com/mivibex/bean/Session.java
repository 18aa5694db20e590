/*
 * Keeps a list of device channel records identified by their szPUID. Every method locks the vector
 * itself, so callers iterating the list returned by getPuChannelInfos can hold the same lock to
 * stay consistent with add, remove and update calls. Lookups compare szPUID with equals and act
 * only on the first match, so duplicates added by addPuChannelInfos or addPUChannelInfo are never
 * all changed at once.
 */
package com.mivibex.bean;

import com.mivibex.adapter.BVCU_PUChannelInfo;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class Session {
    /**
     * Starts with capacity 20 and grows by 10 elements at a time.
     */
    private final Vector<BVCU_PUChannelInfo> puChannelInfos = new Vector<BVCU_PUChannelInfo>(20, 10);

    /**
     * 获取设备信息
     *
     * @return 设备列表本身，在外部使用时需要加同步锁
     */
    public List<BVCU_PUChannelInfo> getPuChannelInfos() {
        synchronized (puChannelInfos) {
            // Returns the live vector, not a copy; the lock is dropped as soon as this returns.
            return puChannelInfos;
        }
    }

    /**
     * 删除设备节点
     *
     * @param puid
     */
    public void removePUChannelInfo(String puid) {
        synchronized (puChannelInfos) {
            Iterator<BVCU_PUChannelInfo> iterator;
            for (iterator = puChannelInfos.iterator(); iterator.hasNext(); ) {
                BVCU_PUChannelInfo node = iterator.next();
                if (node.szPUID.equals(puid)) {
                    // Removing by object and then breaking at once means the iterator is not used
                    // after the vector changes, which would throw ConcurrentModificationException.
                    puChannelInfos.remove(node);
                    break;
                }
            }
        }
    }

    /**
     * 查找设备节点
     *
     * @param puid
     * @return 找到的节点，未找到为null
     */
    public BVCU_PUChannelInfo findPUChannelInfo(String puid) {
        synchronized (puChannelInfos) {
            Iterator<BVCU_PUChannelInfo> iterator;
            for (iterator = puChannelInfos.iterator(); iterator.hasNext(); ) {
                BVCU_PUChannelInfo node = iterator.next();
                if (node.szPUID.equals(puid)) {
                    return node;
                }
            }

            return null;
        }
    }

    public void removeAllPUChannelInfo() {
        synchronized (puChannelInfos) {
            puChannelInfos.clear();
        }
    }

    /**
     * 添加设备列表
     *
     * @param channelInfoBy
     */
    public void addPuChannelInfos(List<BVCU_PUChannelInfo> channelInfoBy) {
        synchronized (puChannelInfos) {
            this.puChannelInfos.addAll(channelInfoBy);
        }
    }

    /**
     * 添加设备节点
     *
     * @param node
     */
    public void addPUChannelInfo(BVCU_PUChannelInfo node) {
        synchronized (puChannelInfos) {
            puChannelInfos.add(node);
        }
    }

    /**
     * 更新设备状态
     *
     * @param node
     */
    public void updatePUChannelInfo(BVCU_PUChannelInfo node) {
        synchronized (puChannelInfos) {
            ListIterator<BVCU_PUChannelInfo> iterator = puChannelInfos.listIterator();
            BVCU_PUChannelInfo temp;
            while (iterator.hasNext()) {
                temp = iterator.next();
                if (temp.szPUID.equals(node.szPUID)) {
                    // Replaces the first node with the same szPUID in place; if none matches, the
                    // node is appended below, so this acts as insert-or-replace.
                    iterator.set(node);
                    return;
                }
            }
            puChannelInfos.add(node);
        }
    }

    /**
     * 更新设备离线
     *
     * @param puid
     */
    public void updatePUOffline(String puid) {
        synchronized (puChannelInfos) {
            ListIterator<BVCU_PUChannelInfo> iterator = puChannelInfos.listIterator();
            BVCU_PUChannelInfo temp;
            while (iterator.hasNext()) {
                temp = iterator.next();
                if (temp.szPUID.equals(puid)) {
                    // Only the online status changes; an unknown puid is ignored without error.
                    temp.iOnlineStatus = 0;
                    return;
                }
            }
        }
    }
}
