package com.mivibex.mcu.process;

import com.mivibex.bean.JNIMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each native message to the registered processes in the order they were added, until one
 * of them takes it. A process may remove itself (or add others) while it handles a message.
 */
public class ProcessManager {
    private final List<Process> processes = new CopyOnWriteArrayList<>();

    public void addProcess(Process process) {
        if (process != null && !processes.contains(process)) {
            processes.add(process);
        }
    }

    public void removeProcess(Process process) {
        processes.remove(process);
    }

    /**
     * @return whether a process took the message
     */
    public boolean process(JNIMessage msg) {
        for (Process process : processes) {
            if (process.process(msg)) {
                return true;
            }
        }
        return false;
    }
}
