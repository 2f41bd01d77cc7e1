/*
 * A static helper that copies one file to another path as a byte stream. Its private constructor
 * prevents instances.
 */
package com.zalvolio.wyh.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * 复制文件，目标目录不存在时先创建，目标文件已存在时覆盖
     *
     * @param srcPath  源文件路径
     * @param destPath 目标文件路径
     * @return true-复制成功
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File destFile = new File(destPath);
        File parent = destFile.getParentFile();
        // If the directory cannot be made, opening the output stream below throws, and the catch
        // turns that into false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(destFile)) {
            // Copies in 8 KB chunks. Writing only len bytes matters because the last read usually
            // fills the buffer only partly.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
