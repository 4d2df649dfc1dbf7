/*
 * File-system helpers for the log module: a check for a marker file under the log root that
 * HetLogRecord reports, creation of folders and files together with their parents, a recursive
 * collection of every file below a path, and single-file and recursive directory deletion. Every
 * method accepts null or empty input and then returns false or does nothing.
 */
package com.calsalio.log.utils;

import android.text.TextUtils;

import com.calsalio.log.HetLogRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 类说明：日志文件操作
 */
public class HetLogFileUtil {

    /**
     * 测试用的标记文件名，放在 日志根目录/HetLog/ 下即停止上传
     */
    private static final String BEHIND_DOOR_TAG = "upload_behind_door.tag";

    /**
     * 日志根目录/HetLog/ 下是否有测试标记文件
     */
    public static boolean checkUploadBehindDoorTag() {
        // With no log root configured there is nowhere to look, so the marker counts as absent.
        String root = HetLogRecord.getInstance().getLogROOTPath();
        if (TextUtils.isEmpty(root)) {
            return false;
        }
        return new File(root + "/HetLog/" + BEHIND_DOOR_TAG).isFile();
    }

    /**
     * 创建目录（含上级目录）
     */
    public static boolean createFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File folder = new File(path);
        // An existing directory counts as success; mkdirs is only tried when the directory is
        // missing, so a repeat call returns true.
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * 创建文件及其上级目录
     */
    public static boolean createDipPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked here; if the parent is still missing, createNewFile
        // throws IOException and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // An existing file is kept as it is and still reports true.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 把 path 下的所有文件（含子目录中的）加入 fileList；path 是文件时加入它本身
     */
    public static void findFiles(String path, ArrayList<File> fileList) {
        if (TextUtils.isEmpty(path) || fileList == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            fileList.add(file);
            return;
        }
        // listFiles returns null when the path is not a directory or cannot be read, so such a
        // path adds nothing.
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        // Descends depth-first: a tree a/x, a/b/y yields x and y in the order listFiles returns
        // them, with no directory entries in the list.
        for (File child : children) {
            if (child.isDirectory()) {
                findFiles(child.getAbsolutePath(), fileList);
            } else {
                fileList.add(child);
            }
        }
    }

    /**
     * 删除单个文件
     */
    public static boolean deleteFile(File file) {
        // Directories are never removed here; isFile rejects them before delete is reached.
        return file != null && file.isFile() && file.delete();
    }

    /**
     * 删除目录及其中所有内容
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // Children go first because File.delete only removes an empty directory; the return value
        // reflects only whether the top directory itself was removed.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }
}
