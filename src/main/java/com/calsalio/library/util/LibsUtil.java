/*
 * Collects candidate BuildConfig class names from two sources into one ordered set, then loads
 * each one and reads its static fields by reflection into LibsBean values. On Android the base APK
 * and any split APKs are listed through DexFile. On a non-Dalvik JVM the java.class.path entries,
 * both directories and jar/zip archives, are walked instead. A failure at any step skips that
 * source or that class instead of throwing, so the result may be empty but is never null.
 */
package com.calsalio.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dalvik.system.DexFile;

/**
 * Lists the libraries built into the app. Every library module generates a BuildConfig class
 * carrying LIB_NAME, LIB_GROUP and BUILDTIME; the classes named *.BuildConfig are found in the
 * app's dex files (or, on a plain JVM, in the class path) and read by reflection.
 */
public class LibsUtil {

    private static final String BUILD_CONFIG = "BuildConfig";

    /**
     * Reads every library BuildConfig, sorted by library name. Runs a full scan of the app's
     * classes, so call it off the main thread. BuildConfig classes without LIB_NAME (the app's own,
     * third-party ones) are left out.
     */
    public static List<LibsBean> getLibrarys(Context context) {
        // The context's loader is used so that classes listed from the app's APKs resolve through
        // it.
        ClassLoader loader = context.getClassLoader();
        // The LinkedHashSet drops a name found twice, for example once per source, and keeps
        // discovery order for the read loop. The final order still comes from the sort.
        Set<String> names = new LinkedHashSet<>();
        ApplicationInfo info = context.getApplicationInfo();
        if (info != null) {
            addDexClasses(info.sourceDir, names);
            // splitSourceDirs is null when the app has no split APKs.
            if (info.splitSourceDirs != null) {
                for (String split : info.splitSourceDirs) {
                    addDexClasses(split, names);
                }
            }
        }
        String classPath = System.getProperty("java.class.path");
        // Android runtimes report java.vm.name as "Dalvik", so the class path walk runs only on a
        // host JVM.
        if (classPath != null && !"Dalvik".equals(System.getProperty("java.vm.name"))) {
            // File.pathSeparator is ':' on Unix-like systems and ';' on Windows.
            for (String entry : classPath.split(File.pathSeparator)) {
                addClassPathClasses(entry, names);
            }
        }

        List<LibsBean> libs = new ArrayList<>();
        for (String name : names) {
            LibsBean bean = readBuildConfig(name, loader);
            if (bean != null) {
                libs.add(bean);
            }
        }
        // compareToIgnoreCase puts "ble" before "Login". Collections.sort is stable, so equal
        // names keep their discovery order. getLib_name is never null here because readBuildConfig
        // returns null without LIB_NAME.
        Collections.sort(libs, (a, b) -> a.getLib_name().compareToIgnoreCase(b.getLib_name()));
        return libs;
    }

    private static void addDexClasses(String apkPath, Set<String> names) {
        // Missing paths and non-files are skipped before DexFile is constructed.
        if (apkPath == null || !new File(apkPath).isFile()) {
            return;
        }
        DexFile dexFile = null;
        try {
            // Opening the APK itself lists every class in its dex files, not only the ones already
            // loaded.
            dexFile = new DexFile(apkPath);
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement();
                if (isBuildConfig(name)) {
                    names.add(name);
                }
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // not a dex container here (a plain JVM): the class path scan covers it
        } finally {
            // Closed in finally so the file handle is released even when enumeration throws.
            if (dexFile != null) {
                try {
                    dexFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void addClassPathClasses(String entry, Set<String> names) {
        File file = new File(entry);
        // A directory entry is walked recursively, starting with an empty package prefix at its
        // root.
        if (file.isDirectory()) {
            addDirectoryClasses(file, "", names);
        } else if (file.isFile() && (entry.endsWith(".jar") || entry.endsWith(".zip"))) {
            try (ZipFile zip = new ZipFile(file)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    String path = entries.nextElement().getName();
                    // Requiring a slash before the name leaves out a BuildConfig at the archive
                    // root and names such as MyBuildConfig.class.
                    if (path.endsWith("/" + BUILD_CONFIG + ".class")) {
                        // Example: com/foo/BuildConfig.class becomes com.foo.BuildConfig.
                        names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
                    }
                }
            } catch (IOException e) {
                // unreadable archive: skipped
            }
        }
    }

    private static void addDirectoryClasses(File dir, String pkg, Set<String> names) {
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error or when access is denied, and the directory is
        // then skipped.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Each level appends its name and a dot, so the directory a/b yields the prefix
                // "a.b.".
                addDirectoryClasses(f, pkg + f.getName() + ".", names);
            } else if (f.getName().equals(BUILD_CONFIG + ".class") && !pkg.isEmpty()) {
                // Reached only with a non-empty prefix, so a BuildConfig in the default package is
                // left out.
                names.add(pkg + BUILD_CONFIG);
            }
        }
    }

    private static boolean isBuildConfig(String className) {
        // The dot is part of the suffix, so com.x.BuildConfig matches while com.x.MyBuildConfig
        // and a bare BuildConfig do not.
        return className.endsWith("." + BUILD_CONFIG);
    }

    private static LibsBean readBuildConfig(String className, ClassLoader loader) {
        try {
            // Loads without running static initialisers. A later Field.get on a static field may
            // still initialise the class.
            Class<?> clazz = Class.forName(className, false, loader);
            String libName = readStatic(clazz, "LIB_NAME");
            // LIB_NAME is the marker: without it the class is not a library BuildConfig and yields
            // null.
            if (libName == null) {
                return null;
            }
            String appId = readStatic(clazz, "LIBRARY_PACKAGE_NAME");
            if (appId == null) {
                appId = readStatic(clazz, "APPLICATION_ID");
            }
            if (appId == null) {
                // Strips ".BuildConfig": BUILD_CONFIG has 11 characters plus 1 for the dot, so
                // com.foo.BuildConfig becomes com.foo.
                appId = className.substring(0, className.length() - BUILD_CONFIG.length() - 1);
            }
            // BUILDTIME and LIB_GROUP are passed through even when null.
            return new LibsBean(appId, readStatic(clazz, "BUILDTIME"), libName, readStatic(clazz, "LIB_GROUP"));
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    private static String readStatic(Class<?> clazz, String fieldName) {
        try {
            // getDeclaredField sees only fields declared in this class, not inherited ones.
            Field field = clazz.getDeclaredField(fieldName);
            // An instance field cannot be read with a null target, so it is treated as absent.
            if (!Modifier.isStatic(field.getModifiers())) {
                return null;
            }
            // Lets private static fields be read as well.
            field.setAccessible(true);
            Object value = field.get(null);
            // Non-string values are converted with toString, so a numeric constant 123 becomes
            // "123".
            return value == null ? null : value.toString();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A missing or inaccessible field maps to null, which callers treat as absent.
            return null;
        }
    }
}
