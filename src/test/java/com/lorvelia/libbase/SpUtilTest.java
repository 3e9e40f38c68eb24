package com.lorvelia.libbase;

import com.calvatia.physical.AppTest;
import com.lorvelia.libbase.manaer.MMKVManager;
import com.lorvelia.libbase.util.SpUtil;
import com.tencent.mmkv.MMKV;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** libbase.util.SpUtil, which no screen of the app calls: settings kept in the "SharedPreferences" store. */
public class SpUtilTest extends AppTest {

    @Test
    public void valuesAreKeptOverARestartUntilRemoved() throws Exception {
        SpUtil.putBooleanValue("sound", true);
        SpUtil.putStringValue("account", "t001");
        SpUtil.putIntValue("grade", 7);
        SpUtil.setLongValue("loginTime", 1700000000000L);
        SpUtil.putFloatValue("score", 92.5f);
        SpUtil.removeValue("account");
        restartApp();

        assertTrue(SpUtil.getBooleanValue("sound", false));
        assertEquals("none", SpUtil.getStringValue("account", "none"));
        assertEquals(7, SpUtil.getIntValue("grade", 0));
        assertEquals(1700000000000L, SpUtil.putLongValue("loginTime", 0));
        assertEquals(92.5f, SpUtil.getFloatValue("score", 0), 0);
        // the same store as the app opens it again after the restart
        MMKV store = MMKVManager.getInstance().getMMKV("SharedPreferences");
        assertEquals(1700000000000L, store.decodeLong("loginTime", 0));
        assertEquals(7, SpUtil.getSp().getInt("grade", 0));
    }
}
