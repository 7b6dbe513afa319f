package com.norvanex.modulefunc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.example.moduledatabase.sp.UserPrefConstant;
import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sql.model.NewBookmarkBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.util.HashUtils;

@RunWith(RobolectricTestRunner.class)
public class HuLianMutiUtlTest {

    @Test
    public void cachedDeviceBookmarksAreLoadedUnderTheDeviceMd5() throws Exception {
        UserPreference.save(UserPrefConstant.getHuLianBookMark + "_type_2",
                "{\"data\":[{\"name\":\"pc1\",\"md5\":\"m1\"}]}");
        UserPreference.save(UserPrefConstant.getHuLianBookMark + "_2_pc1",
                "[{\"title\":\"Example\",\"url\":\"https://example.com/\"}]");
        HuLianMutiUtl util = new HuLianMutiUtl();
        util.fillCacheData();
        for (int i = 0; i < 60 && !util.md5Cache.containsKey("m1"); i++) {
            Thread.sleep(100);
        }
        ArrayList<NewBookmarkBean> beans = util.md5Cache.get("m1");
        assertNotNull(beans);
        assertEquals(1, beans.size());
        assertEquals("https://example.com/", beans.get(0).getUrl());
        assertEquals(HashUtils.md5("Example"), beans.get(0).getId());
    }
}
