/*
 * Holds process-wide state for the app and offers static helpers that check number strings. It
 * keeps a list of activities that delete finishes together, a static current user, and static
 * polling intervals with an on/off switch. It also holds references to a socket, its streams and a
 * database, which it stores but never opens or closes. getInt relies on isInteger to screen input
 * before converting it, and isIntegerEx strips a leading '+' by calling itself again.
 */
package com.soltaza.haitiankaoyantoolbox.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.myclass.HaitianUser;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;

public class SchoolMessApplication extends Application {
    /**
     * Activities stay referenced here from add until delete clears the list.
     */
    public ArrayList<Activity> arraylist = new ArrayList<Activity>();
    /**
     * Being static, this user is shared by all code in the process. It is null until some caller
     * assigns it.
     */
    public static HaitianUser currentUser;
    private NotificationManager notimer;

    /**
     * All four intervals are static, so every caller sees the same value. Here 1 * 60 * 1000 gives
     * 60000.
     */
    private static int lunxuntime = 1 * 60 * 1000;
    private static int lunxuntime1 = 1 * 60 * 1000;
    private static int lunxuntime2 = 3000;
    private static int lunxuntime3 = 2000;

    /**
     * True from the start, so polling counts as switched on until closeLunXun1 runs.
     */
    private static boolean startLunXun1 = true;

    /**
     * This getter is an instance method, while its setter is static. Both act on the same static
     * field.
     */
    public int getLunxuntime1() {
        return lunxuntime1;
    }

    public static void setLunxuntime1(int lunxuntime1) {
        SchoolMessApplication.lunxuntime1 = lunxuntime1;
    }

    public static int getLunxuntime2() {
        return lunxuntime2;
    }

    public static void setLunxuntime2(int lunxuntime2) {
        SchoolMessApplication.lunxuntime2 = lunxuntime2;
    }

    public static int getLunxuntime3() {
        return lunxuntime3;
    }

    public static void setLunxuntime3(int lunxuntime3) {
        SchoolMessApplication.lunxuntime3 = lunxuntime3;
    }

    public static void setStartLunXun1(boolean startLunXun1) {
        SchoolMessApplication.startLunXun1 = startLunXun1;
    }

    public static boolean getStartLunXun1() {
        return startLunXun1;
    }

    private String versionNume;

    private String cityName;
    private String cityId;

    private boolean friendListShown;
    private boolean chatWindowShown;


    public int getLunxuntime() {
        return lunxuntime;
    }

    /**
     * Even though this is an instance method, it writes the static field, so the new interval
     * takes effect for every reader.
     */
    public void setLunxuntime(int lunxuntime) {
        SchoolMessApplication.lunxuntime = lunxuntime;
    }

    public String getVersionNume() {
        return versionNume;
    }

    public void setVersionNume(String versionNume) {
        this.versionNume = versionNume;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean isMain) {
        this.isMain = isMain;
    }

    public NotificationManager getNotimer() {
        return notimer;
    }

    public void setNotimer(NotificationManager notimer) {
        this.notimer = notimer;
    }


    /**
     * Joins the url_api string resource with "UserLogin.ashx?" and leaves the query after '?'
     * empty for the caller to fill in.
     */
    public String getLunXunTimeSettingURL() {
        return new StringBuilder(getString(R.string.url_api)).append("UserLogin.ashx?").toString();
    }

    //主页是否开启
    private boolean isMain = false;

