/*
 * Describes an app module parsed by Gson: int fields id, moduleId, moduleStatus and moduleSystem,
 * and string fields for name, icon, address and date. It is passed between components as a
 * Parcelable. The nested ModuleIcons class turns a numeric module identifier into a drawable
 * resource id; it uses only its own constants, never a ModuleEntity instance.
 */
package com.tordavan.office.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tordavan.office.R;

public class ModuleEntity implements Parcelable {

    /**
     * 模块编号
     */
    @SerializedName("id")
    public int id;
    /**
     * app模块标识
     */
    @SerializedName("moduleId")
    public int moduleId;
    /**
     * 模块名称
     */
    @SerializedName("moduleName")
    public String moduleName;
    /**
     * 模块图标
     */
    @SerializedName("moduleIcon")
    public String moduleIcon;
    /**
     * 模块链接地址
     */
    @SerializedName("moduleAddress")
    public String moduleAddress;
    /**
     * 模块状态
     */
    @SerializedName("moduleStatus")
    public int moduleStatus;
    /**
     * 模块所属系统
     */
    @SerializedName("moduleSystem")
    public int moduleSystem;
    /**
     * 模块日期
     */
    @SerializedName("moduleDate")
    public String moduleDate;

    /**
     * Reads the eight fields in the order, and with the int or String types, that writeToParcel
     * uses; the two must change together.
     */
    public static final Creator<ModuleEntity> CREATOR = new Creator<ModuleEntity>() {

        @Override
        public ModuleEntity createFromParcel(Parcel source) {
            ModuleEntity entity = new ModuleEntity();
            entity.id = source.readInt();
            entity.moduleId = source.readInt();
            entity.moduleName = source.readString();
            entity.moduleIcon = source.readString();
            entity.moduleAddress = source.readString();
            entity.moduleStatus = source.readInt();
            entity.moduleSystem = source.readInt();
            entity.moduleDate = source.readString();
            return entity;
        }

        @Override
        public ModuleEntity[] newArray(int size) {
            return new ModuleEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings are interleaved here, so a field moved in this list must move in
        // createFromParcel too, or values land in the wrong fields.
        dest.writeInt(id);
        dest.writeInt(moduleId);
        dest.writeString(moduleName);
        dest.writeString(moduleIcon);
        dest.writeString(moduleAddress);
        dest.writeInt(moduleStatus);
        dest.writeInt(moduleSystem);
        dest.writeString(moduleDate);
    }

    /**
     * 模块标识对应的图标资源
     */
    public static final class ModuleIcons {

        /**
         * 请假管理
         */
        private static final int APP_STU_LEAVE = 1660;
        /**
         * 资讯中心
         */
        private static final int APP_NEWS = 1100;
        /**
         * 公告管理
         */
        private static final int APP_NOTIFY = 1650;
        /**
         * 签到打卡
         */
        private static final int APP_OFFICE_CHECK = 1651;
        /**
         * 课表查询
         */
        private static final int APP_SYLLABUS = 1652;
        /**
         * 成绩分析
         */
        private static final int APP_SCORE_ANAL = 1653;
        /**
         * 评教评学
         */
        private static final int APP_EVALUATE = 1654;
        /**
         * 办公报修
         */
        private static final int APP_REPAIR = 1655;
        /**
         * 工资查询
         */
        private static final int APP_WAGEQUERY = 1656;
        private static final int APP_FTZ = 1648;
        /**
         * 计划总结
         */
        private static final int APP_PLAN_SUMMARY = 1658;
        /**
         * 问卷调查
         */
        private static final int APP_QUESINVEST = 1657;
        /**
         * 常用工作
         */
        private static final int APP_WORK = 1659;
        /**
         * Like every constant here, this one is private and serves only as a case label in
         * getIcon, so callers pass the raw number.
         */
        private static final int APP_SPHY = 1672;
        private static final int APP_CONSULTING = 1661;

        /**
         * Returns the drawable for a known identifier; for example, getIcon(1100) gives
         * R.drawable.app_news_icon. Any value without a case, such as getIcon(1), returns 0, which
         * is not a valid resource id, so callers need to check for 0 before using the result as a
         * resource.
         */
        public static int getIcon(int id) {
            int drawableResId = 0;
            // Case labels must be distinct compile-time constants, so adding an id that repeats an
            // existing value fails to compile instead of silently picking one of the icons.
            switch (id) {
                case APP_STU_LEAVE:
                    drawableResId = R.drawable.app_stu_leave_icon;
                    break;
                case APP_NEWS:
                    drawableResId = R.drawable.app_news_icon;
                    break;
                case APP_NOTIFY:
                    drawableResId = R.drawable.app_notify_icon;
                    break;
                case APP_OFFICE_CHECK:
                    drawableResId = R.drawable.app_office_check_icon;
                    break;
                case APP_SYLLABUS:
                    drawableResId = R.drawable.app_syllabus_icon;
                    break;
                case APP_SCORE_ANAL:
                    drawableResId = R.drawable.app_score_anal_icon;
                    break;
                case APP_EVALUATE:
                    drawableResId = R.drawable.app_evaluate_icon;
                    break;
                case APP_REPAIR:
                    drawableResId = R.drawable.app_repair_icon;
                    break;
                case APP_WAGEQUERY:
                    drawableResId = R.drawable.app_wagequery_icon;
                    break;
                case APP_FTZ:
                    drawableResId = R.drawable.app_ftz;
                    break;
                case APP_PLAN_SUMMARY:
                    drawableResId = R.drawable.app_plan_summary_icon;
                    break;
                case APP_QUESINVEST:
                    drawableResId = R.drawable.app_quesinvest_icon;
                    break;
                case APP_WORK:
                    drawableResId = R.drawable.app_work_icon;
                    break;
                case APP_SPHY:
                    drawableResId = R.drawable.app_sphy;
                    break;
                case APP_CONSULTING:
                    drawableResId = R.drawable.app_consulting_icon;
                    break;
            }
            // Each matched case breaks to here. With no default branch, an unmatched id skips
            // every case and keeps the initial 0.
            return drawableResId;
        }
    }
}
