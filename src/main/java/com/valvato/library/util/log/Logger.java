/*
 * Static logging front end over Android's Log. Each public method picks a level and passes an
 * optional tag and values to log, which returns early when logging is disabled. log asks
 * buildLogParts for the tag, the message text and a head that names the calling class, line and
 * method, found by reading a fixed depth of the current stack. It then sends plain levels to
 * LogcatPrinter and JSON or XML text to the matching printer. Because that depth is fixed, every
 * public entry point calls log directly, one frame away.
 */
package com.valvato.library.util.log;

import android.text.TextUtils;

import com.valvato.library.util.log.printer.JsonPrinter;
import com.valvato.library.util.log.printer.LogcatPrinter;
import com.valvato.library.util.log.printer.XmlPrinter;

/**
 * 日志打印的封装类
 * <br/>
 * 请在发布代码前设置 {@link #setEnabled(boolean)} 为{@code false}
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Logger {

    // Levels 1 to 6 match the cases LogcatPrinter.printByLevel maps to verbose through assert; 7
    // and 8 are used only here, to pick the JSON or XML printer.
    private static final int LEVEL_VERBOSE = 1;
    private static final int LEVEL_DEBUG = 2;
    private static final int LEVEL_INFO = 3;
    private static final int LEVEL_WARN = 4;
    private static final int LEVEL_ERROR = 5;
    private static final int LEVEL_ASSERT = 6;
    private static final int LEVEL_JSON = 7;
    private static final int LEVEL_XML = 8;

    /**
     * 使用默认的日志标签：默认为<code>true</code>，此时标签为空时使用{@code KLog}<br/>
     * 为{@code false}时，使用自定义的标签（{@link #customTag}）
     */
    private static boolean useDefaultTag = true;
    private static String customTag;
    /**
     * 是否允许打印日志。为了发布时，对整个项目生效，请设置为{@code false}
     */
    private static boolean enabled = true;

    // Used by JsonPrinter to split multi-line output; read from the system property once, when the
    // class loads.
    public final static String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * 是否允许打印日志。若需对整个项目生效，请设置为{@code false}。
     */
    public static void setEnabled(boolean enabled) {
        // A plain static flag checked at each call, so it affects every later log call from any
        // thread.
        Logger.enabled = enabled;
    }

    /**
     * <strong>日志等级：调试</strong>
     * @param object 要打印的日志。
     */
    public static void debug(Object object) {
        // Example: debug("x") binds to this overload, not the tag one, because fixed-arity methods
        // win overload resolution; the tag then becomes the caller's class name.
        log(LEVEL_DEBUG, null, object);
    }

    /**
     * <strong>日志等级：调试</strong>
     * @param tag 日志标签。为{@code null}时，使用调用者的类名。
     * @param objects 要打印的日志。
     */
    public static void debug(String tag, Object... objects) {
        // Passing a null array here gives the message "Log with null object", while a single null
        // value prints "null".
        log(LEVEL_DEBUG, tag, objects);
    }

    public static void d(String tag, Object... objects) {
        log(LEVEL_DEBUG, tag, objects);
    }

    public static void log(Object object) {
        log(LEVEL_DEBUG, null, object);
    }

    public static void print(Object object) {
        log(LEVEL_DEBUG, null, object);
    }

    public static final class Log {
        /**
         * Calls log directly, so it sits at the same stack depth as the outer methods and the
         * caller lookup still works.
         */
        public static void debug(String tag, Object... objects) {
            log(LEVEL_DEBUG, tag, objects);
        }
    }

    /**
     * <strong>日志等级：信息</strong>
     * @param object 要打印的日志。
     */
    public static void info(Object object) {
        log(LEVEL_INFO, null, object);
    }

    /**
     *  <strong>日志等级：信息</strong>
     * @param tag 日志标签。为{@code null}时，使用调用者的类名。
     * @param objects 要打印的日志。
     */
    public static void info(String tag, Object... objects) {
        log(LEVEL_INFO, tag, objects);
    }

    /**
     * 日志等级：警告
     * @param object 要打印的日志。
     */
    public static void warn(Object object) {
        log(LEVEL_WARN, null, object);
    }

    /**
     * 日志等级：警告
     * @param tag 日志标签。为{@code null}时，使用调用者的类名。
     * @param objects 要打印的日志。
     */
    public static void warn(String tag, Object... objects) {
        log(LEVEL_WARN, tag, objects);
    }

    /**
     * 日志等级：错误
     * @param object 要打印的日志。
     */
    public static void error(Object object) {
        log(LEVEL_ERROR, null, object);
    }

    /**
     * 日志等级：错误
     * @param tag 日志标签。为{@code null}时，使用调用者的类名。
     * @param objects 要打印的日志。
     */
    public static void error(String tag, Object... objects) {
        log(LEVEL_ERROR, tag, objects);
    }

    public static void json(String json) {
        // The string is wrapped as a one-element array, so formatParams returns it unchanged for
        // JsonPrinter to pretty-print.
        log(LEVEL_JSON, null, json);
    }

    private static void log(int level, String tag, Object... objects) {
        if (!enabled) {
            return;
        }
        // contents always holds three entries in a fixed order: tag, message, head.
        String[] contents = buildLogParts(tag, objects);
        String finalTag = contents[0];
        String finalMessage = contents[1];
        String headString = contents[2];

        switch (level) {
            case LEVEL_VERBOSE:
            case LEVEL_DEBUG:
            case LEVEL_INFO:
            case LEVEL_WARN:
            case LEVEL_ERROR:
            case LEVEL_ASSERT:
                // Plain levels join head and message into one string, which LogcatPrinter splits
                // when it is long.
                LogcatPrinter.printLong(level, finalTag, headString + finalMessage);
                break;
            case LEVEL_JSON:
                JsonPrinter.printJson(finalTag, finalMessage, headString);
                break;
            case LEVEL_XML:
                XmlPrinter.printXml(finalTag, finalMessage, headString);
                break;
            default:
                break;
        }
    }

    /**
     * 生成指定规则的输出内容。
     * <ul >
     * <li><strong>Tag参数</strong>：为{@code null}时使用调用者的类名；在{@link #useDefaultTag}为<code>true</code>且标签为空时，使用{@code KLog}；
     * 在{@link #useDefaultTag}为<code>false</code>时，使用{@link #customTag}</li>
     * <li><strong>Objects参数</strong>：若该参数为{@code null}，则使用“Log with null object”作为备注信息；如果只拥有一个参数，则会被解析为一般的字符串；若参数存在多个，则会把每个参数化为一行，然后以序号（注意，该索引是从0开始的）、等号和参数值的形式输出</li>
     * </ul>
     * @param objects 核心参数
     * @return 日志标签、参数内容、头部信息，共3个参数
     */
    private static String[] buildLogParts(String tag, Object... objects) {

        // Index 5 is the frame that called the public Logger method, counting past the stack-walk
        // frames, this method, log and that public method; another wrapper between them would make
        // the head name the wrong caller.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[5];

        String callerClass = caller.getClassName();
        // Example: "com.app.ui.MainActivity$1" splits on dots to "MainActivity$1" and becomes
        // "MainActivity$1.java"; the dollar split below reduces it to "MainActivity.java", so
        // inner and anonymous classes report their outer file.
        String[] tmp = callerClass.split("\\.");
        if (tmp.length > 0) {
            callerClass = tmp[tmp.length - 1] + ".java";
        }
        if (callerClass.contains("$")) {
            tmp = callerClass.split("\\$");
            callerClass = tmp[0] + ".java";
        }
        String methodName = caller.getMethodName();
        int lineNumber = caller.getLineNumber();
        // A negative line number, which a frame reports when it has none, is shown as 0.
        if (lineNumber < 0) {
            lineNumber = 0;
        }
        // Example: method "onCreate" becomes "OnCreate" in the head.
        String methodLabel = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);

        if (tag == null) {
            tag = callerClass;
        }

        String finalTag;
        // With useDefaultTag off, customTag replaces every tag, explicit ones included; with it
        // on, an explicit empty tag falls back to "KLog".
        if (useDefaultTag && TextUtils.isEmpty(tag)) {
            finalTag = "KLog";
        } else if (useDefaultTag) {
            finalTag = tag;
        } else {
            finalTag = customTag;
        }

        String finalMessage = objects == null ? "Log with null object" : formatParams(objects);

        // Example: "[ (MainActivity.java:42)#OnCreate ] ".
        String headString = "[ (" + callerClass + ":" + lineNumber + ")#" + methodLabel + " ] ";

        return new String[] {finalTag, finalMessage, headString};
    }

    /**
     * 格式化输出的每行、每个参数。
     * @param objects 核心参数
     * @return 只有一个参数时，直接返回其字符串形式；存在多个参数时，每个参数以“Param[序号] = 值”的形式各占一行
     */
    private static String formatParams(Object... objects) {
        String finalMessage;
        // Example: ("a", null) yields "\nParam[0] = a\nParam[1] = null\n"; the leading line break
        // puts the first value on a new line after the head.
        if (objects.length > 1) {
            StringBuilder builderParams = new StringBuilder();
            builderParams.append("\n");
            for (int x = 0; x < objects.length; x++) {
                Object object = objects[x];
                if (object == null) {
                    builderParams.append("Param").append("[").append(x).append("]").append(" = ")
                            .append("null")
                            .append("\n");
                } else {
                    builderParams.append("Param").append("[").append(x).append("]").append(" = ")
                            .append(object.toString())
                            .append("\n");
                }
            }
            finalMessage = builderParams.toString();
        } else {
            // An empty array gives an empty message.
            Object object = objects.length == 0 ? "" : objects[0];
            finalMessage = object == null ? "null" : object.toString();
        }
        return finalMessage;
    }

}
