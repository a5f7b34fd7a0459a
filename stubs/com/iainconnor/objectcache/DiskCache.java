// Stand-in for iainconnor ObjectCache's DiskCache (not served by any registry): one file per key in a directory
// (one subdirectory per app version), the least recently used files dropped when the size limit is passed.
package com.iainconnor.objectcache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {

    private final File directory;
    private final long maxSizeBytes;

    public DiskCache(File directory, int appVersion, int maxSizeBytes) throws IOException {
        this.directory = new File(directory, String.valueOf(appVersion));
        this.maxSizeBytes = maxSizeBytes;
        if (!this.directory.isDirectory() && !this.directory.mkdirs()) {
            throw new IOException("Cannot create cache directory " + this.directory);
        }
    }

    synchronized String get(String key) throws IOException {
        File file = fileFor(key);
        if (!file.isFile()) return null;
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
        }
        file.setLastModified(System.currentTimeMillis());
        return new String(bytes, StandardCharsets.UTF_8);
    }

    synchronized void put(String key, String value) throws IOException {
        try (FileOutputStream out = new FileOutputStream(fileFor(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        }
        trimToSize();
    }

    synchronized void remove(String key) {
        fileFor(key).delete();
    }

    synchronized void clear() throws IOException {
        File[] files = directory.listFiles();
        if (files == null) throw new IOException("Cannot list cache directory " + directory);
        for (File file : files) {
            if (!file.delete()) throw new IOException("Cannot delete " + file);
        }
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) return;
        long size = 0;
        for (File file : files) size += file.length();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > maxSizeBytes; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(directory, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
