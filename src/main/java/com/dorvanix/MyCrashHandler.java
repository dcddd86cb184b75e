/*
 * Builds a crash report from the app version, each static Build field and the stack trace, and
 * logs it. It then writes the report to a timestamped file in a crashLog folder under the external
 * cache directory. Only after that does it pass the crash to the handler captured at construction.
 * Writing stays on the crashing thread, so saving finishes before that handler runs.
 */
package com.dorvanix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Records uncaught exceptions to files, then hands them on to the handler that was the default
 * before this one, so the default crash handling still runs.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "MyCrashHandler";

    private Context context;
    /**
     * Read when the instance is constructed, so it holds whichever handler was the default at that
     * moment.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public MyCrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(TAG, "Thread = " + t.getName() + "\nThrowable = " + e.getMessage());
        String stackTraceInfo = getStackTraceInfo(e);
        Log.e(TAG, "stackTraceInfo = " + stackTraceInfo);
        //将报错信息保存到手机存储
        saveThrowableMessage(stackTraceInfo);
        // If no default existed at construction, the crash ends here after being logged and saved.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * Any failure, such as a missing package entry or a static field whose value is null, makes
     * the whole report empty, and saveThrowableMessage then writes nothing.
     */
    private String getStackTraceInfo(Throwable e) {
        PrintWriter pw = null;
        StringWriter sw = new StringWriter();
        try {
            pw = new PrintWriter(sw);
            //打印日志的时候加入当前的版本号
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            pw.append("appVersion=" + info.versionName);
            pw.append("\n");
            Field[] declaredFields = Build.class.getDeclaredFields();
            for (Field field : declaredFields) {
                // Only static fields are read, since field.get(null) has no instance; each adds a
                // line of the form NAME=value.
                if (!Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                pw.append(field.getName()).append("=").append(field.get(null).toString()).append("\n");
            }

            e.printStackTrace(pw);
            return sw.toString();
        } catch (Exception ex) {
            return "";
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    private void saveThrowableMessage(final String message) {

        // An empty report, for example after a failure in getStackTraceInfo, is not written.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // getExternalCacheDir returns null when external storage is unavailable; new File(null,
        // name) then resolves crashLog against the working directory.
        File fileDir = context.getExternalCacheDir();
        final File file = new File(fileDir, "crashLog");
        // The folder is made on first use; if mkdirs fails the report is dropped without notice.
        if (!file.exists()) {
            //先创建目录
            if (file.mkdirs()) {
                writeStringToFile(message, file);
            }
        } else {
            //创建文件，写入内容
            writeStringToFile(message, file);
        }
    }

    private void writeStringToFile(final String message, final File file) {
        // Runs on the crashing thread, so the file is complete before the crash is handed on to
        // the default handler, which ends the process.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    InputStream stringStream = new ByteArrayInputStream(message.getBytes());

                    // Each crash gets its own file named by the current time in milliseconds, so
                    // reports only collide if two land in the same millisecond.
                    fos = new FileOutputStream(new File(file, "" + System.currentTimeMillis() + ".txt"));
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies the message's default-charset bytes in chunks of up to 1024 bytes.
                    while ((len = stringStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    Log.e(TAG, "写入文件成功");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).run();
    }
}
