package org.dorvevia.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MiscUtil {
    /**
     * Every file and folder below dir, each folder before what it holds.
     */
    public static List<File> listFilesRecursive(File dir) {
        List<File> result = new ArrayList<File>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                result.add(child);
                if (child.isDirectory()) {
                    result.addAll(listFilesRecursive(child));
                }
            }
        }
        return result;
    }
}
