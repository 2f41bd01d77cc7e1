/*
 * A static helper that writes a Bitmap to a file path as a JPEG at quality 100.
 */
package com.zalvolio.wyh.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * 把图片保存为jpg文件，目录不存在时先创建
     *
     * @param bitmap   图片
     * @param filePath 文件路径
     * @return true-保存成功
     */
    public static boolean bitmapToFile(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when encoding fails, and that value decides the result. An
            // IOException from opening or flushing the stream also yields false.
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