    /**
     * Returns 0 for null or any input that isInteger rejects. Otherwise it parses the trimmed
     * text, so " 42 " gives 42, while "4.2" and "abc" give 0. A digit string beyond int range,
     * such as "3000000000", passes isInteger and then makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static int getInt(String str) {
        int result = 0;
        if (str == null || str.trim() == "" || isInteger(str) == false) {
            result = 0;
        } else {
            result = Integer.valueOf(str.trim());
        }
        return result;

    }

    // 控制活动轮询的开关，关闭
    public void closeLunXun1() {
        setStartLunXun1(false);
    }

    // 启动
    public void openLunXun1() {
        setStartLunXun1(true);
    }

    public boolean isFriendListShown() {
        return friendListShown;
    }

    public void setFriendListShown(boolean friendListShown) {
        this.friendListShown = friendListShown;
    }

    public boolean isChatWindowShown() {
        return chatWindowShown;
    }

    public void setChatWindowShown(boolean chatWindowShown) {
        this.chatWindowShown = chatWindowShown;
    }

    // 添加Activity
    public void add(Activity activity) {
        arraylist.add(activity);
    }

    /**
     * Finishes each registered activity that is not already finishing, then empties the list. An
     * activity added after this call starts a new list.
     */
    public void delete() {
        System.out.println("结束所有activity的退出");
        for (Activity activity : arraylist) {
            if (!activity.isFinishing()) {
                System.out.println("结束当前activity操作" + activity);
                activity.finish();
            }
        }
        arraylist.clear();
        System.out.println("结束所有activity的，退出方法");
    }

    //全局socket流输出流

    private PrintStream print;
    private InputStream input;
    private OutputStream output;
    private SQLiteDatabase database;
    private Socket socket;

    public PrintStream getPrint() {
        return print;
    }

    public void setPrint(PrintStream print) {
        this.print = print;
    }

    public InputStream getInput() {
        return input;
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    public OutputStream getOutput() {
        return output;
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    /**
     * 是否可转换为数值
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.trim().equals("")) {
            // 不能为空。 空字符串是 NaN (不能表达)+
            return false;
        }

        // Trims before the sign check, so " -3 " is treated as "-3".
        str = str.trim();
        int begin = 0;
        if (str.startsWith("+") || str.startsWith("-")) {
            if (str.length() == 1) {
                return false;
            }
            begin = 1;
        }

        // first stays true until a decimal point is seen, so a second '.' fails. For example,
        // "1.2.3" returns false at the second dot.
        boolean first = true;
        for (int i = begin; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                continue;
            }

            if (str.charAt(i) == '.' && first) {
                // 拥有一个小数点
                first = false;
                continue;
            }

            return false;
        }
        // This rejects a lone point after an optional sign: ".", "+." and "-." all return false.
        // "1." has length 2 with begin 0, so it passes and returns true.
        if (str.length() == begin + 1 && first == false) {
            // 只是.、-.、+.
            return false;
        }

        return true;
    }

    /**
     * 是否是整型
     *
     * @param str
     * @return
     */
    public static boolean isInteger(String str) {
        if (str == null || str.trim().equals("")) {
            // 不能为空。 空字符串是 NaN (不能表达)
            return false;
        }

        str = str.trim();
        int begin = 0;
        if (str.startsWith("+") || str.startsWith("-")) {
            if (str.length() == 1) {
                return false;
            }
            begin = 1;
        }

        // Only digits may follow the optional sign, so "+12" gives true, while "1.0" and "-" give
        // false. Character.isDigit also accepts non-ASCII Unicode digits.
        for (int i = begin; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i)) == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检测字符串是否可作为有效数值
     *
     * @param str 字符串
     * @return true - 是数值，false - 不是数值；可以以 '+', '-' 开头
     */
    public static boolean isNumericEx(String str) {
        boolean result = true;
        try {
            // Double.parseDouble also accepts forms such as "1e5", "NaN" and "Infinity". A null
            // argument throws NullPointerException, which is not caught here.
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            result = false;
        }
        return result;
    }

    /**
     * 检测字符串是否可作为整型数值
     *
     * @param str 字符串
     * @return true - 整型数值，false - 不是整型字符；
     * 空字符 被视为非数值；可以以 '+', '-' 开头
     */
    public static boolean isIntegerEx(String str) {
        boolean result = true;

        // The argument must be non-null, because trim runs before any check.
        str = str.trim();

        try {
            Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            // If parsing fails on text starting with '+', the method drops the '+' and tries
            // again, trimming the rest. For example, "+ 5" retries with " 5", which trims to "5"
            // and returns true. Out-of-range text such as "2147483648" and the empty string both
            // return false.
            if (str.startsWith("+")) {
                result = isIntegerEx(str.substring(1));
            } else {
                result = false;
            }
        }
        return result;
    }


}
