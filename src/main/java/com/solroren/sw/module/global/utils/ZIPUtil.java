/*
 * Extracts ZIP archives from memory or from disk, using Apache Commons Compress for byte-array
 * input and java.util.zip for files. The byte-array methods stage entry data in one
 * ByteArrayOutputStream owned by the instance, so one instance should not run two extractions at
 * once. Every path built from an entry name goes through entryFile, which rejects names that
 * resolve outside the target directory.
 */
package com.solroren.sw.module.global.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.utils.Charsets;

public class ZIPUtil {
    /**
     * Shared staging buffer: unzipSite resets it after each entry, while
     * unzip(ByteArrayInputStream) fills it and returns it to the caller.
     */
    private ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    private static final int BUFFER_SIZE = 8196;

    /**
     * Закрываем выходной поток
     */
    public void close() throws Exception {
        // ByteArrayOutputStream.close has no effect, so the buffer stays usable after this call.
        this.outStream.close();
    }

    public File unzipSite(ByteArrayInputStream in, String path) {
        File file = null;
        File resultFile = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        // Entry names are decoded as ISO-8859-1. Any IOException, including an entry that escapes
        // the directory, becomes an IllegalStateException naming the path.
        try(ZipArchiveInputStream zipIn = new ZipArchiveInputStream(in, StandardCharsets.ISO_8859_1.displayName())) {
            File dir = new File(path);
            // Existing contents of the target directory are removed first, so only this archive's
            // entries remain.
            deleteFromFolder(dir);
            dir.mkdirs();
            ZipArchiveEntry entry;
            while ((entry = (ZipArchiveEntry) zipIn.getNextEntry()) != null) {
                int offset;
                // The whole entry is read into the buffer before its target file is resolved; a
                // directory entry yields no bytes.
                while ((offset = zipIn.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    this.outStream.write(buffer, 0, offset);
                }
                file = entryFile(dir + "/", entry.getName());

                file.getParentFile().mkdirs();
                if (entry.isDirectory()) file.mkdirs();
                else file.createNewFile();
                // Only regular files receive the buffered bytes. The page returned is index.html
                // if any entry has that name, otherwise the first file whose name contains .html.
                if(file.isFile()) {
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        outStream.writeTo(fos);
                        if (file.getName().equals("index.html")) resultFile = file;
                        else {
                            if (resultFile == null && file.getName().contains(".html")) resultFile = file;
                        }
                    }
                }
                outStream.reset();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("Unzipping in " + path + " is failed ", e);
        }
        // With no HTML page, the last extracted entry is returned, or null if the archive had no
        // entries.
        if (resultFile == null) return file;
        return resultFile;
    }

    /**
     * Throws if the canonical form of baseDir plus name lies outside baseDir. Example: base
     * /data/site with name ../x gives /data/x, which does not start with /data/site/ and is
     * rejected; the appended separator also stops /data/site2 from passing as inside /data/site.
     */
    private static File entryFile(String baseDir, String name) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File file = new File(baseDir + name);
        File target = file.getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) basePath += File.separator;
        if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
            throw new IOException("Zip entry is outside of the target directory: " + name);
        }
        return file;
    }

    /**
     * Deletes everything inside path depth-first but keeps path itself; listFiles returns null
     * when path is missing or not a directory, so nothing happens then.
     */
    private static void deleteFromFolder(File path) {
        if(path.listFiles() != null) {
            for(File f : path.listFiles()) {
                if(f.isDirectory()) deleteFromFolder(f);
                f.delete();
            }
        }
    }

    /**
     * Распаковываем zip файл в буфер
     * @param in поток для чтения
     * @return выходной поток
     */
    public ByteArrayOutputStream unzip(ByteArrayInputStream in) {
        byte[] buffer = new byte[BUFFER_SIZE];
        // Only the first entry is read and appended to the shared buffer; read errors are printed
        // rather than thrown, so a partial result may be returned.
        ZipArchiveInputStream zipIn = new ZipArchiveInputStream(in, Charsets.UTF_8.displayName());
        try {
            try {
                ZipArchiveEntry entry = (ZipArchiveEntry) zipIn.getNextEntry();
                if(entry != null) {
                    int offset;
                    while ((offset = zipIn.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        this.outStream.write(buffer, 0, offset);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
        	try {
				zipIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	//закрываем входной поток
        }
        return this.outStream;
    }

    /**
     * Разархивируем файл zipFile
     * @param zipFile zip файл
     * @param directory директория, в которую разархивируем zip файл
     */
    public boolean unzip(File zipFile, File directory) throws IOException {
        // Existing files are kept and only those named in the archive are overwritten; any
        // IOException propagates, otherwise the method returns true.
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile));
        try  {
            ZipEntry entry;
            String name, dir;
            while((entry = zipIn.getNextEntry()) != null) {
                name = entry.getName();
                if (entry.isDirectory()) {
                    dir = directory + File.separator;
                    File file = entryFile(dir, name);
                    if (!file.isDirectory()) file.mkdirs();
                } else {
                    File outFile = entryFile(directory + File.separator, name);
                    outFile.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(outFile);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = zipIn.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    finally {
                        out.close();
                    }
                    zipIn.closeEntry();
                }
            }
            return true;
        } finally {
            zipIn.close();
        }
    }
}
