package com.galtato.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.galtato.library.LibraryTestBase;

import org.junit.Test;

public class UriUtilTest extends LibraryTestBase {

    @Test
    public void buildsEachApiAddress() {
        // Every address is the host followed by "/v1".
        String base = server.getUrl() + "/v1";
        assertEquals(base + "/core/app/status", UriUtil.buildUri(app, ApiMethod.APP_GET_STATUS, null));
        // Only this address keeps a trailing slash.
        assertEquals(base + "/installs/alert_settings/", UriUtil.buildUri(app, ApiMethod.USER_ALERT_SETTINGS, null));
        assertEquals(base + "/installs/details", UriUtil.buildUri(app, ApiMethod.INSTALL_DETAILS, null));
        assertEquals(base + "/installs/register", UriUtil.buildUri(app, ApiMethod.INSTALL_REGISTER, null));
        assertEquals(base + "/installs/update", UriUtil.buildUri(app, ApiMethod.INSTALL_UPDATE, null));
        assertEquals(base + "/installs/crash", UriUtil.buildUri(app, ApiMethod.INSTALL_REPORT_CRASH, null));
        assertEquals(base + "/feedback/submit", UriUtil.buildUri(app, ApiMethod.USER_FEEDBACK, null));
        assertEquals(base + "/core/app/views", UriUtil.buildUri(app, ApiMethod.SEND_ACTIVITY_LIST, null));
        assertEquals(base + "/core/library?operating_system=android", UriUtil.buildUri(app, ApiMethod.CHECK_LIBRARY_VERSION, null));
        assertEquals(base + "/ibeacons", UriUtil.buildUri(app, ApiMethod.FETCH_IBEACON_LIST, null));
        // INSTALL_LIST maps to the bare base.
        assertEquals(base, UriUtil.buildUri(app, ApiMethod.INSTALL_LIST, null));
        // INSTALL_LOG reads the install ID from storage, so it is stored first and appears in the
        // query.
        app.getSharedPreferences("shstoreperm", Context.MODE_PRIVATE).edit().putString("installid", "i1").commit();
        assertEquals(base + "/installs/log?installid=i1", UriUtil.buildUri(app, ApiMethod.INSTALL_LOG, null));
    }

    @Test
    public void extrasBecomeTheQueryAndOnlyNonEmptyStringsCount() {
        Bundle extras = new Bundle();
        // The space is encoded as "%20" here, unlike the "+" of form bodies.
        extras.putString("app_key", "k y");
        extras.putString("empty", "");
        // The empty string and the int are both dropped from the query.
        extras.putInt("number", 3);
        assertEquals(server.getUrl() + "/v1/core/app/status?app_key=k%20y",
                UriUtil.buildUri(app, ApiMethod.APP_GET_STATUS, null, extras));
        // Passing the extras in place of null gives the same address.
        assertEquals(server.getUrl() + "/v1/core/app/status?app_key=k%20y",
                UriUtil.buildUri(app, ApiMethod.APP_GET_STATUS, extras));
    }

    @Test
    public void setHostTrimsIgnoresBlanksAndPersists() throws Exception {
        UriUtil.setHost(app, "  http://other.test  ");
        // Blank and null hosts are ignored, so the trimmed first host stays.
        UriUtil.setHost(app, "   ");
        UriUtil.setHost(app, null);
        assertEquals("http://other.test/v1", UriUtil.getHostUri(app).toString());
        // With the cached statics cleared, the host must be read back from storage.
        setStatic(UriUtil.class, "hostUrl", null);
        setStatic(UriUtil.class, "hostUri", null);
        assertTrue(UriUtil.buildUri(app, ApiMethod.INSTALL_UPDATE, null).startsWith("http://other.test/v1/"));
    }
}
