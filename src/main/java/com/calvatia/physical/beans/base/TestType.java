/*
 * Describes a test project keyed by project, gender, scoring standard, school year, grade and an
 * optional semester, plus display, unit and selection settings. It can be passed between Android
 * components as a Parcelable. equals and hashCode look only at the key fields, so items that
 * differ only in id, name, units or selection compare equal. The private Parcel constructor reads
 * fields in exactly the order writeToParcel writes them.
 */
package com.calvatia.physical.beans.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TestType implements Parcelable {

    private String id;


    /**
     * 项目名称
     */
    private String projectName;



    private String projectId;

    private String schoolYearCode;

    private String gradedCode;

    private String semesterCode;

    private Integer gender;

    private Integer scoreStandard;

    private Integer unitType;
    private Integer unitDetailType;
    /**
     * Nested Parcelable, written with writeParcelable and read back using UnitCount's class
     * loader.
     */
    private UnitCount unitCount;
    private Boolean allowNegativeNumber;

    public TestType() {
    }

    /**
     * Sets only id and selection (and the name in the next constructor). projectId and the other
     * key fields stay null, so such an instance must not reach hashCode or equals, which
     * dereference them.
     */
    public TestType(String id, boolean select) {
        this.id = id;
        this.select = select;
    }

    public TestType(String id,String name, boolean select) {
        this.id = id;
        this.select = select;
        this.projectName = name;
    }

    /**
     * An ordinary field despite sitting after the constructors. It is null until set and goes
     * through the parcel as a three-state byte.
     */
    private Boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectId() {
        return projectId;
    }


    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getSchoolYearCode() {
        return schoolYearCode;
    }

    public void setSchoolYearCode(String schoolYearCode) {
        this.schoolYearCode = schoolYearCode;
    }

    public String getSemesterCode() {
        return semesterCode;
    }

    public void setSemesterCode(String semesterCode) {
        this.semesterCode = semesterCode;
    }

    public String getGradedCode() {
        return gradedCode;
    }

    public void setGradedCode(String gradedCode) {
        this.gradedCode = gradedCode;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getScoreStandard() {
        return scoreStandard;
    }

    public void setScoreStandard(Integer scoreStandard) {
        this.scoreStandard = scoreStandard;
    }

    public Boolean getSelect() {
        return select;
    }

    public void setSelect(Boolean select) {
        this.select = select;
    }

    public Integer getUnitType() {
        return unitType;
    }

    public void setUnitType(Integer unitType) {
        this.unitType = unitType;
    }

    public UnitCount getUnitCount() {
        return unitCount;
    }

    public void setUnitCount(UnitCount unitCount) {
        this.unitCount = unitCount;
    }

    public Boolean getAllowNegativeNumber() {
        return allowNegativeNumber;
    }

    public void setAllowNegativeNumber(Boolean allowNegativeNumber) {
        this.allowNegativeNumber = allowNegativeNumber;
    }

    public Integer getUnitDetailType() {
        return unitDetailType;
    }

    public void setUnitDetailType(Integer unitDetailType) {
        this.unitDetailType = unitDetailType;
    }

    @Override
    public int hashCode() {
        // Combines field hashes with bitwise AND, adding semesterCode only when it is non-empty.
        // Since equals treats a null and an empty semester alike, equal objects always take the
        // same branch and get the same hash. projectId, gender, scoreStandard, schoolYearCode and
        // gradedCode must be non-null here.
        int hashCode;
        if (TextUtils.isEmpty(semesterCode)) {
            hashCode = projectId.hashCode();
            hashCode &= gender.hashCode();
            hashCode &= scoreStandard.hashCode();
            hashCode &= schoolYearCode.hashCode();
            hashCode &= gradedCode.hashCode();
        } else {
            hashCode = projectId.hashCode();
            hashCode &= gender.hashCode();
            hashCode &= scoreStandard.hashCode();
            hashCode &= schoolYearCode.hashCode();
            hashCode &= gradedCode.hashCode();
            hashCode &= semesterCode.hashCode();
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        } else if (obj instanceof TestType) {
            TestType type = (TestType) obj;
            // Dereferences the other object's key fields, so they must be non-null; this
            // instance's own fields may be null and then just compare unequal.
            boolean isEqual = type.projectId.equals(projectId) &&
                    type.gender.equals(gender) &&
                    type.scoreStandard.equals(scoreStandard) &&
                    type.schoolYearCode.equals(schoolYearCode) &&
                    type.gradedCode.equals(gradedCode);
            if (!isEqual) {
                return false;
            }

            final boolean empty = TextUtils.isEmpty(type.semesterCode);
            final boolean selfEmpty = TextUtils.isEmpty(semesterCode);

            // Null and empty semester codes count the same: both empty is equal, exactly one empty
            // is unequal, and otherwise the codes are compared.
            if (empty && selfEmpty) {

                return true;
            } else if (empty || selfEmpty) {

                return false;
            }

            return type.semesterCode.equals(semesterCode);

        } else {
            return false;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    protected TestType(Parcel in) {
        id = in.readString();
        projectName = in.readString();
        projectId = in.readString();
        schoolYearCode = in.readString();
        gradedCode = in.readString();
        semesterCode = in.readString();
        // Each nullable Integer is preceded by a presence byte: 0 means null with no int
        // following, and any other value means an int follows.
        if (in.readByte() == 0) {
            gender = null;
        } else {
            gender = in.readInt();
        }
        if (in.readByte() == 0) {
            scoreStandard = null;
        } else {
            scoreStandard = in.readInt();
        }
        if (in.readByte() == 0) {
            unitType = null;
        } else {
            unitType = in.readInt();
        }
        if (in.readByte() == 0) {
            unitDetailType = null;
        } else {
            unitDetailType = in.readInt();
        }

        unitCount = in.readParcelable(UnitCount.class.getClassLoader());
        byte tmpAllowNegativeNumber = in.readByte();
        // Booleans take one byte with three states: 0 is null, 1 is true, and anything else is
        // false (writeToParcel writes 2 for false).
        allowNegativeNumber = tmpAllowNegativeNumber == 0 ? null : tmpAllowNegativeNumber == 1;
        byte tmpSelect = in.readByte();
        select = tmpSelect == 0 ? null : tmpSelect == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must stay in step with the Parcel constructor, so adding or moving a
        // field means changing both.
        dest.writeString(id);
        dest.writeString(projectName);
        dest.writeString(projectId);
        dest.writeString(schoolYearCode);
        dest.writeString(gradedCode);
        dest.writeString(semesterCode);
        if (gender == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.gender);
        }
        if (scoreStandard == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.scoreStandard);
        }
        if (unitType == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.unitType);
        }
        if (unitDetailType == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.unitDetailType);
        }
        dest.writeParcelable(this.unitCount, flags);
        dest.writeByte((byte) (allowNegativeNumber == null ? 0 : allowNegativeNumber ? 1 : 2));
        dest.writeByte((byte) (select == null ? 0 : select ? 1 : 2));
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<TestType> CREATOR = new Creator<TestType>() {
        @Override
        public TestType createFromParcel(Parcel in) {
            return new TestType(in);
        }

        @Override
        public TestType[] newArray(int size) {
            return new TestType[size];
        }
    };

    @Override
    public String toString() {
        return "TestType{" +
                "projectName='" + projectName + '\'' +
                ", projectId='" + projectId + '\'' +
                ", scoreStandard=" + scoreStandard +
                '}';
    }
}
