/*
 * Walks the course detail's three tabs for a class of six boys and four girls. The skill and
 * health tabs show one row per project and gender, with a tested/untested count. The weight tab
 * shows one row per project for the whole class. Entering one result moves that project's row for
 * that gender from the untested section into a tested section listed after it. The other gender's
 * row stays untested.
 */
package com.calvatia.physical.ui.course;

import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The course detail's three tabs list the course's test projects, untested and tested, with their counts. */
public class TestProjectTest extends CourseScreens {

    @Test
    public void tabsListUntestedProjectsThenMoveTestedOnes() throws Exception {
        // 七年级1班: 6 boys, 4 girls
        CourseDetailActivity2 detail = openCourse("七年级1班");
        View skill = tab(detail, 0);
        // Before any result is entered, no tested section exists at all.
        assertFalse(texts(skill).contains("已测项目"));
        assertEquals("0/6", counts(projectRow(skill, "未测项目", "50米跑", "男")));
        assertEquals("0/4", counts(projectRow(skill, "未测项目", "掷实心球", "女")));
        View health = tab(detail, 1);
        assertEquals("0/6", counts(projectRow(health, "未测项目", "肺活量", "男")));
        // Each project sits on one tab only: the run belongs to the skill tab, so the health tab
        // has no row for it.
        assertNull(projectRow(health, "未测项目", "50米跑", "男"));
        View weight = tab(detail, 2);
        assertEquals("0/10", counts(projectRow(weight, "未测项目", "身高", null)));

        ActivityController<CourseTestProjectDetailActivity> project = openProject(detail, 0, "立定跳远", "男");
        enter(project.get(), "张伟", "195", null);
        close(project);
        View skillAfter = tab(detail, 0);
        waitUntil(() -> texts(skillAfter).contains("已测项目"));
        // The count reads tested/untested: one of the six boys is tested and five remain, so 0/6
        // becomes 1/5.
        assertEquals("1/5", counts(projectRow(skillAfter, "已测项目", "立定跳远", "男")));
        assertNull(projectRow(skillAfter, "未测项目", "立定跳远", "男"));
        assertNotNull(projectRow(skillAfter, "未测项目", "立定跳远", "女"));
        // The untested section is listed before the tested one.
        assertTrue(texts(skillAfter).indexOf("未测项目") < texts(skillAfter).indexOf("已测项目"));

        // the weight tab counts the whole class
        project = openProject(detail, 2, "体重", null);
        enter(project.get(), "王芳", "42.5", null);
        close(project);
        View weightAfter = tab(detail, 2);
        waitUntil(() -> texts(weightAfter).contains("已测项目"));
        // The whole class of ten counts here: one is tested and nine remain.
        assertEquals("1/9", counts(projectRow(weightAfter, "已测项目", "体重", null)));
        // Projects are counted apart, so height is untouched by the weight result.
        assertEquals("0/10", counts(projectRow(weightAfter, "未测项目", "身高", null)));
    }
}
