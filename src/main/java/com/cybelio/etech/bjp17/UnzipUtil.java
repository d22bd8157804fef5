/*
 * Extracts the files of a zip archive into a target directory. The constructor creates that
 * directory. unzip streams the entries in order, creating directory entries and copying file
 * entries in 8 KB chunks, and skips any file entry whose canonical path falls outside the target.
 */
package com.cybelio.etech.bjp17;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil
{
    private String zipFile;
    private String location;

    /**
     * Entry names are appended to location by plain concatenation, so location must end with a
     * separator. For example, "out" plus "a.txt" would give "outa.txt".
     */
    public UnzipUtil(String zipFile, String location)
    {
        this.zipFile = zipFile;
        this.location = location;

        dirChecker("");
    }

    public void unzip() throws Exception
    {
        try (FileInputStream fin = new FileInputStream(zipFile);
             ZipInputStream zin = new ZipInputStream(fin))
        {
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null)
            {
                if(ze.isDirectory())
                {
                    // Creates the directory under location, including any missing parents.
                    dirChecker(ze.getName());
                }
                else
                {
                    File outFile = new File(location + ze.getName());
                    // Canonical paths resolve "..". For example, "/data/out/../x" becomes
                    // "/data/x", which lacks the "/data/out/" prefix, so that entry is skipped.
                    String base = new File(location).getCanonicalPath() + File.separator;
                    if(!outFile.getCanonicalPath().startsWith(base))
                    {
                        zin.closeEntry();
                        continue;
                    }
                    // Archives can list files without separate directory entries, so the parent
                    // directory is created before writing.
                    File parent = outFile.getParentFile();
                    if(parent != null && !parent.isDirectory())
                    {
                        parent.mkdirs();
                    }

                    try (FileOutputStream fout = new FileOutputStream(outFile))
                    {
                    byte[] buffer = new byte[8192];
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((len = zin.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, len);
                    }
                    fout.close();
                    }

                    // Closes the entry before getNextEntry moves on to the next one.
                    zin.closeEntry();
                }

            }
            zin.close();
        }
    }

    private void dirChecker(String dir)
    {
        // mkdirs creates any missing parents. Its result is not checked.
        File f = new File(location + dir);

        if(!f.isDirectory())
        {
            f.mkdirs();
        }
    }
}
