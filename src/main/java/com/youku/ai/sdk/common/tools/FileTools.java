/*
 * Static file-system helpers over java.io.File: existence checks, single-level directory creation,
 * recursive deletion, listing of direct children, size lookup, name splitting, writing a string
 * and reading lines in a chosen charset, GBK by default. The path helpers return false, 0, null or
 * an empty list for a null or empty path rather than throwing.
 */
package com.youku.ai.sdk.common.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description :  文件相关操作工具类
 */
public class FileTools {

    public static boolean isExists(String fileName) {
        if (fileName == null || fileName.isEmpty()) return false;

        return new File(fileName).exists();
    }

    public static boolean isNotExists(String fileName) {
        return !isExists(fileName);
    }

    /**
     * 创建文件夹, 若文件夹存在且需覆盖, 则删除后重新创建
     *
     * @param fileName  --> 文件名
     * @param overwrite --> 是否覆盖, 若文件夹存在,则先删除后创建
     */
    public static boolean creatFile(String fileName, boolean overwrite) {
        if (fileName == null || fileName.isEmpty()) return false;

        // flag starts true so an existing path with overwrite false is reported as success and
        // left untouched.
        boolean flag = true;
        File file = new File(fileName);
        if (!file.exists()) {
            // mkdir creates only the last path element, so it fails when the parent is missing;
            // the result is a directory, not a file.
            flag = file.mkdir(); // 文件若不存在,直接创建
        } else if (overwrite) {
            // The delete result is ignored; if deletion fails the path still exists and mkdir
            // returns false.
            deleteFile(fileName);
            flag = file.mkdir();
        }
        return flag;
    }

    /**
     * 删除文件, 若为文件夹 则遍历文件夹 删除根下的所有内容
     *
     * @param fileName 文件名, 文件名 包含完整路径
     * @return true --> 成功    false --> 失败
     */
    public static boolean deleteFile(String fileName) {
        if (fileName == null || fileName.isEmpty()) return false;

        File file = new File(fileName);
        // Children are removed depth first before the directory itself, because File.delete fails
        // on a non-empty directory; the first failure stops the walk, and entries already deleted
        // stay deleted.
        if (file.isDirectory()) {
            String[] files = file.list();
            if (files != null) {
                // 递归删除文件夹下的所有内容
                for (int i = 0; i < files.length; i++) {
                    boolean suc = deleteFile(fileName + File.separator + files[i]);
                    if (!suc) return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * 遍历文件, 获取此路径下所有文件 绝对路径
     *
     * @param fileName     --> 文件名
     * @return list --> 文件名列表
     */
    public static List<String> ergodicFile(String fileName) {
        List<String> fileNameList = new ArrayList<String>();

        if (fileName == null || fileName.isEmpty()) return fileNameList;

        File file = new File(fileName);
        // Only direct children are listed, without recursion; each entry is the given path, a
        // separator and the child name, so entries are absolute only when fileName is, and a plain
        // file gives an empty list.
        if (file.isDirectory()) {
            String[] files = file.list();
            if (files != null) {

                // 遍历文件夹
                for (int i = 0; i < files.length; i++) {
                    fileNameList.add(fileName + File.separator + files[i]);
                }
            }
        }
        return fileNameList;
    }

    /**
     * 计算文件大小
     *
     * @return long
     */
    public static long calculateFileSize(String fileName) {
        long size = 0;

        if (fileName == null || fileName.isEmpty()) return size;

        File file = new File(fileName);
        // Directories and missing paths both report 0.
        if (file.exists() && file.isFile()) {
            size = file.length();
        }
        return size;
    }

    /**
     * 按点 "." 分割文件名
     */
    public static String[] splitFileName(String fileName) {
        if (fileName == null || fileName.isEmpty()) return null;

        // The dot is escaped because split takes a regex; "a.tar.gz" gives [a, tar, gz], and
        // trailing empty parts are dropped, so "a." gives [a].
        return fileName.split("\\.");
    }

    // 仅当文件原本不存在且新建成功时返回 true
    public static boolean write(String path, String content, boolean append) {
        boolean success = false;
        try {
            File f = new File(path);
            if (!f.exists()) {
                // success only records creation; the content is still written to an existing file,
                // replacing it unless append is true.
                success = f.createNewFile();
            }

            FileWriter fw = new FileWriter(f, append);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(content);
            bw.flush();
            bw.close();
        } catch (IOException e) {
            // An IOException, such as one from a missing parent directory, makes the result false
            // even if the file was just created.
            success = false;
        }
        return success;
    }

    public static List<String> readLine(String filePath) {
        return readLine("GBK", filePath);
    }

    public static List<String> readLine(String encoding, String filePath) {
        List<String> resultLine = new ArrayList<>();
        InputStreamReader dis = null;

        try {
            File txt = new File(filePath);
            // A missing path or a directory yields an empty list.
            if (!txt.isFile() || !txt.exists()) {
                return resultLine;
            }

            dis = new InputStreamReader(new FileInputStream(txt), encoding);
            BufferedReader bis = new BufferedReader(dis);
            for (String line = ""; ((line = bis.readLine()) != null); ) {
                resultLine.add(line.replaceAll("\r|\n", ""));
            }

            dis.close();
            return resultLine;
        } catch (Exception e) {
            // ignore
        }
        // After an exception, including an unsupported encoding, the lines read before it are
        // returned.
        return resultLine;
    }

    public static List<String> readFileLins(String path) {
        return readFileLins("GBK", path);
    }

    public static List<String> readFileLins(String encoding, String path) {
        List<String> resultLine = new ArrayList<>();
        InputStreamReader dis = null;

        try {
            File file = new File(path);
            // Unlike readLine, lines are kept exactly as read, and the reader is closed in finally
            // whenever it was opened.
            if (file.isFile() && file.exists()) {
                dis = new InputStreamReader(new FileInputStream(file), encoding);
                BufferedReader bis = new BufferedReader(dis);

                String line = "";
                while ((line = bis.readLine()) != null) {
                    resultLine.add(line);
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (null != dis) {
                try {
                    dis.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return resultLine;
    }
}
