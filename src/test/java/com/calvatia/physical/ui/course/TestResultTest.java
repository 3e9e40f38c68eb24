/*
 * Enters results through a project's keypad dialog and reads back the stored records. A skill
 * result gets a level, score, attitude score and the course's ids, and students are ranked by
 * score with untested ones listed first. Timed and counted entries are stored in their base unit.
 * A health result is scored under its own standard, while a weight-tab measurement keeps only its
 * value, with score and level at -1. Empty values and attitude scores above 100 are refused and
 * store nothing. A record built in code keeps its teacher id through CheckUtil.checkTestRecord.
 */
package com.calvatia.physical.ui.course;

import android.view.View;

import com.calvatia.physical.Constant;
import com.calvatia.physical.R;
import com.calvatia.physical.beans.StudentTestRecord;
import com.calvatia.physical.beans.base.OriginalData;
import com.calvatia.physical.beans.base.Student;
import com.calvatia.physical.beans.base.Teacher;
import com.calvatia.physical.beans.base.TestType;
import com.calvatia.physical.room.CheckUtil;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Results typed on a project's screen are scored by the downloaded rules, stored and ranked. */
public class TestResultTest extends CourseScreens {

    /**
     * Fails the test unless the student has exactly one stored record, so a second save or a lost
     * save both show up.
     */
    private static DbStudentTestRecord only(String studentId) throws Exception {
        List<DbStudentTestRecord> records = records(studentId);
        assertEquals(1, records.size());
        return records.get(0);
    }

    @Test
    public void skillResultIsScoredByTheRulesStoredAndRanked() throws Exception {
        CourseDetailActivity2 detail = openCourse("七年级1班");
        CourseTestProjectDetailActivity project = openProject(detail, 0, "掷实心球", "男").get();
        // 7 米 25 厘米 3 毫米; the boys' rule gives 良好 (level 2), 80 points from 6500 mm
        enter(project, "张伟", "07253", "90");
        DbStudentTestRecord record = only("S70101");
        // The stored value is the whole distance in millimetres: 7 × 1000 + 25 × 10 + 3 = 7253.
        assertEquals(7253f, record.originalData.data, 0f);
        assertEquals(2, (int) record.level);
        assertEquals(80f, record.score, 0f);
        assertEquals(90f, record.attitudeScore, 0f);
        // Skill-tab records carry standard 1. The health test below expects 2.
        assertEquals(1, (int) record.scoreStandard);
        assertEquals("2", record.semesterCode);
        assertEquals("K-C701-p0", record.courseId);

        // The entry 08100 is 8 m 10 cm 0 mm, that is 8100 mm. It scores 100, above 张伟's 80, so 李强
        // ranks first.
        enter(project, "李强", "08100", "100");
        assertEquals(100f, only("S70103").score, 0f);
        View first = studentRow(project, "李强");
        View second = studentRow(project, "张伟");
        assertTrue(texts(second).contains("等级:良好"));
        // The score cell shows the points and its unit label as separate texts.
        assertEquals("80\n分\n", texts(second.findViewById(R.id.scoreTv)));
        assertEquals("1\n名\n", texts(first.findViewById(R.id.rankTv)));
        assertEquals("2\n名\n", texts(second.findViewById(R.id.rankTv)));
        // untested students come first
        assertTrue(texts(project.findViewById(R.id.mContentRv)).indexOf("刘洋") < texts(project.findViewById(R.id.mContentRv)).indexOf("李强"));
    }

    @Test
    public void twoPartAndSingleUnitsAreTakenInTheirBaseUnit() throws Exception {
        CourseDetailActivity2 detail = openCourse("七年级1班");
        ActivityController<CourseTestProjectDetailActivity> run = openProject(detail, 0, "50米跑", "女");
        // 08 秒 900 毫秒: 8900 ms, at most the girls' 9288 ms edge: 良好, 85
        enter(run.get(), "王芳", "08900", null);
        DbStudentTestRecord record = only("S70102");
        // The two parts are joined in milliseconds: 8 × 1000 + 900 = 8900.
        assertEquals(8900f, record.originalData.data, 0f);
        assertEquals(85f, record.score, 0f);
        // The run's screen is closed before the next project opens, so studentRow and the dialog
        // lookup act on one screen.
        close(run);

        CourseTestProjectDetailActivity rope = openProject(detail, 0, "1分钟跳绳", "女").get();
        // A count has a single unit and is stored as typed: 150 stays 150 and reaches level 1 with
        // 100 points.
        enter(rope, "陈静", "150", null);
        record = only("S70105");
        assertEquals(150f, record.originalData.data, 0f);
        assertEquals(1, (int) record.level);
        assertEquals(100f, record.score, 0f);
    }

