/*
 * A plain data holder whose fields are filled and read only through its getters and setters. No
 * setter checks its input, so each field keeps whatever value was last set. A field that is never
 * set stays at its Java default: null for the String fields and 0 for the int and float fields.
 */
package com.soltaza.haitiankaoyantoolbox.util;

public class JsonBean {

    /**
     * The fields keep their capitalised names as they stand. Each setter assigns without "this."
     * because its lowercase parameter name differs from the field it writes.
     */
    private String Time1;
    private String Time2;
    private String Time;
    /**
     * A count that was never set reads as 0, the same as a real count of zero. Callers cannot tell
     * an absent value from zero through the getter.
     */
    private int Num;
    private String CreateTime;

    private String Chinese;

    private String Explan;
    private String Content;
    private String UserName;

    private String FromUserName;

    /**
     * SendTime, CreateTime, Time, Time1 and Time2 are all plain Strings. They are not parsed here,
     * so their format is whatever the caller stored.
     */
    private String SendTime;

    private int GuestBookNum;
    private int ZhiXunNum;
    private int EveryNum;
    private int ImportentNum;
    private int StudyPlanNum;
    private int CourseNum;
    private int NoticeNum;

    private int ChangShiNum;
    private int VideoNum;
    private int MyListen;
    private int ListenMe;
    private int GroupID;
    /**
     * IsHaiTian is an int, not a boolean, so any int value is accepted, not just 0 or 1.
     */
    private int IsHaiTian;

    private String Subject;

    /**
     * ClassNum is the only float field. Every other count-like field in this class is an int.
     */
    private float ClassNum;
    private int Price;
    private String Teacher;
    /**
     * CourseID and GroupID are ints, while AearID, ChildAearID and id are Strings. Code comparing
     * these IDs has to match the type of each one.
     */
    private int CourseID;
    private String AearName;
    private String AearID;

    private String ChildAearName;
    private String ChildAearID;

    private String FaceImage;
    /**
     * Integral and RankIntegral are Strings, not numbers. A caller that needs them as numbers must
     * convert them, for example with SchoolMessApplication.getInt.
     */
    private String Integral;
    private String RankIntegral;
    private String Sex;
    private String Position;
    private String Code;
    /**
     * id is the only field that starts with a lowercase letter. Its setter therefore needs
     * "this.id", because the parameter has the same name and would otherwise hide the field.
     */
    private String id;
    private String NickName;
    private String State;
    public String getTime1() {
        return Time1;
    }

    public void setTime1(String time1) {
        Time1 = time1;
    }

    public String getTime2() {
        return Time2;
    }

    public void setTime2(String time2) {
        Time2 = time2;
    }

    public int getNum() {
        return Num;
    }

    public void setNum(int num) {
        Num = num;
    }

    public String getFromUserName() {
        return FromUserName;
    }

    public void setFromUserName(String fromUserName) {
        FromUserName = fromUserName;
    }

    public String getSendTime() {
        return SendTime;
    }

    public void setSendTime(String sendTime) {
        SendTime = sendTime;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getChinese() {
        return Chinese;
    }

    public void setChinese(String chinese) {
        Chinese = chinese;
    }

    public String getExplan() {
        return Explan;
    }

    public void setExplan(String explan) {
        Explan = explan;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public int getGuestBookNum() {
        return GuestBookNum;
    }

    public void setGuestBookNum(int guestBookNum) {
        GuestBookNum = guestBookNum;
    }

    public int getZhiXunNum() {
        return ZhiXunNum;
    }

    public void setZhiXunNum(int zhiXunNum) {
        ZhiXunNum = zhiXunNum;
    }

    public int getEveryNum() {
        return EveryNum;
    }

    public void setEveryNum(int everyNum) {
        EveryNum = everyNum;
    }

    public int getImportentNum() {
        return ImportentNum;
    }

    public void setImportentNum(int importentNum) {
        ImportentNum = importentNum;
    }

    public int getStudyPlanNum() {
        return StudyPlanNum;
    }

    public void setStudyPlanNum(int studyPlanNum) {
        StudyPlanNum = studyPlanNum;
    }

    public int getCourseNum() {
        return CourseNum;
    }

    public void setCourseNum(int courseNum) {
        CourseNum = courseNum;
    }

    public int getNoticeNum() {
        return NoticeNum;
    }

    public void setNoticeNum(int noticeNum) {
        NoticeNum = noticeNum;
    }

    public int getChangShiNum() {
        return ChangShiNum;
    }

    public void setChangShiNum(int changShiNum) {
        ChangShiNum = changShiNum;
    }

    public int getVideoNum() {
        return VideoNum;
    }

    public void setVideoNum(int videoNum) {
        VideoNum = videoNum;
    }

    public int getMyListen() {
        return MyListen;
    }

    public void setMyListen(int myListen) {
        MyListen = myListen;
    }

    public int getListenMe() {
        return ListenMe;
    }

    public void setListenMe(int listenMe) {
        ListenMe = listenMe;
    }

    public int getGroupID() {
        return GroupID;
    }

    public void setGroupID(int groupID) {
        GroupID = groupID;
    }

    public int getIsHaiTian() {
        return IsHaiTian;
    }

    public void setIsHaiTian(int isHaiTian) {
        IsHaiTian = isHaiTian;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public float getClassNum() {
        return ClassNum;
    }

    public void setClassNum(float classNum) {
        ClassNum = classNum;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int price) {
        Price = price;
    }

    public String getTeacher() {
        return Teacher;
    }

    public void setTeacher(String teacher) {
        Teacher = teacher;
    }

    public int getCourseID() {
        return CourseID;
    }

    public void setCourseID(int courseID) {
        CourseID = courseID;
    }

    public String getAearName() {
        return AearName;
    }

    public void setAearName(String aearName) {
        AearName = aearName;
    }

    public String getAearID() {
        return AearID;
    }

    public void setAearID(String aearID) {
        AearID = aearID;
    }

    public String getChildAearName() {
        return ChildAearName;
    }

    public void setChildAearName(String childAearName) {
        ChildAearName = childAearName;
    }

    public String getChildAearID() {
        return ChildAearID;
    }

    public void setChildAearID(String childAearID) {
        ChildAearID = childAearID;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getFaceImage() {
        return FaceImage;
    }

    public void setFaceImage(String faceImage) {
        FaceImage = faceImage;
    }

    public String getIntegral() {
        return Integral;
    }

    public void setIntegral(String integral) {
        Integral = integral;
    }

    public String getRankIntegral() {
        return RankIntegral;
    }

    public void setRankIntegral(String rankIntegral) {
        RankIntegral = rankIntegral;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getId() {
        return id;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    /**
     * Unlike the other setters, this one uses "this." because its parameter has the same name as
     * the field.
     */
    public void setId(String id) {
        this.id = id;
    }


}
