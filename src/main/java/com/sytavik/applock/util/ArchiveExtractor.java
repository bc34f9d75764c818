/*
 * Both public methods run one streaming pass over the archive in extractEntries. That pass writes
 * each wanted entry under the target folder and refuses any entry whose resolved path falls
 * outside it. Output folders are created as needed.
 */
package com.sytavik.applock.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives (downloaded themes, the app data file).
 */
public class ArchiveExtractor {

    /**
     * Unpacks every entry of the zip into destDir, keeping the folders inside the archive.
     */
    public static void unzip(File zipFile, String destDir) throws IOException {
        extractEntries(zipFile, destDir, null);
    }

    /**
     * Unpacks only the entry called name, as destDir/name.
     */
    public static void extract(File zipFile, String destDir, String name) throws IOException {
        extractEntries(zipFile, destDir, name);
    }

    private static void extractEntries(File zipFile, String destDir, String onlyName) throws IOException {
        File dir = new File(destDir);
        // The trailing separator keeps a sibling such as /data/themes2 from passing as inside
        // /data/themes.
        String dirPath = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // With a name given, other entries are skipped, but the pass still runs to the
                // end. A repeated name is therefore written again, and the last copy wins.
                if (onlyName != null && !onlyName.equals(entry.getName())) {
                    continue;
                }
                File target = new File(dir, entry.getName());
                // An entry name such as "../x" would land outside destDir.
                if (!target.getCanonicalPath().startsWith(dirPath)) {
                    // Stops the whole extraction; entries written before it stay on disk.
                    throw new ZipException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    // read returns -1 at the end of the current entry, not of the archive, so each
                    // file gets only its own bytes.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