    @Test
    public void healthResultIsScoredAndWeightResultKeepsOnlyItsValue() throws Exception {
        CourseDetailActivity2 detail = openCourse("七年级1班");
        ActivityController<CourseTestProjectDetailActivity> lungs = openProject(detail, 1, "肺活量", "男");
        View dialog = entryDialog(lungs.get(), "张伟");
        // Health results take no attitude score, so the field is not visible. Cancelling stores
        // nothing, which the only() check below confirms.
        assertTrue(dialog.findViewById(R.id.attitudeET).getVisibility() != View.VISIBLE);
        dialog.findViewById(R.id.cancelImage).performClick();
        enter(lungs.get(), "张伟", "2500", null);
        DbStudentTestRecord record = only("S70101");
        assertEquals(2, (int) record.scoreStandard);
        assertEquals(2, (int) record.level);
        assertEquals(80f, record.score, 0f);
        close(lungs);

        CourseTestProjectDetailActivity height = openProject(detail, 2, "身高", null).get();
        enter(height, "张伟", "165.5", null);
        // The student now has two records, one for lung capacity and one for height. Their order
        // is not relied on, so the height record is picked by its standard.
        List<DbStudentTestRecord> records = records("S70101");
        assertEquals(2, records.size());
        record = records.get(0).scoreStandard == Constant.SCORE_STANDARD_WEIGHT ? records.get(0) : records.get(1);
        // The entry 165.5 is stored as 1655, ten times the typed value.
        assertEquals(1655f, record.originalData.data, 0f);
        // Score and level of -1 mark a measurement that is not scored.
        assertEquals(-1f, record.score, 0f);
        assertEquals(-1, (int) record.level);
        // A weight-tab row labels the entry as a value rather than showing points.
        assertTrue(texts(studentRow(height, "张伟")).contains("数值"));
    }

    @Test
    public void emptyValueAndAttitudeAbove100AreRefused() throws Exception {
        CourseDetailActivity2 detail = openCourse("七年级1班");
        CourseTestProjectDetailActivity project = openProject(detail, 0, "立定跳远", "男").get();
        View dialog = entryDialog(project, "张伟");
        // Confirming with nothing typed gives the empty-data toast.
        dialog.findViewById(R.id.confirmImage).performClick();
        assertEquals("不能提交空数据", toast());
        type(dialog, "205");
        typeAttitude(dialog, "101");
        // A value of 205 is accepted, but an attitude of 101 exceeds the 100 limit.
        dialog.findViewById(R.id.confirmImage).performClick();
        assertEquals("数值最多100分", toast());
        // After a refusal the dialog stays open and no record is written.
        assertNotNull(dialog());
        assertTrue(records("S70101").isEmpty());
    }

    @Test
    public void aResultRecordKeepsItsTeacherWhenCheckedForTheDatabase() {
        // The record is built in memory, without the UI, with every field checkTestRecord reads
        // set.
        StudentTestRecord record = new StudentTestRecord();
        record.recordId = "R-S70101";
        record.student = new Student();
        record.student.setId("S70101");
        record.teacher = new Teacher();
        record.teacher.setTeacherId("T001");
        record.testType = new TestType();
        record.testType.setProjectId("p0");
        record.courseId = "K-C701-p0";
        record.classId = "C701";
        record.gender = Constant.GENDER_MAN;
        record.scoreStandard = Constant.SCORE_STANDARD_SKILL;
        record.schoolYearCode = "2026";
        record.gradeCode = "7";
        record.sync = false;
        record.time = DateTime.now();
        record.score = 80f;
        record.data = new OriginalData();
        record.level = 2;
        // The teacher id set on the nested Teacher must reach the teacherId field of the checked
        // record.
        assertEquals("T001", CheckUtil.checkTestRecord(record).teacherId);
    }
}
