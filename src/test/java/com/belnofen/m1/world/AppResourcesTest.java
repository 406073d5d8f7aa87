/*
 * Checks that the app runs under its build's application id, and that its network security config
 * resource opens as XML whose root tag is network-security-config.
 */
package com.belnofen.m1.world;

import static org.junit.Assert.assertEquals;

import android.content.res.XmlResourceParser;

import com.belnofen.m1.world.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void appOpensItsNetworkSecurityConfigByTheGivenId() throws Exception {
        assertEquals(BuildConfig.APPLICATION_ID, RuntimeEnvironment.getApplication().getPackageName());

        XmlResourceParser parser = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.network_security_config);
        // The first event is the document start, so a second next() is needed to reach the root
        // element.
        assertEquals(XmlPullParser.START_DOCUMENT, parser.next());
        assertEquals(XmlPullParser.START_TAG, parser.next());
        assertEquals("network-security-config", parser.getName());
    }
}
