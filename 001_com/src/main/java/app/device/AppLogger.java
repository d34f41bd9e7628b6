/*
 * Writes tagged log lines to logcat and, when a base path is set, appends them to one text file
 * per day. logDebug, logError and logInfo each stop on a null message and print to logcat. Then,
 * if their file flag is on and FileUtils reports a base path, they build one line of level mark,
 * time, tag and message and hand it, with the day's file path, to appendToFile. logException sends
 * each stack frame through logError, so frames obey the same flags. The static flags are shared
 * across the process and read on every call.
 */
package app.device;

import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class AppLogger {
    public static final String TAG = "h";

    // 파일 로그를 생성하는 옵션.
    public static boolean fileErrorEnabled = true;
    public static boolean fileDebugEnabled = true;
    /**
     * Info lines reach the file only when this is switched on; logInfo writes to logcat either
     * way.
     */
    public static boolean fileInfoEnabled = false;

    // logcat 로그를 출력하는 옵션. (Default=true)
    public static boolean logcatEnabled = true;

    /**
     * Opens the file in append mode, so each call adds to the end and creates the file when its
     * directory exists. Failures are only reported to logcat and are never rethrown, so a broken
     * log path cannot loop back into the file logger.
     */
    public static void appendToFile(String path, String text) {
        IOException exception = null;
        FileWriter fileWriter = null;
        BufferedWriter buffWriter = null;

        try {
            File file = new File(path);
            fileWriter = new FileWriter(file, true);
            buffWriter = new BufferedWriter(fileWriter);
            buffWriter.write(text);
            buffWriter.flush();
        } catch (IOException e) {
            exception = e;
            Log.e(TAG, exception.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // file close
            try {
                // Each close has its own try, so a failure closing the buffer still lets the
                // underlying writer be closed.
                if (buffWriter != null) {
                    buffWriter.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
            }
        }
    }

    // ************************************************************************
    // Log : Debug
    // ************************************************************************
    public static void logDebug(String tag, String msg) {
        if (msg == null) {
            return;
        }

        if (logcatEnabled) {
            Log.d(tag, msg);
        }

        if (fileDebugEnabled) {
            // Without a base path the file step is skipped, after the logcat line has already been
            // printed.
            if (!FileUtils.isBasePathSet()) {
                return;
            }

            Calendar c = Calendar.getInstance();
            StringBuilder sb = new StringBuilder();

            sb.append("[D]\t");
            sb.append("[" + DateFormat.format("kk:mm:ss", c) + "]\t");
            sb.append(tag + ":\t");
            // CRLF ends each entry. The file name comes from the same Calendar, formatted
            // yyyyMMdd, so an entry and its daily file share one instant. Example: tag Net and
            // message up give [D], tab, [time], tab, Net:, tab, up, CRLF.
            sb.append(msg + "\r\n");

            // 일별 로그 파일에 기록
            appendToFile(FileUtils.getLogPath("/MobileSticker/log/") + DateFormat.format("yyyyMMdd", c).toString() + ".txt", sb.toString());
        }
    }

    public static void logException(String tag, Exception e) {
        // Each frame becomes its own error line; the exception's message is not part of the
        // output, and a null e throws here.
        StackTraceElement[] elements = e.getStackTrace();
        for (StackTraceElement element : elements) {
            logError(tag, element.toString());
        }
    }

    // ************************************************************************
    // Log : Error
    // ************************************************************************
    public static void logError(String tag, String msg) {
        if (msg == null) {
            return;
        }

        if (logcatEnabled) {
            Log.e(tag, msg);
        }

        // Error lines go to the file by default, since fileErrorEnabled starts as true.
        if (fileErrorEnabled) {
            if (!FileUtils.isBasePathSet()) {
                return;
            }

            Calendar c = Calendar.getInstance();
            StringBuilder sb = new StringBuilder();

            sb.append("[E]\t");
            sb.append("[" + DateFormat.format("kk:mm:ss", c) + "]\t");
            sb.append(tag + ":\t");
            sb.append(msg + "\r\n");

            // 일별 로그 파일에 기록
            appendToFile(FileUtils.getLogPath("/MobileSticker/log/") + DateFormat.format("yyyyMMdd", c).toString() + ".txt", sb.toString());
        }
    }

    // ************************************************************************
    // Log : Info
    // ************************************************************************
    public static void logInfo(String tag, String msg) {
        if (msg == null) {
            return;
        }

        Log.i(tag, msg);

        if (fileInfoEnabled) {
            if (!FileUtils.isBasePathSet()) {
                return;
            }

            Calendar c = Calendar.getInstance();
            StringBuilder sb = new StringBuilder();

            sb.append("[I]\t");
            sb.append("[" + DateFormat.format("kk:mm:ss", c) + "]\t");
            sb.append(tag + ":\t");
            sb.append(msg + "\r\n");

            // 일별 로그 파일에 기록
            appendToFile(FileUtils.getLogPath("/MobileSticker/log/") + DateFormat.format("yyyyMMdd", c).toString() + ".txt", sb.toString());
        }
    }
}
