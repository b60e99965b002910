/*
 * Stand-in for the system's data collection service, which comes with the phone maker's
 * framework and can't be had here: it keeps what it is given in memory, one record per call.
 */
package com.vivo.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VivoCollectFile {
    private static final List<String[]> RECORDS = Collections.synchronizedList(new ArrayList<String[]>());

    public static boolean writeData(String moduleId, String key, String data, boolean immediate, String version) {
        RECORDS.add(new String[]{moduleId, key, data, String.valueOf(immediate), version});
        return true;
    }

    /**
     * The records written so far, each as {moduleId, key, data, immediate, version}.
     */
    public static List<String[]> getRecords() {
        return new ArrayList<String[]>(RECORDS);
    }
}
