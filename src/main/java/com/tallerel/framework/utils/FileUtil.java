/*
 * File helpers that report failure through their return value instead of throwing. Writing creates
 * missing parent folders and always closes the given stream. Reading returns the whole file as
 * UTF-8 text, or null. Both paths share copy, which moves bytes in 8192-byte chunks.
 */
package com.tallerel.framework.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 创建目录；isFile为true时创建该文件所在的目录
     */
    public static boolean createFolder(String path, boolean isFile) {
        File folder = isFile ? new File(path).getParentFile() : new File(path);
        // The folder is null when isFile is true and the path has no parent, as with a bare
        // "name". An existing directory counts as success without calling mkdirs.
        return folder != null && (folder.isDirectory() || folder.mkdirs());
    }

    public static boolean createFolder(String filePath) {
        return createFolder(filePath, true);
    }

    /**
     * Writes the stream to the file, creating missing parent folders, and closes the stream.
     */
    public static boolean writeFile(String filePath, InputStream in) {
        // The result is ignored here: if the folder can't be made, FileOutputStream throws and the
        // method returns false.
        createFolder(filePath);
        // FileOutputStream truncates the file, so an existing file is replaced, not appended to.
        try (InputStream input = in; OutputStream out = new FileOutputStream(filePath)) {
            copy(input, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the stream to out until it ends; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    public static boolean writeFile(String filePath, String text) {
        // The text is encoded as UTF-8, which matches how readFile decodes it.
        return writeFile(filePath, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 读取文件内容，文件不存在或读取失败时返回null
     */
    public static String readFile(String filePath) {
        if (!isFileExist(filePath)) {
            return null;
        }
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
