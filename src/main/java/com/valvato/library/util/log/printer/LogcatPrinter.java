/*
 * Writes a message to Logcat at a numeric level, cutting strings of any length into pieces of at
 * most 4000 characters, each sent in its own Log call.
 */
package com.valvato.library.util.log.printer;

import android.util.Log;

/**
 * Logcat 打印工具类，该工具类，能够打印任意长度的字符串。
 * <br/>
 * <strong>注意</strong><br/>
 * 该类为非外部调用类，其功能由{@code Logger}调用。
 */
public class LogcatPrinter {

    /**
     * 支持打印长度不受限制的字符串。
     * <p>字符串按4000个字符分段输出。</p>
     * @param level 日志等级
     * @param tag 日志标签
     * @param msg 要打印的字符串消息
     */
    public static void printLong(int level, String tag, String msg) {
        int segmentSize = 4000;
        // Example: 9000 characters give end 2, so the loop prints 0–4000 and 4000–8000 and the
        // final call prints 8000–9000; 3999 characters give end 0 and a single call. At an exact
        // multiple such as 8000, the final call prints an empty string.
        int end = msg.length() / segmentSize;
        if (end > 0) {
            int start = 0;
            int next = 0;
            for (int i = 0; i < end; i++) {
                next = start + segmentSize;
                printByLevel(level, tag, msg.substring(start, next));
                start += segmentSize;
            }

            // 输出最后剩余的字符串。此时，start的值就是当前已经输出字符串的末尾位置
            printByLevel(level, tag, msg.substring(start, msg.length()));
        } else {
            printByLevel(level, tag, msg);
        }
    }

    /**
     * 按照日志等级打印。
     * @param level 日志等级（1~6 依次为 verbose、debug、info、warn、error、assert）
     * @param tag 日志标签
     * @param msg 要打印的字符串消息
     */
    private static void printByLevel(int level, String tag, String msg) {
        // Levels outside 1 to 6 print nothing.
        switch (level) {
            case 1:
                Log.v(tag, msg);
                break;
            case 2:
                Log.d(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 4:
                Log.w(tag, msg);
                break;
            case 5:
                Log.e(tag, msg);
                break;
            case 6:
                Log.wtf(tag, msg);
                break;
            default:
                break;
        }
    }

}
