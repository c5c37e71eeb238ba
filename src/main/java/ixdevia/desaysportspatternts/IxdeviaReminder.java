/*
 * Keeps eight on/off notification switches, one per messaging app, and converts them to and from a
 * comma-separated string of 0 and 1 flags. The string order is QQ, WeChat, Email, Facebook,
 * Twitter, WhatsApp, Line, Skype, which matches the constructor's parameter order, so
 * getStringFromReminder and getReminderFromString read and write the same layout. Every switch
 * also has a public getter and setter, so an instance can be changed after it is built.
 */
package ixdevia.desaysportspatternts;

/**
 * Desay提醒设备
 */
public class IxdeviaReminder {

    // 8个变量，分别表示 QQ、Wechat、Email、Facebook、Twitter、Whatsapp、Line、Skype 的提醒
    private boolean reminder_qq;
    private boolean reminder_wechat;
    private boolean reminder_email;
    private boolean reminder_facebook;
    private boolean reminder_twitter;
    private boolean reminder_whatsapp;
    private boolean reminder_line;
    private boolean reminder_skype;

    /**
     * 构造函数
     */
    public IxdeviaReminder(boolean qq, boolean wechat, boolean email, boolean facebook, boolean twitter, boolean whatsapp, boolean line, boolean skype) {
        // The setters run in alphabetical order rather than parameter order; each one writes only
        // its own field, so the order has no effect.
        setReminderEmail(email);
        setReminderFacebook(facebook);
        setReminderLine(line);
        setReminderQq(qq);
        setReminderSkype(skype);
        setReminderTwitter(twitter);
        setReminderWechat(wechat);
        setReminderWhatsapp(whatsapp);
    }

    /**
     * 设置是否提醒 EMAIL
     * @param reminder 是否提醒
     */
    public void setReminderEmail(boolean reminder) {
        reminder_email = reminder;
    }

    /**
     * 获取是否提醒Email
     * @return
     */
    public boolean getReminderEmail() {
        return reminder_email;
    }

    /**
     * 设置是否提醒 Facebook
     * @param reminder 是否提醒
     */
    public void setReminderFacebook(boolean reminder) {
        reminder_facebook = reminder;
    }

    /**
     * 获取是否提醒 Facebook
     * @return
     */
    public boolean getReminderFacebook() {
        return reminder_facebook;
    }

    /**
     * 设置是否提醒 Line
     * @param reminder 是否提醒
     */
    public void setReminderLine(boolean reminder) {
        reminder_line = reminder;
    }

    /**
     * 获取是否提醒Line
     * @return reminder_line
     */
    public boolean getReminderLine() {
        return reminder_line;
    }

    /**
     * 设置是否提醒 QQ
     * @param reminder 是否提醒
     */
    public void setReminderQq(boolean reminder) {
        reminder_qq = reminder;
    }

    /**
     * 获取是否提醒 QQ
     * @return
     */
    public boolean getReminderQq() {
        return reminder_qq;
    }

    /**
     * 设置是否提醒 Skype
     * @param reminder 是否提醒
     */
    public void setReminderSkype(boolean reminder) {
        reminder_skype = reminder;
    }

    /**
     * 获取是否提醒 Skype
     * @return
     */
    public boolean getReminderSkype() {
        return reminder_skype;
    }

    /**
     * 设置是否提醒 Twitter
     * @param reminder 是否提醒
     */
    public void setReminderTwitter(boolean reminder) {
        reminder_twitter = reminder;
    }

    /**
     * 获取是否提醒 Twitter
     * @return
     */
    public boolean getReminderTwitter() {
        return reminder_twitter;
    }

    /**
     * 设置是否提醒 Wechat
     * @param reminder 是否提醒
     */
    public void setReminderWechat(boolean reminder) {
        reminder_wechat = reminder;
    }

    /**
     * 获取是否提醒 Wechat
     * @return
     */
    public boolean getReminderWechat() {
        return reminder_wechat;
    }

    /**
     * 设置是否提醒 Whatsapp
     * @param reminder 是否提醒
     */
    public void setReminderWhatsapp(boolean reminder) {
        reminder_whatsapp = reminder;
    }

    /**
     * 获取是否提醒 Whatsapp
     * @return
     */
    public boolean getReminderWhatsapp() {
        return reminder_whatsapp;
    }

    /**
     * 根据提醒信息获取提醒设置，用逗号隔开
     *
     * @param reminder 提醒信息
     */
    public static IxdeviaReminder getReminderFromString(String reminder) {
        // Starts with all switches off, which is what null input returns, and also what any split
        // that does not give exactly eight parts returns. String.split drops trailing empty parts,
        // so "1,0,0,0,0,0,0," yields seven parts and therefore all switches off. A part counts as
        // on when it contains the character 1 anywhere, so "10" or " 1" are on while "" or "0" are
        // off; e.g. "1,1,0,0,0,0,0,1" turns on QQ, WeChat and Skype.
        IxdeviaReminder mIxdeviaReminder = new IxdeviaReminder(false, false, false, false, false, false, false, false);
        if (reminder != null) {
            String reminder_detail[] = reminder.split(",");
            if (reminder_detail.length == 8) {
                mIxdeviaReminder = new IxdeviaReminder(reminder_detail[0].contains("1"), reminder_detail[1].contains("1"), reminder_detail[2].contains("1"), reminder_detail[3].contains("1"), reminder_detail[4].contains("1"), reminder_detail[5].contains("1"), reminder_detail[6].contains("1"), reminder_detail[7].contains("1"));
            }
        }
        return mIxdeviaReminder;
    }

    /**
     * 根据DesayReminder获取提醒设置，用逗号隔开
     *
     * 0 表示不提醒，1表示提醒
     *
     * @param reminder 提醒信息
     */
    public static String getStringFromReminder(IxdeviaReminder reminder) {
        // Null yields all eight flags off; otherwise each getter maps to 1 or 0 in the order the
        // parser reads, e.g. only Email on gives "0,0,1,0,0,0,0,0".
        String reminder_str = "0,0,0,0,0,0,0,0";
        if (reminder != null) {
            reminder_str = (reminder.getReminderQq() ? "1" : "0") + "," + (reminder.getReminderWechat() ? "1" : "0") + "," + (reminder.getReminderEmail() ? "1" : "0") + "," + (reminder.getReminderFacebook() ? "1" : "0") + "," + (reminder.getReminderTwitter() ? "1" : "0") + "," + (reminder.getReminderWhatsapp() ? "1" : "0") + "," + (reminder.getReminderLine() ? "1" : "0") + "," + (reminder.getReminderSkype() ? "1" : "0");
        }
        return reminder_str;
    }
}
